/*
 * Robolectric tests that build a CameraControllerImpl over a temporary library folder prepared by
 * RecordingHost, start it as the SDK does, and then inspect the shadow camera and the controller's
 * private fields. The first test records status callbacks in order, waits for ready, attaches a
 * surface and polls until the camera helper reports previewing, then checks the camera id, the
 * chosen capture size and the preview size set on the driver. The second sets a surface through
 * the parameters before the camera starts. Each test releases the controller at its end.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.util.Size;

import app.camera.VideoRecorder;
import app.library.VideoLibrary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The SDK's camera opens, picks its capture size and starts the preview on the surface. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void previewSurfaceOpensTheCameraAndStartsThePreview() throws Exception {
        // 1L << 30 gives the folder 1 GiB of free space through ShadowStatFs; the host also
        // registers camera 0 with its 640x480 profile and clears the item tables before returning.
        RecordingHost host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 1L << 30);
        VideoLibrary library = new VideoLibrary(host.context, host.rootFolder());
        CameraControllerImpl controller = new CameraControllerImpl(host.context, library, null);
        List<String> events = new ArrayList<>();
        // Either callback appends to the list, so an error shows up as an extra entry that makes
        // the final list check fail and name the error type.
        controller.addStatusListener(new VideoRecorder.StatusListener() {
            @Override
            public void onCameraReady() {
                events.add("ready");
            }

            @Override
            public void onError(VideoRecorder.ErrorInfo errorInfo) {
                events.add("error " + errorInfo.getErrorType());
            }
        });
        // As the SDK starts it: the camera opens first, the service attaches its preview once the
        // SDK reports ready.
        controller.initializeCamera2();
        // Any first event ends the wait, whether it is ready or an error; the list check further
        // down tells which one came.
        RecordingHost.waitFor("camera ready", () -> !events.isEmpty());
        VideoRecorder recorder = controller;

        recorder.startPreview(RecordingHost.newSurface(), 24);
        RecordingHost.waitFor("preview", () -> {
            // The helper is read by reflection and may still be null before the controller assigns
            // it, so the poll tests for null instead of failing.
            CameraHelper helper = (CameraHelper) fieldOrNull(controller, "camera");
            return helper != null && helper.isPreviewing();
        });

        // Exactly one entry: ready came once and no error followed the preview start.
        assertEquals(List.of("ready"), events);
        Camera camera = ((CameraHelper) RecordingHost.field(controller, "camera")).getCamera();
        // Camera 0 is the only camera RecordingHost registers.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // The camera lists no video sizes, so its preview sizes stand in; the one nearest 1080p wins.
        assertEquals(new Size(640, 480), controller.getCaptureSize());
        // The chosen size must also be one the recorder offers as a video size.
        assertTrue(recorder.getSupportedVideoSizes().contains(new Size(640, 480)));
        // The size is read back from the driver parameters, so the controller applied it to the
        // camera and did not only store it.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        assertEquals(640, previewSize.width);
        assertEquals(480, previewSize.height);
        controller.release();
    }

    @Test
    public void aBackgroundSurfaceSetBeforeTheCameraIsReadyStillLetsThePreviewStart() throws Exception {
        RecordingHost host = new RecordingHost(tmp.newFolder("ValsarenCalverel"), 1L << 30);
        CameraControllerImpl controller =
                new CameraControllerImpl(host.context, new VideoLibrary(host.context, host.rootFolder()), null);
        // As CaptureService does once the SDK is up: its hidden window's surface may come first.
        controller.setParameters(VideoRecorder.RecordingParameters.newBuilder()
                .setSurface(RecordingHost.newSurface()).build());

        // startCamera then attaches its own new surface at 24 fps after ready, so the surface from
        // the parameters comes first.
        RecordingHost.startCamera(controller);

        assertTrue(shadowOf(((CameraHelper) RecordingHost.field(controller, "camera")).getCamera()).isPreviewing());
        controller.release();
    }

    /**
     * Any reflection failure, a missing field included, yields null, so a poll keeps waiting
     * instead of throwing.
     */
    private static Object fieldOrNull(Object owner, String name) {
        try {
            return RecordingHost.field(owner, name);
        } catch (Exception e) {
            return null;
        }
    }
}
