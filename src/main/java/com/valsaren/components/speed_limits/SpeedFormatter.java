package com.valsaren.components.speed_limits;

import android.content.Context;

/**
 * Turns a speed in km/h into the text shown for it in the user's units.
 */
public interface SpeedFormatter {
    /**
     * Writes the number into {@code result[0]} and the unit label into {@code result[1]}.
     * With {@code round} the number is rounded to a multiple of 5, as on a speed limit sign.
     */
    void formatSpeed(Context context, int speedKmH, boolean round, String[] result);
}
