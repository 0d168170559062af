package com.telvavik.sdk.inappstore;

/** A group which is a country */
public interface Country extends Group {

  /** Returns downloads item count */
  int getDownloadsCount();

  /** Returns iso3 country code */
  String getIso3Code();

  /** Returns the main map product, or the one covering the fewest territories */
  Product getMainProduct();

  /** Returns map products count */
  int getMapCount();

  /** Returns map products in country */
  Product[] getMaps();
}
