package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of map error in a map error report. The ordinal is the value on the native side.
 */
public enum MapErrorType implements NativeEnum {
    UNDEFINED;

    public static MapErrorType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
