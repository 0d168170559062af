package com.telvavik.sdk.routenavigation;

/**
 * How a road is used. The order matches the engine's road usages, so a native value maps by
 * ordinal.
 */
public enum RoadUsage {
    COMMON,
    RAMP,
    ROUNDABOUT,
    FERRY
}
