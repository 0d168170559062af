package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import androidx.viewpager2.widget.ViewPager2;

import com.valsaren.components.speed_limits.SpeedLimitWarningMode;

import app.resources2.IdRes;
import app.resources2.RecordingMode;
import app.settings.AppPreferences;

import calverel.core.CalverelSdk;
import calverel.core.IdResources;
import calverel.core.InitState;
import converters.SpeedLimitWarningModeConverter;
import converters.SpeedUnitsConverter;
import fenmevex.SignDetector;

/**
 * The camera screen's HUD, bottom sheet and debug screen, each from CameraActivity with the
 * service and SDK playing their part through CameraHost.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHudTest {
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
        if (host.activity != null && !host.activity.get().isDestroyed()) {
            host.activity.pause().stop().destroy();
        }
        if (host.service != null) {
            host.service.destroy();
            host.waitFor("sdk released", () -> CalverelSdk.getInstance().getState() != InitState.INITIALIZED
                    && CalverelSdk.getInstance().getState() != InitState.INITIALIZING);
        }
    }

    /** Opens the screen of a user who has placed the vanishing point before: calibration is off. */
    private CameraActivity startReady() throws Exception {
        prefs.edit().putBoolean("pref_enable_calibration_mode", false).commit();
        CameraActivity activity = host.start();
        host.waitFor("sdk", () -> CalverelSdk.getInstance().getState() == InitState.INITIALIZED);
        View record = activity.findViewById(IdRes.record_button);
        host.waitFor("controls", record::isEnabled);
        return activity;
    }

    @Test
    public void speedLimitSignShowsMapAndRecognizedLimitsInTheChosenUnitsAndTheModeFiltersSources() throws Exception {
        SpeedLimitWarningModeConverter modes = new SpeedLimitWarningModeConverter(host.app);
        prefs.edit().putString("pref_speed_units", new SpeedUnitsConverter(host.app).format(1))
                .putString("pref_speed_limit_warning_mode", modes.format(SpeedLimitWarningMode.ADAS_AND_MAP)).commit();
        CameraActivity activity = startReady();
        CalverelSdk.NavigationListener navigation = host.sdkCallback("locationListener");
        SignDetector.SpeedSignListener signs = host.sdkCallback("signListener");
        ViewGroup sign = activity.findViewById(IdRes.speed_limit_container);

        navigation.onSpeedLimitChanged(80);
        host.idle();
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("50", ((TextView) sign.findViewById(IdResources.view_speed_limit)).getText().toString());

        // Recognized signs only: the map's limit no longer shows, a recognized sign does.
        prefs.edit().putString("pref_speed_limit_warning_mode", modes.format(SpeedLimitWarningMode.ADAS_ONLY)).commit();
        host.idle();
        assertNotEquals(View.VISIBLE, sign.getVisibility());
        signs.onSpeedSignDetected(SignDetector.SpeedSignInfo.of("speed_limit_100", 100));
        host.idle();
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("60", ((TextView) sign.findViewById(IdResources.view_speed_limit)).getText().toString());
    }

    @Test
    public void bottomSheetRemindsOfTheBackgroundPermissionUntilItIsGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        CameraActivity activity = startReady();
        ViewPager2 pager = activity.findViewById(IdRes.bottom_sheet_view_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
        assertFalse(AppPreferences.getInstance().hasBackgroundMode());

        // Back from the system screen with "draw over other apps" granted.
        ShadowSettings.setCanDrawOverlays(true);
        host.activity.pause().resume();
        host.idle();
        assertEquals(RecordingMode.RECORDING_ADAS, AppPreferences.getInstance().getBackgroundMode());
        assertEquals(0, pager.getAdapter().getItemCount());
    }

    @Test
    public void firstStartOffersTheSupportedSizeClosestTo1080pAndStoresIt() throws Exception {
        AppPreferences.getInstance().setVideoResolution(new Size(640, 480));
        // The camera's driver lists its video sizes; 1920x1088 is the one nearest 1080p.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("video-size-values", "2560x1440,1920x1088,640x480");
        camera.setParameters(params);
        camera.release();
        startReady();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(new Size(1920, 1088), AppPreferences.getInstance().getVideoResolution());
        assertTrue(AppPreferences.getInstance().isSwitchTo1080NotificationShown());
    }

    @Test
    public void sevenCornerTapsOpenTheDebugScreenWithTheSdkVersionAndTrackerId() throws Exception {
        CameraActivity activity = startReady();
        View main = activity.findViewById(IdRes.main_container);
        float left = main.getWidth() / 4f;
        float right = main.getWidth() * 3 / 4f;
        float top = main.getHeight() / 4f;
        float bottom = main.getHeight() * 3 / 4f;
        float[][] corners = {{left, top}, {right, bottom}, {right, top}, {left, bottom}, {left, top}, {left, bottom}, {right, top}};

        // A finger's taps: down and up 50 ms apart, the next tap 400 ms later, each delivered
        // with the screen's clock at its time.
        for (float[] corner : corners) {
            long down = SystemClock.uptimeMillis();
            main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
            host.runFor(Duration.ofMillis(50));
            main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, corner[0], corner[1], 0));
            host.runFor(Duration.ofMillis(400));
        }

        View debug = activity.getSupportFragmentManager().findFragmentByTag("TAG_DEBUG_INFO_FRAGMENT").getView();
        assertEquals(CalverelSdk.getSdkVersion(), ((TextView) debug.findViewById(IdRes.calverel_sdk_version)).getText().toString());
        assertNotEquals("", ((TextView) debug.findViewById(IdRes.tracker_id)).getText().toString());
    }
}
