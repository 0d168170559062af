package com.telvavik.sdk.routecalculation;

/**
 * A point of a route given from outside the SDK.
 */
public abstract class ExternalRoutePoint {
}
