/*
 * Builds a titled Sounds screen that holds only the Sounds category header; no preference entries
 * are added here. The same string resource is passed both as an id and, through getString, as
 * text. The fragment instance is retained across configuration changes.
 */
package app.settings;

import builders.PreferenceScreenBuilder;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.resources2.StringResources;

public class SoundsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen preferenceScreen = new PreferenceScreenBuilder()
                .createTitledScreen(getPreferenceManager(), getActivity(), StringResources.pref_sounds, 0, getString(StringResources.pref_sounds))
                .addCategory(PreferenceCategoryType.Sounds)
                .build();

        setPreferenceScreen(preferenceScreen);
    }
}
