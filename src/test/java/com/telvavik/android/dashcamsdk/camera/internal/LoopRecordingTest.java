/*
 * Drives loop recording end to end on a CameraControllerImpl whose camera RecordingHost starts,
 * with a RecordingEvents callback that records what the recorder reports. Each test calls startSdk
 * first, which fills the shared host, library and recorder fields; files the library should
 * already hold are created before that call. Since no encoder runs, tests fake fragment contents
 * with writeEncodedBytes or sized, and move the main looper clock with runFor so the periodic
 * limit checks fire. Results are read back as library items, file presence and counts of events by
 * prefix.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.net.Uri;

import app.camera.VideoRecorder;
import app.library.VideoLibrary;

import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;

import library.LibraryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loop recording as the service drives it; fragments end at their duration, become library
 * items and rows, and the disk quota removes the oldest unlocked items.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopRecordingTest {
    /**
     * 1,048,576 bytes; quota and file sizes below are multiples of it.
     */
    private static final long MIB = 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RecordingHost host;
    private VideoLibrary library;
    private VideoRecorder recorder;
    /**
     * JUnit makes a new test object for each test, so each test starts with an empty event list.
     */
    private final RecordingEvents events = new RecordingEvents();

    /**
     * Must run before any use of host, library or recorder; files already in the media folder are
     * picked up by the library at this point.
     */
    private void startSdk(long freeBytes) throws Exception {
        host = new RecordingHost(new File(tmp.getRoot(), "ValsarenCalverel"), freeBytes);
        library = new VideoLibrary(host.context, host.rootFolder());
        CameraControllerImpl controller = new CameraControllerImpl(host.context, library, null);
        RecordingHost.startCamera(controller);
        recorder = controller;
        recorder.addRecordingCallback(events);
    }

    /**
     * newestIn picks the file whose name sorts last, so this returns the new fragment only if its
     * name sorts after every earlier file in media.
     */
    private File awaitFragment(int number) throws InterruptedException {
        RecordingHost.waitFor("fragment " + number, () -> events.count("started") >= number);
        return host.newestIn("media");
    }

    @Test
    public void fragmentsEndAtTheirDurationAndBecomeLibraryItems() throws Exception {
        startSdk(1L << 30);
        recorder.startRecording(RecordingHost.recordingConfig(1));

        File first = awaitFragment(1);
        assertTrue(recorder.isRecording());
        assertTrue(first.getName().endsWith(".mp4"));
        // These 4000 bytes become the first item's size checked below.
        RecordingHost.writeEncodedBytes(first, 4000);
        // The fragment is one second long; the 500 ms checks switch to the next one.
        Thread.sleep(1100);
        // Thread.sleep gives background threads real time, while runFor moves only the main
        // looper's clock; both pass one second.
        RecordingHost.runFor(Duration.ofMillis(1100));

        File second = awaitFragment(2);
        assertFalse(first.equals(second));
        // The first fragment must have ended by timeout exactly once before the stop.
        RecordingHost.waitFor("first item", () -> events.count("fragment RECORDING_FRAGMENT_TIMEOUT") == 1);
        RecordingHost.writeEncodedBytes(second, 3000);
        recorder.stopRecording();
        RecordingHost.waitFor("stop", () -> events.count("stopped USER_INITIATED") == 1);

        List<LibraryItem> items = RecordingHost.items(library, LibraryItemFilterType.VIDEO);
        assertEquals(2, items.size());
        assertEquals(Uri.fromFile(first), items.get(0).getUri());
        assertEquals(4000, items.get(0).getSizeBytes());
        assertEquals(Uri.fromFile(second), items.get(1).getUri());
        // 4000 + 3000 bytes from the two fragments gives 7000.
        assertEquals(7000, library.getUsedSize());
        assertFalse(recorder.isRecording());
    }

    @Test
    public void theQuotaRemovesTheOldestUnlockedItemButNeverAManualLock() throws Exception {
        // The .lck file is expected to count as a manual lock, as the lock-state check at the end
        // shows.
        File media = new File(tmp.getRoot(), "ValsarenCalverel/media");
        assertTrue(media.mkdirs());
        File oldUnlocked = sized(new File(media, "20200101_000000.mp4"), 6 * MIB);
        File oldLocked = sized(new File(media, "20200101_000100.lck.mp4"), 6 * MIB);
        startSdk(1L << 30);
        // Two 6 MiB files: the scan is done when used size reaches 12 MiB.
        RecordingHost.waitFor("scan", () -> library.getUsedSize() == 12 * MIB);
        // The cap is 12 + 15 = 27 MiB; the test then grows the current fragment to 6 MiB and
        // expects the oldest unlocked file to go.
        library.setMaxSize(12 * MIB + 15 * MIB);

        // 60-second fragments keep the fragment from timing out during the test.
        recorder.startRecording(RecordingHost.recordingConfig(60));
        File current = awaitFragment(1);
        sized(current, 6 * MIB);
        // 600 ms on the looper clock covers one 500 ms check.
        RecordingHost.runFor(Duration.ofMillis(600));
        RecordingHost.waitFor("oldest removed", () -> !oldUnlocked.exists());

        assertTrue(oldLocked.exists());
        List<LibraryItem> items = RecordingHost.items(library, LibraryItemFilterType.ALL);
        // Only the locked file is left as an item; the fragment still being recorded is not
        // listed.
        assertEquals(1, items.size());
        assertEquals(LibraryItemLockState.LOCKED_MANUAL, items.get(0).getLockState());
        assertTrue(recorder.isRecording());
        // Removing items for the quota must not stop the recording.
        assertEquals(0, events.count("stopped"));
    }

    @Test
    public void withCyclicRecordingOffItStopsWhenTheDiskIsFull() throws Exception {
        File media = new File(tmp.getRoot(), "ValsarenCalverel/media");
        assertTrue(media.mkdirs());
        File old = sized(new File(media, "20200101_000000.mp4"), MIB);
        startSdk(1L << 30);
        // The builder starts from the current parameters, so only the cyclic flag changes.
        recorder.setParameters(recorder.getParameters().toBuilder().setCyclicRecordingEnabled(false).build());

        recorder.startRecording(RecordingHost.recordingConfig(60));
        File current = awaitFragment(1);
        RecordingHost.writeEncodedBytes(current, 2000);
        // setFreeBytes turns 5 MiB into a block count of 5 MiB / BLOCK_SIZE for the root folder.
        host.setFreeBytes(5 * MIB);
        RecordingHost.runFor(Duration.ofMillis(600));
        RecordingHost.waitFor("no space", () -> events.count("stopped NO_SPACE_LEFT") == 1);

        assertFalse(recorder.isRecording());
        // With cyclic recording off, no old file is removed to make room.
        assertTrue(old.exists());
        // Two items: the older file and the fragment that ended at the stop.
        assertEquals(2, RecordingHost.items(library, LibraryItemFilterType.ALL).size());
    }

    @Test
    public void stoppingWithinASecondOfTheStartLeavesTheSystemSoundsOn() throws Exception {
        startSdk(1L << 30);
        AudioManager audio = host.context.getSystemService(AudioManager.class);

        recorder.startRecording(RecordingHost.recordingConfig(60));
        awaitFragment(1);
        recorder.stopRecording();
        RecordingHost.waitFor("stop", () -> events.count("stopped USER_INITIATED") == 1);
        // 2.1 s on the looper clock lets any delayed work from the start and stop run before the
        // mute state is read.
        RecordingHost.runFor(Duration.ofMillis(2100));

        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    /**
     * Sets the length of the file, creating it if absent, and returns the same file so calls can
     * be chained.
     */
    private static File sized(File file, long length) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }
}
