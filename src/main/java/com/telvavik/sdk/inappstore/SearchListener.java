package com.telvavik.sdk.inappstore;

/** Receives the items a store search found, from native code. */
public interface SearchListener {
}
