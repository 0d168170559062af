/*
 * Wraps a native POI category; id and name can only be read here, while zoom level and map
 * visibility can also be changed. Instances are built only from existing native pointers.
 */
package com.valsaren.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

public final class PoiCategory extends NativePointerHolder {

	protected PoiCategory(long objectPointer) {
		super(objectPointer);
	}

	protected PoiCategory(long objectPointer, boolean keepAutoDestroy) {
		super(objectPointer, keepAutoDestroy);
	}

	@Override
	protected native void destroy(long nativePointer);

	public native int getId();
	public native String getName();

	public native int getZoomLevel();
	public native void setZoomLevel(int zoomLevel);

	public native boolean shouldDisplayOnMap();
	public native void setShouldDisplayOnMap(boolean displayOnMap);


}
