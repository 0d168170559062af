/*
 * Wraps the app's default SharedPreferences in one process-wide object with typed getters and
 * setters for recording, alert, safety camera, ADAS and display settings. init must run first: it
 * stores the context and preferences, upgrades values from older layouts to version 5, then writes
 * every converter-backed value back in its formatted form. Many enum and number settings are kept
 * as strings and turned into typed values by converter classes that receive a fallback. Flags are
 * kept as booleans, and calibration, volume and disk limit as floats. Every instance method except
 * init and hasBackgroundMode is synchronized on the instance, so calls from several threads run
 * one at a time.
 */
package app.settings;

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

import adas.AdasFeature;

import app.resources2.AlertType;

import androidx.documentfile.provider.DocumentFile;

import common.AppStrings;

import files.FileUtils;

import obtavex.CameraAlertMode;
import obtavex.SpeedingAlertSetting;

import fenmevex.SignDetector;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Size;

import com.valsaren.components.speed_limits.SpeedLimitWarningMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Callers get the shared instance through getInstance. The constructor does no setup, so context
 * and preferences stay null until init.
 */
public class AppPreferences {

    public static final RecordingMode defaultRecordingMode = RecordingMode.MANUAL;
    public static final SignDetector.Sensitivity defaultAccelerometerThreshold = SignDetector.Sensitivity.MEDIUM;
    /**
     * Supplies the per-coordinate defaults for getCalibration when pref_calibration_X or
     * pref_calibration_Y is absent.
     */
    public static final PointF defaultCalibration = new PointF(0.5f, 0.5f);
    public static final CameraAlertMode defaultObtaVexMode = CameraAlertMode.SHOW_NEVER;
    public static final SpeedingAlertSetting defaultObtaVexRadar = SpeedingAlertSetting.DISABLED;
    /**
     * Returned by getBackgroundMode only while pref_background_mode has never been written.
     */
    public static final app.resources2.RecordingMode defaultBackgroundMode = app.resources2.RecordingMode.PAUSE_ALL;
    /**
     * Returned by getSignSets when pref_sign_sets is absent, and so written back by
     * saveAllPreferences on the first init.
     */
    public static final Set defaultSignSets = new HashSet();
    public static final SpeedLimitWarningMode defaultSpeedLimitWarningMode = SpeedLimitWarningMode.ADAS_ONLY;
    /**
     * Created eagerly, but not usable until init has been called on it.
     */
    private static final AppPreferences instance = new AppPreferences();

    private Context context;
    private SharedPreferences preferences;

    protected AppPreferences() {

    }

    // Upgrades stored values from older preference versions to version 5
    private synchronized void migratePreferences() {
        // -1 means no version was ever stored, so every upgrade step below runs. Example: a stored
        // 3 skips the version-2 and version-3 steps, turns autofocus on, removes pref_sign_set and
        // records 5.
        int preferencesVersion = preferences.getInt("preferences_version", -1);
        // This editor carries only the key removal and the version stamp. The setter calls below
        // apply their own editors before this one is applied.
        SharedPreferences.Editor editor = preferences.edit();
        // Already current, so the version is rewritten as 5 and no step runs.
        if (preferencesVersion >= 5) {
            editor.putInt("preferences_version", 5);
            editor.apply();
            return;
        }
        if (preferencesVersion < 2) {
            setLaneDepartureWarning(false);
            // 8589934592 is 8 × 1024³. It goes through setMaxDiskUsage, so it is stored as a
            // float.
            setMaxDiskUsage(8589934592l);
        }
        if (preferencesVersion < 3) {
            // Only a duration that reads as 0 is replaced with 120; any other value is kept.
            if (getVideoFragmentDuration() == 0) {
                setVideoFragmentDuration(120);
            }
        }
        if (preferencesVersion < 4) {
            setAutofocus(true);
        }
        if (preferencesVersion < 5) {
            // Drops the older single-value key; sign sets are read from pref_sign_sets instead.
            String key = "pref_sign_set";
            editor.remove(key);
        }
        // The stamp is written after the upgrade steps, so later inits take the early return
        // above.
        editor.putInt("preferences_version", 5);
        editor.apply();
    }

