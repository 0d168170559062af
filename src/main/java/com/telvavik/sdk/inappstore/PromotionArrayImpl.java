package com.telvavik.sdk.inappstore;

import mivono.android.navigationsystem.internal.NativePointerHolder;

/**
 * Indexed list of promotions backed by a native array. size and get pass the held native pointer
 * to native calls, and destroy is the native hook given to the superclass for that pointer.
 */
class PromotionArrayImpl extends NativePointerHolder implements PromotionArray {
  protected PromotionArrayImpl(long nativePointer) {
    super(nativePointer);
  }

  protected PromotionArrayImpl(long nativePointer, boolean finalizable) {
    super(nativePointer, finalizable);
  }

  @Override
  public Promotion get(int index) {
    return get(getNativePointer(), index);
  }

  @Override
  public int size() {
    return size(getNativePointer());
  }

  @Override
  protected native void destroy(long nativePointer);

  private native Promotion get(long nativePointer, int index);

  private native int size(long nativePointer);
}
