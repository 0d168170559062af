package com.telvavik.sdk.map;

/**
 * What drives the automatic zoom: the speed, or the distance to the next direction.
 */
public enum AutoZoomMode {
    SPEED,
    DIRECTION
}
