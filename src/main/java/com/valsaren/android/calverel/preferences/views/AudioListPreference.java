/*
 * List preference whose click opens its own single-choice dialog and plays each tapped entry as a
 * preview through an AlertSoundPlayer at the stored alert volume. The chosen value is saved only
 * when OK is pressed.
 */
package com.valsaren.android.calverel.preferences.views;

import android.content.Context;

import androidx.preference.ListPreference;

import app.resources2.AlertSoundPlayer;
import app.resources2.StringResources;
import app.settings.AppPreferences;

import common.AppStrings;

/**
 * list preference declared specially for audio play.
 * Items are played using {@link AlertSoundPlayer}
 */
public class AudioListPreference extends ListPreference {

    private AlertSoundPlayer previewPlayer;
    /**
     * Index of the highlighted entry while the dialog is open; it is -1 when the stored value
     * matches no entry.
     */
    private int selectedIndex;

    public AudioListPreference(Context context) {
        super(context);
    }

    private int findSelectedIndex() {
        return findIndexOfValue(getValue());
    }

    /**
     * Shows a single choice dialog that plays the selected sound.
     */
    @Override
    protected void onClick() {
        // A new player is made on every click, so the preview uses the alert volume stored at that
        // moment.
        previewPlayer = new AlertSoundPlayer(getContext(), AppPreferences.getInstance().getAlertsVolume());
        selectedIndex = findSelectedIndex();
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setSingleChoiceItems(getEntries(), selectedIndex, (dialog, which) -> {
                    selectedIndex = which;
                    CharSequence[] names = getEntryValues();
                    // Entry values name sound resources; each value is turned into a resource id
                    // to play.
                    int id = AppStrings.getResourceId(getContext(), String.valueOf(names[selectedIndex]));
                    previewPlayer.playResource(id, true);
                })
                .setPositiveButton(StringResources.ok, (dialog, which) -> {
                    // OK with nothing chosen (index -1) keeps the old value, and Cancel only
                    // closes the dialog.
                    if (selectedIndex >= 0) {
                        setValue(String.valueOf(getEntryValues()[selectedIndex]));
                    }
                })
                .setNegativeButton(StringResources.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
