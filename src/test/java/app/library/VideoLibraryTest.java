/*
 * Runs VideoLibrary against a temporary root folder and its Room database under Robolectric. setUp
 * maps the mp4 and jpg MIME types, registers disk stats for the temporary folder and clears every
 * table. The shared listener turns each add, update and delete into a string in changes. Tests
 * poll changes and query results with waitFor, because scans, thumbnails, queries and file tasks
 * finish on other threads. The tests cover a startup scan with filters and sorts, saving and
 * deleting one photo, and moving the library with the copy and delete tasks before pointing it at
 * the new folder.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Size;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import app.store.LibraryStore;

import com.telvavik.android.dashcamsdk.library.internal.data.AppDatabase;
import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;
import com.valsaren.components.tasks.CopyFilesTask;
import com.valsaren.components.tasks.DeleteFilesTask;
import com.valsaren.components.tasks.GetFileInfoTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import library.ItemBuilder;
import library.LibraryApi;
import library.LibraryItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The library scans its folders into Room, answers filtered and sorted queries, deletes
 * items with their files, writes thumbnails and moves to a new folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private File root;
    /**
     * Copy-on-write because the listener adds from library threads while the test thread reads.
     */
    private final List<String> changes = new CopyOnWriteArrayList<>();
    private final LibraryApi.Listener listener = new LibraryApi.Listener() {
        @Override
        public void onItemAdded(LibraryItem item) {
            changes.add("added " + name(item));
        }

        @Override
        public void onItemUpdated(LibraryItem item) {
            // The " thumbnail" suffix lets a test wait for the update that attaches a thumbnail.
            changes.add("updated " + name(item) + (item.getThumbnailUri() != null ? " thumbnail" : ""));
        }

        @Override
        public void onItemDeleted(LibraryItem item) {
            changes.add("deleted " + name(item));
        }
    };

    @Before
    public void setUp() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        root = tmp.newFolder("ValsarenCalverel");
        // 1,048,576 blocks, half of them free and available, so free-space checks on the temporary
        // folder have a value.
        ShadowStatFs.registerStats(tmp.getRoot(), 1 << 20, 1 << 19, 1 << 19);
        // Clears rows left by earlier tests; Room calls must run off the main thread.
        onDatabaseThread(() -> AppDatabase.getInstance(context).clearAllTables());
    }

    @Test
    public void scanFindsFilesOnDiskAndDropsStaleRows() throws Exception {
        sized(new File(root, "media/20200101_000000.mp4"), 3000);
        jpeg(new File(root, "media/20200102_000000.jpg"));
        sized(new File(root, "protected/20200103_000000.mp4"), 1000);
        // A row whose file does not exist; the scan is expected to drop it.
        LibraryItem stale = ItemBuilder.builder().setId("gone").setUri(Uri.fromFile(new File(root, "media/gone.mp4")))
                .setDate(new Date(0)).setMimeType("video/mp4").build();
        onDatabaseThread(() -> LibraryStore.getInstance(context).addItem(stale));

        VideoLibrary library = new VideoLibrary(context, DocumentFile.fromFile(root));
        library.addListener(listener);
        // Waits for three events, one for each file on disk.
        waitFor(() -> changes.size() == 3);

        List<LibraryItem> all = items(library, LibraryItemFilterType.ALL, LibraryItemOrderByField.CREATED, true);
        // The protected-folder file comes back as .lck.mp4, under media or elsewhere as the scan
        // placed it; only its name is checked.
        assertEquals(List.of("20200101_000000.mp4", "20200102_000000.jpg", "20200103_000000.lck.mp4"), names(all));
        // The legacy protected folder's file is renamed to its manual lock.
        assertEquals(LibraryItemLockState.LOCKED_MANUAL, all.get(2).getLockState());
        assertEquals(3000, all.get(0).getSizeBytes());
        assertEquals(new Size(64, 48), all.get(1).getSizeInPixels());
        // A photo found by the scan gets its thumbnail; a video without a readable frame does not.
        assertNotNull(all.get(1).getThumbnailUri());
        assertTrue(new File(all.get(1).getThumbnailUri().getPath()).isFile());
        assertNull(all.get(0).getThumbnailUri());
        // 3000 + 1000 = 4000 bytes of video plus the encoded JPEG's length.
        assertEquals(4000 + new File(root, "media/20200102_000000.jpg").length(), library.getUsedSize());

        assertEquals(List.of("20200101_000000.mp4", "20200103_000000.lck.mp4"),
                names(items(library, LibraryItemFilterType.VIDEO, LibraryItemOrderByField.CREATED, true)));
        assertEquals(List.of("20200102_000000.jpg"),
                names(items(library, LibraryItemFilterType.IMAGE, LibraryItemOrderByField.CREATED, true)));
        assertEquals(List.of("20200103_000000.lck.mp4"),
                names(items(library, LibraryItemFilterType.LOCKED, LibraryItemOrderByField.CREATED, true)));
        // Descending by size puts the 3000-byte video before the 1000-byte one.
        List<LibraryItem> bySize = items(library, LibraryItemFilterType.VIDEO, LibraryItemOrderByField.FILE_SIZE, false);
        assertEquals(List.of("20200101_000000.mp4", "20200103_000000.lck.mp4"), names(bySize));
        assertFalse(names(items(library, LibraryItemFilterType.ALL, LibraryItemOrderByField.CREATED, true)).contains("gone.mp4"));
    }

    @Test
    public void newPhotoGetsAThumbnailAndDeleteRemovesFileThumbnailAndRow() throws Exception {
        VideoLibrary library = new VideoLibrary(context, DocumentFile.fromFile(root));
        library.addListener(listener);
        // The photo is written after the library exists, so only saveNewFile makes it known.
        File photo = jpeg(new File(root, "media/20240101_120000.jpg"));

        AtomicReference<LibraryItem> saved = new AtomicReference<>();
        library.saveNewFile(DocumentFile.fromFile(photo), result -> saved.set(result.getValue()));
        waitFor(() -> changes.contains("updated 20240101_120000.jpg thumbnail"));
        // The add event comes first; the thumbnail arrives in a later update event.
        assertEquals("added 20240101_120000.jpg", changes.get(0));
        LibraryItem item = items(library, LibraryItemFilterType.ALL, LibraryItemOrderByField.CREATED, true).get(0);
        File thumbnail = new File(item.getThumbnailUri().getPath());
        assertEquals(new File(root, ".thumbnails"), thumbnail.getParentFile());
        assertTrue(thumbnail.length() > 0);

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        // The callback gets whether the delete succeeded; null in the reference means it has not
        // run yet.
        library.deleteItem(item, deleted::set);
        waitFor(() -> deleted.get() != null);
        assertTrue(deleted.get());
        assertFalse(photo.exists());
        assertFalse(thumbnail.exists());
        assertTrue(changes.contains("deleted 20240101_120000.jpg"));
        assertEquals(0, items(library, LibraryItemFilterType.ALL, LibraryItemOrderByField.CREATED, true).size());
        // Used size drops back to zero once the only item is gone.
        assertEquals(0, library.getUsedSize());
    }

    @Test
    public void movingTheLibraryCopiesDeletesAndRescans() throws Exception {
        sized(new File(root, "media/20200101_000000.mp4"), 2000);
        VideoLibrary library = new VideoLibrary(context, DocumentFile.fromFile(root));
        library.addListener(listener);
        waitFor(() -> changes.size() == 1);
        // A second folder to move the library into.
        File target = tmp.newFolder("sdcard", "ValsarenCalverel");

        // The settings screen's chain: size the old folder, copy it, delete it, point the library at the copy.
        AtomicReference<GetFileInfoTask.FileInfo> info = new AtomicReference<>();
        // Sizes the old folder first; the copy task takes this FileInfo as its input.
        new GetFileInfoTask(new GetFileInfoTask.GetFileInfoListener() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onFileInfoReceived(GetFileInfoTask.FileInfo result) {
                info.set(result);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DocumentFile.fromFile(root));
        waitFor(() -> info.get() != null);
        AtomicReference<CopyFilesTask.CopyResult> copied = new AtomicReference<>();
        // Copies the measured tree into the target folder and reports a result whose success is
        // asserted.
        new CopyFilesTask(context, new CopyFilesTask.CopyFilesListener() {
            @Override
            public void onCopyFinished(CopyFilesTask.CopyResult result) {
                copied.set(result);
            }

            @Override
            public void onCopyProgress(float progress) {
            }
        }, DocumentFile.fromFile(target)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info.get());
        waitFor(() -> copied.get() != null);
        assertTrue(copied.get().isSuccess());
        AtomicReference<Boolean> removed = new AtomicReference<>();
        // Deletes the old root tree; the test expects the folder itself to be gone.
        new DeleteFilesTask(new DeleteFilesTask.DeleteFilesListener() {
            @Override
            public void onDeleteFinished(boolean status) {
                removed.set(status);
            }

            @Override
            public void onDeleteProgress(float progress) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DocumentFile.fromFile(root));
        waitFor(() -> removed.get() != null);
        assertTrue(removed.get());
        assertFalse(root.exists());

        File newRoot = target;
        // Pointing the library at the copy is expected to rescan it, giving a second added event.
        library.setRootFolder(DocumentFile.fromFile(newRoot));
        waitFor(() -> changes.size() == 2);

        List<LibraryItem> all = items(library, LibraryItemFilterType.ALL, LibraryItemOrderByField.CREATED, true);
        assertEquals(1, all.size());
        // The rescanned item's URI now lies under the new root, with its size unchanged.
        assertEquals(new File(newRoot, "media/20200101_000000.mp4"), new File(all.get(0).getUri().getPath()));
        assertEquals(2000, all.get(0).getSizeBytes());
        assertEquals(newRoot.getPath(), library.getRootFolder().getUri().getPath());
    }

    private static List<LibraryItem> items(VideoLibrary library, LibraryItemFilterType filter,
            LibraryItemOrderByField sort, boolean ascending) throws InterruptedException {
        AtomicReference<List<LibraryItem>> result = new AtomicReference<>();
        // getItems answers through the callback, so the reference stays null until the query
        // finishes.
        library.getItems(filter, sort, ascending, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static List<String> names(List<LibraryItem> items) {
        List<String> names = new ArrayList<>();
        for (LibraryItem item : items) {
            names.add(name(item));
        }
        return names;
    }

    private static String name(LibraryItem item) {
        // The last path segment of the item's URI, as used in changes and the name lists.
        return new File(item.getUri().getPath()).getName();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20 s deadline. The main looper is idled on each turn so callbacks posted there run, and
        // once more at the end to flush work queued by the final step.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses the main thread. */
    private static void onDatabaseThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // join blocks until the work is done, so callers see its effects.
        thread.join();
    }

    private static File sized(File file, long length) throws Exception {
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file an exact byte size with no content written, enough for size
            // checks.
            raf.setLength(length);
        }
        return file;
    }

    private static File jpeg(File file) throws Exception {
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        // 64×48 is the size that scanFindsFilesOnDiskAndDropsStaleRows expects from
        // getSizeInPixels; the solid colour and quality 90 just yield a valid JPEG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
