/*
 * Converts native lane-leaving codes to directions by ordinal: 0 is NONE, 1 is LEFT and 2 is
 * RIGHT. Any other integer throws IllegalArgumentException, and reordering the constants changes
 * the mapping.
 */
package com.valsaren.vr;

public enum Direction {
    NONE,
    LEFT,
    RIGHT;

    public static Direction fromInt(int direction) {
        if (direction == NONE.ordinal()) {
            return NONE;
        } else if (direction == LEFT.ordinal()) {
            return LEFT;
        } else if (direction == RIGHT.ordinal()) {
            return RIGHT;
        }
        throw new IllegalArgumentException();
    }
}
