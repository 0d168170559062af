package com.telvavik.sdk.inappstore;

/** What {@link InAppStoreManager#findItems} looks for. */
public final class SearchParameters {
  public String pattern;
}
