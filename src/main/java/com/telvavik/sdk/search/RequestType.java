package com.telvavik.sdk.search;

/**
 * What a structured search looks for. The native search receives the lower-cased name.
 */
public enum RequestType {
    POI,
    ADDRESS
}
