/*
 * Shows the About settings screen: a titled screen with one About category holding version, id,
 * disclaimer, terms of use and privacy policy entries, built through PreferenceScreenBuilder. The
 * tracker id travels in the fragment's arguments bundle, where newInstance puts it and
 * onCreatePreferences reads it back to fill the id entry's summary.
 */
package app.settings;

import builders.PreferenceScreenBuilder;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.resources2.StringResources;

import com.valsaren.android.calverel.preferences.CalverelPreferenceType;

public class AboutFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    /**
     * Reads the id stored by newInstance and gives an empty string when the key is absent. It
     * depends on the fragment having been created through newInstance, so that an arguments bundle
     * exists.
     */
    private String getTrackerId(){
        return this.getArguments().getString("tracker_id","");
    }

    /**
     * Stores the tracker id under the same "tracker_id" key that getTrackerId reads. The arguments
     * bundle is restored with the fragment, so the id survives recreation.
     */
    public static AboutFragment newInstance(String trackerId){
        final AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString("tracker_id", trackerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen preferenceScreen = new PreferenceScreenBuilder()
                .createTitledScreen(getPreferenceManager(), getActivity(), StringResources.pref_about, 0, getString(StringResources.pref_about))
                .addCategory(PreferenceCategoryType.About)
                .addPreference(CalverelPreferenceType.Version, getActivity())
                .addPreference(CalverelPreferenceType.CalverelId, getActivity())
                .addPreference(CalverelPreferenceType.Disclaimer, getActivity())
                .addPreference(CalverelPreferenceType.TermsOfUse, getActivity())
                .addPreference(CalverelPreferenceType.PrivacyPolicy, getActivity())
                .build();

        setPreferenceScreen(preferenceScreen);

        // The summary can only be filled after build, since the entry does not exist before then.
        Preference calverelId = preferenceScreen.findPreference("pref_calverel_id");
        calverelId.setSummary(getTrackerId());
    }
}
