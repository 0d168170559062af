package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of road works in a road works report. The ordinal is the value on the native side.
 */
public enum RoadWorksType implements NativeEnum {
    UNDEFINED,
    SHORT_TERM,
    LONG_TERM,
    CLOSURE;

    public static RoadWorksType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
