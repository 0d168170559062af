/*
 * Converts a speed in km/h into the units chosen in the settings. It then splits the result into a
 * number text and a unit label for the speed-limit sign.
 */
package hud;

import android.content.Context;

import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;

import common.AppStrings;

/**
 * Speed text for the HUD speed-limit sign in the units chosen in the settings.
 */
public class SpeedFormatter implements com.valsaren.components.speed_limits.SpeedFormatter {
    private final UnitsFormatter unitsFormatter;
    private final ValueWithUnits speed = new ValueWithUnits();

    public SpeedFormatter(UnitsFormatter unitsFormatter) {
        this.unitsFormatter = unitsFormatter;
    }

    @Override
    public void formatSpeed(Context context, int speedKmH, boolean round, String[] result) {
        // The same ValueWithUnits field is reused on every call. result needs at least two slots:
        // the value goes in slot 0 and the label in slot 1.
        unitsFormatter.formatSpeed(speedKmH, round, speed);
        result[0] = speed.getValue();
        result[1] = AppStrings.getSpeedUnitLabel(speed.getUnits(), context);
    }
}
