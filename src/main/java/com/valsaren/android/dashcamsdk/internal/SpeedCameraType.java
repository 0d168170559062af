package com.valsaren.android.dashcamsdk.internal;

/**
 * Same constants in the same order as com.valsaren.sdk.common.SpeedCameraType.
 */
public enum SpeedCameraType {
	UNKNOWN,
	FIXED,
	MOBILE,
	RED_LIGHT,
	RED_LIGHT_SPEED,
	AVERAGE
}
