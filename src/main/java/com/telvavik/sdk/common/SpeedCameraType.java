/*
 * Converts speed camera kinds to and from their ordinal integers; fromInt throws
 * ArrayIndexOutOfBoundsException for codes outside 0 to 5.
 */
package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativeEnum;

public enum SpeedCameraType implements NativeEnum {
	UNKNOWN,
	FIXED,
	MOBILE,
	RED_LIGHT,
	RED_LIGHT_SPEED,
	AVERAGE;

	public static final SpeedCameraType[] values = SpeedCameraType.values();

	public static SpeedCameraType fromInt(int i) {
		return values[i];
	}

	@Override
	public int toInt() {
		return ordinal();
	}

}
