/*
 * Maps each background RecordingMode to its stored entry_value string, through the base
 * converter's lookup table.
 */
package converters;

import android.content.Context;

import app.resources2.RecordingMode;
import app.resources2.StringResources;

/**
 * What keeps running while the app is in the background, as stored.
 */
public class BackgroundModeConverter extends StringValueConverter<RecordingMode> {
    public BackgroundModeConverter(Context context) {
        super(context);
        add(RecordingMode.RECORDING_ONLY, StringResources.entry_value_pref_background_mode_recording);
        add(RecordingMode.ADAS_ONLY, StringResources.entry_value_pref_background_mode_adas);
        add(RecordingMode.RECORDING_ADAS, StringResources.entry_value_pref_background_mode_recording_adas);
        // PAUSE_ALL is stored as the disabled entry; strings must stay distinct, since parse
        // returns the first match.
        add(RecordingMode.PAUSE_ALL, StringResources.entry_value_pref_background_mode_disabled);
    }
}
