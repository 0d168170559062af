package com.telvavik.sdk.routecalculation;

/**
 * What a calculated route optimises for.
 */
public enum RoutingOptimization {
    FASTEST,
    EASIEST,
    SHORTEST,
    ECONOMICAL
}
