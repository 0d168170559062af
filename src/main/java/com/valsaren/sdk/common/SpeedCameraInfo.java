/*
 * Read-only view of a native speed camera, whose id, kind, speed limit, orientation and direction
 * flag all come from native getters.
 */
package com.valsaren.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public class SpeedCameraInfo extends NativePointerHolder {

	protected SpeedCameraInfo(long objectPointer) {
		super(objectPointer);
	}

	@Override
	protected native void destroy(long nativePointer);

	private native int getTypeInt();

	public native int getId();
	/**
	 * The native type integer is a SpeedCameraType ordinal; values outside 0 to 5 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public SpeedCameraType getType() { return SpeedCameraType.fromInt(getTypeInt()); }
	public native float getSpeedLimit();
	public native boolean isOriented();
	public native float getOrientation();
	public native boolean isBidirectional();

	@Override
	public String toString() {
		return String.format(Locale.US, "[(SpeedCameraInfo) ID: %s; type: %s; speed limit: %s; oriented: %s; orientation: %s; bidirectional: %s]", getId(), getType(), getSpeedLimit(), isOriented(), getOrientation(), isBidirectional());
	}
}
