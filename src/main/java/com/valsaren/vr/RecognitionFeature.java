package com.valsaren.vr;

/**
 * Uses the explicit values 1 and 2, not ordinals, so reordering is harmless. fromInt throws on 0.
 */
public enum RecognitionFeature {
    LANE_DEPARTURE(1),
    SPEED_SIGN(2);

    final int value;

    RecognitionFeature(int value) {
        this.value = value;
    }

    public static RecognitionFeature fromInt(int value) {
        if (value == LANE_DEPARTURE.value) {
            return LANE_DEPARTURE;
        } else if (value == SPEED_SIGN.value) {
            return SPEED_SIGN;
        }
        throw new IllegalArgumentException();
    }

    public int toInt() {
        return value;
    }
}
