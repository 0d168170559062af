/*
 * Promotion backed by a native object. Every getter reads through the native pointer on each call,
 * so nothing is cached on the Java side.
 */
package com.telvavik.sdk.inappstore;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.net.MalformedURLException;
import java.net.URL;

class PromotionImpl extends NativePointerHolder implements Promotion {
  protected PromotionImpl(long nativePointer) {
    super(nativePointer);
  }

  /**
   * The finalizable flag is forwarded unchanged to the superclass.
   */
  protected PromotionImpl(long nativePointer, boolean finalizable) {
    super(nativePointer, finalizable);
  }

  public String getBannerUrl() {
    return getBannerUrl(getNativePointer());
  }

  public String getPrice() {
    return getPrice(getNativePointer());
  }

  public int getPriority() {
    return getPriority(getNativePointer());
  }

  public String getProductId() {
    return getProductId(getNativePointer());
  }

  public float getRating() {
    return getRating(getNativePointer());
  }

  public String getText() {
    return getText(getNativePointer());
  }

  public String getTitle() {
    return getTitle(getNativePointer());
  }

  public URL getUrl() {
    // The native getter runs twice, once for the null check and once for parsing, so each call
    // crosses into native code two times.
    if (getUrl(getNativePointer()) == null) {
      return null;
    }
    try {
      return new URL(getUrl(getNativePointer()));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public boolean hasUpdate() {
    return hasUpdate(getNativePointer());
  }

  public boolean isFree() {
    return isFree(getNativePointer());
  }

  public boolean isNew() {
    return isNew(getNativePointer());
  }

  /**
   * Native hook handed to the superclass for the held pointer.
   */
  @Override
  protected native void destroy(long nativePointer);

  private native String getBannerUrl(long nativePointer);

  private native String getPrice(long nativePointer);

  private native int getPriority(long nativePointer);

  private native String getProductId(long nativePointer);

  private native float getRating(long nativePointer);

  private native String getText(long nativePointer);

  private native String getTitle(long nativePointer);

  private native String getUrl(long nativePointer);

  private native boolean hasUpdate(long nativePointer);

  private native boolean isFree(long nativePointer);

  private native boolean isNew(long nativePointer);
}
