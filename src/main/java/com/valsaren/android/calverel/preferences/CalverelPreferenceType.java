/*
 * Builds the settings-screen widgets, one androidx Preference per enum constant, each with its own
 * title, storage key, icon, choices and default. Most constants read the current value from the
 * AppPreferences singleton to set the starting state. A few attach listeners that write values
 * back, show a confirmation dialog or reject a change. VideoResolution and SignSet build their
 * choices from a list that withArguments must supply before createPreference runs, and that list
 * stays on the shared constant. The static helpers at the end render distances and speeds in the
 * user's current units and fill the numbered alert-sound choices.
 */
package com.valsaren.android.calverel.preferences;

import converters.AccelerometerThresholdConverter;
import converters.BackgroundModeConverter;
import converters.DayNightModeConverter;
import converters.DistanceUnitsConverter;
import converters.IntegerConverter;
import converters.LongConverter;
import converters.RecordingModeConverter;
import converters.SafetyCameraModeConverter;
import converters.SafetyCameraRadarConverter;
import converters.SpeedLimitWarningModeConverter;
import converters.SpeedUnitsConverter;

import library.LibraryApi;

import app.resources2.AlertType;
import app.resources2.ArrayResources;
import app.resources2.DrawableResources;
import app.resources2.StringResources;

import app.settings.AppPreferences;

import androidx.documentfile.provider.DocumentFile;

import calverel.core.CalverelSdk;

import common.AppStrings;
import utils.Permissions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.calverel.activities.DisclaimerActivity;
import com.valsaren.android.calverel.preferences.views.AudioListPreference;
import com.valsaren.android.calverel.preferences.views.MultiSelectListPreferenceWithSummary;
import com.valsaren.android.calverel.preferences.views.SeekBarPreference;
import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;

import java.util.ArrayList;

/**
 * Each constant is a single shared instance, so any field a constant declares is shared by every
 * caller that uses that constant.
 */
