package com.telvavik.sdk.inappstore;

/** An entry of the in-app store: a group of items or a product. */
public interface Item {
  ItemBadge getBadge();

  String getCountryContentImageUrl();

  String getExtraInfo1();

  String getExtraInfo2();

  String getId();

  String getMainImageUrl();

  String getName();

  String getProductContentImageUrl();

  float getRating();

  String getSelectionImageUrl();

  String getTeaser();

  ItemType getType();
}
