package converters;

import android.content.Context;

import app.resources2.StringResources;

/**
 * Day/night mode as stored: 0 follows the system, 1 is always day, 2 always night.
 */
public class DayNightModeConverter extends StringValueConverter<Integer> {
    public DayNightModeConverter(Context context) {
        super(context);
        add(0, StringResources.entry_value_pref_day_night_mode_auto);
        add(1, StringResources.entry_value_pref_day_night_mode_day);
        add(2, StringResources.entry_value_pref_day_night_mode_night);
    }
}
