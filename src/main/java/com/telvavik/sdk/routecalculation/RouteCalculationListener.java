package com.telvavik.sdk.routecalculation;

/**
 * Receives the outcome of a route calculation from native code.
 */
public interface RouteCalculationListener {
}
