/*
 * Builds every entry of the app's settings screens. Each enum constant is a factory that creates a
 * fresh android.preference object and gives it a title, a storage key, its choices, an icon and a
 * starting value. That starting value is read from AppSettings or from a defaults helper. Callers
 * pick a constant, may pass a Bundle through withArguments, and then call createPreference with a
 * Context. Only VideoResolution and SignSet keep state: withArguments stores a string list in a
 * field of the constant, and every later createPreference reads it. Three static helpers turn
 * speeds, distances and alert sound slots into display text and stored values.
 */
package com.valsaren.android.calverel.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.crashlytics.android.Crashlytics;
import com.valsaren.android.calverel.AlertType;
import com.valsaren.android.calverel.BackgroundMode;
import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.calverel.R;
import com.valsaren.android.calverel.activities.DisclaimerActivity;
import com.valsaren.android.calverel.utils.StorageUtils;
import com.valsaren.android.calverel.preferences.defaults.AccelerometerSensitivityDefaults;
import com.valsaren.android.calverel.preferences.defaults.BackgroundModeDefaults;
import com.valsaren.android.calverel.preferences.defaults.CollisionSensitivityDefaults;
import com.valsaren.android.calverel.preferences.defaults.DayNightDefaults;
import com.valsaren.android.calverel.preferences.defaults.DiskSpaceDefaults;
import com.valsaren.android.calverel.preferences.defaults.DistanceUnitsDefaults;
import com.valsaren.android.calverel.preferences.defaults.DurationDefaults;
import com.valsaren.android.calverel.preferences.defaults.RecordingModeDefaults;
import com.valsaren.android.calverel.preferences.defaults.ObtaVexEnableDefaults;
import com.valsaren.android.calverel.preferences.defaults.ObtaVexRadarDefaults;
import com.valsaren.android.calverel.preferences.defaults.SpeedLimitWarningDefaults;
import com.valsaren.android.calverel.preferences.defaults.SpeedUnitsDefaults;
import com.valsaren.android.calverel.preferences.views.BackgroundModePreference;
import com.valsaren.android.calverel.preferences.views.MultiSelectListPreferenceWithSummary;
import com.valsaren.android.calverel.preferences.views.SeekBarPreference;
import com.valsaren.android.calverel.preferences.views.SoundListPreference;
import com.valsaren.android.dashcamsdk.CalverelSdk;
import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each constant overrides both createPreference and withArguments. Constants that take no
 * arguments return themselves unchanged, so withArguments(args).createPreference(context) can be
 * chained for any constant. Every createPreference call builds a new preference object, so the
 * AppSettings values it reads are a snapshot taken at creation time.
 */