    /**
     * Maps an alert type to the key prefix that starts its default alert name. Types not listed
     * get an empty prefix, which makes getDefaultAlertName return null.
     */
    public static String getAlertPreferencePrefix(AlertType alertType) {
        switch (alertType) {
            case LANE_DEPARTURE:
                return "lane_departure_warning_";
            case SPEED_LIMIT:
                return "speed_sign_alert_over_speed_";
            case RECORDING_STARTED:
                return "recording_started_";
            case RECORDING_STOPPED:
                return "recording_stopped_";
            case SAFETY_CAMERA_BEEP_RARE:
                return "safety_camera_beep_rare_";
            case SAFETY_CAMERA_BEEP_MEDIUM:
                return "safety_camera_beep_medium_";
            case SAFETY_CAMERA_BEEP_FREQUENT:
                return "safety_camera_beep_frequent_";
            case SAFETY_CAMERA_OVER_SPEED:
                return "safety_camera_over_speed_";
            case SAFETY_CAMERA_UNDER_SPEED:
                return "safety_camera_under_speed_";
            case HARSH_ACCELERATION:
                return "accelerometer_threshold_exceeded_";
            default:
                return "";
        }
    }

    /**
     * Stores the sensitivity in its formatted string form, using its own editor separate from the
     * one in saveAllPreferences.
     */
    private synchronized void saveAccelerometerThreshold(SignDetector.Sensitivity accelerometerThreshold) {
        SharedPreferences.Editor editor = preferences.edit();
        AccelerometerThresholdConverter converter = new AccelerometerThresholdConverter(context);
        editor.putString("pref_accelerometer_threshold", converter.format(accelerometerThreshold));
        editor.apply();
    }

    /**
     * Reverse lookup for keys written by saveAllPreferences. A key without the pref_alert_name_
     * prefix yields null, and so does one whose remainder AlertType.fromLabel rejects with
     * IllegalArgumentException.
     */
    public static AlertType parseAlertType(String key) {
        if (!key.startsWith("pref_alert_name_")) {
            return null;
        }

        key = key.replace("pref_alert_name_", "");
        try {
            return AlertType.fromLabel(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private synchronized void setAutofocus(boolean autofocus) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_autofocus", autofocus);
        editor.apply();
    }

    /**
     * Returns 0 for every type, so each default alert name ends in 0.
     */
    private static int getAlertIndex(AlertType alertType) {
        switch (alertType) {
            default:
                return 0;
        }
    }

    /**
     * Reads each converter-backed setting through its getter and writes it back formatted, so the
     * stored string becomes whatever the getter returned. Example: with no pref_speed_units
     * stored, getSpeedUnits parses the empty string with fallback 0, and the formatted 0 is
     * written.
     */
    private synchronized void saveAllPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_speed_units", new SpeedUnitsConverter(context).format(getSpeedUnits()));
        editor.putString("pref_distance_units", new DistanceUnitsConverter(context).format(getDistanceUnits()));
        editor.putString("pref_video_fragment_duration", new IntegerConverter().format(getVideoFragmentDuration()));

        // Written through its own editor and applied right away, before this editor's apply.
        saveAccelerometerThreshold(getAccelerometerThreshold());

        editor.putString("pref_day_night_mode", new DayNightModeConverter(context).format(getDayNightMode()));
        editor.putString("pref_safety_camera_mode", new SafetyCameraModeConverter(context).format(getObtaVexMode()));
        editor.putString("pref_safety_camera_distance", new IntegerConverter().format(getObtaVexDistance()));
        editor.putString("pref_safety_camera_radar", new SafetyCameraRadarConverter(context).format(getObtaVexRadarMode()));
        editor.putStringSet("pref_sign_sets", getSignSets());
        editor.putString("pref_recording_mode", new RecordingModeConverter(context).format(getRecordingMode()));
        editor.putString("pref_speed_limit_warning_mode", new SpeedLimitWarningModeConverter(context).format(getSpeedLimitWarningMode()));
        // One key per AlertType, holding the stored name or, when none is stored, the value from
        // getDefaultAlertName.
        for (AlertType alertType : AlertType.values()) {
            editor.putString("pref_alert_name_" + alertType.toString(), getAlertName(alertType));
        }
        editor.apply();
    }

    /**
     * Joins prefix and index. Example: SPEED_LIMIT gives speed_sign_alert_over_speed_0. Returns
     * null for types whose prefix is empty.
     */
    public static String getDefaultAlertName(AlertType alertType) {
        String prefix = getAlertPreferencePrefix(alertType);
        if (!prefix.isEmpty()) {
            return prefix + getAlertIndex(alertType);
        }
        return null;
    }

    private synchronized void setLaneDepartureWarning(boolean laneDepartureWarning) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_lane_departure_warning", laneDepartureWarning);
        editor.apply();
    }

