package com.telvavik.sdk.common;

/** Distance units used in a country. */
public enum DistanceUnits {
    KILOMETERS,
    MILES_FEET,
    MILES_YARDS
}
