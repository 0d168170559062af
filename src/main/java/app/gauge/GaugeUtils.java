/*
 * Gauge helpers: one applies an action to each section between gauge.m() and gauge.c(), and the
 * other converts progress into an angle.
 */
package app.gauge;

import com.github.anastr.speedviewlib.Gauge;

import java.util.ArrayList;

import s1.a_2;
import v4.l_2;

public abstract class GaugeUtils {
    public static final void forEachSection(Gauge gauge, l_2 action) {
        ArrayList<a_2> sections = new ArrayList<>(gauge.getSections());
        gauge.m();
        for (a_2 section : sections) {
            action.i(section);
        }
        gauge.c(sections);
    }

    public static final float calculateAngle(float progress, float maxValue) {
        // Equals progress·180/(π·maxValue); progress 5 with maxValue 10 gives about 28.65.
        return (float) (progress * 0.5F * 360 / (maxValue * Math.PI));
    }

}
