/*
 * Builds an untitled settings screen with one safety camera category. It holds an enable entry
 * followed by distance, beep, voice and radar mode entries, in that order. The fragment instance
 * is retained across configuration changes, and the screen is rebuilt from the builder each time
 * onCreatePreferences runs.
 */
package app.settings;

import builders.PreferenceScreenBuilder;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.valsaren.android.calverel.preferences.CalverelPreferenceType;

public class SafetyCamerasFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // createScreen takes no title, unlike the titled screens in the About and Sounds
        // fragments.
        PreferenceScreen preferenceScreen = new PreferenceScreenBuilder()
                .createScreen(getPreferenceManager(), getActivity())
                .addCategory(PreferenceCategoryType.SafetyCameras)
                .addPreference(CalverelPreferenceType.SafetyCamerasEnable, getActivity())
                .addPreference(CalverelPreferenceType.ObtaVexDistance, getActivity())
                .addPreference(CalverelPreferenceType.ObtaVexBeep, getActivity())
                .addPreference(CalverelPreferenceType.ObtaVexVoice, getActivity())
                .addPreference(CalverelPreferenceType.ObtaVexRadarMode, getActivity())
                .build();
        setPreferenceScreen(preferenceScreen);
    }
}
