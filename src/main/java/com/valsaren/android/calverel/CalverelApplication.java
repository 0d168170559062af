/*
 * Coordinates the app process as a whole. onCreate sets up logging and preferences, prunes old log
 * files on a worker thread, opens a file log sink when enabled, connects to the recording service
 * and registers the listeners. Counting started activities, together with screen interactivity,
 * decides a background flag. Entering the background applies the configured background mode, and
 * leaving it retries a pending app-launch recording. Service-info and preference callbacks also
 * retry that pending start. Driving-state changes start or stop recording when the recording mode
 * is WHEN_DRIVING. The handler, activity counter, recorder connection and pending flag are state
 * shared by these callbacks.
 */
package com.valsaren.android.calverel;

import app.settings.RecordingMode;

import state.ProcessingState;
import state.RecordingInfo;
import state.ServiceInfo;

import app.settings.AppPreferences;
import app.resources2.ArrayResources;
import app.resources2.RecordingTrigger;
import app.resources2.StringResources;
import app.calverel.ui.BackgroundModeDialog;
import log.AppLog;
import logging.LogSetup;
import logsink.LogDispatcher;
import media.MediaFiles;
import startup.AppInitializer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalverelApplication extends Application {
    /**
     * The handler is created on the thread that constructs the Application, which is the main
     * thread. It defers backgroundCheck so that an activity start arriving before the check runs
     * can cancel it.
     */
    private final Handler handler = new Handler();

    /**
     * This counts activities between onStart and onStop. Zero means no activity is currently
     * started.
     */
    private int startedActivityCount;

    private ServiceConnector recorder;
    private final SharedPreferenceListener preferenceListener = new SharedPreferenceListener();

    private File logDir;
    private FileLogger fileLogger;

    /**
     * markAppLaunchPending sets this only in ON_APP_LAUNCH mode. startPendingAppLaunch clears it
     * right after it starts recording, so each marking triggers at most one start.
     */
    private boolean appLaunchPending = false;
    /**
     * This holds the last applied state. setInBackground compares against it so that work happens
     * only on a transition.
     */
    private boolean inBackground;
    private PowerManager powerManager;

    /**
     * Keeping a single Runnable instance lets handler.removeCallbacks cancel exactly the check
     * that was posted.
     */
    private final Runnable backgroundCheck = this::updateBackgroundState;

    /**
     * A negative mode index leaves the text empty, so nothing is shown. Otherwise the localized
     * entry at that index is formatted into the message, which then becomes the recorder's status
     * text and is also shown as a toast.
     */
    private void showModeToast(app.resources2.RecordingMode backgroundMode) {
        int modeIndex = BackgroundModeDialog.getBackgroundModeIndex(this, backgroundMode);

        String modeText = modeIndex >= 0
                ? getString(StringResources.working_in_background, getResources().getStringArray(ArrayResources.pref_background_entries)[modeIndex])
                : "";

        if (!TextUtils.isEmpty(modeText)) {
            recorder.setStatusText(modeText);
            Toast.makeText(this, modeText, Toast.LENGTH_SHORT).show();
        }
    }

    // Background only when no activity is started and the screen is interactive (or its state is unknown).
    private void updateBackgroundState() {
        boolean background = startedActivityCount == 0 && (powerManager == null || powerManager.isInteractive());
        setInBackground(background);
    }

    /**
     * All four conditions must hold at once. Because they can become true in any order, this check
     * is re-run when the service info changes, when the related preferences change and when the
     * app returns to the foreground.
     */
    private void startPendingAppLaunch() {
        if (appLaunchPending
                && !AppPreferences.getInstance().isEnableCalibrationMode()
                && recorder.getServiceInfo().isReady()
                && AppPreferences.getInstance().isSwitchTo1080NotificationShown()) {
            recorder.startRecording(RecordingTrigger.APP_LAUNCH);
            appLaunchPending = false;
        }
    }

    /**
     * Any existing sink is unregistered and its writer closed before a new one may be added.
     * Turning the preference on again therefore opens a new file named from the current time
     * rather than reusing the old one.
     */
    private void refreshFileLogging() {
        boolean enabled = AppPreferences.getInstance().isLogFileEnabled();
        if (fileLogger != null) {
            LogDispatcher.removeSink(fileLogger);
            if (fileLogger.writer != null) fileLogger.writer.close();
            fileLogger = null;
        }
        if (enabled) {
            LogDispatcher.addSink(fileLogger = new FileLogger(logDir));
        }
    }

    /**
     * The pruning runs on a one-off single-thread executor. Calling shutdown right after
     * submitting lets the queued task finish and then ends the thread, so onCreate does not wait
     * on file I/O.
     */
    private void deleteOldLogs() {
        AppLog.info("CalverelApplication", "Deleting old log files");
        final File finalLogDir = logDir;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Remove all compressed log files.
                File[] compressedLogFiles = finalLogDir.listFiles((dir, name) -> name.endsWith(".zip"));
                if (compressedLogFiles != null) {
                    // Only deletions that return true are counted, so files that could not be
                    // removed are not included in the logged number.
                    long deletedCount = Arrays.stream(compressedLogFiles).map(File::delete).filter(deleted -> deleted).count();
                    AppLog.info("CalverelApplication", "Deleted " + deletedCount + " compressed log file(s)");
                }

                // Keep only the three log files with the greatest names.
                File[] logFiles = finalLogDir.listFiles((dir, name) -> name.endsWith(".log"));
                // For example, five .log files give deleteCount 2. The two names that sort first
                // by String order are deleted and three remain. With three or fewer files nothing
                // is deleted.
                if (logFiles != null && logFiles.length > 3) {
                    int deleteCount = logFiles.length - 3;
                    long removeResult = Arrays.stream(logFiles)
                            .sorted(Comparator.comparing(File::getName))
                            .limit(deleteCount)
                            .map(File::delete)
                            .filter(deleted -> deleted)
                            .count();
                    AppLog.info("CalverelApplication", "Deleted " + removeResult + " old log file(s)");
                }
            } catch (Exception e) {
                // Any exception from listing or deleting is logged here and not rethrown, so a
                // failed cleanup does not affect the rest of startup.
                AppLog.error("CalverelApplication", "Failed to delete old log files", e);
            }
        });
        executor.shutdown();
    }

    private boolean isWhenDriving() {
        return AppPreferences.getInstance().getRecordingMode() == RecordingMode.WHEN_DRIVING;
    }

    /**
     * Calling again with the current value does nothing and logs nothing.
     */
    private void setInBackground(boolean inBackground) {
        if (this.inBackground != inBackground) {
            this.inBackground = inBackground;
            if (inBackground)
                switchToBackgroundMode();
            else
                startPendingAppLaunch();
            AppLog.info("CalverelApplication", "isInBackground changed to " + inBackground);
        }
    }

    private void showAutoRecordingToast(boolean isRecordingStarted) {
        int toastMessageResId = isRecordingStarted ? StringResources.recording_started_automatically : StringResources.recording_stopped_automatically;
        Toast.makeText(this, toastMessageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * PAUSE_ALL pauses everything and returns with no toast. RECORDING_ONLY suspends lane
     * departure while a recording is running or the mode is WHEN_DRIVING; otherwise it pauses
     * everything, also with no toast. ADAS_ONLY stops recording. The mode toast is shown only
     * after the last two branches or for a value no case handles.
     */
    public void switchToBackgroundMode() {
        AppLog.info("CalverelApplication", "switchToBackgroundMode");
        app.resources2.RecordingMode backgroundMode = AppPreferences.getInstance().getBackgroundMode();
        switch (backgroundMode) {
            case PAUSE_ALL:
                recorder.pauseAll();
                return;
            case RECORDING_ONLY:
                if (recorder.isRecording() || AppPreferences.getInstance().getRecordingMode() == RecordingMode.WHEN_DRIVING)
                    recorder.suspendLaneDeparture();
                else {
                    recorder.pauseAll();
                    return;
                }
                break;
            case ADAS_ONLY:
                recorder.stopRecording();
                break;
        }

        showModeToast(backgroundMode);
    }

    public void markAppLaunchPending() {
        // This is an assignment, not a set, so any other recording mode clears a previously
        // pending launch.
        appLaunchPending = AppPreferences.getInstance().getRecordingMode() == RecordingMode.ON_APP_LAUNCH;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // logDir must be assigned before deleteOldLogs and refreshFileLogging, because both read
        // it.
        logDir = new File(getFilesDir(), "logs");

        LogSetup.init(this);

        // Preferences are initialized before refreshFileLogging reads isLogFileEnabled and before
        // markAppLaunchPending reads the recording mode.
        AppPreferences.getInstance().init(getApplicationContext());
        deleteOldLogs();
        refreshFileLogging();

        AppInitializer.init();

        AppPreferences.getInstance().registerPreferenceListener(this.preferenceListener);
        markAppLaunchPending();
        recorder = new ServiceConnector(this);
        recorder.addStateListener(new DrivingStateListener());
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        // Until this assignment, updateBackgroundState treats the null powerManager as an
        // interactive screen.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    public File getLogDir() {
        return logDir;
    }

    public ServiceConnector getRecorder() {
        return recorder;
    }

    /**
     * Each instance writes to one file in logDir, named from its creation time plus ".log". If the
     * file cannot be opened, logFile and writer are both null and write becomes a no-op.
     */
    private static class FileLogger extends LogDispatcher.Sink {
        /**
         * The pattern is formatted in the default locale and time zone.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final File logFile;
        final PrintWriter writer;

        FileLogger(File logDir) {
            File logFile = new File(logDir, MediaFiles.formatFileName(new Date()) + ".log");
            PrintWriter writer;
            try {
                //noinspection ResultOfMethodCallIgnored
                logDir.mkdirs();
                writer = new PrintWriter(logFile);
            } catch (FileNotFoundException e) {
                LogDispatcher.logError(e, "Failed to open log file %s", logFile);
                writer = null;
                logFile = null;
            }
            this.logFile = logFile;
            this.writer = writer;
        }

        /**
         * This maps android.util.Log priority constants to names. An unknown priority yields an
         * empty name, which prints as "[]".
         */
        private static String levelName(int priority) {
            switch (priority) {
                case Log.VERBOSE:
                    return "VERBOSE";
                case Log.DEBUG:
                    return "DEBUG";
                case Log.INFO:
                    return "INFO";
                case Log.WARN:
                    return "WARN";
                case Log.ERROR:
                    return "ERROR";
                case Log.ASSERT:
                    return "ASSERT";
                default:
                    return "";
            }
        }

        @Override
        protected void write(int priority, String tag, String message, Throwable throwable) {
            if (writer == null) return;
            String timestamp = dateFormat.format(new Date());
            String levelName = levelName(priority);
            // A line looks like "[time] [INFO] Deleting old log files", with "; exception: " plus
            // the throwable's toString appended when one is given.
            StringBuilder logText = new StringBuilder(String.format("[%s] [%s] %s", timestamp, levelName, message));
            if (throwable != null) {
                logText.append("; exception: ").append(throwable);
            }
            writer.println(logText);
            // Flushing after each line puts the entry in the file without waiting for close, which
            // only happens when refreshFileLogging replaces the sink.
            writer.flush();
        }
    }

    /**
     * This remembers the previous processing state so that recording reacts only when isDriving
     * flips. The first callback, with no previous state, counts as a flip.
     */
    private class DrivingStateListener extends ServiceConnector.ServiceListener {
        private ProcessingState lastDrivingState;

        @Override
        public void onProcessingStateChanged(ProcessingState drivingState) {
            String lastCountryCode = AppPreferences.getInstance().getLastCountry();
            String currentCountryCode = drivingState.getCountry();
            // The last country is saved only when the new code is non-empty and differs from the
            // stored one, which avoids redundant preference writes.
            if (!currentCountryCode.isEmpty() && !lastCountryCode.equals(currentCountryCode) && !TextUtils.isEmpty(currentCountryCode)) {
                AppPreferences.getInstance().setLastCountry(currentCountryCode);
            }

            if (lastDrivingState == null
                    || lastDrivingState.isDriving() != drivingState.isDriving()) {
                if (isWhenDriving()) {
                    // Recording starts only if nothing is already recording, so an existing
                    // recording is left alone.
                    if (drivingState.isDriving()) {
                        if (!recorder.isRecording()) {
                            recorder.startRecording(RecordingTrigger.DRIVING_STARTED);
                            showAutoRecordingToast(true);
                        }
                    } else {
                        RecordingInfo drivingInfo = recorder.getRecordingInfo();
                        // Only a recording that this listener started (trigger DRIVING_STARTED) is
                        // stopped when driving ends. Recordings started any other way continue.
                        if (drivingInfo != null
                                && drivingInfo.isRecording()
                                && drivingInfo.getTrigger() == RecordingTrigger.DRIVING_STARTED) {
                            recorder.stopRecording();
                            showAutoRecordingToast(false);
                        }
                    }
                }
            }
            // The state is updated on every callback, even outside WHEN_DRIVING mode. Switching to
            // that mode later therefore reacts only to the next real change, not to an old one.
            lastDrivingState = drivingState;
        }

        @Override
        public void onServiceInfoChanged(ServiceInfo serviceInfo) {
            // The service becoming ready can satisfy the isReady condition of a pending app-launch
            // start.
            startPendingAppLaunch();
       }
    }

    private class SharedPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only these three keys react. The log key rebuilds the file sink, and the other two
            // are conditions of startPendingAppLaunch. Any other key is ignored.
            switch (key) {
                case "pref_log_file_enabled":
                    refreshFileLogging();
                    break;
                case "switch_to_1080_notification_shown":
                case "pref_enable_calibration_mode":
                    startPendingAppLaunch();
                    break;
            }
        }
    }

    private class ActivityLifecycleListener implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {
            // The first started activity cancels any background check still queued and marks the
            // app as in the foreground immediately.
            if (startedActivityCount == 0) {
                handler.removeCallbacks(backgroundCheck);
                setInBackground(false);
            }
            // The counter is incremented after the zero check, so that check sees the count from
            // before this start.
            startedActivityCount++;
        }
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // When the count reaches zero, the check is posted rather than run. An
            // onActivityStarted arriving before it runs removes it, and the app stays in the
            // foreground.
            if (startedActivityCount == 0)
                handler.post(backgroundCheck);
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
