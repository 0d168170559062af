/*
 * Checks that a snapshot request is served from a camera frame, written as a JPEG in the library's
 * media folder and reported to snapshot listeners as an image item. The test asks for the
 * snapshot, delivers a frame and waits for the listener. It then compares the item's path, pixel
 * size and byte size with the decoded file, and the library filters count one image and no video.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.util.Size;

import app.camera.VideoRecorder;
import app.library.VideoLibrary;

import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;

import java.io.File;

import library.ItemBuilderFactory;
import library.LibraryItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A snapshot is read from the next camera frame, written as a JPEG and added as a photo. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void snapshotIsWrittenAsJpegAndBecomesAnImageItem() throws Exception {
        RecordingHost host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 1L << 30);
        VideoLibrary library = new VideoLibrary(host.context, host.rootFolder());
        CameraControllerImpl controller = new CameraControllerImpl(host.context, library, null);
        RecordingHost.startCamera(controller);
        VideoRecorder recorder = controller;
        RecordingEvents events = new RecordingEvents();
        recorder.addSnapshotListener(events);

        recorder.takeSnapshot();
        // The snapshot is read from the next frame, so a frame is delivered only after the
        // request.
        RecordingHost.deliverCameraFrame(controller);
        RecordingHost.waitFor("snapshot", () -> !events.snapshots.isEmpty());

        LibraryItem item = events.snapshots.get(0);
        assertTrue(item instanceof ItemBuilderFactory);
        File jpeg = new File(item.getUri().getPath());
        assertEquals(new File(host.root, "media"), jpeg.getParentFile());
        assertTrue(jpeg.getName().endsWith(".jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read: outMimeType, outWidth and outHeight are filled without decoding
        // the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(new Size(640, 480), new Size(bounds.outWidth, bounds.outHeight));
        assertEquals(new Size(640, 480), item.getSizeInPixels());
        // The item's byte size must match the file on disk exactly.
        assertEquals(jpeg.length(), item.getSizeBytes());
        assertEquals(1, RecordingHost.items(library, LibraryItemFilterType.IMAGE).size());
        assertEquals(0, RecordingHost.items(library, LibraryItemFilterType.VIDEO).size());
        controller.release();
    }
}
