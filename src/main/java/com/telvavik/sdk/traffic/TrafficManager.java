package com.telvavik.sdk.traffic;

/**
 * Traffic information service, created by native code.
 */
public abstract class TrafficManager {
}
