package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of safety camera in a safety camera report. The ordinal is the value on the native side.
 */
public enum ObtaVexType implements NativeEnum {
    UNDEFINED,
    FIXED,
    MOBILE,
    RED_LIGHT;

    public static ObtaVexType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
