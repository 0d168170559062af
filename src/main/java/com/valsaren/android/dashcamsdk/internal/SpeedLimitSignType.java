/*
 * Declares two speed limit sign variants, US and EU.
 */
package com.valsaren.android.dashcamsdk.internal;

public enum SpeedLimitSignType {
	US,
	EU
}
