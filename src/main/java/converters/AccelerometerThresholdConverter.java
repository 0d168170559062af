/*
 * Maps each SignDetector.Sensitivity to the entry_value string stored for it; format and parse
 * both go through this table.
 */
package converters;

import android.content.Context;

import fenmevex.SignDetector;
import app.resources2.StringResources;

/**
 * Sensitivity of the harsh-movement detection, as stored.
 */
public class AccelerometerThresholdConverter extends StringValueConverter<SignDetector.Sensitivity> {
    /**
     * Parse matches stored text in the order added below; unknown text yields the caller's
     * fallback.
     */
    public AccelerometerThresholdConverter(Context context) {
        super(context);
        add(SignDetector.Sensitivity.LOW, StringResources.entry_value_pref_accelerometer_sensitivity_low);
        add(SignDetector.Sensitivity.MEDIUM, StringResources.entry_value_pref_accelerometer_sensitivity_medium);
        add(SignDetector.Sensitivity.HIGH, StringResources.entry_value_pref_accelerometer_sensitivity_high);
    }
}
