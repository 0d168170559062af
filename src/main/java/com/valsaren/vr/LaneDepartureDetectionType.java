/*
 * Lane-line mode exchanged with native code as its ordinal. toInt gives 0 for ALL_LINES and 1 for
 * SOLID_LINES. fromInt reverses that and throws IllegalArgumentException for any other value.
 */
package com.valsaren.vr;

public enum LaneDepartureDetectionType {
    ALL_LINES,
    SOLID_LINES;

    public static LaneDepartureDetectionType fromInt(int type) {
        if (type == ALL_LINES.ordinal()) {
            return ALL_LINES;
        } else if (type == SOLID_LINES.ordinal()) {
            return SOLID_LINES;
        }
        throw new IllegalArgumentException();
    }

    public int toInt() {
        return ordinal();
    }
}
