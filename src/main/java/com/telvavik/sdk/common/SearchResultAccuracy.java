/*
 * Search result accuracy, passed to and from native code by ordinal: Undefined is 0, Point is 1
 * and Centroid is 2.
 */
package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativeEnum;

public enum SearchResultAccuracy implements NativeEnum {
  Undefined,
  Point,
  Centroid;

  private static final SearchResultAccuracy[] VALUES = SearchResultAccuracy.values();

  public static SearchResultAccuracy fromInt(int value) {
    // Values outside 0..2, such as 3, raise IllegalArgumentException carrying the number.
    try {
      return VALUES[value];
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException(String.valueOf(value));
    }
  }

  @Override
  public int toInt() {
    return ordinal();
  }
}
