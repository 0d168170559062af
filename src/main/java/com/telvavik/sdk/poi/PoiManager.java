package com.telvavik.sdk.poi;

/**
 * Points-of-interest service, created by native code.
 */
public abstract class PoiManager {
}
