/*
 * Native list of speed cameras, each paired with a distance.
 */
package com.valsaren.sdk.common;

import android.util.Pair;

import mivono.android.navigationsystem.internal.NativePointerHolder;

public class SpeedCameraInfoArray extends NativePointerHolder {

	protected SpeedCameraInfoArray(long objectPointer) {
		super(objectPointer);
	}

	@Override
	protected native void destroy(long nativePointer);

	private native SpeedCameraInfo getSpeedCameraInfo(int index);
	private native float getDistance(int index);

	/**
	 * Makes two native calls with the same index, pairing the camera with its distance boxed as a
	 * Float.
	 */
	public Pair<SpeedCameraInfo, Float> getSpeedCameraInfoWithDistance(int index) {
		return new Pair<>(getSpeedCameraInfo(index), getDistance(index));
	}
	public native int size();
}
