package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of traffic in a traffic report. The ordinal is the value on the native side.
 */
public enum TrafficType implements NativeEnum {
    UNDEFINED,
    MODERATE,
    HEAVY,
    STANDSTILL;

    public static TrafficType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
