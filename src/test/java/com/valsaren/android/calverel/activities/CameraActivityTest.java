/*
 * Drives CameraActivity end to end under Robolectric. Each test builds a CameraHost over a fresh
 * library folder and opens the screen through it. It then acts through views, key events,
 * lifecycle calls or the listener fields the service holds. Finally it polls with waitFor, or
 * moves the clock with runFor, until the screen, the recorder connection or the stored preferences
 * show the result. Preferences committed before start shape what the screen does when it opens,
 * while those written later act on the running screen. tearDown stops the host so that the SDK is
 * released before the next test builds its own.
 */
package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.valsaren.android.calverel.ServiceConnector;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import adas.RecognizerListener;
import app.camera.VideoRecorder;
import app.calverel.ui.LaneDepartureFragment;
import app.calverel.ui.TimedDismissFragment;
import app.resources2.DrawableResources;
import app.resources2.IdRes;
import app.resources2.RecordingTrigger;
import app.settings.AppPreferences;
import app.settings.RecordingMode;
import app.welrenix.GpsTracker;
import app.welrenix.SpeedCamera;
import app.welrenix.SpeedCameraType2;
import calverel.core.CalverelSdk;
import converters.RecordingModeConverter;
import converters.SafetyCameraModeConverter;
import fenmevex.SignDetector;
import obtavex.CameraAlertMode;
import obtavex.ObtaVexFragment;
import obtavex.ThanksFragment;

