/*
 * Lists three feature kinds: collision, lane departure and speed sign.
 */
package com.valsaren.android.dashcamsdk.adas.internal;

public enum AdasFeature {

    COLLISION,
    LANE_DEPARTURE,
    SPEED_SIGN

}
