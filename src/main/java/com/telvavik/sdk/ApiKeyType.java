package com.telvavik.sdk;

/** Kinds of API keys the SDK uses: the default key for services and the key for map tiles. */
public enum ApiKeyType {
    DEFAULT,
    TILES
}