/**
 * The camera screen and its capture service, each job from CameraActivity as the program joins
 * it: the service runs in-process behind the Messenger codes, the SDK with its stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Each test gets an empty folder, removed afterwards, which becomes the video library root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt in setUp for every test, so no service or activity controller carries over between
     * tests.
     */
    private CameraHost host;
    /**
     * Tests write settings here with commit, so the value is stored before the screen or service
     * reads it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The host constructor sets up the device and points the library at this folder, so it
        // must run before any screen is started.
        host = new CameraHost(folder.newFolder("videos"));
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @After
    public void tearDown() throws Exception {
        // stop waits until the SDK and its engine have been released; without it they would still
        // be running when the next test starts.
        host.stop();
    }

    /**
     * The app's recorder connection, whose isRecording these tests poll to confirm start and stop.
     */
    private ServiceConnector connector() {
        return host.app.getRecorder();
    }

    /**
     * Returns null when no fragment carries the tag, which several assertions use to prove that a
     * warning has gone.
     */
    private Fragment fragment(CameraActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no dialog has been shown, so waitFor can poll on it; String.valueOf turns the
        // CharSequence message into a String for equality checks.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** What the voice says once the speech engine reports it is ready. */
    private static String spokenAlert() {
        // The screen creates its own TextToSpeech, so the latest shadow instance is the one the
        // alert used.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Plays the engine's ready report to the listener the screen registered, before the last
        // spoken text is read.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return speech.getLastSpokenText();
    }

    @Test
    public void startConnectsTheServiceInitialisesTheSdkAndEnablesTheControls() throws Exception {
        // startReady returns only once the SDK is INITIALIZED and the record button is enabled, so
        // the checks below see the settled state.
        CameraActivity activity = host.startReady();

        // A foreground notification on the bound service shows that it was promoted to the
        // foreground.
        assertNotNull(shadowOf(host.service.get()).getLastForegroundNotification());
        assertEquals(View.GONE, activity.findViewById(IdRes.initializing_progress_bar).getVisibility());
        assertTrue(activity.findViewById(IdRes.photo_button).isEnabled());
        assertTrue(activity.findViewById(IdRes.preferences_button).isEnabled());
    }

    @Test
    public void anSdkThatCannotOpenItsLibraryShowsTheErrorDialog() throws Exception {
        // Points the library at a folder that was never created, before start, so initialisation
        // cannot open it.
        AppPreferences.getInstance().setVideoLibraryLocation(DocumentFile.fromFile(new File(folder.getRoot(), "missing")));

        // Uses start rather than startReady, which would time out waiting for a record button that
        // stays disabled.
        CameraActivity activity = host.start();
        // The dialog follows the failed initialisation asynchronously, hence the polling.
        host.waitFor("error dialog", () -> latestDialogMessage() != null);

        assertEquals("The video library could not be opened.", latestDialogMessage());
        assertFalse(activity.findViewById(IdRes.record_button).isEnabled());
    }

    @Test
    public void recordButtonAndVolumeKeysStartAndStopRecording() throws Exception {
        CameraActivity activity = host.startReady();
        View record = activity.findViewById(IdRes.record_button);

        record.performClick();
        // Recording is confirmed twice: through the service connection and through the button's
        // activated state.
        host.waitFor("recording", () -> connector().isRecording() && record.isActivated());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.recording_status_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.lock_current_video_button).getVisibility());

        // Over a second of screen time passes before the stop; runFor moves in 100 ms steps, so
        // this is eleven steps.
        host.runFor(Duration.ofMillis(1100));
        record.performClick();
        host.waitFor("stopped", () -> !connector().isRecording() && !record.isActivated());
        assertEquals(View.GONE, activity.findViewById(IdRes.recording_status_text).getVisibility());

        // Volume keys act only with their setting on: up starts, down stops, both are consumed.
        prefs.edit().putBoolean("pref_volume_key_recording", true).commit();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, up));
        host.waitFor("recording by key", () -> connector().isRecording());
        // Only the stop is checked here, not whether this up event was consumed.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        host.waitFor("stopped by key", () -> !connector().isRecording());
    }

    @Test
    public void microphoneButtonTogglesAudioRecording() throws Exception {
        CameraActivity activity = host.startReady();
        // The stored value is read first, so the test holds whichever way the setting starts.
        boolean before = AppPreferences.getInstance().isRecordAudio();
        View mic = activity.findViewById(IdRes.microphone_button);

        mic.performClick();
        // Right after the click the button is disabled until the toggle completes.
        assertFalse(mic.isEnabled());
        // Six 100 ms steps let the toggle finish and re-enable the button.
        host.runFor(Duration.ofMillis(600));

        assertEquals(!before, AppPreferences.getInstance().isRecordAudio());
        assertEquals(before ? "MIC OFF" : "MIC ON", ((TextView) activity.findViewById(IdRes.mic_status_text)).getText().toString());
        // Activated tracks the old value: with audio on before (true), audio is now off, the text
        // reads MIC OFF and the button is activated.
        assertEquals(before, mic.isActivated());
        assertTrue(mic.isEnabled());
    }

    @Test
    public void laneDepartureShowsOnTheReportedSideForTwoSecondsAtMostOncePerTenSeconds() throws Exception {
        // Stored before start so the screen reads it when it opens.
        prefs.edit().putBoolean("pref_lane_departure_warning", true).commit();
        CameraActivity activity = host.startReady();
        // Reads the listener field from the service and calls it as the SDK would.
        SignDetector.LaneDepartureListener lanes = host.sdkCallback("laneLeavingListener");

        lanes.onLaneDeparture(SignDetector.LaneSide.LEFT);
        // Runs the posted fragment transaction so the warning can be found by its tag.
        host.idle();
        Fragment warning = fragment(activity, "TAG_WARNING_LANE_DEPARTURE_FRAGMENT");
        assertTrue(warning instanceof LaneDepartureFragment);
        assertTrue(warning.getArguments().getBoolean("SIDE_LEFT"));
        // 2100 ms, just past the two-second display, removes the warning.
        host.runFor(Duration.ofMillis(2100));
        assertNull(fragment(activity, "TAG_WARNING_LANE_DEPARTURE_FRAGMENT"));

        lanes.onLaneDeparture(SignDetector.LaneSide.RIGHT);
        host.idle();
        // A second departure about 2.1 s after the first falls inside the ten-second window and
        // shows nothing.
        assertNull(fragment(activity, "TAG_WARNING_LANE_DEPARTURE_FRAGMENT"));
        // Eight more seconds bring the time since the first warning to about 10.1 s, past the
        // window, so the next report shows on the right side.
        host.runFor(Duration.ofSeconds(8));
        lanes.onLaneDeparture(SignDetector.LaneSide.RIGHT);
        host.idle();
        assertFalse(fragment(activity, "TAG_WARNING_LANE_DEPARTURE_FRAGMENT").getArguments().getBoolean("SIDE_LEFT"));

        // The collision warning comes through a different listener and fragment tag, so the lane
        // cooldown does not hold it back.
        RecognizerListener.Callback recognizer = host.sdkCallback("recognizerListener");
        recognizer.onVehicleTooClose();
        host.idle();
        assertTrue(fragment(activity, "TAG_WARNING_COLLISION_FRAGMENT") instanceof TimedDismissFragment);
    }

    @Test
    public void safetyCameraPanelShowsDeclinesWithThanksAndClosesWhenPassed() throws Exception {
        // The converter produces the stored string for CameraAlertMode.SHOW_ALWAYS, the form the
        // preference holds.
        prefs.edit().putString("pref_safety_camera_mode", new SafetyCameraModeConverter(host.app).format(CameraAlertMode.SHOW_ALWAYS))
                .commit();
        CameraActivity activity = host.startReady();
        GpsTracker.TrackerListener tracker = host.sdkCallback("trackerListener");
        CalverelSdk.NavigationListener navigation = host.sdkCallback("locationListener");
        // The road limit is set before the camera arrives so that the voice alert can name it.
        navigation.onSpeedLimitChanged(50);
        host.idle();

        tracker.onSpeedCameraAdded(SpeedCamera.create("c1", SpeedCameraType2.FIXED, 50, 300f));
        host.idle();
        assertTrue(fragment(activity, "TAG_SAFETY_CAMERA_FRAGMENT") instanceof ObtaVexFragment);
        assertEquals("Fixed", ((TextView) activity.findViewById(IdRes.camera_type)).getText().toString());
        // Only the leading 300, the distance passed above, is checked; whatever follows it is not.
        assertTrue(((TextView) activity.findViewById(IdRes.camera_distance)).getText().toString().startsWith("300"));
        // The spoken 50 comes from the road limit: in the second case the limit is 0 and the
        // camera's 70 is not spoken.
        assertEquals("Safety camera ahead. Above 50 km/h", spokenAlert());

        // Declining swaps the panel for a thanks page in the same container.
        activity.findViewById(IdRes.decline_camera).performClick();
        host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(IdRes.safety_camera_container) instanceof ThanksFragment);
        // 26 steps of 100 ms let the thanks page time out and leave the container empty.
        host.runFor(Duration.ofMillis(2600));
        assertNull(activity.getSupportFragmentManager().findFragmentById(IdRes.safety_camera_container));

        // on a road of unknown limit the voice names the camera alone
        navigation.onSpeedLimitChanged(0);
        // A new camera after the decline brings the panel back.
        tracker.onSpeedCameraAdded(SpeedCamera.create("c2", SpeedCameraType2.MOBILE, 70, 200f));
        host.idle();
        assertTrue(fragment(activity, "TAG_SAFETY_CAMERA_FRAGMENT") instanceof ObtaVexFragment);
        assertEquals("Mobile safety camera ahead", spokenAlert());
        // A null camera reports that the camera has been passed; within 600 ms the panel closes.
        tracker.onSpeedCameraAdded(null);
        host.runFor(Duration.ofMillis(600));
        assertNull(fragment(activity, "TAG_SAFETY_CAMERA_FRAGMENT"));
    }

    @Test
    public void calibrationPlacesTheVanishingPointAndTheRecognizerReceivesIt() throws Exception {
        CameraActivity activity = host.startReady();
        View marker = activity.findViewById(IdRes.vanishing_point_view);
        View preview = activity.findViewById(IdRes.preview_view);

        // A long press on the marker enters calibration: the apply button shows and the fullscreen
        // flag is cleared.
        marker.performLongClick();
        host.idle();
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.apply_calibration).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A quarter of the width and half of the height, so the stored point should be about
        // (0.25, 0.5).
        float x = preview.getWidth() / 4f;
        float y = preview.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at that spot, with down and event time both set to the current
        // uptime, places the point.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.idle();
        activity.findViewById(IdRes.apply_calibration).performClick();
        host.idle();

        // The calibration is stored as fractions of the preview, within 0.05, not in pixels.
        assertEquals(0.25f, AppPreferences.getInstance().getCalibration().x, 0.05f);
        assertEquals(0.5f, AppPreferences.getInstance().getCalibration().y, 0.05f);
        // The same point must reach the ADAS controller's parameters, not just the preferences.
        assertEquals(AppPreferences.getInstance().getCalibration(),
                CalverelSdk.getInstance().getAdasController().getParameters().getVanishingPoint());
        assertEquals(View.GONE, activity.findViewById(IdRes.apply_calibration).getVisibility());
        // Leaving calibration restores fullscreen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void quitFromTheNotificationStopsTheServiceAndClosesTheScreen() throws Exception {
        CameraActivity activity = host.startReady();
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        // The quit action is taken to be the notification's first action.
        PendingIntent quit = notification.actions[0].actionIntent;

        // Delivers the action's saved intent straight to the service with start id 100, as the
        // system would on a tap.
        host.service.get().onStartCommand(shadowOf(quit).getSavedIntent(), 0, 100);
        host.idle();

        assertTrue(activity.isFinishing());
        // isStoppedBySelf shows that the service stopped itself rather than being stopped from
        // outside.
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void serviceErrorsAndNoSpaceLeftShowTheirDialogs() throws Exception {
        CameraActivity activity = host.startReady();
        VideoRecorder.StatusListener camera = host.sdkCallback("cameraStateListener");
        VideoRecorder.RecorderCallback recorder = host.sdkCallback("recordingListener");

        // The NO_SPACE_LEFT stop reason alone must bring up the storage dialog.
        recorder.onStopped(VideoRecorder.RecordingStopReason.NO_SPACE_LEFT);
        host.idle();
        assertEquals("No space left for recording. Free some space or change the storage location.", latestDialogMessage());

        // A null error still yields the camera dialog.
        camera.onError(null);
        host.idle();
        assertEquals("The camera could not be opened.", latestDialogMessage());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the camera dialog closes the screen.
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onAppLaunchModeStartsRecordingWhenTheCameraScreenStarts() throws Exception {
        // The mode is stored before start, so the screen reads it when it opens.
        prefs.edit().putString("pref_recording_mode", new RecordingModeConverter(host.app).format(RecordingMode.ON_APP_LAUNCH))
                .commit();

        CameraActivity activity = host.startReady();
        // A first start asks for the calibration; recording waits until it is applied.
        activity.findViewById(IdRes.apply_calibration).performClick();
        host.waitFor("recording on launch", () -> connector().isRecording());
        // The APP_LAUNCH trigger distinguishes this start from one made by the record button.
        assertEquals(RecordingTrigger.APP_LAUNCH, connector().getRecordingInfo().getTrigger());
        activity.findViewById(IdRes.record_button).performClick();
        host.waitFor("stopped", () -> !connector().isRecording());
    }

    @Test
    public void photoButtonSavesASnapshotAndLockButtonTogglesTheVideoLock() throws Exception {
        CameraActivity activity = host.startReady();
        ImageView lock = activity.findViewById(IdRes.lock_current_video_button);
        activity.findViewById(IdRes.record_button).performClick();
        // The photo and lock checks run while a recording is active.
        host.waitFor("recording", connector()::isRecording);

        activity.findViewById(IdRes.photo_button).performClick();
        // Waits for any toast starting with Snapshot, then checks the full text, so a different
        // message fails with a clear assertion instead of a timeout.
        host.waitFor("snapshot toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Snapshot"));
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());

        lock.performClick();
        host.waitFor("locked", () -> "Video locked".equals(ShadowToast.getTextOfLatestToast()));
        // The icon's resource id follows the lock state on each toggle.
        assertEquals(DrawableResources.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        host.waitFor("unlocked", () -> "Video unlocked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DrawableResources.ic_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        activity.findViewById(IdRes.record_button).performClick();
        // Recording is stopped so that tearDown begins from an idle recorder.
        host.waitFor("stopped", () -> !connector().isRecording());
    }

    @Test
    public void leavingAppliesTheBackgroundModeAndReturningResumes() throws Exception {
        CameraActivity activity = host.startReady();
        // Placing the vanishing point opens the bottom sheet, whose background page stores the
        // default mode; the user then picks "Recording only" in the settings.
        activity.findViewById(IdRes.apply_calibration).performClick();
        host.idle();
        // Set after the calibration step, which stores the default mode, so this choice is not
        // overwritten.
        AppPreferences.getInstance().setBackgroundMode(app.resources2.RecordingMode.RECORDING_ONLY);
        activity.findViewById(IdRes.record_button).performClick();
        host.waitFor("recording", connector()::isRecording);
        SignDetector adas = CalverelSdk.getInstance().getAdasController();
        // The baseline: sign recognition runs while the screen is in front.
        assertTrue(adas.getParameters().isSpeedFenmeVexEnabled());

        // Leaving the screen takes pause then stop, the order of the lifecycle.
        host.activity.pause().stop();
        host.waitFor("background status", () -> "Working in the background: Recording only".equals(
                shadowOf(host.service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT)));
        assertEquals("Working in the background: Recording only", ShadowToast.getTextOfLatestToast());
        host.waitFor("adas paused", () -> !adas.getParameters().isSpeedFenmeVexEnabled());
        // Recording only keeps the recorder running while ADAS is paused.
        assertTrue(connector().isRecording());

        host.activity.restart().resume();
        host.waitFor("adas resumed", () -> adas.getParameters().isSpeedFenmeVexEnabled());
        // The chosen mode stays when the screen has come back and is left again.
        ShadowToast.reset();
        host.activity.pause().stop();
        host.waitFor("background toast", () -> "Working in the background: Recording only".equals(ShadowToast.getTextOfLatestToast()));
        host.activity.restart().resume();
        // Recording is stopped so that tearDown begins from an idle recorder.
        activity.findViewById(IdRes.record_button).performClick();
        host.waitFor("stopped", () -> !connector().isRecording());
    }

    @Test
    public void leavingWithPauseAllStopsRecordingAndAdas() throws Exception {
        CameraActivity activity = host.startReady();
        activity.findViewById(IdRes.apply_calibration).performClick();
        host.idle();
        // Set after the calibration step, for the same reason as in the test above.
        AppPreferences.getInstance().setBackgroundMode(app.resources2.RecordingMode.PAUSE_ALL);
        activity.findViewById(IdRes.record_button).performClick();
        host.waitFor("recording", connector()::isRecording);
        SignDetector adas = CalverelSdk.getInstance().getAdasController();

        host.activity.pause().stop();
        // Pause all stops the recording, unlike recording only.
        host.waitFor("stopped", () -> !connector().isRecording());
        host.waitFor("adas paused", () -> !adas.getParameters().isSpeedFenmeVexEnabled());
    }
}
