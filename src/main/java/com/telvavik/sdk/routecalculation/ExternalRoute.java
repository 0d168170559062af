package com.telvavik.sdk.routecalculation;

/**
 * A route given from outside the SDK, to be snapped onto the map.
 */
public abstract class ExternalRoute {
}
