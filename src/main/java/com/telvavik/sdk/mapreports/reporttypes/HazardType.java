package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of hazard in a hazard report. The ordinal is the value on the native side.
 */
public enum HazardType implements NativeEnum {
    UNDEFINED,
    ON_ROAD,
    SIDE_OF_ROAD,
    POTHOLE;

    public static HazardType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
