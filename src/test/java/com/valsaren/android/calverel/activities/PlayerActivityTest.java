/*
 * Seeds a library folder with six videos and three photos whose names carry their date, time and
 * lock mark. A real VideoLibrary scans the folder into a cleared Room database, and the library is
 * placed in CaptureService's static field before PlayerActivity is built. The tests then drive the
 * list rows, the spinner, the date picker, the playback fragments, the lock button, sharing and
 * selection mode. Library work runs on background threads, so waitFor alternates running the
 * paused main looper with short real sleeps, up to twenty seconds. tearDown destroys the activity,
 * releases the library and clears the static field, so no test sees another's library.
 */
package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calverel.ui.SnapshotFragment;
import app.calverel.ui.VideoPlaybackFragment;
import app.library.VideoLibrary;
import app.resources2.IdRes;

import com.telvavik.android.dashcamsdk.library.internal.data.AppDatabase;
import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;

import common.AppStrings;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import library.LibraryApi;
import library.LibraryItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The video list as the camera screen's videos button opens it: PlayerActivity started by its
 * plain intent, its VideoListFragment fed by the library that CaptureService holds once the SDK
 * is up (a VideoLibrary over Room on the default library folder, put where the service's SDK
 * start puts it). The folder holds nine date-stamped videos and photos over four days, two of
 * them locked; the media decoder reports each video's duration.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Names follow date_time, newest first, and the .lck infix marks the two locked items, one
     * video and one photo. Items fall on four days, so the full list has 9 items plus 4 day
     * headers, 13 rows.
     */
    private static final String[] VIDEOS = {
        "20261217_073000.mp4", "20261216_120000.mp4", "20261216_080000.lck.mp4", "20261215_090000.mp4",
        "20261214_180000.mp4", "20261214_170000.mp4"};
    /**
     * Seconds per video, index for index with VIDEOS; writeLibrary registers them in milliseconds,
     * so 65 becomes 65000 and the first video's subtitle starts 01:05.
     */
    private static final long[] DURATIONS_S = {65, 30, 120, 10, 20, 20};
    /**
     * Photos are written as real JPEGs, so thumbnails and the snapshot screen can decode them.
     */
    private static final String[] PHOTOS = {"20261216_130000.lck.jpg", "20261215_100000.jpg", "20261214_160000.jpg"};

    private Application app;
    private File root;
    private File media;
    private VideoLibrary library;
    /**
     * Set by openPlayer; tearDown destroys it when it is non-null, and a test that destroys it
     * itself sets it back to null.
     */
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // MIME lookups by extension answer for mp4 and jpg; the share test expects the video/mp4
        // type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // The decoder reads a file through its descriptor; the host's descriptors name their file.
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        root = new File(AppStrings.getDefaultVideoLibraryFolder(app).getUri().getPath());
        media = new File(root, "media");
        deleteTree(root);
        // mkdirs returns true only when it creates the folder, so this also fails if deleteTree
        // left the folder behind.
        assertTrue(media.mkdirs());
        // Room refuses clearAllTables on the main thread, so it runs on a separate thread, and
        // join waits until the tables are empty before any scan.
        Thread clear = new Thread(() -> AppDatabase.getInstance(app).clearAllTables());
        clear.start();
        clear.join();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (library != null) {
            library.release();
        }
        // The service field is static and outlives the test, so it is cleared even when no library
        // was ever set.
        setServiceLibrary(null);
        DataSource.reset();
    }

    private void writeLibrary() throws Exception {
        for (int i = 0; i < VIDEOS.length; i++) {
            File video = new File(media, VIDEOS[i]);
            // Sizes grow by 1000 bytes per index, so VIDEOS[0] is 1000 bytes, as the share test
            // checks; the contents are zeros.
            Files.write(video.toPath(), new byte[1000 * (i + 1)]);
            // Keyed by canonical path, which is the same resolved path that pathOf reads back for
            // an open descriptor.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getCanonicalPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATIONS_S[i] * 1000));
        }
        for (String name : PHOTOS) {
            // A small blue JPEG, so the photo decodes into a drawable for thumbnails and the
            // snapshot view.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(media, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** The library as CaptureService holds it after the SDK start; it has scanned its folder. */
    private void startLibrary(int expectedItems) throws Exception {
        // Building the library starts its scan of the folder on background threads; query polls it
        // until the expected count appears or twenty seconds pass.
        library = new VideoLibrary(app, DocumentFile.fromFile(root));
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (query(library).size() != expectedItems) {
            assertTrue("timed out waiting for the library scan", System.nanoTime() < end);
            Thread.sleep(10);
        }
        // The library reaches the service only after the scan, so the activity's first load sees
        // every item.
        setServiceLibrary(library);
    }

    private static void setServiceLibrary(LibraryApi api) throws Exception {
        // CaptureService keeps the library in a private static field, which is set by reflection
        // here.
        Field field = CaptureService.class.getDeclaredField("diskManager");
        field.setAccessible(true);
        field.set(null, api);
    }

    /** As CameraFragment's videos button does: a plain intent for PlayerActivity. */
    private PlayerActivity openPlayer(int expectedRows) throws Exception {
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup();
        // The list counts as ready when the adapter holds the expected rows and the progress bar
        // is gone; checking both avoids reading a half-loaded list.
        waitFor("list rows", () -> recycler().getAdapter().getItemCount() == expectedRows
                && progress().getVisibility() == View.GONE);
        return controller.get();
    }

    private PlayerActivity openLibrary() throws Exception {
        writeLibrary();
        startLibrary(9);
        // Nine items scanned, shown as 13 rows once the four day headers are added.
        return openPlayer(13);
    }

    private RecyclerView recycler() {
        return controller.get().findViewById(IdRes.recycler_view);
    }

    private View progress() {
        return controller.get().findViewById(IdRes.progress_bar);
    }

    private View row(int position) {
        // Only laid-out rows have a holder, so the assertion names the position of a row that is
        // missing.
        RecyclerView.ViewHolder holder = recycler().findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return holder.itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String dateText() {
        return ((TextView) controller.get().findViewById(IdRes.date_text_view)).getText().toString();
    }

    private Fragment topFragment() {
        return controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void listGroupsItemsByDayNewestFirstWithDurationLockAndThumbnail() throws Exception {
        PlayerActivity activity = openLibrary();

        assertEquals(View.VISIBLE, recycler().getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdRes.placeholder).getVisibility());
        DateFormat dayFormat = android.text.format.DateFormat.getLongDateFormat(activity);
        // Rows run newest first: 0 header 17 Dec, 1 video 07:30, 2 header 16 Dec, 3 locked photo
        // 13:00, 4 video 12:00, 5 locked video 08:00, then 15 Dec from row 6 and 14 Dec from row
        // 9.
        assertEquals(dayFormat.format(day(2026, 17)), text(row(0), IdRes.title_text_view));
        assertEquals(dayFormat.format(day(2026, 16)), text(row(2), IdRes.title_text_view));
        // The date field uses the default date format rather than the headers' long format, and
        // shows the newest day.
        assertEquals(DateFormat.getDateInstance().format(day(2026, 17)), dateText());

        View newest = row(1);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
        assertEquals(timeFormat.format(at(17, 7, 30)), text(newest, IdRes.title_text_view));
        assertTrue(text(newest, IdRes.subtitle_text_view).startsWith("01:05"));
        assertEquals(View.VISIBLE, newest.findViewById(IdRes.play_video_icon).getVisibility());
        assertFalse(newest.findViewById(IdRes.lock_button).isActivated());

        View lockedPhoto = row(3);
        assertEquals(timeFormat.format(at(16, 13, 0)), text(lockedPhoto, IdRes.title_text_view));
        assertEquals(View.GONE, lockedPhoto.findViewById(IdRes.play_video_icon).getVisibility());
        assertTrue(lockedPhoto.findViewById(IdRes.lock_button).isActivated());
        ImageView thumbnail = lockedPhoto.findViewById(IdRes.thumbnail_image_view);
        // The thumbnail arrives after the row binds, so its drawable is waited for rather than
        // asserted.
        waitFor("thumbnail", () -> thumbnail.getDrawable() != null);

        assertTrue(text(row(4), IdRes.subtitle_text_view).startsWith("00:30"));
        assertTrue(row(5).findViewById(IdRes.lock_button).isActivated());
    }

    @Test
    public void closingTheListStopsFollowingTheLibrary() throws Exception {
        writeLibrary();
        startLibrary(9);
        // The private listener list is read by reflection so its size can be compared before
        // opening, after opening and after closing.
        Field field = VideoLibrary.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(library);
        int before = listeners.size();
        openPlayer(13);
        assertEquals(before + 1, listeners.size());

        controller.pause().stop().destroy();
        // Nulled so tearDown does not destroy the activity a second time.
        controller = null;
        assertEquals(before, listeners.size());
    }

    @Test
    public void emptyLibraryShowsPlaceholderAndStartNewTripReturnsToCamera() throws Exception {
        // Zero items: the empty folder from setUp is scanned without writeLibrary.
        startLibrary(0);
        PlayerActivity activity = openPlayer(0);

        View placeholder = activity.findViewById(IdRes.placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, recycler().getVisibility());
        // With nothing listed, the date field is empty.
        assertEquals("", dateText());

        // The start-new-trip button in the placeholder closes the list activity.
        placeholder.findViewById(IdRes.start_new_trip).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterSpinnerLimitsTheListAndDatePickerJumpsToADay() throws Exception {
        PlayerActivity activity = openLibrary();
        Spinner spinner = activity.findViewById(IdRes.spinner);
        // Four filters in the order All, Videos, Photos, Protected; the Protected entry's
        // drop-down view carries a start icon.
        assertEquals(4, spinner.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            titles.add(spinner.getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("All", "Videos", "Photos", "Protected"), titles);
        TextView protectedEntry = (TextView) spinner.getAdapter().getDropDownView(3, null, spinner);
        assertNotNull(protectedEntry.getCompoundDrawablesRelative()[0]);

        // Each filtered count adds one header per remaining day. Videos give 6 items on 4 days, 10
        // rows; photos give 3 on 3 days, 6 rows; the two protected items share 16 Dec, 3 rows.
        spinner.setSelection(1);
        waitFor("videos", () -> recycler().getAdapter().getItemCount() == 10);
        spinner.setSelection(2);
        waitFor("photos", () -> recycler().getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, row(1).findViewById(IdRes.play_video_icon).getVisibility());
        spinner.setSelection(3);
        waitFor("protected", () -> recycler().getAdapter().getItemCount() == 3);
        assertTrue(row(1).findViewById(IdRes.lock_button).isActivated());
        assertTrue(row(2).findViewById(IdRes.lock_button).isActivated());
        spinner.setSelection(0);
        waitFor("all", () -> recycler().getAdapter().getItemCount() == 13);

        activity.findViewById(IdRes.date_text_view).performClick();
        // Tapping the date field shows a DatePickerDialog, read back as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 16 Dec scrolls that day's header, row 2, to the top and shows the day in the
        // date field.
        picker.updateDate(2026, Calendar.DECEMBER, 16);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) recycler().getLayoutManager();
        assertEquals(2, layout.findFirstVisibleItemPosition());
        assertEquals(DateFormat.getDateInstance().format(day(2026, 16)), dateText());

        // A day older than every item leaves the list where it is.
        activity.findViewById(IdRes.date_text_view).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.NOVEMBER, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void tappingAVideoPlaysItAPhotoShowsItAndAPlaybackErrorReturnsToTheList() throws Exception {
        PlayerActivity activity = openLibrary();

        // Row 1 is VIDEOS[0]; tapping it opens the playback fragment on that file's URI.
        row(1).performClick();
        idle();
        assertTrue(topFragment() instanceof VideoPlaybackFragment);
        VideoView video = topFragment().getView().findViewById(IdRes.video_view);
        assertEquals(Uri.fromFile(new File(media, VIDEOS[0])).toString(), shadowOf(video).getVideoURIString());

        // Calling the view's error listener directly reproduces a playback failure; the fragment
        // is removed and nothing stays on the back stack.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertNull(topFragment());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        // Row 3 is the locked photo; photos open the snapshot fragment, whose image is waited for
        // until the loading indicator is gone.
        row(3).performClick();
        idle();
        assertTrue(topFragment() instanceof SnapshotFragment);
        View snapshot = topFragment().getView();
        waitFor("snapshot image", () -> ((ImageView) snapshot.findViewById(IdRes.image)).getDrawable() != null
                && snapshot.findViewById(IdRes.loading_progress).getVisibility() == View.GONE);
    }

    @Test
    public void longPressOnTheLockTogglesTheItemsLockAndRenamesItsFile() throws Exception {
        openLibrary();
        // Row 4 is VIDEOS[1], 16 Dec 12:00; locking renames its file by inserting .lck before the
        // extension, and unlocking renames it back.
        File plain = new File(media, VIDEOS[1]);
        File locked = new File(media, "20261216_120000.lck.mp4");
        assertFalse(row(4).findViewById(IdRes.lock_button).isActivated());

        row(4).findViewById(IdRes.lock_button).performLongClick();
        waitFor("locked row", () -> row(4).findViewById(IdRes.lock_button).isActivated());
        assertTrue(locked.exists());
        assertFalse(plain.exists());
        // Index 2 of the newest-first query is that video, after the 17 Dec video and the 16 Dec
        // 13:00 photo; a lock set by hand reads LOCKED_MANUAL.
        assertEquals(LibraryItemLockState.LOCKED_MANUAL, query(library).get(2).getLockState());

        row(4).findViewById(IdRes.lock_button).performLongClick();
        waitFor("unlocked row", () -> !row(4).findViewById(IdRes.lock_button).isActivated());
        assertTrue(plain.exists());
        assertFalse(locked.exists());

        // A selected item that becomes locked leaves the selection, and with it selection mode.
        View delete = controller.get().findViewById(IdRes.delete_selected);
        // A long press on an unlocked row starts selection mode, which shows the delete action.
        row(4).performLongClick();
        idle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        row(4).findViewById(IdRes.lock_button).performLongClick();
        waitFor("selection left", () -> delete.getVisibility() == View.GONE);
        assertTrue(row(4).findViewById(IdRes.lock_button).isActivated());
    }

    @Test
    public void shareSendsTheItemThroughTheFileProvider() throws Exception {
        // The file provider is created first, so the content URI it hands out can be opened
        // through the resolver below.
        installProviders();
        PlayerActivity activity = openLibrary();

        // The share button wraps an ACTION_SEND in a chooser; its stream is a content URI from the
        // app's file provider, and opening it yields VIDEOS[0] at its written 1000 bytes.
        row(1).findViewById(IdRes.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.valsaren.android.calverel.CalverelFileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + VIDEOS[0]));
        assertEquals(1000, app.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }

    @Test
    public void selectAllAndDeleteKeepsLockedItems() throws Exception {
        PlayerActivity activity = openLibrary();
        View spinner = activity.findViewById(IdRes.spinner);
        TextView count = activity.findViewById(IdRes.selected_count);

        // A locked item does not start selection; an unlocked one does.
        row(3).performLongClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(IdRes.delete_selected).getVisibility());
        row(4).performLongClick();
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.delete_selected).getVisibility());
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, row(4).findViewById(IdRes.checkbox).getVisibility());
        // Back leaves selection mode and keeps the list open.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, row(4).findViewById(IdRes.checkbox).getVisibility());
        row(4).performLongClick();
        idle();
        // Selection restarted on row 4; a tap on row 5, the locked video, is not taken, so the
        // count stays 1.
        row(5).performClick();
        assertEquals("1", count.getText().toString());

        // Select all takes every unlocked item: nine minus the two locked gives 7, and the button
        // then reads Deselect all.
        activity.findViewById(IdRes.select_all).performClick();
        assertEquals("7", count.getText().toString());
        assertEquals("Deselect all", ((TextView) activity.findViewById(IdRes.select_all)).getText().toString());

        activity.findViewById(IdRes.delete_selected).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the two locked items remain, both on 16 Dec, so the list shows one header and two
        // rows.
        waitFor("deleted rows", () -> recycler().getAdapter().getItemCount() == 3
                && progress().getVisibility() == View.GONE);

        // Descending name order puts the 13:00 photo before the 08:00 video; both are locked.
        assertEquals(List.of(PHOTOS[0], VIDEOS[2]), sortedDescending(media.list()));
        assertEquals(2, query(library).size());
        DateFormat dayFormat = android.text.format.DateFormat.getLongDateFormat(activity);
        assertEquals(dayFormat.format(day(2026, 16)), text(row(0), IdRes.title_text_view));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(IdRes.delete_selected).getVisibility());
        // No error dialog followed the confirmation.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm);
    }

    @Test
    public void aFailedDeleteIsReportedAndTheItemKept() throws Exception {
        writeLibrary();
        startLibrary(9);
        // The storage refuses to delete the newest video.
        setServiceLibrary(new RefusingLibrary(library, "20261217_073000.mp4"));
        PlayerActivity activity = openPlayer(13);

        // Row 1 is the refused newest video and row 4 the 16 Dec 12:00 video; a count of 2
        // confirms both are selected.
        row(1).performLongClick();
        idle();
        row(4).performClick();
        idle();
        assertEquals("2", ((TextView) activity.findViewById(IdRes.selected_count)).getText().toString());
        activity.findViewById(IdRes.delete_selected).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error dialog appears only once the delete callbacks have answered, so its message is
        // polled.
        waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .equals("Some items could not be deleted."));

        assertTrue(new File(media, VIDEOS[0]).exists());
        assertFalse(new File(media, VIDEOS[1]).exists());
        // One item is gone and its day still holds others, so the list drops from 13 rows to 12
        // and no header goes.
        assertEquals(12, recycler().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(IdRes.delete_selected).getVisibility());
    }

    /** The library of the service, whose storage fails to delete one file. */
    private static final class RefusingLibrary implements LibraryApi {
        /**
         * Every call passes through to the wrapped library except deleteItem, which reports
         * failure for the one refused file name and deletes every other item through the real
         * library.
         */
        private final VideoLibrary library;
        private final String refusedName;

        RefusingLibrary(VideoLibrary library, String refusedName) {
            this.library = library;
            this.refusedName = refusedName;
        }

        @Override
        public void addListener(Listener listener) {
            library.addListener(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            library.removeListener(listener);
        }

        @Override
        public void getItems(LibraryItemFilterType filter, LibraryItemOrderByField sort, boolean ascending, ItemsCallback callback) {
            library.getItems(filter, sort, ascending, callback);
        }

        @Override
        public void setItemLockState(LibraryItem item, LibraryItemLockState lockState, LockCallback callback) {
            library.setItemLockState(item, lockState, callback);
        }

        @Override
        public void deleteItem(LibraryItem item, DeleteCallback callback) {
            // Matched on the last path segment of the item's URI, so only that file is refused;
            // the callback reports false at once, and the file stays on disk.
            if (item.getUri().getPath().endsWith("/" + refusedName)) {
                callback.onComplete(false);
            } else {
                library.deleteItem(item, callback);
            }
        }

        @Override
        public DocumentFile getRootFolder() {
            return library.getRootFolder();
        }

        @Override
        public void setRootFolder(DocumentFile root) throws IOException {
            library.setRootFolder(root);
        }

        @Override
        public void setMaxSize(long maxSizeBytes) {
            library.setMaxSize(maxSizeBytes);
        }

        @Override
        public long getUsedSize() {
            return library.getUsedSize();
        }

        @Override
        public long getFreeSpace() {
            return library.getFreeSpace();
        }
    }

    /** Creates the manifest's content providers, as the host does when the process starts. */
    private void installProviders() throws Exception {
        // Reads the providers declared for this package and creates each one whose class name ends
        // with CalverelFileProvider, passing its ProviderInfo so it answers under its declared
        // authority.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            if (provider.name.endsWith("CalverelFileProvider")) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }
    }

    /**
     * Depth-first: children go before their folder, since a folder must be empty to delete; a
     * missing path lists as null, and its delete simply returns false.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Sorts a copy of the names in reverse string order; the date_time prefix makes that newest
     * first.
     */
    private static List<String> sortedDescending(String[] names) {
        List<String> list = new ArrayList<>(List.of(names));
        list.sort((a, b) -> b.compareTo(a));
        return list;
    }

    private static List<LibraryItem> query(VideoLibrary library) throws InterruptedException {
        AtomicReference<List<LibraryItem>> result = new AtomicReference<>();
        // All items by creation time, newest first; waitFor keeps running the main looper until
        // the callback has filled the reference.
        library.getItems(LibraryItemFilterType.ALL, LibraryItemOrderByField.CREATED, false, result::set);
        waitFor("items", () -> result.get() != null);
        return result.get();
    }

    private static Date day(int year, int dayOfDecember) {
        // Midnight of that December day in the default time zone, for comparing with the formatted
        // headers.
        return new GregorianCalendar(year, Calendar.DECEMBER, dayOfDecember).getTime();
    }

    private static Date at(int dayOfDecember, int hour, int minute) {
        // That December 2026 day at the given hour and minute, matching the times in the file
        // names.
        return new GregorianCalendar(2026, Calendar.DECEMBER, dayOfDecember, hour, minute).getTime();
    }

    /** The path of the file a descriptor is open on, as the host's decoder would find it. */
    private static String pathOf(FileDescriptor fd) {
        try {
            // The private fd field holds the descriptor number; on Linux, /proc/self/fd/ followed
            // by that number is a link to the open file, so reading the link gives its path.
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (Exception e) {
            // If the field or the link cannot be read, the descriptor's own text is returned
            // instead.
            return String.valueOf(fd);
        }
    }

    private static void idle() {
        // Runs every task already due on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the library's threads get real time. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the real clock. Each round runs the looper before checking, so
        // results that background threads posted to the main thread are delivered first.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(10);
        }
    }
}
