package com.telvavik.sdk.common;

/**
 * A voice for route guidance, held by native code.
 */
public final class VoicePack {
}
