package com.telvavik.sdk.inappstore;

/** Version of a store product, held by native code. */
public final class Version {
}
