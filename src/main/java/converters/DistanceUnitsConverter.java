package converters;

import android.content.Context;

import app.resources2.StringResources;

/**
 * Distance units as stored: 0 (metric) and 1 (imperial), as UnitsFormatter numbers them.
 */
public class DistanceUnitsConverter extends StringValueConverter<Integer> {
    public DistanceUnitsConverter(Context context) {
        super(context);
        add(0, StringResources.entry_value_pref_distance_units_kilometers);
        add(1, StringResources.entry_value_pref_distance_units_miles);
    }
}
