/*
 * Drives onboarding through Robolectric. A test may first route through LaunchActivity with
 * launch(), which reports the activity it started, then build OnboardingActivity and move through
 * the pages by clicking views on the page the pager shows. Those views are reached through the
 * OnboardingFragment in the content frame and the child fragment for the current position, so the
 * helpers only work once idle() has let the pager attach its page. Permission requests are
 * answered by hand through onRequestPermissionsResult, so each test chooses the grant results.
 * Started activities are read from the application's queue, one intent per read.
 */
package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import app.resources2.DisclaimerPrefs;
import app.resources2.IdRes;
import app.settings.AppPreferences;
import onboarding.OnboardingFragment;

/**
 * Onboarding from the launch: routing, the pages in order, the terms acceptance and its renewal
 * after an app update, the permissions page, the device-placement text. CameraActivity is not
 * built here; the tests check that it is the activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {
    /**
     * The three runtime permissions the permissions page asks for in one request;
     * answerPermissions checks for a count of three, and the grant and rationale setups use this
     * same list.
     */
    private static final String[] RUNTIME_PERMISSIONS = {
        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What CalverelApplication.onCreate does; the device has a camera.
        AppPreferences.getInstance().init(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /**
     * Advances the paused main looper's clock by one second and runs whatever falls due, so posted
     * and short delayed work completes before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts LaunchActivity as the launcher does and answers the activity it routes to. */
    private String launch() {
        // The splash screen holds back every frame until LaunchActivity is gone, so frames come at
        // the display's pace as the clock moves, as on a device, not back to back.
        ShadowChoreographer.setPaused(true);
        // Sixteen milliseconds between frames, about sixty a second; idling for one second then
        // spreads the frames over that clock instead of running them in one burst.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        idle();
        // LaunchActivity only routes: it must have finished itself within that second, otherwise
        // no routing happened.
        assertTrue(controller.get().isFinishing());
        // getNextStartedActivity removes the intent it returns, so a later read in the same test
        // only sees activities started after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        // The launch activity is torn down and the choreographer unpaused before returning, so
        // this static shadow state does not carry into the next launch or into the onboarding
        // activity built afterwards.
        controller.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        return next.getComponent().getClassName();
    }

    /**
     * Finds the fragment for the page on screen: FragmentStateAdapter tags each page fragment "f"
     * plus its item id, which with default ids is the position, so page 2 is found under f2.
     */
    private static Fragment currentPage(OnboardingActivity activity) {
        OnboardingFragment onboarding = (OnboardingFragment) activity.getSupportFragmentManager()
            .findFragmentById(android.R.id.content);
        ViewPager2 pager = onboarding.requireView().findViewById(IdRes.pager);
        return onboarding.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
    }

    private static View pageView(OnboardingActivity activity, int id) {
        return currentPage(activity).requireView().findViewById(id);
    }

    /**
     * isShown is asserted first, so clicking a view that is hidden on the current page fails the
     * test instead of firing a listener a user could not reach.
     */
    private static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    @Test
    public void firstRunWalksThePagesInOrderThenLaunchGoesToTheCamera() {
        // A fresh install routes the first launch to onboarding.
        assertEquals(OnboardingActivity.class.getName(), launch());
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity activity = controller.get();
        idle();
        TabLayout dots = activity.findViewById(IdRes.page_indicator);
        Button start = activity.findViewById(IdRes.start);
        // Seven pages with nothing accepted yet: welcome 0, terms 1, device placement 2, three
        // feature pages 3 to 5, permissions 6; the tab positions below follow that order.
        assertEquals(7, dots.getTabCount());

        assertEquals("Welcome to Calverel", ((TextView) pageView(activity, IdRes.text_title)).getText().toString());
        assertEquals("Start", start.getText().toString());
        click(start);
        assertEquals(1, dots.getSelectedTabPosition());
        // On the terms page the shared Start button is hidden, so only the page's own Accept
        // button moves on.
        assertFalse(start.isShown());
        click(pageView(activity, IdRes.ok_button));
        // Accepting is stored at once and advances to page 2, the placement text.
        assertTrue(DisclaimerPrefs.isAccepted(activity));
        assertEquals(2, dots.getSelectedTabPosition());
        assertEquals("Mount the phone in landscape behind the windscreen, with the camera facing the road, then start Calverel.",
            ((TextView) pageView(activity, IdRes.text)).getText().toString());
        click(pageView(activity, IdRes.button_ok));
        // Pages 3 to 5 each show Next on the shared button; three clicks land on page 6.
        for (int page = 3; page <= 5; page++) {
            assertEquals(page, dots.getSelectedTabPosition());
            assertEquals("Next", start.getText().toString());
            click(start);
        }
        assertEquals(6, dots.getSelectedTabPosition());
        // Nothing has been started yet: launch() already consumed its own intent, and no page so
        // far leaves the activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The permissions page: granted at once, its button becomes "Finish" and ends onboarding.
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);
        Button button = (Button) pageView(activity, IdRes.ok_button);
        // With the permissions already granted, the first tap finds them and turns the button into
        // Finish; the second tap ends onboarding.
        click(button);
        assertEquals("Finish", button.getText().toString());
        click(button);
        // Finishing clears the onboarding flag, which is why the last launch goes straight to the
        // camera.
        assertFalse(AppPreferences.getInstance().isShowOnboarding());
        assertTrue(activity.isFinishing());
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertEquals(CameraActivity.class.getName(), launch());
    }

    @Test
    public void acceptedTermsAreAskedAgainAfterAnAppUpdate() {
        // Onboarding is marked as seen but the terms are not accepted in this test's fresh
        // preferences, so launch still routes to onboarding, for the terms alone.
        AppPreferences.getInstance().setShowOnboarding(false);
        assertEquals(OnboardingActivity.class.getName(), launch());
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity activity = controller.get();
        idle();
        // Only the terms page: accepting it is the last step.
        assertEquals(1, ((TabLayout) activity.findViewById(IdRes.page_indicator)).getTabCount());
        click(pageView(activity, IdRes.ok_button));
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CameraActivity.class.getName(), launch());

        // Changing the installed package's version name is the update: the next launch returns to
        // onboarding and the stored acceptance reads false again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        assertEquals(OnboardingActivity.class.getName(), launch());
        assertFalse(DisclaimerPrefs.isAccepted(app));
    }

    @Test
    public void turningToLandscapeEndsOnboarding() {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        idle();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange delivers the rotation to the running activity; the test expects it
        // to finish and hand over to the camera.
        controller.configurationChange(landscape);
        assertTrue(controller.get().isFinishing());
        assertEquals(CameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens onboarding with the terms already accepted (welcome, device placement, three feature
     * pages, permissions), moves on to the permissions page and taps its button.
     */
    private ActivityController<OnboardingActivity> requestPermissionsOnThePage() {
        // Resetting and then accepting leaves acceptance true whatever was stored before. The
        // terms page is dropped and six pages remain: welcome 0, placement 1, features 2 to 4,
        // permissions 5.
        DisclaimerPrefs.resetAcceptance(app);
        DisclaimerPrefs.setAccepted(app, true);
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity activity = controller.get();
        idle();
        // Five onNext calls from page 0 reach index 5, the permissions page, without the per-page
        // buttons; the single idle afterwards lets the pager settle before the page's views are
        // looked up.
        for (int page = 0; page < 5; page++)
            activity.onNext();
        idle();
        // No permission is granted here, so the tap requests them and opens the system screen that
        // answerPermissions checks.
        click(pageView(activity, IdRes.ok_button));
        return controller;
    }

    /**
     * Answers the pending request as the system would, giving every permission the same result, by
     * calling the activity's callback with the recorded request code and names.
     */
    private static void answerPermissions(OnboardingActivity activity, int result) {
        // The system's permission screen was opened for these.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void permissionsDeniedForGoodOfferTheAppSettings() {
        ActivityController<OnboardingActivity> controller = requestPermissionsOnThePage();
        OnboardingActivity activity = controller.get();
        // A denial with no rationale to show reads as denied for good, so the activity offers the
        // app's settings in a dialog.
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("Authorize", ((Button) pageView(activity, IdRes.ok_button)).getText().toString());

        // Back from the settings with the permissions granted: the boxes show them.
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);
        // Pausing and resuming is how the return from the settings reaches the activity; the page
        // re-reads the grants on resume, so the boxes reflect them without another request.
        controller.pause().resume();
        idle();
        assertTrue(((CheckBox) pageView(activity, IdRes.checkbox_camera)).isChecked());
        assertTrue(((CheckBox) pageView(activity, IdRes.checkbox_location)).isChecked());
        assertTrue(((CheckBox) pageView(activity, IdRes.checkbox_microphone)).isChecked());
    }

    @Test
    public void permissionsDeniedOnceLeaveThePageAsking() {
        // With a rationale to show for every permission, the denial counts as a first refusal: no
        // settings dialog, and the page keeps asking.
        for (String permission : RUNTIME_PERMISSIONS)
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        OnboardingActivity activity = requestPermissionsOnThePage().get();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Authorize", ((Button) pageView(activity, IdRes.ok_button)).getText().toString());
        assertFalse(((CheckBox) pageView(activity, IdRes.checkbox_camera)).isChecked());
    }

    @Test
    public void quittingFromThePermissionDialogClosesOnboarding() {
        OnboardingActivity activity = requestPermissionsOnThePage().get();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // The negative button quits: onboarding closes without clearing its flag and without
        // starting the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(AppPreferences.getInstance().isShowOnboarding());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
