/*
 * Maps each SpeedLimitWarningMode to the entry_value string the speed-limit warning setting
 * stores, so the list setting and the enum convert both ways.
 */
package converters;

import android.content.Context;

import com.valsaren.components.speed_limits.SpeedLimitWarningMode;

import app.resources2.StringResources;

/**
 * Which speed limits warn, as stored.
 */
public class SpeedLimitWarningModeConverter extends StringValueConverter<SpeedLimitWarningMode> {
    public SpeedLimitWarningModeConverter(Context context) {
        super(context);
        add(SpeedLimitWarningMode.DISABLED, StringResources.entry_value_pref_speed_limit_warning_mode_disabled);
        add(SpeedLimitWarningMode.ADAS_ONLY, StringResources.entry_value_pref_speed_limit_warning_mode_adas_only);
        // All three enum constants are added, so any non-null mode formats to a string.
        add(SpeedLimitWarningMode.ADAS_AND_MAP, StringResources.entry_value_pref_speed_limit_warning_mode_adas_and_map);
    }
}
