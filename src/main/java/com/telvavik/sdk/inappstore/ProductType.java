package com.telvavik.sdk.inappstore;

/** How a product is sold: once, or as a subscription. The ordinal is the value on the native side. */
public enum ProductType {
  INAPP,
  SUBS;

  public static ProductType fromInt(int value) {
    return values()[value];
  }
}
