package com.telvavik.sdk.routenavigation;

/**
 * Units in which guidance speaks distances.
 */
public enum GuidanceDistanceUnits {
    KILOMETERS,
    MILES_FEET,
    MILES_YARDS
}
