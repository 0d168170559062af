/*
 * Checks how locking renames recording fragments and how lock states reach the library. A shared
 * helper starts a fresh camera and recording for each test and returns the newest file in the
 * media folder, and the controller's internal API is read from a private field. The first test
 * uses 1-second fragments so that a second fragment exists, then locks, toggles and stops while
 * watching files and library listener events. The second test locks through lockFiles(true) and
 * checks that the automatic state survives a manual lock and the stop.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.VideoRecorder;
import app.library.VideoLibrary;

import cameraapi.CameraInternalApi;

import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import library.LibraryApi;
import library.LibraryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Locks rename the recording's current and previous fragments and carry into the library,
 * through the controller's private API as the service reaches it and the harsh-movement lock.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLockTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RecordingHost host;
    private VideoLibrary library;
    private CameraControllerImpl controller;
    /**
     * Shared by the helper and the tests, which wait on its counts of "started" and "stopped"
     * events.
     */
    private final RecordingEvents events = new RecordingEvents();

    /**
     * Builds a new host, library and controller for the calling test, starts recording with the
     * given fragment length and returns the newest file in media once the first start event has
     * arrived.
     */
    private File startRecording(int fragmentSeconds) throws Exception {
        host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 1L << 30);
        library = new VideoLibrary(host.context, host.rootFolder());
        controller = new CameraControllerImpl(host.context, library, null);
        RecordingHost.startCamera(controller);
        VideoRecorder recorder = controller;
        recorder.addRecordingCallback(events);
        recorder.startRecording(RecordingHost.recordingConfig(fragmentSeconds));
        RecordingHost.waitFor("recording", () -> events.count("started") == 1);
        return host.newestIn("media");
    }

    /** As CaptureService gets it: reflection on the controller's privateApi field. */
    private CameraInternalApi internalApi() throws Exception {
        return (CameraInternalApi) RecordingHost.field(controller, "privateApi");
    }

    @Test
    public void manualLockAndToggleRenameTheCurrentAndPreviousFragment() throws Exception {
        File first = startRecording(1);
        // Copy-on-write, so the library's callbacks can add items while the waits below iterate
        // it.
        List<LibraryItem> updated = new CopyOnWriteArrayList<>();
        library.addListener(new LibraryApi.Listener() {
            @Override
            public void onItemAdded(LibraryItem item) {
                updated.add(item);
            }

            @Override
            public void onItemUpdated(LibraryItem item) {
                updated.add(item);
            }

            @Override
            public void onItemDeleted(LibraryItem item) {
            }
        });
        RecordingHost.writeEncodedBytes(first, 1000);
        Thread.sleep(1100);
        RecordingHost.runFor(Duration.ofMillis(1100));
        // With 1-second fragments, 1.1 seconds of recording starts a second fragment, seen as a
        // second "started" event.
        RecordingHost.waitFor("second fragment", () -> events.count("started") == 2);
        File second = host.newestIn("media");
        RecordingHost.writeEncodedBytes(second, 2000);
        // Base names without the extension: locking inserts ".lck" before ".mp4", so "X.mp4"
        // becomes "X.lck.mp4".
        String firstBase = first.getName().replace(".mp4", "");
        String secondBase = second.getName().replace(".mp4", "");

        // One manual lock renames both the finished first fragment and the one still recording.
        assertTrue(internalApi().lockVideo());
        File lockedFirst = new File(first.getParentFile(), firstBase + ".lck.mp4");
        assertTrue(lockedFirst.exists());
        // The saved first fragment's row follows its renamed file, and the video list hears of it.
        RecordingHost.waitFor("first row locked", () -> paths(updated).contains(lockedFirst.getPath()));
        assertEquals(Set.of(lockedFirst.getPath()), paths(RecordingHost.items(library, LibraryItemFilterType.LOCKED)));
        File lockedSecond = new File(second.getParentFile(), secondBase + ".lck.mp4");
        assertTrue(lockedSecond.exists());
        assertFalse(second.exists());

        // Toggling returns the new state: first the current fragment is unlocked and gets its
        // plain name back, then it is locked manually again. Only the current fragment's file is
        // checked here.
        assertEquals(LibraryItemLockState.UNLOCKED, internalApi().toggleVideoLock());
        assertTrue(second.exists());
        assertEquals(LibraryItemLockState.LOCKED_MANUAL, internalApi().toggleVideoLock());
        assertTrue(lockedSecond.exists());

        controller.stopRecording();
        RecordingHost.waitFor("saved", () -> events.count("stopped") == 1);
        // After the stop, the second fragment's row is reported under its locked path.
        RecordingHost.waitFor("second row saved", () -> paths(updated).contains(lockedSecond.getPath()));
    }

    /**
     * Collects URI paths into a set, so an item reported more than once counts once.
     */
    private static Set<String> paths(List<LibraryItem> items) {
        Set<String> paths = new HashSet<>();
        for (LibraryItem item : items) {
            paths.add(item.getUri().getPath());
        }
        return paths;
    }

    @Test
    public void harshMovementLocksAutomaticallyAndNotWhenStopped() throws Exception {
        File fragment = startRecording(60);
        RecordingHost.writeEncodedBytes(fragment, 1000);

        // What the SDK's harsh-movement listener calls while recording.
        assertTrue(controller.lockFiles(true));
        // Automatic locks use ".alck" where manual ones use ".lck".
        File locked = new File(fragment.getParentFile(), fragment.getName().replace(".mp4", ".alck.mp4"));
        assertTrue(locked.exists());
        // A manual lock never downgrades an automatic one.
        assertTrue(internalApi().lockVideo());
        // lockVideo still reports success, while the file keeps its automatic name.
        assertTrue(locked.exists());

        controller.stopRecording();
        RecordingHost.waitFor("saved", () -> events.count("stopped") == 1);
        // Only the first locked item is read: with 60-second fragments and no waiting, this
        // recording has a single fragment.
        List<LibraryItem> items = RecordingHost.items(library, LibraryItemFilterType.LOCKED);
        assertEquals(LibraryItemLockState.LOCKED_AUTOMATIC, items.get(0).getLockState());
        // With no recording running, lockVideo returns false and toggleVideoLock returns null.
        assertFalse(internalApi().lockVideo());
        assertEquals(null, internalApi().toggleVideoLock());
    }
}
