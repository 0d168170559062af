/*
 * Robolectric tests open the settings activity the way the camera screen does and act on its rows
 * as taps would. Each test then checks the value read back through the AppPreferences singleton.
 * openSettings runs SettingsController on a bare host activity, takes the intent it tried to
 * start, and starts that intent through start(). start() records every controller so tearDown can
 * destroy it. Dialogs and fragment changes are posted, so the main looper is idled after each
 * action. waitFor polls, with a deadline, for work done off the main thread, such as the library
 * scan and folder moves.
 */
package com.valsaren.android.calverel.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.valsaren.android.calverel.CalverelApplication;
import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.calverel.activities.DisclaimerActivity;
import com.valsaren.android.calverel.preferences.views.SeekBarPreference;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.calverel.ui.BackgroundRecordingPermissionsFragment;
import app.library.VideoLibrary;
import app.resources2.AlertType;
import app.resources2.IdRes;
import app.resources2.RecordingMode;
import app.resources2.SettingsController;
import app.settings.AboutFragment;
import app.settings.AppPreferences;
import app.settings.SafetyCamerasFragment;
import app.settings.SoundsFragment;
import calverel.core.CalverelSdk;
import common.AppStrings;
import fenmevex.SignDetector;
import library.LibraryApi;
import obtavex.CameraAlertMode;
import obtavex.SpeedingAlertSetting;

