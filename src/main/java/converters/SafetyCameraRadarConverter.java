/*
 * Maps each SpeedingAlertSetting to the entry_value string stored for the radar alert setting,
 * read and written through format and parse.
 */
package converters;

import android.content.Context;

import obtavex.SpeedingAlertSetting;
import app.resources2.StringResources;

/**
 * When the safety-camera radar alerts, as stored.
 */
public class SafetyCameraRadarConverter extends StringValueConverter<SpeedingAlertSetting> {
    /**
     * Strings are resolved through the context on each call, not cached here.
     */
    public SafetyCameraRadarConverter(Context context) {
        super(context);
        add(SpeedingAlertSetting.ENABLED, StringResources.entry_value_pref_safety_cameras_radar_enabled);
        add(SpeedingAlertSetting.WHEN_SPEEDING, StringResources.entry_value_pref_safety_cameras_radar_speeding);
        add(SpeedingAlertSetting.DISABLED, StringResources.entry_value_pref_safety_cameras_radar_disabled);
    }
}
