/*
 * Builds the settings screen in code from preference types grouped into categories, then keeps
 * summaries, dialogs and side effects in step with changes to the shared preferences. The fragment
 * listens for preference changes only between onResume and onPause. While listening,
 * onSharedPreferenceChanged dispatches by key to per-key handling such as audio permission
 * requests, storage summary refreshes and unit reformatting. A new video library folder can come
 * from the location picker or from the reset-to-default entry; both pass through
 * confirmMoveVideos. That method compares the new folder with the disk manager's current root and
 * asks whether existing videos should move: yes opens MoveVideosDialogFragment, and no switches
 * the root directly through onSourceDeleted. The hosting activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.valsaren.android.calverel.preferences;

import app.resources2.MediaLocationPicker;
import app.resources2.RecordingMode;
import app.resources2.StringResources;
import app.settings.AppPreferences;
import app.settings.PreferenceCategoryType;

import builders.PreferenceListBuilder;
import builders.PreferenceScreenBuilder;

import library.LibraryApi;

import common.AppStrings;
import utils.Permissions;

import androidx.documentfile.provider.DocumentFile;

import daynight.DayNightHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.calverel.preferences.views.SeekBarPreference;

import java.io.IOException;

/**
 * The fragment is its own MoveVideosCallback, so the move dialog it opens reports back through
 * onSourceDeleted and onMoveFinished below.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, MoveVideosDialogFragment.MoveVideosCallback {

    /**
     * Request code that onRequestPermissionsResult matches; results carrying any other code are
     * ignored there.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 2;

    /**
     * interface between activity and fragment
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the hosting activity, which onAttach requires and keeps in listener.
         */
        void onRecordingModeSelected(RecordingMode mode);
    }

    /**
     * Picker for the video library folder, launched from the library-location preference's click
     * handler and created together with the fragment as a field initializer.
     */
    private final MediaLocationPicker locationPicker = new MediaLocationPicker(this, new MediaLocationPicker.LocationPickerListener() {

        @Override
        public void onLocationChanged(DocumentFile file, DocumentFile oldFile) {
            // Picking the folder already in use does nothing; a different URI goes on to the move
            // confirmation, which compares against the disk manager's root once more.
            if (!file.getUri().equals(oldFile.getUri())) {
                confirmMoveVideos(file);
            }
        }

        @Override
        public void onError(String error) { /* errors are ignored */ }
    });

    private OnFragmentInteractionListener listener = null;

    /**
     * Passes this fragment as the callback, so the move dialog's outcome comes back through the
     * MoveVideosCallback methods of this class.
     */
    private void showMoveVideosDialog(DocumentFile oldFile, DocumentFile newFile) {
        MoveVideosDialogFragment f = MoveVideosDialogFragment.newInstance(this, oldFile, newFile);
        f.show(getParentFragmentManager(), "TAG_MOVE_VIDEOS_FRAGMENT");
    }

    /**
     * Turns audio recording off both in AppPreferences and on the visible switch, so the screen
     * matches the stored value. The error dialog, with a button leading to the app's system
     * settings page, appears only when includeSettingsButton is true; otherwise the switch is
     * turned off silently.
     */
    private void showAudioPermissionDeniedDialog(boolean includeSettingsButton) {
        AppPreferences.getInstance().setRecordAudio(false);
        SwitchPreference pref = (SwitchPreference) findPreference("pref_record_audio");
        pref.setChecked(false);
        if (includeSettingsButton) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(StringResources.error)
                    .setMessage(getString(StringResources.audio_recording_permission_denied, getString(StringResources.app_name)))
                    .setPositiveButton(StringResources.ok, null)
                    .setNegativeButton(StringResources.system_settings, (dialog, which) -> startActivity(Permissions.appSettingsIntent(SettingsFragment.this.getActivity())))
                    .show();
        }
    }

    /**
     * Asks for the microphone permission only when an activity is attached, audio recording is
     * switched on and the permission is not yet held. The answer arrives in
     * onRequestPermissionsResult under REQUEST_RECORD_AUDIO_PERMISSION.
     */
    private void requestAudioPermissionIfNeeded() {
        // Assume thisActivity is the current activity
        FragmentActivity thisActivity = getActivity();
        if (thisActivity != null &&
                AppPreferences.getInstance().isRecordAudio() &&
                !Permissions.hasPermission(thisActivity, Manifest.permission.RECORD_AUDIO)) {
            // Uses the fragment's own requestPermissions, so the result is delivered to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
        }
    }

    /**
     * Refreshes the storage summaries first, then offers to move existing videos only when toFile
     * differs from the disk manager's current root. With no disk manager, or with the same folder,
     * no dialog appears and nothing is switched here. Yes opens the move dialog from the current
     * root to toFile. No calls onSourceDeleted, which switches the root and the stored location
     * without copying anything itself.
     */
    private void confirmMoveVideos(DocumentFile toFile) {
        updateStorageSummaries();
        LibraryApi manager = CaptureService.getDiskManager();
        if (manager != null) {
            // Read once before the dialog, so both buttons use the root as it was when the
            // question was shown.
            DocumentFile fromFile = manager.getRootFolder();
            if (!toFile.getUri().equals(fromFile.getUri())) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(StringResources.move_existing_videos_confirmation)
                        .setPositiveButton(StringResources.yes, (dialog, which) -> showMoveVideosDialog(fromFile, toFile))
                        .setNegativeButton(StringResources.no, (dialog, which) -> onSourceDeleted(fromFile, toFile)).show();
            }
        }
    }

    /**
     * One-button error dialog; onMoveFinished uses it to report failed moves.
     */
    private void showError(@StringRes int errorTextId) {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringResources.error)
                .setMessage(errorTextId)
                .setPositiveButton(StringResources.ok, null).show();
    }

    /**
     * update storage summary texts according to storage changes
     */
    private void updateStorageSummaries() {
        // Nothing is refreshed while the capture service has no disk manager, because the slider
        // bounds are computed from its root folder.
        LibraryApi manager = CaptureService.getDiskManager();
        if (manager != null) {
            Preference pref = getPreferenceManager().findPreference("pref_video_library_location");
            if (pref != null) {
                // Builds a throwaway VideoFilesLocation preference only to read its summary, so
                // the text reflects the location now stored.
                pref.setSummary(CalverelPreferenceType.VideoFilesLocation.createPreference(getActivity()).getSummary());
            }
            pref = getPreferenceManager().findPreference("pref_default_library_location");
            if (pref != null) {
                // The reset-to-default entry is hidden and disabled while the library already sits
                // in the default location.
                pref.setVisible(!AppPreferences.getInstance().isDefaultVideoLibraryLocation());
                pref.setEnabled(!AppPreferences.getInstance().isDefaultVideoLibraryLocation());
            }
            SeekBarPreference seekPref = (SeekBarPreference) findPreference("pref_max_disk_usage");
            if (seekPref != null) {
                // Bytes become whole mebibytes through two divisions by 1024; for example,
                // 5,368,709,120 bytes gives 5120. The long result is then cast to int for the
                // slider.
                int maxProgress = (int) (AppStrings.getMaxDiskBytes(requireContext(), manager.getRootFolder()) / 1024 / 1024);
                int minProgress = (int) (AppStrings.getMinDiskBytes(requireContext(), manager.getRootFolder()) / 1024 / 1024);
                seekPref.setMaxValue(maxProgress);
                seekPref.setMinValue(minProgress);
                // Each storage refresh moves the value to the new maximum. setValue is also the
                // step that pushes the bounds into the slider, since setMaxValue and setMinValue
                // only store them; so it has to come last.
                seekPref.setValue(maxProgress);
            }
        }
    }

    // MoveVideosDialogFragment.MoveVideosCallback implementations

    @Override
    public void onSourceDeleted(DocumentFile fromFile, DocumentFile toFile) {
        // Switches to toFile in three places: the disk manager's root when one exists, the stored
        // library location, and a max disk usage recomputed for the new folder. An IOException
        // from any of these is reported as a failed move through onMoveFinished; steps that ran
        // before the exception stay applied.
        try {
            LibraryApi manager = CaptureService.getDiskManager();
            if (manager != null) {
                manager.setRootFolder(toFile);
            }
            AppPreferences systemPrefs = AppPreferences.getInstance();
            systemPrefs.setVideoLibraryLocation(toFile);
            // The limit becomes the largest value allowed for the new folder, matching
            // updateStorageSummaries, which also puts the slider at its maximum.
            systemPrefs.setMaxDiskUsage(AppStrings.getMaxDiskBytes(getActivity(), toFile));
        } catch (IOException e) {
            onMoveFinished(fromFile, false, StringResources.move_videos_failed);
        }
    }

    @Override
    public void onMoveFinished(DocumentFile file, boolean success, int textId) {
        // Only failures give feedback: textId is shown in an error dialog, and success is silent.
        if (!success) {
            showError(textId);
        }
    }

    /**
     * called at the beginning of lifecycle Called when a fragment is first attached to its context.
     * onCreate(Bundle) will be called after this.
     *
     * @param activity The activity context launching this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a RuntimeException when the host activity does not implement
        // OnFragmentInteractionListener.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * called when fragment stops interacting with user
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes made while the fragment is paused
        // reach none of the handlers below.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see PackageManager#PERMISSION_GRANTED
     * @see PackageManager#PERMISSION_DENIED
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO_PERMISSION) {
            return;
        }
        // Any granted RECORD_AUDIO entry ends the check. An empty array, as after an interrupted
        // request, finds nothing and falls through to the denial handling.
        for (int pos = 0; pos < permissions.length; pos++) {
            // found granted audio permission, just exit the checker
            if (permissions[pos].equals(Manifest.permission.RECORD_AUDIO)
                    && grantResults[pos] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Denial is handled only while audio recording is still switched on. The settings button
        // is offered when shouldShowRequestPermissionRationale returns false, that is, when the
        // system gives no rationale for asking again.
        if (AppPreferences.getInstance().isRecordAudio()) {
            boolean includeSettings = !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            showAudioPermissionDeniedDialog(includeSettings);
        }
    }

    /**
     * called on resume refresh anything you need
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so only a resumed fragment reacts to preference
        // changes.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called when a shared preference is changed, added, or removed. This
     * may be called even if a preference is set to its existing value.
     *
     * <p>This callback will be run on your main thread.
     *
     * <p><em>Note: This callback will not be triggered when preferences are cleared via
     * {@link SharedPreferences.Editor#clear()}.</em>
     *
     * @param sharedPreferences The {@link SharedPreferences} that received
     *                          the modification.
     * @param key               The key of the preference that was changed, added, or
     *                          removed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final AppPreferences systemPrefs = AppPreferences.getInstance();
        // May be null for keys that have no preference on this screen; the instanceof test then
        // simply fails.
        Preference pref = findPreference(key);
        // List preferences show their chosen entry as summary. The library-location key is left
        // out because updateStorageSummaries sets that summary.
        if (pref instanceof ListPreference && !key.equals("pref_video_library_location")) {
            pref.setSummary(((ListPreference) pref).getEntry());
        }
        switch (key) {
            case "pref_use_cellular_networks": {
                // Turning cellular use off shows a warning. OK keeps the setting off; Cancel puts
                // the switch back on.
                if (!systemPrefs.isUseCellularNetworks()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(StringResources.pref_use_cellular_networks_warning);
                    builder.setPositiveButton(StringResources.ok, null);
                    builder.setNegativeButton(StringResources.cancel, (dialog, which) -> {
                        if (pref instanceof SwitchPreference) {
                            ((SwitchPreference) pref).setChecked(true);
                        }
                    });
                    builder.show();
                }
                break;
            }
            case "pref_background_mode": {
                // Loads the stored value into a freshly built BackgroundOperationMode preference,
                // then copies its value and summary onto the shown one. The summary therefore
                // follows the same formatting the builder applies when creating the preference.
                ListPreference backgroundPref = (ListPreference) findPreference("pref_background_mode");
                if (backgroundPref != null) {
                    final String value = getPreferenceScreen().getSharedPreferences().getString("pref_background_mode", null);
                    ListPreference listPreference = (ListPreference) CalverelPreferenceType.BackgroundOperationMode.createPreference(getContext());
                    listPreference.setValue(value);
                    backgroundPref.setValue(listPreference.getValue());
                    backgroundPref.setSummary(listPreference.getSummary());
                }
                break;
            }
            case "pref_day_night_mode": {
                DayNightHelper.apply();
                break;
            }
            case "pref_record_audio": {
                // Enabling audio may start a permission request. Disabling it leaves
                // requestAudioPermissionIfNeeded with nothing to do, because that method checks
                // isRecordAudio first.
                requestAudioPermissionIfNeeded();
                break;
            }
            case "pref_video_library_location": {
                // A new folder changes the location summary, the visibility of the
                // default-location entry and the disk usage slider bounds.
                updateStorageSummaries();
                break;
            }
            case "pref_speed_units": {
                // The lane departure summary is a formatted speed, so a change of units reformats
                // it from the stored lane departure value.
                findPreference("pref_lane_departure_warning").setSummary(CalverelPreferenceType.formatSpeed2(getActivity(), systemPrefs.getLaneDepartureFrameLimit()));
                break;
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The whole tree is built in code on a fresh screen; preferences appear in the order they
        // are added below.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        // create builder with existing screen as source
        PreferenceListBuilder builder = new PreferenceScreenBuilder().withScreen(screen);

        if (AppPreferences.getInstance().isShowDeveloperSettings()) {
            // Developer settings exist on the screen only while the stored flag is on. SignSet,
            // like VideoResolution further down, also receives the launching activity's intent
            // extras.
            builder.addCategory(PreferenceCategoryType.DeveloperSettings)
                    .addPreference(CalverelPreferenceType.ShowOverlay, getActivity())
                    .addPreference(CalverelPreferenceType.ShowAdasPreview, getActivity())
                    .addPreference(CalverelPreferenceType.ShowTestingButtons, getActivity())
                    .addPreferenceWithExtras(CalverelPreferenceType.SignSet, getActivity(), getActivity().getIntent().getExtras())
                    .addPreference(CalverelPreferenceType.EnableAdasFullFrameRecording, getActivity())
                    .addPreference(CalverelPreferenceType.ForceAdasFullFrameUpload, getActivity())
                    .addPreference(CalverelPreferenceType.ForceEnableAdas, getActivity())
                    .addPreference(CalverelPreferenceType.TrackRecorderEnable, getActivity());
        }

        // setPreferenceScreen has to run before the findPreference calls below, since those look
        // up keys on the screen this chain builds.
        setPreferenceScreen(builder.addCategory(PreferenceCategoryType.AdasCategory)
                .addPreference(CalverelPreferenceType.SpeedLimitWarningMode, getActivity())
                .addPreference(CalverelPreferenceType.ShowCalibrationView, getActivity())
                .addCategory(PreferenceCategoryType.AlertsVolume)
                .addPreference(CalverelPreferenceType.AlertsVolume, getActivity())
                .addCategory(PreferenceCategoryType.General)
                .addPreference(CalverelPreferenceType.SpeedUnits, getActivity())
                .addPreference(CalverelPreferenceType.Distance, getActivity())
                .addPreference(CalverelPreferenceType.DayNight, getActivity())
                .addPreference(CalverelPreferenceType.Autofocus, getActivity())
                .addPreference(CalverelPreferenceType.VideoFilesLocation, getActivity())
                .addPreference(CalverelPreferenceType.DefaultFilesLocation, getActivity())
                .addPreference(CalverelPreferenceType.BackgroundOperationMode, getActivity())
                .addPreference(CalverelPreferenceType.UseCellularNetworks, getActivity())
                .addCategory(PreferenceCategoryType.MaxDiskSpaceUsed)
                .addPreference(CalverelPreferenceType.MaxDiskSpaceUsed, getActivity())
                .addCategory(PreferenceCategoryType.Recording)
                .addPreference(CalverelPreferenceType.VideoFragmentDuration, getActivity())
                .addPreferenceWithExtras(CalverelPreferenceType.VideoResolution, getActivity(), getActivity().getIntent().getExtras())
                .addPreference(CalverelPreferenceType.AccelerometerSensitivity, getActivity())
                .addPreference(CalverelPreferenceType.RecordingMode, getActivity())
                .addPreference(CalverelPreferenceType.StartOnBoot, getActivity())
                .addPreference(CalverelPreferenceType.RecordAudio, getActivity())
                .addPreference(CalverelPreferenceType.RecordingNotification, getActivity())
                .addPreference(CalverelPreferenceType.VideoOverlay, getActivity())
                .addCategory(PreferenceCategoryType.BetaFeatures)
                .addPreference(CalverelPreferenceType.LaneDepartureWarning, getActivity())

                .addPreference(CalverelPreferenceType.LaneDepartureWarningSound, getActivity())
                .addCategory(PreferenceCategoryType.Other)
                .addPreference(CalverelPreferenceType.About, getActivity())
                .addCategory(PreferenceCategoryType.WithLove)
                .build());
        // The three click handlers below assume their keys exist on the built screen. This handler
        // stores calibration mode as enabled and closes the settings activity.
        getPreferenceScreen().findPreference("pref_enable_calibration_mode").setOnPreferenceClickListener(preference -> {
            AppPreferences.getInstance().setEnableCalibrationMode(true);
            getActivity().finish();
            return true;
        });
        getPreferenceScreen().findPreference("pref_video_library_location").setOnPreferenceClickListener(preference -> {
            // Returning true marks the click as handled; the chosen folder arrives later through
            // the picker listener.
            locationPicker.launchPicker();
            return true;
        });
        getPreferenceScreen().findPreference("pref_default_library_location").setOnPreferenceClickListener(preference -> {
            // The default folder goes through the same confirmation as a picked folder, so nothing
            // happens when it is already the current root.
            DocumentFile oldFile = AppStrings.getDefaultVideoLibraryFolder(requireContext());
            confirmMoveVideos(oldFile);
            return true;
        });
    }
}
