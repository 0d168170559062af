package com.telvavik.sdk.inappstore;

/** The store account of the user, held by native code. */
public final class UserInfo {
}