public enum  CalverelPreferenceType {
    LaneDepartureWarning {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_lane_departure_warning);
            // The summary holds the stored frame limit rendered as a speed by formatSpeed2 in the
            // units set at build time. It is a fixed string and does not change until the
            // preference is built again.
            preference.setSummary(formatSpeed2(context, AppPreferences.getInstance().getLaneDepartureFrameLimit()));
            preference.setKey("pref_lane_departure_warning");
            // The checked state comes from the stored value. The default of false below only
            // applies when androidx finds nothing stored under the key.
            preference.setChecked(AppPreferences.getInstance().isLaneDepartureWarning());
            preference.setIcon(DrawableResources.lane_depature_warning_icon);
            preference.setDefaultValue(false);
            return preference;
        }
    },
    LaneDepartureWarningSound {
        @Override
        public Preference createPreference(Context context) {
            AlertType alertType = AlertType.LANE_DEPARTURE;
            // Five slots hold one "no sound" choice plus four numbered sounds. fillSoundNames
            // fills each slot, so labels and values line up by index.
            String[] soundNames = new String[5];
            String[] soundFiles = new String[5]; //First empty - for "No Sound" option

            fillSoundNames(alertType, soundNames, soundFiles, context);

            final AudioListPreference preference = new AudioListPreference(context);
            preference.setTitle(StringResources.pref_lane_departure_warning_sound);
            preference.setDialogTitle(StringResources.pref_lane_departure_warning_sound);
            preference.setSummary("%s");
            // The key ends with the alert type's string form, so each alert type stores its sound
            // choice under its own key.
            preference.setKey("pref_alert_name_" + alertType);
            preference.setEntries(soundNames);
            preference.setEntryValues(soundFiles);
            // The default comes from AppPreferences for this alert type. The list shows it as
            // selected only when it equals one of the values in soundFiles.
            preference.setDefaultValue(AppPreferences.getDefaultAlertName(alertType));

            return preference;
        }
    },
    SpeedLimitWarningMode {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_speed_limit_warning_mode);
            preference.setDialogTitle(StringResources.pref_speed_limit_warning_mode);
            preference.setIcon(DrawableResources.speed_limit_warning);
            // ListPreference replaces "%s" with the text of the entry that is currently selected,
            // so the summary follows the user's choice.
            preference.setSummary("%s");
            preference.setKey("pref_speed_limit_warning_mode");
            preference.setEntries(ArrayResources.speed_limit_warning_mode_entries);
            preference.setEntryValues(ArrayResources.speed_limit_warning_mode_entry_values);
            // The default is stored in the converter's text form of the app default, the same form
            // as the entry values, so the matching entry shows as selected on first launch.
            preference.setDefaultValue(new SpeedLimitWarningModeConverter(context).format(AppPreferences.defaultSpeedLimitWarningMode));
            return preference;
        }
    },
    SafetyCamerasWarning {
        @Override
        public Preference createPreference(Context context) {
            // This entry only navigates. It stores no value and opens the settings activity on the
            // named sub-screen through its intent.
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_safety_cameras);
            preference.setKey("pref_safety_camera");
            preference.setIcon(DrawableResources.safety_camera_icon);
            preference.setIntent(SettingsActivity.createIntent(context, "SCREEN_SAFETY_CAMERA_SETTINGS"));
            return preference;
        }
    },
    ShowCalibrationView {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_show_calibration_view);
            preference.setKey("pref_enable_calibration_mode");
            preference.setIcon(DrawableResources.calibration_tool_icon);
            preference.setDefaultValue(true);
            return preference;
        }
    },
    AlertsVolume {
        @Override
        public Preference createPreference(Context context) {
            // The bar works in whole numbers from 0 to 100, while AppPreferences keeps volume as a
            // fraction. For example, 0.8 is shown as 80, and moving the bar to 45 stores 0.45.
            SeekBarPreference preference = new SeekBarPreference(context, null);
            preference.setKey("pref_alerts_volume");
            preference.setIcon(DrawableResources.alerts_volume_icon);
            preference.setMaxValue(100);
            // Math.round is used instead of a plain cast so float error can't drop the value by
            // one. A fraction that multiplies to 79.99997 still shows as 80.
            preference.setValue(Math.round(100f * AppPreferences.getInstance().getAlertsVolume()));
            preference.setOnChangeListener(value -> AppPreferences.getInstance().setAlertsVolume(value / 100f));
            preference.setDefaultValue(0.8f);
            // The label under the bar fills the percentage template with the bar's integer value.
            preference.setValueFormatter(value -> context.getString(StringResources.percentage, String.valueOf(value)));
            return preference;
        }
    },
    SpeedUnits {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_speed_units);
            preference.setDialogTitle(StringResources.pref_speed_units);
            preference.setSummary("%s");
            preference.setKey("pref_speed_units");
            preference.setIcon(DrawableResources.speed_units_icon);
            preference.setEntries(ArrayResources.pref_speed_units_entries);
            preference.setEntryValues(ArrayResources.pref_speed_units_entry_values);
            // The default is whatever SpeedUnitsConverter renders for 0, so it uses the same text
            // form as the entry values.
            preference.setDefaultValue(new SpeedUnitsConverter(context).format(0));
            return preference;
        }
    },
    Distance {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_distance_units);
            preference.setDialogTitle(StringResources.pref_distance_units);
            preference.setSummary("%s");
            preference.setKey("pref_distance_units");
            preference.setIcon(DrawableResources.distance_units_icon);
            preference.setEntries(ArrayResources.pref_distance_units_entries);
            preference.setEntryValues(ArrayResources.pref_distance_units_entry_values);
            // The default is DistanceUnitsConverter's text for 0, the same form the entry values
            // use.
            preference.setDefaultValue(new DistanceUnitsConverter(context).format(0));
            return preference;
        }
    },
    DayNight {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_day_night_mode);
            preference.setDialogTitle(StringResources.pref_day_night_mode);
            preference.setSummary("%s");
            preference.setKey("pref_day_night_mode");
            preference.setEntries(ArrayResources.pref_day_night_mode_entries);
            preference.setEntryValues(ArrayResources.pref_day_night_mode_entry_values);
            preference.setIcon(DrawableResources.day_night_icon);
            // The default is DayNightModeConverter's text for 0, in the same form as the entry
            // values.
            preference.setDefaultValue(new DayNightModeConverter(context).format(0));
            return preference;
        }
    },
    Autofocus {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_autofocus);
            preference.setKey("pref_autofocus");
            // As with the other switches, the checked state is the stored value and the default
            // applies only when nothing is stored yet.
            preference.setChecked(AppPreferences.getInstance().isAutofocus());
            preference.setIcon(DrawableResources.autofocus_icon);
            preference.setDefaultValue(true);
            return preference;
        }
    },
    VideoFilesLocation {
        @Override
        public Preference createPreference(Context context) {
            String LocationName;
            // For a folder outside the default location, the summary shows the second-to-last path
            // segment. For example, "/storage/sd/Calverel/videos" shows "Calverel". A path with
            // fewer than two segments falls back to the file name.
            if (!AppPreferences.getInstance().isDefaultVideoLibraryLocation()) {
                DocumentFile file = AppPreferences.getInstance().getVideoLibraryFolder();
                // getPath decodes the URI path before it is split, so the segments are read as
                // readable folder names.
                String[] locationNameSplitted = file.getUri().getPath().split("/");
                LocationName = locationNameSplitted.length >= 2
                        ? locationNameSplitted[locationNameSplitted.length - 2]
                        : file.getName();
            } else {
                LocationName = context.getString(StringResources.pref_summary_default_storage);
            }
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_video_library_location);
            preference.setSummary(LocationName);
            preference.setKey("pref_video_library_location");
            preference.setIcon(DrawableResources.location_video_files_icon);
            return preference;
        }
    },
    DefaultFilesLocation {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_default_library_location);
            preference.setKey("pref_default_library_location");
            // Visibility and enabled state both read the same flag once at build time. The entry
            // appears only while the library points somewhere other than the default, and it
            // updates only when the preference is rebuilt.
            preference.setVisible(!AppPreferences.getInstance().isDefaultVideoLibraryLocation());
            preference.setEnabled(!AppPreferences.getInstance().isDefaultVideoLibraryLocation());
            return preference;
        }
    },
    BackgroundOperationMode {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_background_operation_mode);
            preference.setDialogTitle(StringResources.pref_background_operation_mode);
            // Before any background mode has been stored, a fixed "not selected" text is shown,
            // because "%s" would have no selected entry to show.
            if (AppPreferences.getInstance().hasBackgroundMode()) {
                preference.setSummary("%s");
            } else {
                preference.setSummary(StringResources.pref_summary_not_selected);
            }
            preference.setKey("pref_background_mode");
            preference.setEntries(ArrayResources.pref_background_entries);
            preference.setEntryValues(ArrayResources.pref_background_entry_values);
            preference.setIcon(DrawableResources.bg_operation);
            // When this preference is disabled its view is drawn disabled too, not just made
            // unclickable.
            preference.setShouldDisableView(true);
            // Returning false stops the chosen mode from being stored by this preference. The
            // value is stored directly only when it can't be decoded, when it is PAUSE_ALL, or
            // when the background permissions are held.
            preference.setOnPreferenceChangeListener((preference1, newValue) -> {
                BackgroundModeConverter backgroundModeConverter = new BackgroundModeConverter(context);
                // Decoding with a null fallback means an unrecognised value yields null. A null
                // mode skips the permission check and is accepted.
                app.resources2.RecordingMode backgroundMode = backgroundModeConverter.parse((String) newValue, null);
                // PAUSE_ALL and values that can't be decoded skip the permission check. Any other
                // mode is rejected while Permissions reports the required permissions missing.
                if (backgroundMode != null && backgroundMode != app.resources2.RecordingMode.PAUSE_ALL && !Permissions.hasRequiredPermissions(context)) {
                    // The requested mode goes to the host only when the context implements the
                    // fragment's listener. Otherwise the choice is dropped without notice.
                    if (context instanceof SettingsFragment.OnFragmentInteractionListener) {
                        ((SettingsFragment.OnFragmentInteractionListener) context).onRecordingModeSelected(backgroundMode);
                    }
                    //Prevent mode to be saved
                    return false;
                }
                return true;
            });
            return preference;
        }
    },
    UseCellularNetworks {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_use_cellular_networks);
            preference.setKey("pref_use_cellular_networks");
            preference.setChecked(AppPreferences.getInstance().isUseCellularNetworks());
            preference.setIcon(DrawableResources.cell_icon);
            preference.setDefaultValue(true);
            return preference;
        }
    },
    MaxDiskSpaceUsed {
        @Override
        public Preference createPreference(Context context) {
            // Disk limits are measured against the service's root folder when CaptureService has a
            // disk manager. Otherwise they use the configured library folder.
            LibraryApi diskManager = CaptureService.getDiskManager();

            DocumentFile mediaFile = null;
            if (diskManager != null) {
                mediaFile = diskManager.getRootFolder();
            } else {
                mediaFile = AppPreferences.getInstance()
                        .getVideoLibraryFolder();
            }

            SeekBarPreference preference = new SeekBarPreference(context, null);

            // Byte limits are divided by 1,048,576 so the bar counts mebibytes. For example,
            // 8,589,934,592 bytes becomes 8192.
            float maxValue = AppStrings.getMaxDiskBytes(context, mediaFile) / 1_048_576f;
            float minValue = AppStrings.getMinDiskBytes(context, mediaFile) / 1_048_576f;

            // Integer division truncates the stored byte limit to whole mebibytes. A limit of
            // 1,572,864 bytes shows as 1, not 1.5.
            preference.setValue((int) (AppPreferences.getInstance().getMaxDiskUsage() / 1_048_576));
            preference.setKey("pref_max_disk_usage");
            preference.setIcon(DrawableResources.max_disk_space_icon);
            // The float bounds are cast to int, which drops any fraction, so the bar's range is
            // whole mebibytes.
            preference.setMaxValue((int) maxValue);
            preference.setMinValue((int) minValue);
            preference.setShowSummary(true);
            // For display the bar value is turned back into bytes. For example, 8192 becomes
            // 8,589,934,592 bytes, which Formatter renders as a file size.
            preference.setValueFormatter(value -> Formatter.formatFileSize(context, Math.round(value * 1_048_576.0)));
            preference.setOnChangeListener((value) -> {
                // The multiplication uses a long, so large values don't overflow int. For example,
                // 4096 gives 4,294,967,296, which is more than an int can hold.
                long maxSize = value * 1_048_576L;
                // A limit below the space already used needs confirmation. "Yes" stores the new
                // limit, and "No" moves the bar back to the stored limit, so nothing is saved
                // until the user answers.
                if (diskManager != null && maxSize < diskManager.getUsedSize()) {
                    String message = context.getString(StringResources.pref_max_disk_usage_too_small_warning, Formatter.formatFileSize(context, diskManager.getUsedSize()));
                    new AlertDialog.Builder(context)
                            .setTitle(StringResources.dialog_title_warning)
                            .setMessage(message)
                            .setPositiveButton(StringResources.yes, (dialogInterface, i) -> AppPreferences.getInstance().setMaxDiskUsage(maxSize))
                            .setNegativeButton(StringResources.no, (dialogInterface, i) -> {
                                preference.setValue((int) (AppPreferences.getInstance().getMaxDiskUsage() / 1_048_576));
                            }).show();
                } else {
                    // With no disk manager, or a limit at least as large as the used space, the
                    // limit is stored at once.
                    AppPreferences.getInstance().setMaxDiskUsage(maxSize);
                }
            });

            // The default is 8 GiB in bytes, 8 × 1,073,741,824 = 8,589,934,592, written as text by
            // LongConverter.
            preference.setDefaultValue(new LongConverter().format(8 * 1_073_741_824L));
            return preference;
        }
    },
    VideoFragmentDuration {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_video_fragment_duration);
            preference.setDialogTitle(StringResources.pref_video_fragment_duration);
            preference.setSummary("%s");
            preference.setKey("pref_video_fragment_duration");
            preference.setIcon(DrawableResources.video_fragment_icon);
            preference.setEntries(ArrayResources.pref_video_fragment_duration_entries);
            preference.setEntryValues(ArrayResources.pref_video_fragment_duration_entry_values);
            // The default 120 is written as text by IntegerConverter. It appears selected only if
            // it equals one of the entry values.
            preference.setDefaultValue(new IntegerConverter().format(120));
            return preference;
        }
    },
    VideoResolution {
        // Holds the resolution strings last passed through withArguments, and is shared by every
        // use of this constant.
        private ArrayList resolutions = new ArrayList();

        @Override
        public Preference createPreference(Context context) {
            // Bundle.getStringArrayList returns null when the key is absent. In that case a bare
            // ListPreference comes back, with no title, key or entries.
            if (resolutions == null) return new ListPreference(context);
            String[] dialogEntries = new String[resolutions.size()];
            resolutions.toArray(dialogEntries);

            ListPreference preference = new ListPreference(context);

            preference.setTitle(StringResources.pref_video_resolution);
            preference.setDialogTitle(StringResources.pref_video_resolution);
            preference.setSummary("%s");
            preference.setKey("pref_video_resolution");
            preference.setIcon(DrawableResources.video_res_icon);
            preference.setEntries(dialogEntries);
            // Labels and stored values are the same strings, so the stored value is the resolution
            // text itself.
            preference.setEntryValues(dialogEntries);

            return preference;
        }

        @Override
        public CalverelPreferenceType withArguments(Bundle args) {
            // The constant is shared, so this list replaces the previous one for every later
            // createPreference call. Call this before createPreference.
            resolutions = args.getStringArrayList("RESOLUTION_KEY");
            return this;
        }
    },
    AccelerometerSensitivity {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_accelerometer_sensitivity);
            preference.setDialogTitle(StringResources.pref_accelerometer_sensitivity);
            preference.setSummary("%s");
            preference.setKey("pref_accelerometer_threshold");
            preference.setEntries(ArrayResources.pref_accelerometer_sensitivity_entries);
            preference.setEntryValues(ArrayResources.pref_accelerometer_sensitivity_entry_values);
            preference.setIcon(DrawableResources.accelerometer_sensitivity_icon);
            // The default is AccelerometerThresholdConverter's text for the app default threshold,
            // the same form as the entry values.
            preference.setDefaultValue(new AccelerometerThresholdConverter(context).format(AppPreferences.defaultAccelerometerThreshold));
            return preference;
        }
    },
    RecordingMode {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_recording_mode);
            preference.setDialogTitle(StringResources.pref_recording_mode);
            preference.setSummary("%s");
            preference.setKey("pref_recording_mode");
            preference.setEntries(ArrayResources.pref_recording_mode_entries);
            preference.setEntryValues(ArrayResources.pref_recording_mode_entry_values);
            preference.setIcon(DrawableResources.recording_mode_icon);
            // The default is the app's default recording mode written by RecordingModeConverter,
            // in the same form as the entry values.
            preference.setDefaultValue(new RecordingModeConverter(context).format(AppPreferences.defaultRecordingMode));
            return preference;
        }
    },
    StartOnBoot {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_start_on_boot);
            preference.setKey("pref_start_on_boot");
            // The checked state is the stored start-on-boot flag, and false applies only when
            // nothing is stored.
            preference.setChecked(AppPreferences.getInstance().isStartOnBoot());
            preference.setIcon(DrawableResources.start_boot);
            preference.setDefaultValue(false);
            return preference;
        }
    },
    RecordAudio {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_record_audio);
            preference.setKey("pref_record_audio");
            // The checked state is the stored record-audio flag. The default of false means audio
            // is off until the user turns it on.
            preference.setChecked(AppPreferences.getInstance().isRecordAudio());
            preference.setIcon(DrawableResources.record_audio_icon);
            preference.setDefaultValue(false);
            return preference;
        }
    },
    RecordingNotification {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_recording_notification);
            // The stored key names the start/stop sound, while the title resource is the recording
            // notification. Both must stay in step with
            // AppPreferences.isPlayRecordingStartStopSound.
            preference.setKey("pref_play_recording_start_stop_sound");
            preference.setChecked(AppPreferences.getInstance().isPlayRecordingStartStopSound());
            preference.setIcon(DrawableResources.play_sound_icon);
            preference.setDefaultValue(true);
            return preference;
        }
    },
    VideoOverlay {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_video_overlay);
            preference.setKey("pref_video_overlay");
            // This switch and the debug switches below set no icon, unlike most entries above.
            preference.setChecked(AppPreferences.getInstance().isVideoOverlay());
            preference.setDefaultValue(true);
            return preference;
        }
    },
    About {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_about);
            // The key is the localized title text, so it differs from one device language to
            // another.
            preference.setKey(context.getString(StringResources.pref_about));
            preference.setIcon(DrawableResources.about_icon);
            preference.setIntent(SettingsActivity.createIntent(context, "SCREEN_ABOUT"));
            return preference;
        }
    },
    Version {
        @Override
        public Preference createPreference(Context context) {
            // The summary fills the about_version template with a fixed app build string and the
            // SDK version that CalverelSdk reports at run time.
            String releaseVersion = String.format(context.getString(StringResources.about_version), "3.3.0.1135-35dc7a28", CalverelSdk.getSdkVersion());
            // This preference has no key, so it only shows text and stores nothing.
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_version);
            preference.setSummary(releaseVersion);
            return preference;
        }
    },
    CalverelId {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setKey("pref_calverel_id");
            // setPersistent(false) keeps androidx from reading or writing a stored value under
            // this key, even though a key is set.
            preference.setPersistent(false);
            preference.setTitle(StringResources.pref_calverel_id);
            return preference;
        }
    },
    Disclaimer {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_disclaimer);
            // The click listener starts the disclaimer activity, and returning true marks the
            // click as handled.
            preference.setOnPreferenceClickListener(preference1 -> {
                context.startActivity(new Intent(context, DisclaimerActivity.class));
                return true;
            });
            return preference;
        }
    },
    TermsOfUse {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_terms_of_use);
            preference.setOnPreferenceClickListener(preference1 -> {
                // The URL is sent as an ACTION_VIEW intent to whichever app handles web links.
                // There is no key, so nothing is stored.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/terms-and-conditions-of-use")));
                return true;
            });
            return preference;
        }
    },
    PrivacyPolicy {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_privacy_policy);
            preference.setOnPreferenceClickListener(preference1 -> {
                // Like terms of use, this opens an external page through ACTION_VIEW and stores
                // nothing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/privacy/")));
                return true;
            });
            return preference;
        }
    },
    ShowOverlay {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.show_debug_overlay);
            preference.setKey("pref_show_debug_overlay");
            // Each debug switch reads its current state from a matching AppPreferences getter and
            // defaults to off.
            preference.setChecked(AppPreferences.getInstance().isShowDebugOverlay());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    ShowAdasPreview {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.show_adas_preview);
            preference.setKey("pref_show_adas_preview");
            preference.setChecked(AppPreferences.getInstance().isShowAdasPreview());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    ShowTestingButtons {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.show_testing_buttons);
            preference.setKey("pref_show_testing_buttons");
            preference.setChecked(AppPreferences.getInstance().isShowTestingButtons());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    SignSet {
        // Holds the sign-set names last passed through withArguments, and is shared by every use
        // of this constant.
        private ArrayList signSets = new ArrayList();

        @Override
        public Preference createPreference(Context context) {
            // signSets must not be null here, because size() is called on it. An empty list builds
            // a dialog with no choices.
            String[] dialogEntries = new String[signSets.size()];
            String[] entryValues = new String[signSets.size()];
            for (int i = 0; i < dialogEntries.length; i++) {
                String signSet = (String) signSets.get(i);
                // A null or empty name is shown with the localized "undefined" label, but its
                // entry value keeps the original, so "" is still stored as "".
                dialogEntries[i] = !TextUtils.isEmpty(signSet) ? signSet : context.getString(StringResources.pref_sign_set_undefined);
                entryValues[i] = signSet;
            }

            MultiSelectListPreferenceWithSummary preference = new MultiSelectListPreferenceWithSummary(context);
            preference.setTitle(StringResources.pref_sign_sets);
            preference.setDialogTitle(StringResources.pref_sign_sets);
            preference.setSummary("%s");
            preference.setKey("pref_sign_sets");
            preference.setEntries(dialogEntries);
            preference.setEntryValues(entryValues);
            // The default set of selected sign sets comes from AppPreferences.defaultSignSets.
            preference.setDefaultValue(AppPreferences.defaultSignSets);
            return preference;
        }

        @Override
        public CalverelPreferenceType withArguments(Bundle args) {
            // This list replaces the previous one for every later createPreference call on this
            // shared constant. The Bundle must contain the key.
            signSets = args.getStringArrayList("SUPPORTED_SIGN_SETS_KEY");
            return this;
        }
    },
    ForceEnableAdas {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.force_enable_adas);
            preference.setKey("pref_force_enable_adas");
            // The checked state comes from the stored force-enable flag, and it defaults to off.
            preference.setChecked(AppPreferences.getInstance().isForceEnableAdas());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    TrackRecorderEnable {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.track_recorder_enable);
            preference.setKey("pref_enable_track_recorder");
            // The checked state comes from the stored track-recorder flag, and it defaults to off.
            preference.setChecked(AppPreferences.getInstance().isEnableTrackRecorder());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    EnableAdasFullFrameRecording {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.enable_adas_full_frame_recording);
            preference.setKey("pref_enable_adas_full_frame_recording");
            preference.setChecked(AppPreferences.getInstance().isEnableAdasFullFrameRecording());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    ForceAdasFullFrameUpload {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.force_adas_full_frame_upload);
            preference.setKey("pref_enable_adas_full_frame_upload");
            // The key says upload while the getter names the full-frame upload flag. Both refer to
            // the same stored setting.
            preference.setChecked(AppPreferences.getInstance().isEnableAdasFullFrameUpload());
            preference.setDefaultValue(false);
            return preference;
        }
    },
    Sounds {
        @Override
        public Preference createPreference(Context context) {
            Preference preference = new Preference(context);
            preference.setTitle(StringResources.pref_sounds);
            // The key is the localized title text, and the intent opens the sound settings
            // sub-screen.
            preference.setKey(context.getString(StringResources.pref_sounds));
            preference.setIcon(DrawableResources.collision_warning_sound_icon);
            preference.setIntent(SettingsActivity.createIntent(context, "SCREEN_SOUND_SETTINGS"));
            return preference;
        }
    },
    SafetyCamerasEnable {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_safety_cameras_enable);
            preference.setDialogTitle(StringResources.pref_safety_cameras_enable);
            preference.setSummary("%s");
            preference.setKey("pref_safety_camera_mode");
            preference.setEntries(ArrayResources.safety_camera_enable_entries);
            preference.setEntryValues(ArrayResources.safety_camera_enable_entry_values);
            // The default is the app default mode written by SafetyCameraModeConverter, in the
            // same form as the entry values.
            preference.setDefaultValue(new SafetyCameraModeConverter(context).format(AppPreferences.defaultObtaVexMode));
            return preference;
        }
    },
    ObtaVexDistance {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);

            // The raw entry values are meter counts as text. Each is parsed and relabeled in the
            // user's distance units, so a value that is not an integer makes parseInt throw.
            String[] entries = context.getResources().getStringArray(ArrayResources.safety_camera_distance_in_meters_entry_values);

            for (int i = 0; i < entries.length; i++) {
                entries[i] = formatDistance2(context, Integer.parseInt(entries[i]));
            }

            preference.setTitle(StringResources.pref_safety_cameras_distance);
            preference.setDialogTitle(StringResources.pref_safety_cameras_distance);
            preference.setSummary("%s");
            preference.setKey("pref_safety_camera_distance");
            preference.setEntries(entries);
            // Stored values stay in meters from the resource array, while only the labels change
            // with the units. For example, "500" is stored the same whatever label it shows.
            preference.setEntryValues(ArrayResources.safety_camera_distance_in_meters_entry_values);
            // The default 500 is written as text in the same form as the meter entry values, so it
            // matches the "500" entry if the array has one.
            preference.setDefaultValue(new IntegerConverter().format(500));
            return preference;
        }
    },
    ObtaVexBeep {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_safety_cameras_beep);
            preference.setKey("pref_safety_camera_beep");
            // The checked state comes from the stored beep flag, and it defaults to on.
            preference.setChecked(AppPreferences.getInstance().isObtaVexBeep());
            preference.setDefaultValue(true);
            return preference;
        }
    },
    ObtaVexVoice {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(StringResources.pref_safety_cameras_voice);
            preference.setKey("pref_safety_camera_voice");
            // The checked state comes from the stored voice flag, and it defaults to on.
            preference.setChecked(AppPreferences.getInstance().isObtaVexVoice());
            preference.setDefaultValue(true);
            return preference;
        }
    },
    ObtaVexRadarMode {
        @Override
        public Preference createPreference(Context context) {
            ListPreference preference = new ListPreference(context);
            preference.setTitle(StringResources.pref_safety_cameras_radar);
            preference.setDialogTitle(StringResources.pref_safety_cameras_radar);
            preference.setSummary("%s");
            preference.setKey("pref_safety_camera_radar");
            preference.setEntries(ArrayResources.safety_camera_radar_mode_entries);
            preference.setEntryValues(ArrayResources.safety_camera_radar_mode_entry_values);
            // The default is the app's default radar mode written by SafetyCameraRadarConverter,
            // in the same form as the entry values.
            preference.setDefaultValue(new SafetyCameraRadarConverter(context).format(AppPreferences.defaultObtaVexRadar));
            return preference;
        }
    };

    /**
     * Builds a UnitsFormatter from the current distance and speed units, which turns the distance
     * into a value and unit in ValueWithUnits. It then fills the localized distance template with
     * that value and the unit's label. Units are read on each call, so the output follows the
     * current setting.
     */
    public static String formatDistance2(final Context context, final int distance) {
        final ValueWithUnits valueWithUnits = new ValueWithUnits();
        final UnitsFormatter formatter = new UnitsFormatter(AppPreferences.getInstance().getDistanceUnits(), AppPreferences.getInstance().getSpeedUnits());
        formatter.formatDistance(distance, valueWithUnits);
        return context.getString(StringResources.distance, valueWithUnits.getValue(), AppStrings.getDistanceUnitLabel(valueWithUnits.getUnits(), context));
    }

    /**
     * Works like formatDistance2 but for speed, filling the above_speed template. The lane
     * departure summary uses it to show its frame limit.
     */
    public static String formatSpeed2(final Context context, final int speed) {
        final ValueWithUnits valueWithUnits = new ValueWithUnits();
        final UnitsFormatter formatter = new UnitsFormatter(AppPreferences.getInstance().getDistanceUnits(), AppPreferences.getInstance().getSpeedUnits());
        formatter.formatSpeed(speed, valueWithUnits);
        return context.getString(StringResources.above_speed, valueWithUnits.getValue(), AppStrings.getSpeedUnitLabel(valueWithUnits.getUnits(), context));
    }

    /**
     * Slot 0 gets the "no sound" label with an empty value. Slot i gets a label numbered i and the
     * value prefix + (i − 1). With length 5 the values are "", then the prefix followed by 0, 1, 2
     * and 3, labelled 1 to 4. The loop stops at the shorter array's length.
     */
    private static void fillSoundNames(AlertType alertType, String[] soundNames, String[] soundFiles, Context context) {
        soundNames[0] = context.getString(StringResources.no_sound);
        soundFiles[0] = "";
        for (int i = 1; i < soundNames.length && i < soundFiles.length; i++) {
            soundNames[i] = context.getString(StringResources.sound_with_number, String.valueOf(i));
            soundFiles[i] = AppPreferences.getAlertPreferencePrefix(alertType) + (i - 1);
        }
    }

    /**
     * Each constant overrides this to build its own widget. Callers add the result to a preference
     * screen.
     */
    public abstract Preference createPreference(Context context);

    /**
     * By default the arguments are ignored. Only VideoResolution and SignSet override this to
     * capture a list. Returning the constant lets calls chain, as in
     * VideoResolution.withArguments(args).createPreference(context).
     */
    public CalverelPreferenceType withArguments(Bundle args) {
        return this;
    }

}
