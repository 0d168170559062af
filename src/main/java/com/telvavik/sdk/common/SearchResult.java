package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

/**
 * Represents a single element taken from a search result.
 */
public final class SearchResult extends NativePointerHolder {
  /**
   * Allocates a new native result from the given place.
   */
  public SearchResult(Place place) {
    super(create(place));
  }

  protected SearchResult(long nativePointer) {
    super(nativePointer);
  }

  protected SearchResult(long nativePointer, boolean owned) {
    super(nativePointer, owned);
  }

  protected static native long create(Place place);

  /**
   * Takes the pointer explicitly, unlike the other natives here.
   */
  private native int getAccuracy(long nativePointer);

  @Override
  protected native void destroy(long nativePointer);

  /**
   * Returns the accuracy of the result.
   */
  public SearchResultAccuracy getAccuracy() {
    // The native value is an ordinal of SearchResultAccuracy; an unknown value throws
    // IllegalArgumentException.
    return SearchResultAccuracy.fromInt(getAccuracy(getNativePointer()));
  }

  /**
   * Returns the confidence of the result.
   */
  public native float getConfidence();

  /**
   * Returns the ID of the result.
   */
  public native String getId();

  /**
   * Returns the place belonging to the result.
   */
  public native Place getPlace();
}
