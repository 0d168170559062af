/*
 * Tests the camera screen's overlays through CameraHost: the speed and limit readout, the setup
 * reminders in the bottom sheet, the 1080p offer and the hidden debug screen. Each test seeds
 * device state and preferences before opening the screen, then feeds events as the system or SDK
 * would and checks views, stored preferences or toasts. Those events are a simulated GPS fix, a
 * sign listener call, dialog clicks and touches. The local startReady also applies the first-start
 * calibration, so the later steps run with the calibration step out of the way.
 */
package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import androidx.viewpager2.widget.ViewPager2;

import com.valsaren.components.speed_limits.SpeedLimitWarningMode;

import app.resources2.IdRes;
import app.resources2.RecordingMode;
import app.settings.AppPreferences;

import calverel.core.CalverelSdk;
import calverel.core.IdResources;
import common.AppStrings;
import converters.SpeedLimitWarningModeConverter;
import converters.SpeedUnitsConverter;
import fenmevex.SignDetector;

/**
 * The camera screen's HUD, bottom sheet and debug screen, each from CameraActivity with the
 * service and SDK playing their part through CameraHost.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHudTest {
    /**
     * Each test gets an empty folder, removed afterwards, which becomes the video library root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CameraHost host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new CameraHost(folder.newFolder("videos"));
        prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    @After
    public void tearDown() throws Exception {
        // stop waits until the SDK is released, so the next test's SDK can start cleanly.
        host.stop();
    }

    /** Opens the screen; the first start asks for the calibration, which the user applies as placed. */
    private CameraActivity startReady() throws Exception {
        CameraActivity activity = host.startReady();
        // Applying the calibration as placed closes the first-start step; the tests below rely on
        // it being done.
        activity.findViewById(IdRes.apply_calibration).performClick();
        host.idle();
        return activity;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void hudShowsTheSpeedAndTheSpeedLimitInTheChosenUnitsAndTheModeFiltersSources() throws Exception {
        // The GPS provider must be enabled for the simulated fix below to be delivered.
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SpeedLimitWarningModeConverter modes = new SpeedLimitWarningModeConverter(host.app);
        // ADAS_AND_MAP lets both the map's limit and a recognized sign show.
        prefs.edit().putString("pref_speed_limit_warning_mode", modes.format(SpeedLimitWarningMode.ADAS_AND_MAP)).commit();
        CameraActivity activity = startReady();
        ViewGroup sign = activity.findViewById(IdRes.speed_limit_container);

        // 72 km/h on Harbour Street, a 50 km/h road of the map fixture
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.505);
        fix.setBearing(90);
        // 20 m/s times 3.6 is 72 km/h, the speed the HUD must show.
        fix.setSpeed(20f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed time are set to now, so the fix carries the current
        // time on both clocks.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(host.app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Polls until both texts are set, since the limit is looked up off the main thread.
        host.waitFor("speed and limit", () -> "72".equals(text(sign, IdRes.view_speed))
                && "50".equals(text(sign, IdResources.view_speed_limit)));
        assertEquals(View.VISIBLE, sign.getVisibility());

        // With units value 1, 72 km/h (about 44.7 mph) reads 45 and the limit reads 30.
        prefs.edit().putString("pref_speed_units", new SpeedUnitsConverter(host.app).format(1)).commit();
        host.idle();
        assertEquals("45", text(sign, IdRes.view_speed));
        assertEquals("30", text(sign, IdResources.view_speed_limit));

        // Recognized signs only: the map's limit no longer shows, a recognized sign does.
        prefs.edit().putString("pref_speed_limit_warning_mode", modes.format(SpeedLimitWarningMode.ADAS_ONLY)).commit();
        host.idle();
        // assertNotEquals lets both GONE and INVISIBLE pass.
        assertNotEquals(View.VISIBLE, sign.getVisibility());
        SignDetector.SpeedSignListener signs = host.sdkCallback("signListener");
        signs.onSpeedSignDetected(SignDetector.SpeedSignInfo.of("speed_limit_100", 100));
        host.idle();
        assertEquals(View.VISIBLE, sign.getVisibility());
        // The units from above are still in force, so the recognized 100 reads 60.
        assertEquals("60", text(sign, IdResources.view_speed_limit));
    }

    @Test
    public void bottomSheetRemindsOfTheMediaLocationAndTheBackgroundPermissionUntilTheyAreSet() throws Exception {
        // The overlay permission starts denied so that its reminder page appears.
        ShadowSettings.setCanDrawOverlays(false);
        File defaultFolder = new File(AppStrings.getDefaultVideoLibraryFolder(host.app).getUri().getPath());
        // The default folder gets 2^20 blocks with half of them free, so choosing it has space to
        // check against.
        ShadowStatFs.registerStats(defaultFolder, 1 << 20, 1 << 19, 1 << 19);
        // With the location removed as well, two reminder pages show.
        prefs.edit().remove("pref_video_library_location").commit();
        CameraActivity activity = startReady();
        ViewPager2 pager = activity.findViewById(IdRes.bottom_sheet_view_pager);
        assertEquals(2, pager.getAdapter().getItemCount());

        // Using the default stores the location and removes one page.
        activity.findViewById(IdRes.button_use_default).performClick();
        host.idle();
        assertTrue(AppPreferences.getInstance().hasVideoLibraryLocation());
        assertEquals(1, pager.getAdapter().getItemCount());

        // Back from the system screen with "draw over other apps" granted.
        ShadowSettings.setCanDrawOverlays(true);
        // pause then resume plays the return from the system screen; on resume the mode is stored
        // as RECORDING_ADAS and the last page goes.
        host.activity.pause().resume();
        host.idle();
        assertEquals(RecordingMode.RECORDING_ADAS, AppPreferences.getInstance().getBackgroundMode());
        assertEquals(0, pager.getAdapter().getItemCount());
    }

    @Test
    public void firstStartOffersTheSupportedSizeClosestTo1080pAndStoresIt() throws Exception {
        // The stored resolution starts small, so the first-start offer has a larger size to
        // propose.
        AppPreferences.getInstance().setVideoResolution(new Size(640, 480));
        // The camera's driver lists its video sizes; 1920x1088 is the one nearest 1080p.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("video-size-values", "2560x1440,1920x1088,640x480");
        camera.setParameters(params);
        camera.release();
        startReady();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting stores the offered size and marks the offer as shown.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(new Size(1920, 1088), AppPreferences.getInstance().getVideoResolution());
        assertTrue(AppPreferences.getInstance().isSwitchTo1080NotificationShown());
    }

    @Test
    public void sevenCornerTapsOpenTheDebugScreenAndSynchronizePublishesPositions() throws Exception {
        CameraActivity activity = startReady();
        View main = activity.findViewById(IdRes.main_container);
        float left = main.getWidth() / 4f;
        float right = main.getWidth() * 3 / 4f;
        float top = main.getHeight() / 4f;
        float bottom = main.getHeight() * 3 / 4f;
        // Corner points at the quarter marks of the main container, tapped in this fixed order of
        // seven.
        float[][] corners = {{left, top}, {right, bottom}, {right, top}, {left, bottom}, {left, top}, {left, bottom}, {right, top}};

        // A finger's taps: down and up 50 ms apart, the next tap 400 ms later, each delivered
        // with the screen's clock at its time.
        for (float[] corner : corners) {
            // The down time comes from uptime, which runFor advances between taps.
            long down = SystemClock.uptimeMillis();
            main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
            host.runFor(Duration.ofMillis(50));
            main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, corner[0], corner[1], 0));
            host.runFor(Duration.ofMillis(400));
        }

        // The debug fragment is present after the seventh tap; getView fails with a
        // NullPointerException if it is not.
        View debug = activity.getSupportFragmentManager().findFragmentByTag("TAG_DEBUG_INFO_FRAGMENT").getView();
        assertEquals(CalverelSdk.getSdkVersion(), text(debug, IdRes.calverel_sdk_version));
        assertNotEquals("", text(debug, IdRes.tracker_id));

        EditText trackerUrl = debug.findViewById(IdRes.tracker_initialization_url);
        trackerUrl.setText("http://localhost/tracker");
        // IME_ACTION_DONE commits the typed URL the way the keyboard would.
        trackerUrl.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.idle();
        debug.findViewById(IdRes.synchronize).performClick();
        // Publishing runs asynchronously, so the test polls for the confirmation toast.
        host.waitFor("published", () -> "Positions published".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
