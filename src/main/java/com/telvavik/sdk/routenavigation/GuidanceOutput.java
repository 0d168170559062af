package com.telvavik.sdk.routenavigation;

/**
 * How route guidance is given. The order matches the engine's guidance outputs.
 */
public enum GuidanceOutput {
    NONE,
    VOICE,
    TEXT
}
