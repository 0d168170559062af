package com.telvavik.sdk.common;

/** Side of the road traffic keeps to in a country. */
public enum DrivingSide {
    LEFT,
    RIGHT
}
