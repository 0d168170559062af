package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Side of the road a report applies to. The ordinal is the value on the native side.
 */
public enum RoadSide implements NativeEnum {
    UNDEFINED,
    MY_SIDE,
    OPPOSITE_SIDE,
    BOTH_SIDES;

    public static RoadSide fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
