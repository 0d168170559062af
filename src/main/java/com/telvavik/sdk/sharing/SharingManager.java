package com.telvavik.sdk.sharing;

/**
 * Ride sharing service, created by native code.
 */
public abstract class SharingManager {
}
