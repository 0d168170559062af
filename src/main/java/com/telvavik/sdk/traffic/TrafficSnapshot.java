package com.telvavik.sdk.traffic;

/**
 * The traffic situation at one moment, held by native code.
 */
public abstract class TrafficSnapshot {
}
