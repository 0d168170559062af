package com.telvavik.sdk.positioning;

/** State of the GPS signal. */
public enum GpsStatus {
    OK,
    NO_SIGNAL,
    OFF
}
