/*
 * Enumerates the map report kinds and maps each to and from an integer equal to its declaration
 * position, so inserting or reordering constants shifts the integer of every later one.
 */
package com.telvavik.sdk.mapreports;

import mivono.android.navigationsystem.internal.NativeEnum;

public enum MapReportType implements NativeEnum {

    UNDEFINED,
    ACCIDENT,
    ACCIDENT_MINOR,
    ACCIDENT_MAJOR,
    CLOSURE,
    HAZARD,
    HAZARD_ON_ROAD,
    HAZARD_SIDE_OF_ROAD,
    HAZARD_POTHOLE,
    MAP_ERROR,
    POLICE,
    POLICE_HIDDEN,
    POLICE_VISIBLE,
    ROAD_WORKS,
    ROAD_WORKS_SHORT_TERM,
    ROAD_WORKS_LONG_TERM,
    ROAD_WORKS_CLOSURE,
    SAFETY_CAMERA,
    SAFETY_CAMERA_FIXED,
    SAFETY_CAMERA_MOBILE,
    SAFETY_CAMERA_RED_LIGHT,
    TRAFFIC,
    TRAFFIC_MODERATE,
    TRAFFIC_HEAVY,
    TRAFFIC_STANDSTILL,
    WEATHER,
    WEATHER_ICE,
    WEATHER_SNOW,
    WEATHER_FLOOD;

    /**
     * Cached once because values() builds a new array on each call.
     */
    private static final MapReportType[] VALUES = MapReportType.values();

    /**
     * Looks the integer up as an ordinal, so 0 gives UNDEFINED and 3 gives ACCIDENT_MAJOR. Any
     * value outside 0 to 28 becomes an IllegalArgumentException that carries the bad number.
     */
    public static MapReportType fromInt(int intValue) {
        try {
            return VALUES[intValue];
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException(String.valueOf(intValue));
        }
    }

    @Override
    public int toInt() {
        return ordinal();
    }
}
