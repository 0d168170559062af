package com.telvavik.sdk.routenavigation;

/**
 * Functional class of a road. The order matches the engine's road classes, so a native value
 * maps by ordinal.
 */
public enum RoadClass {
    UNDEFINED,
    MOTORWAYS,
    PRIMARY_A_ROADS,
    SECONDARY_A_ROADS,
    B_ROADS,
    UNCLASSIFIED
}
