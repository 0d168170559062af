package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of accident in an accident report. The ordinal is the value on the native side.
 */
public enum AccidentType implements NativeEnum {
    UNDEFINED,
    MINOR,
    MAJOR;

    public static AccidentType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
