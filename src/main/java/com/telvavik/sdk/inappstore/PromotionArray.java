package com.telvavik.sdk.inappstore;

/** The promotions the store currently offers. */
public interface PromotionArray {
  Promotion get(int index);

  int size();
}
