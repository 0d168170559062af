package com.telvavik.sdk.search;

/**
 * Why a search request failed. The ordinal is the value on the native side.
 */
public enum RequestFailureReason {
    UNKNOWN,
    ALREADY_IN_PROGRESS,
    NO_RESULTS,
    NETWORK_ERROR;

    public static RequestFailureReason fromInt(int value) {
        return values()[value];
    }
}
