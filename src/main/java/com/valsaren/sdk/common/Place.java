/*
 * Wraps a native place that has a name, coordinates, an address and a type stored as an ordinal.
 * POI details are cached in a Java PoiData, which is rebuilt from the native categories whenever
 * the type reads as POI.
 */
package com.valsaren.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public final class Place extends NativePointerHolder {
	
	/**
	 * Stays empty unless the native place is of type POI.
	 */
	private PoiData poiData = new PoiData();

	protected Place(long objectPointer) {
		super(objectPointer);
		initPoiData();
	}

	protected Place(long objectPointer, boolean keepAutoDestroy) {
		super(objectPointer, keepAutoDestroy);
		initPoiData();
	}

	/**
	 * This constructor skips initPoiData, so poiData stays empty until getPoiData is called.
	 */
	public Place(MapCoordinates coordinates) {
		super(create(coordinates));
	}

	protected static native long create(MapCoordinates coordinates);
	private native int[] getCategories();
	private native int getPrimaryCategory();
	private native int getTypeInt();
	private void initPoiData() {
		// Non-POI types leave the current poiData untouched.
		if (getType() == PlaceType.POI) {
			poiData = new PoiData(getPrimaryCategory(), getCategories());
		}
	}
	private native void setTypeInt(int type);
	@Override
	protected native void destroy(long nativePointer);

	public native String getName();
	public native void setName(String name);

	public native MapCoordinates getCoordinates();
	public native void setCoordinates(MapCoordinates coordinates);

	public native Address getAddress();
	public native void setAddress(Address address);

	public native boolean isAddressApproximate();
	public native void setAddressApproximate(boolean addressApproximate);

	/**
	 * Reads the POI data again from the native place, so it shows what setPoiData stored.
	 */
	public PoiData getPoiData() {
		initPoiData();
		return poiData;
	}
	public native void setPoiData(PoiData poiData);

	public PlaceType getType() {
		// The native type integer maps to PlaceType by ordinal; an unknown value throws
		// ArrayIndexOutOfBoundsException.
		return PlaceType.fromInt(getTypeInt());
	}
	public void setType(PlaceType type) {
		// Stores only the ordinal; the cached poiData changes at the next getPoiData call, not
		// here.
		setTypeInt(type.toInt());
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "[(Place) Name: %s; type: %s; location: %s; address: %s; is address approximate: %s]", getName(), getType(), getCoordinates(), getAddress(), isAddressApproximate());
	}

}