    /**
     * Returns the shared instance whether or not init has run, so callers must make sure init came
     * first.
     */
    public static AppPreferences getInstance() {
        return instance;
    }

    private synchronized void setVideoFragmentDuration(int videoFragmentDuration) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as a string because getVideoFragmentDuration reads it with getString. A putInt
        // here would make that read throw ClassCastException.
        editor.putString("pref_video_fragment_duration", String.valueOf(videoFragmentDuration));
        editor.apply();
    }

    public synchronized SpeedLimitWarningMode getSpeedLimitWarningMode() {
        SpeedLimitWarningModeConverter converter = new SpeedLimitWarningModeConverter(context);
        // Stored as a formatted string, with defaultSpeedLimitWarningMode passed to the converter
        // as its fallback.
        return converter.parse(preferences.getString("pref_speed_limit_warning_mode", ""), defaultSpeedLimitWarningMode);
    }

    public synchronized boolean isSwitchTo1080NotificationShown() {
        return preferences.getBoolean("switch_to_1080_notification_shown", false);
    }

    public synchronized int getSpeedUnits() {
        SpeedUnitsConverter speedUnitsConverter = new SpeedUnitsConverter(context);
        // Speed units are an int code, with 0 passed as the converter fallback.
        return speedUnitsConverter.parse(preferences.getString("pref_speed_units", ""), 0);
    }

    public synchronized boolean isStartOnBoot() {
        return preferences.getBoolean("pref_start_on_boot", false);
    }

    /**
     * Whether the volume keys start (up) and stop (down) recording on the camera screen. Off by
     * default, so the keys keep changing the volume.
     */
    public synchronized boolean isVolumeKeyRecordingEnabled() {
        return preferences.getBoolean("pref_volume_key_recording", false);
    }

    public synchronized PointF getCalibration() {
        float calibrationX = preferences.getFloat("pref_calibration_X", defaultCalibration.x);
        float calibrationY = preferences.getFloat("pref_calibration_Y", defaultCalibration.y);
        return new PointF(calibrationX, calibrationY);
    }

    public synchronized int getVideoFragmentDuration() {
        IntegerConverter integerConverter = new IntegerConverter();
        // 120 is passed to the converter as the fallback value.
        return integerConverter.parse(preferences.getString("pref_video_fragment_duration", ""), 120);
    }

    public synchronized DocumentFile getVideoLibraryFolder() {
        // A null default marks an unset key. TextUtils.isEmpty treats null and the empty string
        // alike, and both give the default folder.
        String path = preferences.getString("pref_video_library_location", null);
        if (TextUtils.isEmpty(path)) {
            return AppStrings.getDefaultVideoLibraryFolder(context);
        } else {
            try {
                Uri uri = Uri.parse(path);
                // A string with no scheme is treated as a plain file path. One with a scheme, such
                // as a file or content URI, is resolved through FileUtils.fromUri.
                if (!uri.isAbsolute()) {
                    return DocumentFile.fromFile(new File(path));
                } else {
                    return FileUtils.fromUri(context, uri);
                }
            } catch (Exception e) {
                return AppStrings.getDefaultVideoLibraryFolder(context);
            }
        }
    }

    public synchronized Size getVideoResolution() {
        try {
            // Expects the WxH form that Size.toString writes in setVideoResolution, e.g.
            // 1920x1080. An unset key reads as an empty string, which parseSize rejects.
            return Size.parseSize(preferences.getString("pref_video_resolution", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Must run before any other instance method, since it sets the context and preferences they
     * use. Migration runs before saveAllPreferences so that the rewrite sees upgraded values.
     */
    public void init(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        migratePreferences();
        saveAllPreferences();
    }

    public synchronized boolean isForceEnableAdas() {
        return preferences.getBoolean("pref_force_enable_adas", false);
    }

    public synchronized boolean isEnableAdasFullFrameRecording() {
        return preferences.getBoolean("pref_enable_adas_full_frame_recording", false);
    }

    public synchronized boolean isShowAdasPreview() {
        return preferences.getBoolean("pref_show_adas_preview", false);
    }

    /**
     * Tells an explicit choice apart from the default that getBackgroundMode falls back to.
     */
    public boolean hasBackgroundMode() {
        return preferences.getString("pref_background_mode", null) != null;
    }

    public synchronized boolean isObtaVexBeep() {
        return preferences.getBoolean("pref_safety_camera_beep", true);
    }

    public synchronized boolean isEnableCalibrationMode() {
        return preferences.getBoolean("pref_enable_calibration_mode", true);
    }

    public synchronized boolean isShowDebugOverlay() {
        return preferences.getBoolean("pref_show_debug_overlay", false);
    }

    public synchronized boolean isDefaultVideoLibraryLocation() {
        // Compares URIs, so a stored location counts as default when it resolves to the same URI
        // as the default folder.
        return getVideoLibraryFolder().getUri().equals(AppStrings.getDefaultVideoLibraryFolder(context).getUri());
    }

    public synchronized boolean isEnableAdasFullFrameUpload() {
        return preferences.getBoolean("pref_enable_adas_full_frame_upload", false);
    }

    public synchronized boolean isLaneDepartureWarning() {
        return preferences.getBoolean("pref_lane_departure_warning", false);
    }

    public synchronized boolean isLogFileEnabled() {
        return preferences.getBoolean("pref_log_file_enabled", false);
    }

    public synchronized boolean isNicigoDevice() {
        return Build.MANUFACTURER.equals("NICIGO") && Build.MODEL.equals("NICIGO");
    }

    public synchronized boolean isPlayRecordingStartStopSound() {
        return preferences.getBoolean("pref_play_recording_start_stop_sound", true);
    }

    public synchronized boolean isSpeedLimitWarningEnabled() {
        // Any mode other than DISABLED counts, including the ADAS_ONLY default.
        return getSpeedLimitWarningMode() != SpeedLimitWarningMode.DISABLED;
    }

    public synchronized boolean isShowTestingButtons() {
        return preferences.getBoolean("pref_show_testing_buttons", false);
    }

    public synchronized boolean isEnableTrackRecorder() {
        return preferences.getBoolean("pref_enable_track_recorder", false);
    }

    public synchronized boolean isUseCellularNetworks() {
        return preferences.getBoolean("pref_use_cellular_networks", true);
    }

    public synchronized boolean hasVideoLibraryLocation() {
        return preferences.getString("pref_video_library_location", null) != null;
    }

    public synchronized boolean isVideoOverlay() {
        return preferences.getBoolean("pref_video_overlay", true);
    }

    public synchronized SignDetector.Sensitivity getAccelerometerThreshold() {
        AccelerometerThresholdConverter accelerometerThresholdConverter = new AccelerometerThresholdConverter(context);
        return accelerometerThresholdConverter.parse(preferences.getString("pref_accelerometer_threshold", ""), defaultAccelerometerThreshold);
    }

    public synchronized boolean isObtaVexVoice() {
        return preferences.getBoolean("pref_safety_camera_voice", true);
    }

    public synchronized String getAlertName(AlertType alertType) {
        // Falls back to getDefaultAlertName, which is null for types without a prefix.
        return preferences.getString("pref_alert_name_" + alertType.toString(), getDefaultAlertName(alertType));
    }

    /**
     * SharedPreferences keeps listeners by weak reference, so the caller must hold its own
     * reference for callbacks to keep arriving. Pair this with unregisterPreferenceListener.
     */
    public synchronized void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public synchronized void setAlertsVolume(float volume) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("pref_alerts_volume", volume);
        editor.apply();
    }

    public synchronized float getAlertsVolume() {
        // 0.8 when no volume has been stored.
        return preferences.getFloat("pref_alerts_volume", 0.8f);
    }

    public synchronized boolean isAutofocus() {
        return preferences.getBoolean("pref_autofocus", true);
    }

    public synchronized void setBackgroundMode(app.resources2.RecordingMode backgroundMode) {
        preferences.edit().putString("pref_background_mode",
                new BackgroundModeConverter(context).format(backgroundMode)).apply();
    }

    public synchronized app.resources2.RecordingMode getBackgroundMode() {
        // null marks an unset key, which gives defaultBackgroundMode. A stored value is parsed
        // with a null fallback.
        String value = preferences.getString("pref_background_mode", null);
        if (value != null) {
            return new BackgroundModeConverter(context).parse(value, null);
        }
        return defaultBackgroundMode;
    }

    public synchronized void setBackgroundModeShow(boolean backgroundModeShow) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_background_mode_show", backgroundModeShow);
        editor.apply();
    }

    public synchronized int getDayNightMode() {
        DayNightModeConverter converter = new DayNightModeConverter(context);
        return converter.parse(preferences.getString("pref_day_night_mode", ""), 0);
    }

    public synchronized void setEnableCalibrationMode(boolean enable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_enable_calibration_mode", enable);
        editor.apply();
    }

    public synchronized int getDistanceUnits() {
        DistanceUnitsConverter distanceUnitsConverter = new DistanceUnitsConverter(context);
        return distanceUnitsConverter.parse(preferences.getString("pref_distance_units", ""), 0);
    }

    public synchronized void setLastCountry(String country) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_last_country", country);
        editor.apply();
    }

    public synchronized void setLogFileEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_log_file_enabled", enabled).apply();
    }

    public synchronized String getLastCountry() {
        return preferences.getString("pref_last_country", "");
    }

    public synchronized void setMaxDiskUsage(long maxDiskUsage) {
        SharedPreferences.Editor editor = preferences.edit();
        // Kept under a float key: LongConverter formats the long for putFloat, and getMaxDiskUsage
        // parses it back with 0 as both the absent value and the fallback.
        editor.putFloat("pref_max_disk_usage", new LongConverter().format(maxDiskUsage));
        editor.apply();
    }

    public synchronized long getMaxDiskUsage() {
        return new LongConverter().parse(preferences.getFloat("pref_max_disk_usage", 0), 0l);
    }

    public synchronized void setRecognitionResultsUploadBatchSize(int batchSize) {
        preferences.edit().putInt("pref_recognition_results_upload_batch_size", batchSize).apply();
    }

    public synchronized int getLaneDepartureFrameLimit() {
        // Fixed value, not read from storage.
        return 55;
    }

    public synchronized void setRecordAudio(boolean recordAudio) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_record_audio", recordAudio);
        editor.apply();
    }

    /**
     * LANE_DEPARTURE gives 55 through getLaneDepartureFrameLimit, SPEED_SIGN gives 5, and every
     * other feature gives 0.
     */
    public synchronized int getRecognitionLimit(AdasFeature adasFeature) {
        switch (adasFeature) {
            case LANE_DEPARTURE:
                return getLaneDepartureFrameLimit();
            case SPEED_SIGN:
                return 5;
            default:
                return 0;
        }
    }

    public synchronized void setShowDeveloperSettings(boolean showDeveloperSettings) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_show_developer_settings", showDeveloperSettings);
        editor.apply();
    }

    public synchronized SpeedingAlertSetting getObtaVexRadarMode() {
        SafetyCameraRadarConverter converter = new SafetyCameraRadarConverter(context);
        return converter.parse(preferences.getString("pref_safety_camera_radar", ""), defaultObtaVexRadar);
    }

    public synchronized void setShowOnboarding(boolean showOnboarding) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_show_onboarding", showOnboarding);
        editor.apply();
    }

    public synchronized int getRecognitionFpsLimit() {
        IntegerConverter integerConverter = new IntegerConverter();
        // Stored as a string, with 5 passed as the converter fallback.
        return integerConverter.parse(preferences.getString("pref_recognition_fps_limit", ""), 5);
    }

    public synchronized void setCalibration(PointF calibration) {
        SharedPreferences.Editor editor = preferences.edit();
        // Both coordinates go into one editor, so a single apply writes them together.
        editor.putFloat("pref_calibration_X", calibration.x);
        editor.putFloat("pref_calibration_Y", calibration.y);
        editor.apply();
    }

    public synchronized int getRecognitionResultsUploadBatchSize() {
        // 0 until setRecognitionResultsUploadBatchSize has stored a value.
        return preferences.getInt("pref_recognition_results_upload_batch_size", 0);
    }

    public synchronized boolean isRecordAudio() {
        return preferences.getBoolean("pref_record_audio", false);
    }

    public synchronized void setVideoLibraryLocation(DocumentFile videoLibraryFolder) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the URI string that getVideoLibraryFolder parses back.
        editor.putString("pref_video_library_location", videoLibraryFolder.getUri().toString());
        editor.apply();
    }

    public synchronized RecordingMode getRecordingMode() {
        RecordingModeConverter recordingModeConverter = new RecordingModeConverter(context);
        return recordingModeConverter.parse(preferences.getString("pref_recording_mode", ""), defaultRecordingMode);
    }

    public synchronized void setVideoResolution(Size size) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_video_resolution", size.toString());
        editor.apply();
    }

    public synchronized int getObtaVexDistance() {
        IntegerConverter distanceConverter = new IntegerConverter();
        // Stored as a string, with 500 passed as the converter fallback.
        return distanceConverter.parse(preferences.getString("pref_safety_camera_distance", ""), 500);
    }

    public synchronized void setSwitchTo1080NotificationShown(boolean notificationShown) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("switch_to_1080_notification_shown", notificationShown);
        editor.apply();
    }

    public synchronized CameraAlertMode getObtaVexMode() {
        SafetyCameraModeConverter obtaVexModeConverter = new SafetyCameraModeConverter(context);
        return obtaVexModeConverter.parse(preferences.getString("pref_safety_camera_mode", ""), defaultObtaVexMode);
    }

    public synchronized boolean isShowDeveloperSettings() {
        return preferences.getBoolean("pref_show_developer_settings", false);
    }

    public synchronized Set getSignSets() {
        // Returns the set held by SharedPreferences, or the shared defaultSignSets when the key is
        // absent. Callers that need to change it should copy it first, as getSignSetsList does.
        return preferences.getStringSet("pref_sign_sets", defaultSignSets);
    }

    public synchronized boolean isShowOnboarding() {
        return preferences.getBoolean("pref_show_onboarding", true);
    }

    public synchronized List getSignSetsList() {
        final Set signSets = getSignSets();
        // Copies into a new list, so changes to the list leave the stored set untouched.
        return new ArrayList<>(signSets);
    }

    public synchronized void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
