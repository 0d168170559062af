/*
 * Wraps a native place through its pointer: most accessors are native calls, while type and POI
 * data are converted in Java. PlaceType crosses to native code as its ordinal. POI categories are
 * copied into a cached PoiData that is refreshed on each getPoiData call.
 */
package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public final class Place extends NativePointerHolder {
  /**
   * Stays empty (primary category 0, no categories) unless the native place is a POI.
   */
  private PoiData poiData = new PoiData();

  /**
   * Unlike the pointer constructors, this one does not read POI data, so poiData stays empty until
   * getPoiData is called.
   */
  public Place(MapCoordinates mapCoordinates) {
    super(create(mapCoordinates));
  }

  protected Place(long nativePointer) {
    super(nativePointer);
    initPoiData();
  }

  protected Place(long nativePointer, boolean owned) {
    super(nativePointer, owned);
    initPoiData();
  }

  protected static native long create(MapCoordinates coordinates);

  private native int[] getCategories();

  private native int getPrimaryCategory();

  private native int getTypeInt();

  /**
   * Reads the categories from the native place; getPoiData reads them again, so it shows what the
   * native setPoiData stored.
   */
  private void initPoiData() {
    // When the type is not POI, the previous poiData is kept. So after a place is switched away
    // from POI, getPoiData still returns the last categories read.
    if (getType() == PlaceType.POI) {
      poiData = new PoiData(getPrimaryCategory(), getCategories());
    }
  }

  private native void setTypeInt(int type);

  @Override
  protected native void destroy(long nativePointer);

  public native Address getAddress();

  public native MapCoordinates getCoordinates();

  public native String getDisplayAddress();

  public native PlaceImage[] getImages();

  public native String getName();

  public PoiData getPoiData() {
    initPoiData();
    return poiData;
  }

  public PlaceType getType() {
    // fromInt indexes the enum values array, so the native integer must be a valid PlaceType
    // ordinal.
    return PlaceType.fromInt(getTypeInt());
  }

  public native boolean isAddressApproximate();

  public native void setAddress(Address address);

  public native void setAddressApproximate(boolean isAddressApproximate);

  public native void setCoordinates(MapCoordinates mapCoordinates);

  public native void setName(String name);

  public native void setPoiData(PoiData data);

  public void setType(PlaceType placeType) {
    // Sends the ordinal, so the native side sees the position of the constant in the PlaceType
    // declaration.
    setTypeInt(placeType.toInt());
  }

  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "[(Place) Name: %s; type: %s; location: %s; address: %s; is address approximate: %s]",
        getName(), getType(), getCoordinates(), getAddress(), isAddressApproximate()
    );
  }
}
