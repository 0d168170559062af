package com.telvavik.sdk.routecalculation;

/**
 * Options of a route calculation, held by native code.
 */
public abstract class RouteCalculationOptions {
}
