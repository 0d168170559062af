package com.telvavik.android.dashcamsdk.camera.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import app.camera.OverlayConfiguration;
import app.camera.VideoConfiguration;
import app.camera.VideoRecorder;
import app.library.VideoLibrary;

import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;

import com.telvavik.android.dashcamsdk.library.internal.data.AppDatabase;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import library.LibraryItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the device for the recording tests: one back camera with a 480p camcorder profile, mime
 * types for .mp4 and .jpg, a library folder on a volume with the given free space, an empty item
 * table, and the frames and encoder bytes that never flow under Robolectric.
 */
public final class RecordingHost {
    final Context context = RuntimeEnvironment.getApplication();
    final File root;

    /** One back camera, turned 90 degrees, with a 480p camcorder profile; mime types for .mp4 and .jpg. */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        2_000_000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1,
                        CamcorderProfile.QUALITY_480P));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // The values a camera driver reports besides those the shadow camera fills in, in place
        // before the SDK opens it: the shadow hands each later open of camera 0 these parameters.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set("picture-size", "640x480");
        params.set("picture-size-values", "640x480,320x240");
        params.set("jpeg-thumbnail-width", "320");
        params.set("jpeg-thumbnail-height", "240");
        params.set("jpeg-thumbnail-size-values", "320x240,0x0");
        params.set("preview-fps-range", "15000,30000");
        camera.setParameters(params);
        camera.release();
    }

    RecordingHost(File root, long freeBytes) throws Exception {
        this.root = root;
        assertTrue(root.isDirectory() || root.mkdirs());
        addBackCamera();
        setFreeBytes(freeBytes);
        Thread clear = new Thread(() -> AppDatabase.getInstance(context).clearAllTables());
        clear.start();
        clear.join();
    }

    DocumentFile rootFolder() {
        return DocumentFile.fromFile(root);
    }

    void setFreeBytes(long freeBytes) {
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks * 2, blocks, blocks);
    }

    /**
     * Starts the camera as the SDK and the service do: the SDK initialises it, and once it reports
     * ready the service attaches its preview surface at 24 fps.
     */
    static void startCamera(CameraControllerImpl controller) throws Exception {
        boolean[] ready = new boolean[1];
        VideoRecorder.StatusListener listener = new VideoRecorder.StatusListener() {
            @Override
            public void onCameraReady() {
                ready[0] = true;
            }

            @Override
            public void onError(VideoRecorder.ErrorInfo errorInfo) {
            }
        };
        controller.addStatusListener(listener);
        controller.initializeCamera2();
        waitFor("camera ready", () -> ready[0]);
        controller.startPreview(newSurface(), 24);
        waitFor("preview", () -> ((CameraHelper) fieldOrNull(controller, "camera")).isPreviewing());
        controller.removeStatusListener(listener);
    }

    static VideoConfiguration recordingConfig(int fragmentSeconds) {
        return VideoConfiguration.createDefault()
                .setVideoSize(new Size(640, 480))
                .setFragmentDuration(fragmentSeconds)
                .setOverlayConfiguration(OverlayConfiguration.createDefault().build())
                .build();
    }

    static Object fieldOrNull(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            return null;
        }
    }

    /** The library's items as the video list asks for them, oldest first. */
    static List<LibraryItem> items(VideoLibrary library, LibraryItemFilterType filter) throws InterruptedException {
        AtomicReference<List<LibraryItem>> result = new AtomicReference<>();
        library.getItems(filter, LibraryItemOrderByField.CREATED, true, result::set);
        waitFor("items", () -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until the condition holds; background threads get real time. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, e.g. over the 500 ms limit checks. */
    static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A surface as the screen's SurfaceView would hand it over. */
    static Surface newSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the camera driver does for each new preview frame: SurfaceTexture's native frame event. */
    static void deliverCameraFrame(CameraControllerImpl controller) throws Exception {
        SurfaceTexture texture = (SurfaceTexture) field(controller, "previewTexture");
        Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(texture));
    }

    /** The bytes the encoder would have written into the fragment being recorded. */
    static void writeEncodedBytes(File file, int count) throws IOException {
        Files.write(file.toPath(), new byte[count]);
    }

    File newestIn(String folder) {
        File[] files = new File(root, folder).listFiles();
        File newest = null;
        for (File f : files) {
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) {
                newest = f;
            }
        }
        return newest;
    }
}
