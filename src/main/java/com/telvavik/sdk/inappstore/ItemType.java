package com.telvavik.sdk.inappstore;

/** Kind of store item. The ordinal is the value on the native side. */
public enum ItemType {
  GROUP,
  COUNTRY,
  PRODUCT;

  public static ItemType fromInt(int value) {
    return values()[value];
  }
}
