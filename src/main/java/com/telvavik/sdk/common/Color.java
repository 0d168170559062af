package com.telvavik.sdk.common;

/**
 * A colour of the route display, held by native code.
 */
public final class Color {
}
