/*
 * Checks the formatter's text and units code for speed, distance and time against fixed inputs,
 * and checks that a ValueWithUnits keeps its text and units code across a Parcel. The speed and
 * distance tests reuse one ValueWithUnits as the output holder. Each assertion therefore reads
 * whatever the latest format call wrote into it.
 */
package com.valsaren.components.units;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The units the overlay and the HUD show. */
@RunWith(RobolectricTestRunner.class)
public class UnitsFormatterTest {

    @Test
    public void speedFollowsTheUnitsSystem() {
        ValueWithUnits speed = new ValueWithUnits();
        UnitsFormatter formatter = new UnitsFormatter(0, 0, Locale.US);
        formatter.formatSpeed(100, speed);
        assertEquals("100", speed.getValue());
        assertEquals(0, speed.getUnits());

        // After the speed units system is switched, the same input of 100 comes out as "62" with
        // units code 1. The rounded form of that value gives "60".
        formatter.setSpeedUnitsSystem(2);
        formatter.formatSpeed(100, speed);
        assertEquals("62", speed.getValue());
        assertEquals(1, speed.getUnits());
        formatter.formatSpeedRounded(100, speed);
        assertEquals("60", speed.getValue());
    }

    @Test
    public void distanceIsRoundedByRange() {
        ValueWithUnits distance = new ValueWithUnits();
        UnitsFormatter formatter = new UnitsFormatter(0, 0, Locale.US);
        // Distances keep a precision that depends on their size. 437 gives "400" with units code
        // 0, 12340 gives "12.3" with units code 1, and 150400 gives "150" with no decimal.
        formatter.formatDistance(437, distance);
        assertEquals("400", distance.getValue());
        assertEquals(0, distance.getUnits());
        formatter.formatDistance(12340, distance);
        assertEquals("12.3", distance.getValue());
        assertEquals(1, distance.getUnits());
        formatter.formatDistance(150400, distance);
        assertEquals("150", distance.getValue());
    }

    @Test
    public void timeSpansAndDurations() {
        // 3 hours 15 minutes is 11700 seconds and gives two parts, "3" and "15". Two days five
        // hours gives a single part, and zero gives one part that reads "1".
        List<ValueWithUnits> span = UnitsFormatter.formatTimeSpan(3 * 3600 + 15 * 60);
        assertEquals(2, span.size());
        assertEquals("3", span.get(0).getValue());
        assertEquals("15", span.get(1).getValue());
        assertEquals(1, UnitsFormatter.formatTimeSpan(2 * 86400 + 5 * 3600).size());
        assertEquals("1", UnitsFormatter.formatTimeSpan(0).get(0).getValue());
        // 90061 seconds is 90000 + 60 + 1, which is 25 h 1 min 1 s. The duration form keeps hours
        // past 24 instead of turning them into days.
        assertEquals("25:01:01", UnitsFormatter.formatDuration(90061));
    }

    @Test
    public void valueSurvivesAParcel() {
        ValueWithUnits value = new ValueWithUnits("62", 1);
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // The read position must go back to 0 so that CREATOR reads from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        ValueWithUnits copy = ValueWithUnits.CREATOR.createFromParcel(parcel);
        assertEquals("62", copy.getValue());
        assertEquals(1, copy.getUnits());
    }
}
