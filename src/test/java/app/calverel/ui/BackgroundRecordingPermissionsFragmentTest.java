/*
 * Hosts BackgroundRecordingPermissionsFragment over the content of an OnboardingActivity under
 * Robolectric. The fragment is opened for RECORDING_ONLY while the stored background mode is
 * RECORDING_ADAS. Authorizing opens the overlay settings screen and leaves the stored mode alone
 * until the app resumes with permissions granted; then it stores RECORDING_ONLY and removes
 * itself. Disabling stores PAUSE_ALL and removes it.
 */
package app.calverel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.valsaren.android.calverel.activities.OnboardingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.resources2.IdRes;
import app.resources2.RecordingMode;
import app.settings.AppPreferences;

/**
 * The background-recording page as the settings open it: over the content of the running
 * activity, for the background mode the user picked.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRecordingPermissionsFragmentTest {
    /**
     * view and the removal checks find the fragment by this tag.
     */
    private static final String TAG = "background";

    private Application app;
    private ActivityController<OnboardingActivity> controller;
    private FragmentManager fragments;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Preferences are initialized and given a different mode before the activity starts, so a
        // change to RECORDING_ONLY is visible.
        AppPreferences.getInstance().init(app);
        AppPreferences.getInstance().setBackgroundMode(RecordingMode.RECORDING_ADAS);
        controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        fragments = controller.get().getSupportFragmentManager();
        // commitNow attaches the fragment synchronously, so its view exists once setUp returns.
        fragments.beginTransaction()
            .add(android.R.id.content, BackgroundRecordingPermissionsFragment.newInstance(RecordingMode.RECORDING_ONLY), TAG)
            .commitNow();
        idle();
    }

    private static void idle() {
        // Runs main-looper work due within the next second, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View view(int id) {
        return fragments.findFragmentByTag(TAG).requireView().findViewById(id);
    }

    @Test
    public void authorizingWithTheOverlayGrantedStoresTheChosenMode() {
        assertEquals("Calverel can keep recording when you switch to another app.",
            ((TextView) view(IdRes.text_subtitle)).getText().toString());
        assertEquals("In the next screen, find Calverel and allow it to display over other apps.",
            ((TextView) view(IdRes.text_user_guide)).getText().toString());
        view(IdRes.button_authorize).performClick();
        Intent overlay = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Clicking alone does not change the mode; it changes only once the grant is seen.
        assertEquals(RecordingMode.RECORDING_ADAS, AppPreferences.getInstance().getBackgroundMode());

        // The user grants drawing over other apps and comes back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // These are the same grants Permissions.hasRequiredPermissions checks: camera, fine
        // location and drawing over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming stands for returning from the settings screen; the fragment is
        // expected to recheck then.
        controller.pause().resume();
        idle();
        assertEquals(RecordingMode.RECORDING_ONLY, AppPreferences.getInstance().getBackgroundMode());
        assertNull(fragments.findFragmentByTag(TAG));
    }

    @Test
    public void disablingPausesEverythingInTheBackground() {
        // Drawing over apps has not been granted here, so the box starts unchecked.
        assertFalse(((android.widget.CheckBox) view(IdRes.checkbox_draw_over_other_apps)).isChecked());
        view(IdRes.button_disable).performClick();
        idle();
        assertEquals(RecordingMode.PAUSE_ALL, AppPreferences.getInstance().getBackgroundMode());
        // Disabling needs no grant, and the page closes at once.
        assertNull(fragments.findFragmentByTag(TAG));
    }
}
