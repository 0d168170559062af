package converters;

import android.content.Context;

import app.resources2.StringResources;

/**
 * Speed units as stored: 0 (km/h) and 1 (mph), as UnitsFormatter numbers them.
 */
public class SpeedUnitsConverter extends StringValueConverter<Integer> {
    public SpeedUnitsConverter(Context context) {
        super(context);
        add(0, StringResources.entry_value_pref_speed_units_kilometers_per_hour);
        add(1, StringResources.entry_value_pref_speed_units_miles_per_hour);
    }
}
