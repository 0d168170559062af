/*
 * Maps each CameraAlertMode to the entry_value string stored for the safety-camera display
 * setting, via the base converter's ordered table.
 */
package converters;

import android.content.Context;

import obtavex.CameraAlertMode;
import app.resources2.StringResources;

/**
 * When safety cameras are shown, as stored.
 */
public class SafetyCameraModeConverter extends StringValueConverter<CameraAlertMode> {
    /**
     * Parse tries these three in this order, comparing resolved strings.
     */
    public SafetyCameraModeConverter(Context context) {
        super(context);
        add(CameraAlertMode.SHOW_ALWAYS, StringResources.entry_value_pref_safety_cameras_enable_always);
        add(CameraAlertMode.SHOW_WHEN_SPEEDING, StringResources.entry_value_pref_safety_cameras_enable_speeding);
        add(CameraAlertMode.SHOW_NEVER, StringResources.entry_value_pref_safety_cameras_enable_never);
    }
}