public enum  PreferenceItems implements PreferenceFactory {
    @SuppressWarnings("deprecation")
    CollisionWarning {
        @Override
        public Preference createPreference(Context context) {
            final SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_collision_warning);
            // The summary is built once, here, from the collision speed limit in the units
            // selected at this moment. Changing the speed units later leaves this text unchanged
            // until the preference is created again.
            result.setSummary(aboveSpeedText(context, AppSettings.getInstance().getCollisionSpeedLimit()));
            result.setKey("pref_collision_warning");
            // setChecked shows the current AppSettings flag. setDefaultValue(true) only matters
            // when nothing is yet stored under the key.
            result.setChecked(AppSettings.getInstance().isCollisionWarning());
            result.setIcon(R.drawable.collision_warning_icon);
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    CollisionWarningSound {
        @Override
        public Preference createPreference(Context context) {
            // There are five slots. Slot 0 is the silent choice and slots 1 to 4 are numbered
            // sounds; fillAlertSoundOptions pairs each label with its stored value.
            String[] entries = new String[5];
            String[] entryValues =  new String[5];
            fillAlertSoundOptions(AlertType.COLLISION, entries, entryValues, context);

            final SoundListPreference collisionWarningSound = new SoundListPreference(context);
            collisionWarningSound.setTitle(R.string.pref_collision_warning_sound);
            collisionWarningSound.setDialogTitle(R.string.pref_collision_warning_sound);
            collisionWarningSound.setSummary("%s");
            // The key joins a fixed prefix with the alert type's string form, so each alert type
            // keeps its own stored sound. LaneDepartureWarningSound uses the same scheme with its
            // own type.
            collisionWarningSound.setKey("pref_alert_name_" + AlertType.COLLISION.toString());
            collisionWarningSound.setEntryValues(entryValues);
            collisionWarningSound.setEntries(entries);
            collisionWarningSound.setPositiveButtonText(R.string.ok);
            // The default comes from AppSettings for this alert type. If it equals none of the
            // entryValues built above, the list finds no entry to mark as selected.
            collisionWarningSound.setDefaultValue(AppSettings.getAlertSound(AlertType.COLLISION));
            return collisionWarningSound;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    CollisionSensitivity {
        @Override
        public Preference createPreference(Context context) {
            // The defaults helper chooses the default from the shared static
            // AppSettings.collisionSensitivity. The "%s" summary is replaced by ListPreference
            // with the label of the current entry.
            CollisionSensitivityDefaults defaults = new CollisionSensitivityDefaults(context);
            ListPreference result =  new ListPreference(context);

            result.setTitle(R.string.pref_collision_sensitivity);
            result.setDialogTitle(R.string.pref_collision_sensitivity);
            result.setSummary("%s");
            result.setKey("pref_collision_sensitivity");
            // The entry values and entries come from paired resource arrays that must have the
            // same length and order. ListPreference matches the stored value to its label by
            // index.
            result.setEntryValues(R.array.pref_collision_sensitivity_entry_values);
            result.setEntries(R.array.pref_collision_sensitivity_entries);
            result.setIcon(R.drawable.collision_sensitivity_icon);
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.collisionSensitivity));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    LaneDepartureWarning {
        @Override
        public Preference createPreference(Context context) {
            final SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_lane_departure_warning);
            // This follows the same pattern as CollisionWarning but uses the lane departure speed
            // limit, and it defaults to off when nothing is stored.
            result.setSummary(aboveSpeedText(context, AppSettings.getInstance().getLaneDepartureSpeedLimit()));
            result.setKey("pref_lane_departure_warning");
            result.setChecked(AppSettings.getInstance().isLaneDepartureWarning());
            result.setIcon(R.drawable.lane_depature_warning_icon);
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    LaneDepartureWarningSound {
        @Override
        public Preference createPreference(Context context) {
            String[] entries = new String[5];
            String[] entryValues =  new String[5];
            // This uses the same five-slot layout as the collision sound list, filled for the lane
            // departure alert type.
            fillAlertSoundOptions(AlertType.LANE_DEPARTURE, entries, entryValues, context);

            final SoundListPreference laneDepartureWarningSound = new SoundListPreference(context);
            laneDepartureWarningSound.setTitle(R.string.pref_lane_departure_warning_sound);
            laneDepartureWarningSound.setDialogTitle(R.string.pref_lane_departure_warning_sound);
            laneDepartureWarningSound.setSummary("%s");
            laneDepartureWarningSound.setKey("pref_alert_name_" + AlertType.LANE_DEPARTURE.toString());
            laneDepartureWarningSound.setEntries(entries);
            laneDepartureWarningSound.setEntryValues(entryValues);
            // As with the collision sound, the default is the AppSettings sound for this alert
            // type and should be one of the values filled in above.
            laneDepartureWarningSound.setDefaultValue(AppSettings.getAlertSound(AlertType.LANE_DEPARTURE));
            return laneDepartureWarningSound;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    SpeedLimitWarningMode {
        @Override
        public Preference createPreference(Context context) {
            // The default comes from the static AppSettings.speedLimitWarningMode through its
            // defaults helper. The mode entries and values are paired resource arrays.
            SpeedLimitWarningDefaults defaults = new SpeedLimitWarningDefaults(context);
            ListPreference result =  new ListPreference(context);
            result.setTitle(R.string.pref_speed_limit_warning_mode);
            result.setDialogTitle(R.string.pref_speed_limit_warning_mode);
            result.setIcon(R.drawable.speed_limit_warning);
            result.setSummary("%s");
            result.setKey("pref_speed_limit_warning_mode");
            result.setEntries(R.array.speed_limit_warning_mode_entries);
            result.setEntryValues(R.array.speed_limit_warning_mode_entry_values);
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.speedLimitWarningMode));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    SafetyCamerasWarning {
        @Override public Preference createPreference(final Context context) {
            // This row stores no value. Tapping it launches the intent from
            // SettingsActivity.createIntent, which is given the name of the safety camera
            // sub-screen.
            final Preference result = new Preference(context);
            result.setTitle(R.string.pref_safety_cameras);
            result.setKey("pref_safety_camera");
            result.setIcon(R.drawable.safety_camera_icon);
            result.setIntent(SettingsActivity.createIntent(context, "SCREEN_SAFETY_CAMERA_SETTINGS"));

            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    ShowCalibrationView {
        @Override
        public Preference createPreference(Context context) {
            // Only a title, key, icon and default are set here; no intent or click listener is
            // attached to this preference.
            final Preference result = new Preference(context);
            result.setTitle(R.string.pref_show_calibration_view);
            result.setKey("pref_enable_calibration_mode");
            result.setIcon(R.drawable.calibration_tool_icon);
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    AlertsVolume {
        @Override
        public Preference createPreference(final Context context) {
            // The slider works in whole percent. A stored volume of 0.8 becomes progress 80
            // through Math.round(0.8 * 100), and moving the slider to 65 stores 65 / 100.0f =
            // 0.65.
            SeekBarPreference result = new SeekBarPreference(context, null);
            result.setKey("pref_alerts_volume");
            result.setIcon(R.drawable.alerts_volume_icon);
            result.setMax(100);
            result.setProgress(Math.round(AppSettings.getInstance().getAlertsVolume() * 100));
            result.setOnValueChangedListener(new SeekBarPreference.OnValueChangedListener() {
                @Override
                public void onValueChanged(int value) {
                    // Dividing by 100.0f keeps the result fractional, whereas integer division
                    // would give 0 for every value below 100. The listener writes straight into
                    // AppSettings on each change.
                    AppSettings.getInstance().setAlertsVolume(value / 100.0f);
                }
            });
            // This float default is on AppSettings' 0 to 1 volume scale, not on the slider's 0 to
            // 100 progress scale.
            result.setDefaultValue(0.8F);

            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    SpeedUnits {
        @Override
        public Preference createPreference(Context context) {
            SpeedUnitsDefaults defaults = new SpeedUnitsDefaults(context);
            ListPreference prefSpeedUnits = new ListPreference(context);
            prefSpeedUnits.setTitle(R.string.pref_speed_units);
            prefSpeedUnits.setDialogTitle(R.string.pref_speed_units);
            prefSpeedUnits.setSummary("%s");
            prefSpeedUnits.setKey("pref_speed_units");
            prefSpeedUnits.setIcon(R.drawable.speed_units_icon);
            prefSpeedUnits.setEntries(R.array.pref_speed_units_entries);
            prefSpeedUnits.setEntryValues(R.array.pref_speed_units_entry_values);
            // The value 0 is handed to the defaults helper, and its result is used only when
            // nothing is stored yet under pref_speed_units.
            prefSpeedUnits.setDefaultValue(defaults.getDefaultValue(0));
            return prefSpeedUnits;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    Distance {
        @Override
        public Preference createPreference(Context context) {
            DistanceUnitsDefaults defaults = new DistanceUnitsDefaults(context);
            ListPreference result = new ListPreference(context);
            result.setTitle(R.string.pref_distance_units);
            result.setDialogTitle(R.string.pref_distance_units);
            result.setSummary("%s");
            result.setKey("pref_distance_units");
            result.setIcon(R.drawable.distance_units_icon);
            result.setEntries(R.array.pref_distance_units_entries);
            result.setEntryValues(R.array.pref_distance_units_entry_values);
            // Like SpeedUnits, this passes 0 to its defaults helper. The entries and values come
            // from the distance units resource arrays.
            result.setDefaultValue(defaults.getDefaultValue(0));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    DayNight {
        @Override
        public Preference createPreference(Context context) {
            DayNightDefaults defaults = new DayNightDefaults(context);
            ListPreference prefDayNight = new ListPreference(context);
            prefDayNight.setTitle(R.string.pref_day_night_mode);
            prefDayNight.setDialogTitle(R.string.pref_day_night_mode);
            prefDayNight.setSummary("%s");
            prefDayNight.setKey("pref_day_night_mode");
            prefDayNight.setEntries(R.array.pref_day_night_mode_entries);
            prefDayNight.setEntryValues(R.array.pref_day_night_mode_entry_values);
            prefDayNight.setIcon(R.drawable.day_night_icon);
            // This follows the same defaults pattern as SpeedUnits and Distance, keyed by
            // pref_day_night_mode.
            prefDayNight.setDefaultValue(defaults.getDefaultValue(0));
            return prefDayNight;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    Autofocus {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_autofocus);
            result.setKey("pref_autofocus");
            // The switch mirrors AppSettings.isAutofocusEnabled at creation and defaults to on
            // when nothing is stored.
            result.setChecked(AppSettings.getInstance().isAutofocusEnabled());
            result.setIcon(R.drawable.calibration_tool_icon);
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    VideoFilesLocation {
        @Override
        public Preference createPreference(Context context) {

            // A null location is swapped for an empty File so that getPath and the equals
            // comparison below can run without null checks.
            File videoFileDirectory = AppSettings.getInstance().getVideoFilesLocation();
            if (videoFileDirectory == null) {
                videoFileDirectory = new File("");
            }
            String summary = videoFileDirectory.getPath();
            // This stays -1 unless some listed directory equals the current one. If several
            // directories match, the last one wins.
            int index = -1;

            // The list starts empty, so if StorageUtils throws, the IOException is only logged to
            // Crashlytics and the preference ends up with zero choices instead of failing.
            List<StorageUtils.VideoLocation> videoLocations = new ArrayList<>();
            try {
                videoLocations = StorageUtils.getVideoLocations(context);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
            final String[] labels = new String[videoLocations.size()];
            final String[] values = new String[videoLocations.size()];
            for (int i = 0; i < videoLocations.size(); i++) {
                StorageUtils.VideoLocation location = videoLocations.get(i);
                labels[i] = location.label;
                // Stored values are absolute paths, but matching uses File.equals, which compares
                // paths as written without resolving them. A current location written differently
                // from the listed directory will therefore not be matched.
                values[i] = location.directory.getAbsolutePath();
                if (location.directory.equals(videoFileDirectory)) {
                    index = i;
                }
            }

            ListPreference prefVideoFileLocation = new ListPreference(context);
            prefVideoFileLocation.setTitle(R.string.pref_video_library_location);
            prefVideoFileLocation.setDialogTitle(R.string.pref_video_library_location);
            // The summary is the raw path rather than "%s", so it shows the directory even when it
            // matches none of the listed locations.
            prefVideoFileLocation.setSummary(summary);
            prefVideoFileLocation.setKey("pref_video_library_location");
            prefVideoFileLocation.setIcon(R.drawable.location_video_files_icon);
            prefVideoFileLocation.setEntries(labels);
            prefVideoFileLocation.setEntryValues(values);
            // An entry is selected only when a match was found, because setValueIndex(-1) would
            // index outside the values array.
            if (index >= 0) {
                prefVideoFileLocation.setValueIndex(index);
            }

            return prefVideoFileLocation;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    BackgroundOperationMode {
        @SuppressWarnings("ConstantConditions")
        @Override
        public Preference createPreference(Context context) {
            BackgroundModeDefaults defaults = new BackgroundModeDefaults(context);
            // The checkbox is the inverse of the remember flag: the supplier reports
            // !isBackgroundRemember() and the listener stores !isChecked. For example, with
            // remember set to true the box reads false, and ticking it then stores remember =
            // false. Since both sides invert, they stay consistent with each other.
            BackgroundModePreference result = new BackgroundModePreference(
                    context,
                    R.string.pref_background_remember,
                    () -> !AppSettings.getInstance().isBackgroundRemember(),
                    (buttonView, isChecked) -> {
                        AppSettings.getInstance().setBackgroundRemember(!isChecked);
                    }
            );
            List<BackgroundMode> values = Arrays.asList(

                    BackgroundMode.values());
            result.setTitle(R.string.pref_background_operation_mode);
            result.setDialogTitle(R.string.pref_background_operation_mode);
            result.setSummary("%s");
            result.setKey("pref_background_mode");
            result.setEntries(R.array.pref_background_entries);
            result.setEntryValues(R.array.pref_background_entry_values);
            result.setIcon(R.drawable.bg_operation);
            // With shouldDisableView set, the row's views appear greyed out whenever the
            // preference is disabled.
            result.setShouldDisableView(true);
            // The default comes from the static AppSettings.backgroundMode through
            // BackgroundModeDefaults.
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.backgroundMode));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    UseCellularNetworks {
        @Override
        public Preference createPreference(Context context) {
            final SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_use_cellular_networks);
            result.setKey("pref_use_cellular_networks");
            result.setChecked(AppSettings.getInstance().isUseCellularNetworks());
            result.setIcon(R.drawable.cell_icon);
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    MaxDiskSpaceUsed {
        @Override
        public Preference createPreference(final Context context) {
            // Byte counts become megabytes by dividing by 1024*1024, so 5,368,709,120 free bytes
            // gives 5120. Free space, not total space, sets the slider's maximum below.
            DiskSpaceDefaults defaults = new DiskSpaceDefaults();
            // The seek bar works in megabytes
            float mbAvailable = StorageUtils.getFreeSpace(context, CaptureService.getInstance().getStorageDirectory())/(1024*1024);
            float mbTotal = StorageUtils.getTotalSpace(context, CaptureService.getInstance().getStorageDirectory())/(1024*1024);
            SeekBarPreference result = new SeekBarPreference(context, null);
            // The stored limit is in bytes. For example, 2,147,483,648 bytes becomes progress
            // 2048.
            result.setProgress((int) (AppSettings.getInstance().getMaxDiskSpace() / (1024*1024)));
            result.setKey("pref_max_disk_usage");
            result.setIcon(R.drawable.max_disk_space_icon);
            result.setMax((int)mbAvailable);
            result.setMin(0);
            result.setShowFileSize(true);
            // The formatter turns the slider's megabyte value back into bytes for
            // Formatter.formatFileSize, which picks the display unit and uses the device locale. A
            // value of 2048 becomes 2,147,483,648 bytes before formatting.
            result.setFormatter(new SizeFormatter() {
                @Override
                public String format(long sizeMb) {
                    return Formatter.formatFileSize(context, Math.round(sizeMb * 1024.0 * 1024.0));
                }
            });
            result.setOnValueChangedListener(value -> {
                // The long literal in 1024 * 1024L forces long multiplication. For example, 4096
                // MB is 4,294,967,296 bytes, which would overflow an int.
                AppSettings.getInstance().setMaxDiskSpace(value * (1024 * 1024L));
            });
            // The number given to the defaults helper is 8 × 1024³ bytes.
            result.setDefaultValue(defaults.getDefaultValue(8589934592L));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },


    VideoFragmentDuration {
        @Override
        public Preference createPreference(final Context context) {
            DurationDefaults defaults = new DurationDefaults();
            final ListPreference prefVideoFragmentDuration = new ListPreference(context);
            prefVideoFragmentDuration.setTitle(R.string.pref_video_fragment_duration);
            prefVideoFragmentDuration.setDialogTitle(R.string.pref_video_fragment_duration);
            prefVideoFragmentDuration.setSummary("%s");
            prefVideoFragmentDuration.setKey("pref_video_fragment_duration");
            prefVideoFragmentDuration.setIcon(R.drawable.video_fragment_icon);
            prefVideoFragmentDuration.setEntries(R.array.pref_video_fragment_duration_entries);
            prefVideoFragmentDuration.setEntryValues(R.array.pref_video_fragment_duration_entry_values);
            // The default is obtained by passing 120 to DurationDefaults. The entry values
            // resource defines which durations can be chosen.
            prefVideoFragmentDuration.setDefaultValue(defaults.getDefaultValue(120));
            return prefVideoFragmentDuration;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    VideoResolution {
        // This is per-constant state: withArguments replaces it and every later createPreference
        // reads it. Because the enum constant is a single shared instance, a list set by one
        // caller is seen by all callers.
        private ArrayList<String> resolutions = new ArrayList<>();

        @Override
        public Preference createPreference(Context context) {
            // withArguments stores whatever the bundle holds under its key, which is null when the
            // key is absent. In that case a bare ListPreference with no title, key or choices is
            // returned.
            if (resolutions == null) return new ListPreference(context);

            String[] entries = new String[resolutions.size()];
            resolutions.toArray(entries);

            final ListPreference prefVideoResolution = new ListPreference(context);
            prefVideoResolution.setTitle(R.string.pref_video_resolution);
            prefVideoResolution.setDialogTitle(R.string.pref_video_resolution);
            prefVideoResolution.setSummary("%s");
            prefVideoResolution.setKey("pref_video_resolution");
            prefVideoResolution.setIcon(R.drawable.video_res_icon);
            // The same strings serve as both labels and stored values, so the saved setting is the
            // resolution text itself. No default value is set, so only a value already stored
            // under the key appears selected.
            prefVideoResolution.setEntries(entries);
            prefVideoResolution.setEntryValues(entries);
            return prefVideoResolution;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            // This replaces the list held by the constant. It must run before createPreference for
            // the given resolutions to appear.
            resolutions = args.getStringArrayList("RESOLUTION_KEY");
            return this;
        }
    },

    AccelerometerSensitivity {
        @Override
        public Preference createPreference(final Context context) {
            AccelerometerSensitivityDefaults defaults = new AccelerometerSensitivityDefaults(context);
            final ListPreference result = new ListPreference(context);
            result.setTitle(R.string.pref_accelerometer_sensitivity);
            result.setDialogTitle(R.string.pref_accelerometer_sensitivity);
            result.setSummary("%s");
            result.setKey("pref_accelerometer_threshold");
            result.setEntries(R.array.pref_accelerometer_sensitivity_entries);
            result.setEntryValues(R.array.pref_accelerometer_sensitivity_entry_values);
            result.setIcon(R.drawable.accelerometer_sensitivity_icon);
            // The default comes from the static AppSettings.accelerometerSensitivity through its
            // defaults helper. The key is pref_accelerometer_threshold.
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.accelerometerSensitivity));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    RecordingMode {
        @Override
        public Preference createPreference(Context context) {
            RecordingModeDefaults defaults = new RecordingModeDefaults(context);
            ListPreference result = new ListPreference(context);
            result.setTitle(R.string.pref_recording_mode);
            result.setDialogTitle(R.string.pref_recording_mode);
            result.setSummary("%s");
            result.setKey("pref_recording_mode");
            result.setEntries(R.array.pref_recording_mode_entries);
            result.setEntryValues(R.array.pref_recording_mode_entry_values);
            result.setIcon(R.drawable.recording_mode_icon);
            // The default comes from the static AppSettings.recordingMode; the entries and values
            // are paired resource arrays.
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.recordingMode));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    StartOnBoot {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_start_on_boot);
            result.setKey("pref_start_on_boot");
            // The switch mirrors AppSettings.isStartOnBoot at creation and defaults to off when
            // nothing is stored.
            result.setChecked(AppSettings.getInstance().isStartOnBoot());
            result.setIcon(R.drawable.start_boot);
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    RecordAudio {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_record_audio);
            result.setKey("pref_record_audio");
            // The switch mirrors AppSettings.isRecordAudio and defaults to off.
            result.setChecked(AppSettings.getInstance().isRecordAudio());
            result.setIcon(R.drawable.record_audio_icon);
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    RecordingNotification {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_recording_notification);
            result.setKey("pref_play_recording_start_stop_sound");
            // The value is stored under pref_play_recording_start_stop_sound, mirrors
            // AppSettings.isRecordingStartStopSound, and defaults to on.
            result.setChecked(AppSettings.getInstance().isRecordingStartStopSound());
            result.setIcon(R.drawable.play_sound_icon);
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    VideoOverlay {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_video_overlay);
            result.setKey("pref_video_overlay");
            // Unlike most switches above, no icon is set; the value mirrors
            // AppSettings.isVideoOverlay and defaults to on.
            result.setChecked(AppSettings.getInstance().isVideoOverlay());
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    About {
        @Override public Preference createPreference(final Context context) {
            Preference result = new Preference(context);
            result.setTitle(R.string.pref_about);
            // The key is the localized title string read from resources, so it changes with the
            // device language. Sounds builds its key the same way.
            result.setKey(context.getString(R.string.pref_about));
            result.setIcon(R.drawable.about_icon);
            result.setIntent(SettingsActivity.createIntent(context, "SCREEN_ABOUT"));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    Version {
        @Override public Preference createPreference(final Context context) {
            // The about_version format string receives two arguments: a fixed build label and the
            // SDK version from CalverelSdk.getVersion(). No key is set, so this row only displays
            // text.
            String versionText = String.format(context.getString(R.string.about_version), "2.0.1.4124-dc76c2a", CalverelSdk.getVersion());

            Preference result = new Preference(context);
            result.setTitle(R.string.pref_version);
            result.setSummary(versionText);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    CalverelId {
        @Override
        public Preference createPreference(final Context context) {
            Preference result = new Preference(context);
            result.setKey("pref_calverel_id");
            // Because it is not persistent, this row neither reads nor writes shared preferences;
            // only the key and title are set here.
            result.setPersistent(false);
            result.setTitle(R.string.pref_calverel_id);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },


    @SuppressWarnings("deprecation")
    Disclaimer {
        @Override public Preference createPreference(final Context context) {
            Preference result = new Preference(context);
            result.setTitle(R.string.pref_disclaimer);
            // Returning true marks the click as handled. DisclaimerActivity is started with the
            // same context passed to createPreference.
            result.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(context, DisclaimerActivity.class);
                context.startActivity(intent);
                return true;
            });
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    TermsOfUse {
        @Override public Preference createPreference(final Context context) {
            Preference result = new Preference(context);
            result.setTitle(R.string.pref_terms_of_use);
            result.setOnPreferenceClickListener(preference -> {
                // The web address is opened through an ACTION_VIEW intent, which leaves the choice
                // of app to the system. PrivacyPolicy works the same way.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/calverel-terms/")));
                return true;
            });
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    PrivacyPolicy {
        @Override public Preference createPreference(final Context context) {
            Preference result = new Preference(context);
            result.setTitle(R.string.pref_privacy_policy);
            result.setOnPreferenceClickListener(preference -> {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/calverel-privacy/")));
                return true;
            });
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    ShowOverlay {
        @Override public Preference createPreference(final Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.show_debug_overlay);
            result.setKey("pref_show_debug_overlay");
            // This is a debug switch that mirrors AppSettings.isShowDebugOverlay and is off by
            // default. ShowAdasPreview, ShowTestingButtons, ForceEnableAdas and
            // EnableAdasFullFrameRecording have the same shape, each with its own AppSettings
            // getter.
            result.setChecked(AppSettings.getInstance().isShowDebugOverlay());
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    ShowAdasPreview {
        @Override public Preference createPreference(final Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.show_adas_preview);
            result.setKey("pref_show_adas_preview");
            result.setChecked(AppSettings.getInstance().isShowAdasPreview());
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    ShowTestingButtons {
        @Override public Preference createPreference(final Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.show_testing_buttons);
            result.setKey("pref_show_testing_buttons");
            result.setChecked(AppSettings.getInstance().isShowTestingButtons());
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    SignSet {
        // This list is filled only by withArguments. Until then it is empty, and createPreference
        // produces a multi-select list with no choices.
        private ArrayList<String> signSetNames = new ArrayList<>();


        @SuppressWarnings("deprecation")
        @Override public Preference createPreference(final Context context) {
            String[] signSetsNameLabels = new String[signSetNames.size()];
            String[] signSetsNameValues = new String[signSetNames.size()];
            for (int i = 0; i < signSetsNameLabels.length; i++) {
                String name = signSetNames.get(i);
                // An empty or null name gets a placeholder label from resources, but its value
                // stays the original name, so selecting it stores that name unchanged.
                signSetsNameLabels[i] = !TextUtils.isEmpty(name) ? name : context.getString(R.string.pref_sign_set_undefined);
                signSetsNameValues[i] = name;
            }
            MultiSelectListPreferenceWithSummary result = new MultiSelectListPreferenceWithSummary(context);
            result.setTitle(R.string.pref_sign_sets);
            result.setDialogTitle(R.string.pref_sign_sets);
            result.setSummary("%s");
            result.setKey("pref_sign_sets");
            result.setEntries(signSetsNameLabels);
            result.setEntryValues(signSetsNameValues);
            // The default selection is the static AppSettings.signSets.
            result.setDefaultValue(AppSettings.signSets);
            return result;
        }

        @Override public PreferenceItems withArguments(final Bundle args) {
            // This replaces the names used by every later createPreference call on this shared
            // constant.
            signSetNames = args.getStringArrayList("SUPPORTED_SIGN_SETS_KEY");
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    ForceEnableAdas {
        @Override public Preference createPreference(final Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.force_enable_adas);
            result.setKey("pref_force_enable_adas");
            result.setChecked(AppSettings.getInstance().isForceEnableAdas());
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },
    @SuppressWarnings("deprecation")
    EnableAdasFullFrameRecording {
        @Override public Preference createPreference(final Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.enable_adas_full_frame_recording);
            result.setKey("pref_enable_adas_full_frame_recording");
            result.setChecked(AppSettings.getInstance().isEnableAdasFullFrameRecording());
            result.setDefaultValue(false);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    Sounds {
        @Override
        public Preference createPreference(final Context context) {
            Preference result = new Preference(context);
            result.setTitle(R.string.pref_sounds);
            result.setKey(context.getString(R.string.pref_sounds));
            result.setIcon(R.drawable.collision_warning_sound_icon);
            // Like SafetyCamerasWarning, this is a navigation row: it opens the sound settings
            // sub-screen through SettingsActivity.createIntent and stores nothing.
            result.setIntent(SettingsActivity.createIntent(context, "SCREEN_SOUND_SETTINGS"));

            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    SafetyCamerasEnable {
        @Override
        public Preference createPreference(Context context) {
            ObtaVexEnableDefaults defaults = new ObtaVexEnableDefaults(context);
            ListPreference result =  new ListPreference(context);
            result.setTitle(R.string.pref_safety_cameras_enable);
            result.setDialogTitle(R.string.pref_safety_cameras_enable);
            result.setSummary("%s");
            result.setKey("pref_safety_camera_mode");
            result.setEntries(R.array.safety_camera_enable_entries);
            result.setEntryValues(R.array.safety_camera_enable_entry_values);
            // The default comes from the static AppSettings.obtaVexMode; the value is stored under
            // pref_safety_camera_mode.
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.obtaVexMode));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    ObtaVexDistance {
        @Override
        public Preference createPreference(Context context) {
            DurationDefaults defaults = new DurationDefaults();
            ListPreference result = new ListPreference(context);
            // Labels are built from the meters array. Each entry is parsed as an integer and
            // overwritten in place with distanceText in the user's current units, so each label
            // stays at the same index as its raw value. Integer.valueOf throws
            // NumberFormatException if an entry is not a whole number.
            final String[] distanceValues = context.getResources().getStringArray(R.array.safety_camera_distance_in_meters_entry_values);
            for (int i = 0; i < distanceValues.length; i++) {
                distanceValues[i] = distanceText(context, Integer.valueOf(distanceValues[i]));
            }
            result.setTitle(R.string.pref_safety_cameras_distance);
            result.setDialogTitle(R.string.pref_safety_cameras_distance);
            result.setSummary("%s");
            result.setKey("pref_safety_camera_distance");
            result.setEntries(distanceValues);
            // The entry values are read again from the same resource, so the stored value stays
            // the plain meters string rather than the formatted label.
            result.setEntryValues(R.array.safety_camera_distance_in_meters_entry_values);
            // The value 500 is passed to the DurationDefaults instance created above, and its
            // result is the stored default.
            result.setDefaultValue(defaults.getDefaultValue(500));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    ObtaVexBeep {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_safety_cameras_beep);
            result.setKey("pref_safety_camera_beep");
            // The switch mirrors AppSettings.isObtaVexBeep and defaults to on.
            result.setChecked(AppSettings.getInstance().isObtaVexBeep());
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    @SuppressWarnings("deprecation")
    ObtaVexVoice {
        @Override
        public Preference createPreference(Context context) {
            SwitchPreference result = new SwitchPreference(context);
            result.setTitle(R.string.pref_safety_cameras_voice);
            result.setKey("pref_safety_camera_voice");
            // The switch mirrors AppSettings.isObtaVexVoice and defaults to on.
            result.setChecked(AppSettings.getInstance().isObtaVexVoice());
            result.setDefaultValue(true);
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    },

    ObtaVexRadarMode {
        @Override
        public Preference createPreference(Context context) {
            ObtaVexRadarDefaults defaults = new ObtaVexRadarDefaults(context);
            ListPreference result = new ListPreference(context);
            result.setTitle(R.string.pref_safety_cameras_radar);
            result.setDialogTitle(R.string.pref_safety_cameras_radar);
            result.setSummary("%s");
            result.setKey("pref_safety_camera_radar");
            result.setEntries(R.array.safety_camera_radar_mode_entries);
            result.setEntryValues(R.array.safety_camera_radar_mode_entry_values);
            // The default comes from the static AppSettings.obtaVexRadarMode through
            // ObtaVexRadarDefaults.
            result.setDefaultValue(defaults.getDefaultValue(AppSettings.obtaVexRadarMode));
            return result;
        }

        @Override
        public PreferenceItems withArguments(Bundle args) {
            return this;
        }
    };

    /**
     * Each call builds a new UnitsFormatter from the current speed and distance units, so the text
     * follows the units set at call time. formatSpeed fills valueWithUnits as an out-parameter.
     * Its value and the label from StorageUtils.speedUnitLabel are then substituted into the
     * above_speed string resource.
     */
    public static String aboveSpeedText(Context context, int speedLimit) {
        ValueWithUnits valueWithUnits = new ValueWithUnits();
        UnitsFormatter unitsFormatter = new UnitsFormatter(AppSettings.getInstance().getSpeedUnits(), AppSettings.getInstance().getDistanceUnits());
        unitsFormatter.formatSpeed(speedLimit, valueWithUnits);
        return context.getString(R.string.above_speed, valueWithUnits.getValue(), StorageUtils.speedUnitLabel(valueWithUnits.getUnits(), context));
    }

    /**
     * This works like aboveSpeedText but for distances in meters, using formatDistance and the
     * distance string resource. ObtaVexDistance calls it to label each distance choice.
     */
    public static String distanceText(Context context, int distanceMeters) {
        ValueWithUnits valueWithUnits = new ValueWithUnits();
        UnitsFormatter unitsFormatter = new UnitsFormatter(AppSettings.getInstance().getSpeedUnits(), AppSettings.getInstance().getDistanceUnits());
        unitsFormatter.formatDistance(distanceMeters, valueWithUnits);
        return context.getString(R.string.distance, valueWithUnits.getValue(), StorageUtils.distanceUnitLabel(valueWithUnits.getUnits(), context));
    }

    /**
     * Both arrays need at least one slot, because slot 0 is always written. Slot 0 pairs the
     * no_sound label with an empty stored value, and each later slot i gets the label
     * sound_with_number(i) and the value AppSettings.getAlertSoundPrefix(alertType) + (i - 1).
     * With length 5, labels are numbered 1 to 4 and values end in 0 to 3. The loop stops at the
     * shorter of the two arrays.
     */
    private static void fillAlertSoundOptions(AlertType alertType, String[] entries, String[] entryValues, Context context) {
        entries[0] = context.getString(R.string.no_sound);
        entryValues[0] = "";
        for (int i = 1; i < entries.length && i < entryValues.length; i++) {
            entries[i] = context.getString(R.string.sound_with_number, i);
            entryValues[i] = AppSettings.getAlertSoundPrefix(alertType) + (i - 1);
        }
    }
}
