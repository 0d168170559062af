package com.telvavik.sdk.common;

import android.graphics.Bitmap;

import mivono.android.navigationsystem.internal.NativePointerHolder;

/**
 * The {@link PoiCategory} class represents a single POI category.
 *
 * @see PoiData
 */
public final class PoiCategory extends NativePointerHolder {
  /**
   * Instances are only built from an existing native pointer; Java code cannot create a new
   * category.
   */
  protected PoiCategory(long nativePointer) {
    super(nativePointer);
  }

  /**
   * Same, with the owned flag passed unchanged to NativePointerHolder.
   */
  protected PoiCategory(long nativePointer, boolean owned) {
    super(nativePointer, owned);
  }

  /**
   * Release hook for the held pointer. Every getter and setter reads or writes the native category
   * directly.
   */
  @Override
  protected native void destroy(long nativePointer);

  /**
   * Returns the POI category ID.
   */
  public native int getId();

  /**
   * Returns the POI category Image.
   */
  public native Bitmap getImage();

  /**
   * Returns the POI category name.
   */
  public native String getName();

  /**
   * Returns the POI category scale that is used when drawing the POI category on the map.
   */
  public native float getScale();

  /**
   * Returns the POI category zoom level.
   */
  public native int getZoomLevel();

  /**
   * Sets the POI category scale that is used when drawing the POI category on the map.
   *
   * @param scale float
   */
  public native void setScale(float scale);

  /**
   * Sets whether the POI category is displayed on the map.
   *
   * @param displayOnMap boolean
   */
  public native void setShouldDisplayOnMap(boolean displayOnMap);

  /**
   * Sets the POI category zoom level.
   *
   * @param zoomLevel int
   */
  public native void setZoomLevel(int zoomLevel);

  /**
   * Returns whether the POI category is displayed on the map.
   *
   * @return boolean
   */
  public native boolean shouldDisplayOnMap();
}
