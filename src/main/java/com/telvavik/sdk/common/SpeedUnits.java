package com.telvavik.sdk.common;

/** Speed units used in a country. */
public enum SpeedUnits {
    KMH,
    MPH
}
