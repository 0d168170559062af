package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of police presence in a police report. The ordinal is the value on the native side.
 */
public enum PoliceType implements NativeEnum {
    UNDEFINED,
    HIDDEN,
    VISIBLE;

    public static PoliceType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
