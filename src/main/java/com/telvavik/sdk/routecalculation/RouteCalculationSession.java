package com.telvavik.sdk.routecalculation;

/**
 * A route calculation in progress, held by native code.
 */
public abstract class RouteCalculationSession {
}
