/*
 * Checks the figures a recorder and its library report during and after one recording: recording
 * duration and pending bytes from the recorder, used size and free space from the library. The
 * camera is started, a 100 MiB quota is set and a fragment is written while recording. The figures
 * are read before and after the recording is stopped, and free space is read again with less disk
 * left than quota.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertEquals;

import app.camera.VideoRecorder;
import app.library.VideoLibrary;

import java.io.File;
import java.time.Duration;

import library.LibraryApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The figures the service shows: used and free bytes, current file size, fragment seconds. */
@RunWith(RobolectricTestRunner.class)
public class RecordingStatusTest {
    /**
     * Declared long, so 500 * MIB and 100 * MIB are computed in long arithmetic.
     */
    private static final long MIB = 1024 * 1024;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void statusFiguresFollowTheRecording() throws Exception {
        RecordingHost host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 500 * MIB);
        VideoLibrary library = new VideoLibrary(host.context, host.rootFolder());
        CameraControllerImpl controller = new CameraControllerImpl(host.context, library, null);
        RecordingHost.startCamera(controller);
        VideoRecorder recorder = controller;
        LibraryApi libraryApi = library;
        RecordingEvents events = new RecordingEvents();
        recorder.addRecordingCallback(events);
        libraryApi.setMaxSize(100 * MIB);
        assertEquals(0, recorder.getRecordingDuration());
        assertEquals(0, recorder.getPendingBytes());

        recorder.startRecording(RecordingHost.recordingConfig(60));
        RecordingHost.waitFor("recording", () -> events.count("started") == 1);
        File fragment = host.newestIn("media");
        RecordingHost.writeEncodedBytes(fragment, 5000);
        // A real sleep and RecordingHost.runFor each pass 2.1 seconds, and the duration is
        // expected in whole seconds, so 2.1 reads as 2.
        Thread.sleep(2100);
        RecordingHost.runFor(Duration.ofMillis(2100));

        assertEquals(5000, recorder.getPendingBytes());
        assertEquals(2, recorder.getRecordingDuration());
        recorder.stopRecording();
        RecordingHost.waitFor("saved", () -> events.count("stopped") == 1);
        assertEquals(5000, libraryApi.getUsedSize());
        // 104857600 bytes of quota minus the 5000 saved bytes gives 104852600.
        assertEquals(100 * MIB - 5000, libraryApi.getFreeSpace());
        // Less free disk than quota left: the disk decides.
        host.setFreeBytes(20 * MIB);
        assertEquals(20 * MIB, libraryApi.getFreeSpace());
        // Once the fragment is saved nothing is pending, so the count is back to 0.
        assertEquals(0, recorder.getPendingBytes());
    }
}
