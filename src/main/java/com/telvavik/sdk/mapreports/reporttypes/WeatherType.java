package com.telvavik.sdk.mapreports.reporttypes;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Kind of weather in a weather report. The ordinal is the value on the native side.
 */
public enum WeatherType implements NativeEnum {
    UNDEFINED,
    ICE,
    SNOW,
    FLOOD;

    public static WeatherType fromInt(int value) {
        return values()[value];
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
