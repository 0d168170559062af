/*
 * Maps each app.settings.RecordingMode, the trigger that starts a recording, to the entry_value
 * string the setting stores.
 */
package converters;

import android.content.Context;

import app.settings.RecordingMode;
import app.resources2.StringResources;

/**
 * What starts a recording, as stored.
 */
public class RecordingModeConverter extends StringValueConverter<RecordingMode> {
    /**
     * Modes not added format to null; unmatched stored text parses to the fallback.
     */
    public RecordingModeConverter(Context context) {
        super(context);
        add(RecordingMode.MANUAL, StringResources.entry_value_pref_recording_mode_manual);
        add(RecordingMode.ON_APP_LAUNCH, StringResources.entry_value_pref_recording_mode_on_app_launch);
        add(RecordingMode.WHEN_DRIVING, StringResources.entry_value_pref_recording_mode_when_driving);
    }
}