/**
 * The settings screen as the camera screen's settings button opens it: SettingsController with the
 * camera's resolutions and sign sets. Each test acts on rows the way a tap does and checks the value
 * their readers get from AppPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Taken in setUp; the same object is later cast to CalverelApplication to reach its recorder.
     */
    private Application application;
    /**
     * Every activity started by a helper is added here so tearDown can take it down; otherwise
     * activities would stay alive after their test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set only by startLibrary, so it stays null in tests that never call it, and tearDown checks
     * for that.
     */
    private VideoLibrary library;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The app's external storage volume, where both the default and a picked folder live, has 4 GiB free.
        ShadowStatFs.registerStats(application.getExternalFilesDir(null).getParentFile(), 1 << 21, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() throws Exception {
        // Drives each activity through pause, stop and destroy in the order the helpers started
        // them.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // dayNightIsAppliedAtOnce changes the process-wide default night mode; resetting it here
        // keeps later tests from starting in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (library != null) {
            library.release();
        }
        // Clears the static reference so no later test sees a released library.
        setServiceLibrary(null);
    }

    /**
     * The field is static, which is why set receives null as its owner; renaming the field makes
     * getDeclaredField throw and fails every test that uses this.
     */
    private static void setServiceLibrary(LibraryApi api) throws Exception {
        Field field = CaptureService.class.getDeclaredField("diskManager");
        field.setAccessible(true);
        field.set(null, api);
    }

    /** The library as CaptureService holds it once the SDK is up, over the default folder. */
    private VideoLibrary startLibrary() throws Exception {
        library = new VideoLibrary(application, AppStrings.getDefaultVideoLibraryFolder(application));
        // Tests call this before openSettings, so the library is in place before the settings
        // screen is built.
        setServiceLibrary(library);
        return library;
    }

    private SettingsActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        controllers.add(controller);
        // Runs posted work such as fragment transactions, so rows can be found as soon as this
        // returns.
        idle();
        return controller.get();
    }

    private SettingsActivity openSettings() {
        // SettingsController gets a bare Activity as its host; Robolectric records the intent it
        // starts instead of launching it.
        ActivityController<Activity> cameraController = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(cameraController);
        Activity camera = cameraController.get();
        SettingsController controller = new SettingsController(camera);
        // Index 1 is 1920x1080, which the resolution test picks and expects as the entry label
        // "1920x1080".
        controller.setResolutions(Arrays.asList(new Size(1280, 720), new Size(1920, 1080)));
        // The empty sign set is what the developer test expects to see listed as "Undefined".
        controller.setSupportedSignSets(Arrays.asList("eu", ""));
        controller.openSettings();
        // getNextStartedActivity returns and removes the oldest intent the host recorded.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent, with its extras, is what starts the real settings activity.
        return start(intent);
    }

    private static void idle() {
        // idle runs every task on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PreferenceFragmentCompat screen(SettingsActivity activity) {
        // Every screen the tests use sits in the IdRes.content container and is a
        // PreferenceFragmentCompat, including the About, safety camera and sounds screens.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(IdRes.content);
    }

    private static <T extends Preference> T row(SettingsActivity activity, String key) {
        // findPreference also searches nested categories; a missing key fails with the key as the
        // message, and a wrong row type fails with a ClassCastException where the caller assigns
        // the result.
        T preference = screen(activity).findPreference(key);
        assertNotNull(key, preference);
        return preference;
    }

    /** Taps a list row and then its entry at index, as a user picks from the list dialog. */
    private static void pick(SettingsActivity activity, ListPreference row, int index) {
        // The click shows the list dialog as a DialogFragment, which only appears once the looper
        // is idled.
        row.performClick();
        idle();
        // The preference fragment adds its dialog to its parent fragment manager under this tag,
        // so it is looked up there.
        DialogFragment dialogFragment = (DialogFragment) screen(activity).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((androidx.appcompat.app.AlertDialog) dialogFragment.getDialog()).getListView();
        // The index is passed as both position and id; the list dialog's click handler stores the
        // chosen entry and closes, and the idle that follows lets change listeners run.
        list.performItemClick(null, index, index);
        idle();
    }

    /**
     * Only direct children are listed; use byTitle for nested rows.
     */
    private static List<String> titles(PreferenceGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            // String.valueOf turns a missing title into the text "null", which is why one expected
            // top-level title is "null".
            titles.add(String.valueOf(group.getPreference(i).getTitle()));
        }
        return titles;
    }

    // The categories and rows, developer rows only while developer settings are on.

    @Test
    public void showsCategoriesAndRowsWithoutDeveloperRows() {
        SettingsActivity activity = openSettings();
        PreferenceScreen screen = screen(activity).getPreferenceScreen();

        // The main screen has eight top-level entries, and the last has no title.
        assertEquals(Arrays.asList("Driver assistance", "Alerts volume", "General", "Maximum disk space used",
                "Recording", "Beta features", "Other", "null"), titles(screen));
        // Index 4 is "Recording" in the list above.
        PreferenceCategory recording = (PreferenceCategory) screen.getPreference(4);
        assertEquals(Arrays.asList("Video fragment duration", "Video resolution", "Accelerometer sensitivity",
                "Start recording", "Start on boot", "Record audio", "Recording start and stop sound", "Video overlay"),
                titles(recording));
        // The debug overlay row is one of the developer rows, so it is absent while developer
        // settings are off.
        assertNull(screen(activity).findPreference("pref_show_debug_overlay"));
        // The list shows on screen.
        RecyclerView list = screen(activity).getListView();
        // More than 20 adapter items means the rows were bound into the list, with category
        // headers counted among them.
        assertTrue(list.getAdapter().getItemCount() > 20);
    }

    @Test
    public void developerRowsComeFirstWhenDeveloperSettingsAreOn() {
        // Set before the screen is built, because the developer category is present from the
        // start, as the test shows.
        AppPreferences.getInstance().setShowDeveloperSettings(true);
        SettingsActivity activity = openSettings();
        PreferenceScreen screen = screen(activity).getPreferenceScreen();

        PreferenceCategory developer = (PreferenceCategory) screen.getPreference(0);
        assertEquals("Developer settings", developer.getTitle());
        // The developer category holds eight rows.
        assertEquals(8, developer.getPreferenceCount());
        // The sign-set row offers the camera's sign sets from the extras, an empty one as "Undefined".
        MultiSelectListPreference signSets = row(activity, "pref_sign_sets");
        // Entries follow the order given to setSupportedSignSets: "eu" first, then the empty set.
        assertEquals("eu", String.valueOf(signSets.getEntries()[0]));
        assertEquals("Undefined", String.valueOf(signSets.getEntries()[1]));
    }

    // Each row writes the value its reader reads.

    @Test
    public void listRowsStoreWhatTheirReadersParse() {
        SettingsActivity activity = openSettings();
        AppPreferences prefs = AppPreferences.getInstance();

        // Picking index 1 reads back as speed units 1.
        pick(activity, row(activity, "pref_speed_units"), 1);
        assertEquals(1, prefs.getSpeedUnits());
        // The lane departure summary follows the new units.
        assertTrue(String.valueOf(row(activity, "pref_lane_departure_warning").getSummary()).contains("mph"));
        pick(activity, row(activity, "pref_distance_units"), 1);
        assertEquals(1, prefs.getDistanceUnits());

        ListPreference resolution = row(activity, "pref_video_resolution");
        // The entry labels are built from the camera's sizes as width x height, in the order they
        // were given.
        assertEquals("1920x1080", String.valueOf(resolution.getEntries()[1]));
        pick(activity, resolution, 1);
        assertEquals(new Size(1920, 1080), prefs.getVideoResolution());

        // The fourth entry, index 3, reads back as 300.
        pick(activity, row(activity, "pref_video_fragment_duration"), 3);
        assertEquals(300, prefs.getVideoFragmentDuration());
        pick(activity, row(activity, "pref_accelerometer_threshold"), 2);
        assertEquals(SignDetector.Sensitivity.HIGH, prefs.getAccelerometerThreshold());
        pick(activity, row(activity, "pref_recording_mode"), 2);
        // Written out in full because app.resources2.RecordingMode is imported for the
        // background-mode test.
        assertEquals(app.settings.RecordingMode.WHEN_DRIVING, prefs.getRecordingMode());
        // The summary shows the chosen entry.
        assertEquals("When driving", String.valueOf(row(activity, "pref_recording_mode").getSummary()));
    }

    @Test
    public void dayNightIsAppliedAtOnce() {
        SettingsActivity activity = openSettings();

        // Index 2 is stored as 2 and applied as MODE_NIGHT_YES right after the pick, without
        // restarting the activity.
        pick(activity, row(activity, "pref_day_night_mode"), 2);
        assertEquals(2, AppPreferences.getInstance().getDayNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void switchRowsStoreWhatTheirReadersRead() {
        SettingsActivity activity = openSettings();
        AppPreferences prefs = AppPreferences.getInstance();

        // Each click toggles a switch, so these checks also show the starting values: the first
        // three are on and lane departure is off.
        row(activity, "pref_autofocus").performClick();
        assertFalse(prefs.isAutofocus());
        row(activity, "pref_play_recording_start_stop_sound").performClick();
        assertFalse(prefs.isPlayRecordingStartStopSound());
        row(activity, "pref_video_overlay").performClick();
        assertFalse(prefs.isVideoOverlay());
        row(activity, "pref_lane_departure_warning").performClick();
        assertTrue(prefs.isLaneDepartureWarning());
    }

    @Test
    public void recordAudioAsksForTheMicrophoneAndResetsOnDenial() {
        SettingsActivity activity = openSettings();
        SwitchPreference recordAudio = row(activity, "pref_record_audio");

        // Turning the switch on stores true at once, before any answer to the permission request
        // that the shadow records.
        recordAudio.performClick();
        idle();
        assertTrue(AppPreferences.getInstance().isRecordAudio());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The denial goes straight to the fragment with request code 2, which the fragment has to
        // match for the reset to happen.
        screen(activity).onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(AppPreferences.getInstance().isRecordAudio());
        assertFalse(recordAudio.isChecked());
        // After the denial, the latest dialog is the one shown to explain it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void laneDepartureSoundPreviewsAndStoresTheChosenSound() throws Exception {
        SettingsActivity activity = openSettings();
        ListPreference sound = row(activity, "pref_alert_name_lane_departure");

        // This row's dialog is found through ShadowDialog rather than the fragment tag that pick
        // uses.
        sound.performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(null, 2, 2);
        // The tapped sound is previewed once the host's SoundPool reports it loaded.
        int sound2 = application.getResources().getIdentifier("lane_departure_warning_1", "raw", application.getPackageName());
        // Reflection reaches the row's previewPlayer and then its SoundPool; field() only finds
        // fields declared on the object's own class.
        SoundPool pool = (SoundPool) field(field(sound, "previewPlayer"), "soundPool");
        // Robolectric's SoundPool does not load on its own; notifyResourceLoaded fires the load
        // callback for that id as a success, and the preview plays after that.
        shadowOf(pool).notifyResourceLoaded(sound2, true);
        idle();
        assertTrue(shadowOf(pool).wasResourcePlayed(sound2));
        // This dialog commits only on its positive button, unlike the lists that pick handles.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("lane_departure_warning_1", AppPreferences.getInstance().getAlertName(AlertType.LANE_DEPARTURE));
    }

    /**
     * getDeclaredField does not search superclasses, so a field inherited by the owner's class is
     * not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void alertsVolumeSliderStoresAFraction() {
        SettingsActivity activity = openSettings();
        // The slider only exists once the row's view is bound.
        Slider slider = boundSlider(activity, "pref_alerts_volume");

        // The row acts as the slider's touch listener; calling onStopTrackingTouch stands for
        // lifting the finger, and a value of 25 is read back as 0.25.
        slider.setValue(25);
        ((Slider.OnSliderTouchListener) row(activity, "pref_alerts_volume")).onStopTrackingTouch(slider);

        assertEquals(0.25f, AppPreferences.getInstance().getAlertsVolume(), 1e-6);
    }

    /**
     * Returns the Slider inside the row's bound view so a test can move it like a user.
     */
    private Slider boundSlider(SettingsActivity activity, String key) {
        PreferenceFragmentCompat fragment = screen(activity);
        RecyclerView list = fragment.getListView();
        // The preference adapter implements PreferencePositionCallback, which maps a key to its
        // position in the adapter.
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        // Scrolling asks the layout manager to bring that position into view.
        list.scrollToPosition(position);
        idle();
        // Nothing lays out the list here, so it is measured and laid out by hand in a 1000 by 2000
        // area so view holders get created; a row outside that area has no holder, and the next
        // line then fails.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The row's layout keeps its Slider under the IdRes.seekBar id.
        return holder.itemView.findViewById(IdRes.seekBar);
    }

    @Test
    public void cellularNetworksWarnsWhenTurnedOff() {
        SettingsActivity activity = openSettings();
        SwitchPreference cellular = row(activity, "pref_use_cellular_networks");

        cellular.performClick();
        idle();
        assertFalse(AppPreferences.getInstance().isUseCellularNetworks());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AppPreferences.getInstance().isUseCellularNetworks());
    }

    @Test
    public void backgroundModeAsksForTheOverlayPermissionFirst() {
        SettingsActivity activity = openSettings();

        pick(activity, row(activity, "pref_background_mode"), 0);
        // Not stored: the permission screen opens for that mode instead.
        assertFalse(AppPreferences.getInstance().hasBackgroundMode());
        Fragment permissions = activity.getSupportFragmentManager().findFragmentByTag("tag_background_recording");
        assertTrue(permissions instanceof BackgroundRecordingPermissionsFragment);

        activity.getSupportFragmentManager().popBackStackImmediate();
        pick(activity, row(activity, "pref_background_mode"), 3);
        assertEquals(RecordingMode.PAUSE_ALL, AppPreferences.getInstance().getBackgroundMode());
    }

    @Test
    public void maxDiskUsageSliderStoresBytesAndWarnsBelowTheUsedSize() throws Exception {
        // Videos are placed in a media folder under the default library root, where the library
        // scan finds them.
        File media = new File(AppStrings.getDefaultVideoLibraryFolder(application).getUri().getPath(), "media");
        assertTrue(media.isDirectory() || media.mkdirs());
        // A 3 MiB file named like a timestamp counts as one recorded video.
        Files.write(new File(media, "20261217_080000.mp4").toPath(), new byte[3 * 1024 * 1024]);
        startLibrary();
        // The scan runs off the main thread; the test waits until the used size is exactly the 3
        // MiB written.
        waitFor("library scan", () -> library.getUsedSize() == 3 * 1024 * 1024);
        SettingsActivity activity = openSettings();
        SeekBarPreference row = row(activity, "pref_max_disk_usage");
        Slider slider = boundSlider(activity, "pref_max_disk_usage");

        // The slider works in MiB: 1000 is stored as 1000 × 1024 × 1024 bytes.
        slider.setValue(1000);
        row.onStopTrackingTouch(slider);
        assertEquals(1000L * 1024 * 1024, AppPreferences.getInstance().getMaxDiskUsage());

        // 2 MiB is below the 3 MiB the videos take: stored only after Yes.
        slider.setValue(2);
        // 2 MiB is less than the 3 MiB in use, so the row asks first and keeps the 1000 MiB limit
        // until Yes is tapped.
        row.onStopTrackingTouch(slider);
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(1000L * 1024 * 1024, AppPreferences.getInstance().getMaxDiskUsage());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2L * 1024 * 1024, AppPreferences.getInstance().getMaxDiskUsage());

        // A roomier library folder, as the settings screen refreshes the row after a move.
        int roomier = (int) slider.getValueTo() + 500;
        // The maximum is raised first so the value set next lies within the slider's range.
        row.setMaxValue(roomier);
        row.setValue(roomier);
        // Both checks show that the bound slider follows the row's setters without a new bind.
        assertEquals(roomier, slider.getValueTo(), 0f);
        assertEquals(roomier, slider.getValue(), 0f);
    }

    // The library moves to a picked folder after confirmation, and back to the default.

    @Test
    public void pickedFolderReceivesTheLibraryAndDefaultLocationTakesItBack() throws Exception {
        DocumentFile defaultRoot = AppStrings.getDefaultVideoLibraryFolder(application);
        File defaultMedia = new File(defaultRoot.getUri().getPath(), "media");
        assertTrue(defaultMedia.isDirectory() || defaultMedia.mkdirs());
        // One 4096-byte video in the default media folder is the content that gets moved.
        Files.write(new File(defaultMedia, "20261217_080000.mp4").toPath(), new byte[4096]);
        startLibrary();
        SettingsActivity activity = openSettings();
        // The default-location row stays hidden while the library is in the default folder.
        assertFalse(row(activity, "pref_default_library_location").isVisible());

        // Tapping the location row starts the document-tree picker for a result, which the shadow
        // records.
        row(activity, "pref_video_library_location").performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        File picked = new File(application.getExternalFilesDir(null), "sdcard");
        assertTrue(picked.mkdirs());
        // The pick is answered with a file URI for a new folder under the app's external files.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The move starts only after the confirmation dialog's positive button.
        confirmMove();

        // The library root is created as a named subfolder inside the picked folder, not in the
        // picked folder itself.
        File newRoot = new File(picked, "com.example.android.calverel");
        // The move runs in the background; the test waits until the video is the only entry in the
        // new media folder, is gone from the old one, and the library's root has switched.
        waitFor("videos moved", () -> holdsVideo(new File(newRoot, "media"))
                && !new File(defaultMedia, "20261217_080000.mp4").exists()
                && newRoot.getPath().equals(library.getRootFolder().getUri().getPath()));
        assertEquals(newRoot.getPath(), AppPreferences.getInstance().getVideoLibraryFolder().getUri().getPath());
        // The row summary shows the picked folder's name.
        assertEquals("sdcard", String.valueOf(row(activity, "pref_video_library_location").getSummary()));
        Preference defaultLocation = row(activity, "pref_default_library_location");
        assertTrue(defaultLocation.isVisible());

        // The default-location row is visible now, and tapping it asks for the same confirmation
        // before moving back.
        defaultLocation.performClick();
        confirmMove();
        waitFor("videos moved back", () -> holdsVideo(defaultMedia) && !holdsVideo(new File(newRoot, "media"))
                && defaultRoot.getUri().getPath().equals(library.getRootFolder().getUri().getPath()));
        assertTrue(AppPreferences.getInstance().isDefaultVideoLibraryLocation());
    }

    /** The folder holds the video, under its own name, and nothing else. */
    private static boolean holdsVideo(File folder) {
        // list() returns null for a missing folder or for a path that is not a folder; the
        // equality needs exactly one entry, the video.
        String[] names = folder.list();
        return names != null && Arrays.asList(names).equals(Arrays.asList("20261217_080000.mp4"));
    }

    private void confirmMove() {
        // Idle first so the posted confirmation dialog is showing before it is read.
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds on the monotonic nanoTime clock.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            // Fails with the waited-for description once the deadline passes with the condition
            // still false.
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(20);
            // Idling on each pass runs callbacks that background work posted to the main thread;
            // conditions that depend on them would otherwise never become true.
            idle();
        }
    }

    // The About screen, from its row.

    @Test
    public void aboutShowsVersionsTrackerIdAndOpensDisclaimerAndLinks() {
        SettingsActivity settings = openSettings();
        // "About" is the row's key as well as its title.
        row(settings, "About").performClick();
        // About opens as another SettingsActivity intent, and start() also registers it for
        // teardown.
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        SettingsActivity about = start(aboutIntent);
        assertTrue(screen(about) instanceof AboutFragment);
        PreferenceScreen screen = screen(about).getPreferenceScreen();

        assertTrue(String.valueOf(byTitle(screen, "Version").getSummary()).contains(CalverelSdk.getSdkVersion()));
        // The tracker id may be null, in which case the summary is expected to be empty.
        String trackerUid = ((CalverelApplication) application).getRecorder().getTrackerUid();
        assertEquals(trackerUid == null ? "" : trackerUid, String.valueOf(row(about, "pref_calverel_id").getSummary()));

        byTitle(screen, "Disclaimer").performClick();
        // The disclaimer opens as its own activity.
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        byTitle(screen, "Terms of use").performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Only the action and the https scheme are checked, not the address.
        assertEquals("https", terms.getData().getScheme());
        byTitle(screen, "Privacy policy").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first search in row order that returns the first match, or null when nothing matches.
     */
    private static Preference byTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (title.equals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
            // A group's own title is checked before its children, so a category with the wanted
            // title is returned ahead of its rows.
            if (preference instanceof PreferenceGroup) {
                Preference found = byTitle((PreferenceGroup) preference, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The safety-camera and sounds screens, opened by the intents the code builds.

    @Test
    public void safetyCameraRowsStoreModeDistanceInCurrentUnitsBeepVoiceAndRadar() {
        SettingsActivity settings = openSettings();
        // Distance units are switched on the main screen first, so the safety camera screen is
        // built with index 1 already chosen.
        pick(settings, row(settings, "pref_distance_units"), 1);

        // createIntent with a screen name opens that screen directly, without going through the
        // main list.
        SettingsActivity activity = start(SettingsActivity.createIntent(application, "SCREEN_SAFETY_CAMERA_SETTINGS"));
        assertTrue(screen(activity) instanceof SafetyCamerasFragment);
        AppPreferences prefs = AppPreferences.getInstance();

        pick(activity, row(activity, "pref_safety_camera_mode"), 1);
        assertEquals(CameraAlertMode.SHOW_WHEN_SPEEDING, prefs.getObtaVexMode());
        ListPreference distance = row(activity, "pref_safety_camera_distance");
        // No distance label ends in " m", which shows the labels follow the chosen units.
        for (CharSequence label : distance.getEntries()) {
            assertFalse(String.valueOf(label), String.valueOf(label).endsWith(" m"));
        }
        pick(activity, distance, 2);
        // Index 2 is stored as 300.
        assertEquals(300, prefs.getObtaVexDistance());
        row(activity, "pref_safety_camera_beep").performClick();
        assertFalse(prefs.isObtaVexBeep());
        row(activity, "pref_safety_camera_voice").performClick();
        assertFalse(prefs.isObtaVexVoice());
        // Index 0 of the radar list reads back as ENABLED.
        pick(activity, row(activity, "pref_safety_camera_radar"), 0);
        assertEquals(SpeedingAlertSetting.ENABLED, prefs.getObtaVexRadarMode());
    }

    @Test
    public void soundsScreenShowsItsCategory() {
        SettingsActivity activity = start(SettingsActivity.createIntent(application, "SCREEN_SOUND_SETTINGS"));

        assertTrue(screen(activity) instanceof SoundsFragment);
        PreferenceScreen screen = screen(activity).getPreferenceScreen();
        // The sounds screen has a single top-level category titled "Sounds".
        assertEquals(Arrays.asList("Sounds"), titles(screen));
        // That category holds no rows.
        assertEquals(0, ((PreferenceGroup) screen.getPreference(0)).getPreferenceCount());
    }
}
