/*
 * Drives one camera through a background render thread to give preview, segmented recording,
 * snapshots and a drawn overlay behind the VideoRecorder interface. The constructor starts a
 * CameraRenderThread, waits for it, and from then on talks to it only through posted calls on its
 * handler. The thread reports back through PreviewHandler, which re-posts each event onto the
 * constructing thread's Looper so controller fields are changed there. Camera startup is
 * asynchronous: startPreview and startRecordingWithMode store a pending Runnable, call
 * initializeCamera2, and CameraHelperListener.onCameraReady picks the capture size and replays
 * them. Capture starts only once a camera, a capture size and the preview texture all exist,
 * whichever arrives last.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import calverel.core.LayoutResources;

import app.camera.OverlayConfiguration;
import app.camera.VideoConfiguration;
import app.camera.VideoRecorder;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import library.LibraryItem;
import app.library.ThumbnailWriteTask;
import app.library.VideoLibrary;
import androidx.documentfile.provider.DocumentFile;
import app.welrenix.Logger2;
import media.MediaFiles;
import cameraapi.CameraInternalApi;
import com.valsaren.android.dashcamsdk.camera.internal.SurfaceType;
import com.valsaren.android.dashcamsdk.camera.internal.VideoCodec;
import map.MapSupport;
import util.SizeConverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The implementation of the camera controller.
 */
public class CameraControllerImpl implements VideoRecorder, ThumbnailWriteTask.ResultCallback {
    public static final int DEFAULT_FLAGS;
    /**
     * Target size, 1920x1080, handed to the CameraHelper and used as the goal when the closest
     * supported capture size is picked.
     */
    private static final Size DEFAULT_RESOLUTION;
    private final Context context;
    /**
     * Holds StatusListeners, which receive both errors and the camera-ready event; copy-on-write
     * so a listener may unregister while being notified.
     */
    private final List errorListeners;
    private final List captureListeners;
    private final List recordingListeners;
    private final List fpsListeners;
    private final Handler handler;
    private final VideoLibrary videoLibrary;
    /**
     * Exposes lock, unlock-toggle and reinitialize hooks bound to this controller for internal
     * callers.
     */
    private final CameraStateCallbacks privateApi;
    private final WindowManager windowManager;
    private final MapRenderer mapRenderer;
    private final DrawFilter drawFilter;
    /**
     * Handler of the render thread; every post method on it runs the work on that thread, not the
     * caller's.
     */
    private CameraRenderThread.RenderThreadHandler cameraThread;
    /**
     * Null until initializeCamera2 creates it and again after release.
     */
    private CameraHelper camera;
    /**
     * Non-null from successful creation until stopRecording, a status error or a failed
     * asynchronous start; while set, startRecordingWithMode ignores new requests.
     */
    private RecordingHandler recordingHandler;
    /**
     * Deferred startPreview call, run once and cleared in onCameraReady; stopPreview clears it so
     * a late camera-ready event does not start preview.
     */
    private Runnable pendingPreviewAction;
    /**
     * Deferred startRecordingWithMode call, run after any pending preview in onCameraReady;
     * stopRecording clears it.
     */
    private Runnable pendingRecordingAction;
    private VideoRecorder.RecordingParameters settings;
    /**
     * Starts at -1 so the first check differs from every display rotation value (0 to 3) and
     * forces one rotation apply.
     */
    private int lastRotation;
    private OrientationEventListener orientationListener;
    /**
     * Set when display rotation changes; applied at once when not recording, otherwise left set
     * until onStatusError calls applyRotationChange after the recording ends.
     */
    private boolean rotationChanged;
    /**
     * Null until onCameraReady runs selectCaptureResolution; startCaptureIfReady waits on it and
     * processJpegFrame writes frames at this size.
     */
    private Size captureSize;
    /**
     * Delivered by the render thread through message 0; one of the preconditions for starting
     * capture.
     */
    private SurfaceTexture previewTexture;
    private Surface previewSurface;
    /**
     * Exact measure specs for the overlay surface, so the overlay view is laid out to the
     * surface's pixel size on each draw.
     */
    private int surfaceWidthSpec;
    private int surfaceHeightSpec;
    /**
     * Inflated with no parent, so nothing lays it out; drawOverlayToSurface measures, lays out and
     * draws it by hand.
     */
    private DefaultOverlayView overlayView;
    // -----------------------------------------------------------------------------------------------------------------------------
    public CameraControllerImpl(Context context, VideoLibrary library, MapRenderer mapRenderer) {
        this.errorListeners = new CopyOnWriteArrayList();
        this.captureListeners = new CopyOnWriteArrayList();
        this.recordingListeners = new CopyOnWriteArrayList();
        this.fpsListeners = new CopyOnWriteArrayList();
        this.handler = new Handler();
        this.privateApi = new CameraStateCallbacks();
        this.settings = RecordingParameters.newBuilder().build();
        this.lastRotation = -1;
        // Clears no paint flags and sets flags 3, that is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG,
        // so the overlay is drawn antialiased with bitmap filtering.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        this.context = context;
        this.videoLibrary = library;
        this.mapRenderer = mapRenderer;
        // PreviewHandler is created here, on the constructing thread, so render-thread callbacks
        // are delivered back to this thread's Looper.
        CameraRenderThread renderThread = new CameraRenderThread(context, new PreviewHandler(this));
        renderThread.start();
        // Blocks until the thread has started, so its handler can be read on the next line.
        renderThread.awaitStarted();
        this.cameraThread = (CameraRenderThread.RenderThreadHandler)renderThread.getHandler();
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor angle is ignored; only the display's rotation is re-read, so small
                // tilts that leave the display rotation unchanged do nothing.
                CameraControllerImpl.this.onOrientationChanged2();
            }
        };
        // Sensor callbacks run from here until release disables the listener.
        this.orientationListener.enable();
        this.overlayView = (DefaultOverlayView)LayoutInflater.from(context)
            .inflate(LayoutResources.video_overlay, null, false);
    }
    // -----------------------------------------------------------------------------------------------------------------------------
    @Override
    public List getSupportedVideoSizes() {
        // Reads sizes from the camera, so it needs initializeCamera2 to have created it; it is
        // called from selectCaptureResolution after the camera reports ready.
        return Arrays.asList(this.camera.getVideoSizes());
    }
    @Override
    public int getRecordingDuration() {
        // Reports 0 when no recording handler exists.
        return recordingHandler != null ? recordingHandler.getDuration() : 0;
    }
    @Override
    public boolean isRecording() {
        return recordingHandler != null && recordingHandler.isRecording();
    }

    /**
     * Starts recording with the given configuration in the default recording mode.
     */
    @Override
    public void startRecording(VideoConfiguration config) {
        startRecordingWithMode(config, VideoCodec.DEFAULT);
    }

    @Override
    public long getPendingBytes() {
        // Reports the recording handler's current output size, or 0 when nothing is recording.
        return recordingHandler != null ? recordingHandler.getOutputSize() : 0;
    }

    private void selectCaptureResolution() {
        // Chooses the supported size closest to 1920x1080, passes it through SizeConverter.alignTo
        // with 2, and stores it before startCaptureIfReady, which needs a non-null captureSize.
        captureSize = SizeConverter.alignTo(SizeConverter.closestSize(this.getSupportedVideoSizes(),
            DEFAULT_RESOLUTION), 2);
        startCaptureIfReady();
        // The render thread gets the same size so its frames match the camera capture.
        cameraThread.postCaptureSize(this.captureSize);
        Logger2.debug("CameraControllerImpl", "Selected capture resolution: " + this.captureSize);
    }

    private int getDisplayRotation() {
        // Returns one of the Surface.ROTATION_* values, 0 to 3, compared against lastRotation.
        return this.windowManager.getDefaultDisplay().getRotation();
    }

    private Size getDisplaySize() {
        Point size = new Point();
        this.windowManager.getDefaultDisplay().getSize(size);
        return new Size(size.x, size.y);
    }

    private float getDisplayDensity() {
        // Display density, used to turn map dimensions into pixels when recording starts.
        return context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void addStatusListener(StatusListener listener) {
        this.errorListeners.add(listener);
    }
    @Override
    public void removeStatusListener(StatusListener listener) {
        this.errorListeners.remove(listener);
    }
    @Override
    public void addSnapshotListener(SnapshotListener listener) {
        this.captureListeners.add(listener);
    }
    @Override
    public void removeSnapshotListener(SnapshotListener listener) {
        this.captureListeners.remove(listener);
    }
    @Override
    public void addFpsListener(FpsListener listener) {
        this.fpsListeners.add(listener);
    }
    @Override
    public void removeFpsListener(FpsListener listener) {
        this.fpsListeners.remove(listener);
    }
    @Override
    public void addRecordingCallback(RecorderCallback listener) {
        this.recordingListeners.add(listener);
    }
    @Override
    public void removeRecordingCallback(RecorderCallback listener) {
        this.recordingListeners.remove(listener);
    }
    public void setDataSource(CameraDataSource ds) {
        // The overlay draws only while a data source is set; drawOverlayToSurface returns early
        // without one.
        overlayView.setDataSource(ds);
    }
    /**
     * The CameraHelper is created once and reused; prepare() and the rotation refresh run on
     * every call.
     */
    public void initializeCamera2() {
        Logger2.debug("CameraControllerImpl", "initializeCamera()");
        if (camera == null) {
            camera = new CameraHelper(DEFAULT_RESOLUTION, new CameraHelperListener());
        }
        // Current settings are applied before prepare, so a camera created after setParameters
        // still gets them.
        camera.setFocusMode(this.settings);
        camera.prepare();
        // Re-checks display rotation; the camera is updated only if the rotation differs from
        // lastRotation.
        this.onOrientationChanged2();
    }
    @Override
    public void takeSnapshot() {
        if (camera == null) {
            // Without a camera the request fails at once through every snapshot listener.
            this.notifySnapshotFailed();
        } else if (camera.isVideoSnapshotSupported()) {
            // The camera takes the picture; its bytes arrive in
            // CameraHelperListener.onPictureTaken.
            camera.takePicture();
        } else {
            // Without video snapshot support the camera is not asked for a picture; the render
            // thread is signalled through markRotationChanged instead.
            cameraThread.markRotationChanged();
        }
    }
    /**
     * Applies the recording parameters to the camera, the render thread and the current recording.
     *
     * @param settings the parameters to set.
     */
    @Override
    public void setParameters(RecordingParameters settings) {
        // Stored so later camera initialization and later recordings pick these settings up.
        this.settings = settings;
        if (camera != null) {
        	camera.setFocusMode(settings);
        }
        // Always posted, even before a camera exists, so the render thread has current settings.
        cameraThread.postRecordingParameters(settings);
        // An active recording gets the audio and cyclic-recording settings at once, the same two
        // calls made when a recording is created.
        if (recordingHandler != null) {
            recordingHandler.setConfigChanged(!settings.isAudioMuted());
            recordingHandler.setCyclicRecordingEnabled(settings.isCyclicRecordingEnabled());
        }
    }
    @Override
    public RecordingParameters getParameters() {
        return this.settings;
    }
    /**
     * Locks the files of the current recording, automatically or manually.
     *
     * @throws IllegalStateException if no recording is in progress.
     */
    public boolean lockFiles(boolean automatic) {
        // Callers check isRecording first where they must not throw, as
        // CameraStateCallbacks.lockVideo does.
        if (this.recordingHandler == null) {
            throw new IllegalStateException("Recording is not in progress");
        } else {
            return this.recordingHandler.lockFiles(automatic);
        }
    }
    /**
     * Attaches the preview surface, initializing the camera first if it is not initialized yet.
     */
    @Override
    public void startPreview(Surface surface, int segmentId) {
        if (camera != null) {
            // The surface is added on the render thread, with segmentId passed as the last
            // argument; capture then starts if the texture and capture size are already there.
            attachSurfaceForModeWithId(SurfaceType.PREVIEW, surface, false, segmentId);
            startCaptureIfReady();
        } else {
            // Only one deferred preview is kept; a second call before the camera is ready replaces
            // the first. When replayed, camera is set, so the first branch runs.
            pendingPreviewAction = (Runnable)()-> {
                startPreview(surface, segmentId);
            };
            initializeCamera2();
        }
    }
    public void attachSurfaceForMode(SurfaceType mode, Surface surface, boolean isVertical) {
        // Uses 0 as the last argument for surfaces that have no id or rotation of their own.
        attachSurfaceForModeWithId(mode, surface, isVertical, 0);
    }
    public void attachSurfaceForModeWithId(SurfaceType mode, Surface surface, boolean isVertical, int rotation) {
        // Posted to the render thread, which draws camera frames into each attached surface.
        cameraThread.addSurface(mode, surface, isVertical, rotation);
    }
    public Size getCaptureSize() {
        // Null until the camera has reported ready.
        return captureSize;
    }
    /**
     * Starts recording with the given configuration and mode.
     * If recording is already in progress, does nothing; if the camera is not initialized yet,
     * initializes it and starts recording afterwards.
     * @param config Configuration holding the video parameters.
     * @param surfaceType The recording mode.
     */
    public void startRecordingWithMode(final VideoConfiguration config, VideoCodec surfaceType) {
        // Returns while a handler exists, including while its asynchronous start is still in
        // flight.
        if (recordingHandler != null) {
            return;
        } else if (camera == null) {
            Logger2.debug("CameraControllerImpl", "startRecording(), camera is not initialized yet, initializing...");
            // Replaces any earlier deferred recording request; it runs from onCameraReady after
            // any pending preview.
            pendingRecordingAction = (Runnable)()-> {
                this.startRecordingWithMode(config, surfaceType);
            };
            initializeCamera2();
            return;
        }
        // Capture is started first if all its preconditions already hold.
        startCaptureIfReady();
        Size recordingSize = config.getVideoSize();
        // A profile matching the requested size is preferred; QUALITY_HIGH is tried when none
        // matches, and if both are null an internal error is reported.
        CamcorderProfile profile = camera.getProfileForSize(recordingSize);
        if (profile == null) {
            // fall back to the high quality profile
            profile = camera.getProfile(CamcorderProfile.QUALITY_HIGH);
        }
        if (profile == null) {
            Logger2.info("CameraControllerImpl", "Unable to get camcorder profile");
            this.notifyError(ErrorInfo.of(ErrorInfo.ErrorType.INTERNAL_ERROR));
        } else {
            Logger2.debug("CameraControllerImpl", String.format("Selected camcorder profile for resolution %sx%s; quality: %s, size: %sx%s",
                recordingSize.getWidth(), recordingSize.getHeight(), profile.quality, profile.videoFrameWidth,
                profile.videoFrameHeight));
            // The profile's encoder settings stay as matched, but frame size and duration are
            // overwritten; for a 1280x720 request with only QUALITY_HIGH found, the HIGH settings
            // are used with 1280x720 frames.
            profile.videoFrameWidth = recordingSize.getWidth();
            profile.videoFrameHeight = recordingSize.getHeight();
            profile.duration = config.getFragmentDuration();
            if (camera.getCamera() == null) {
                this.notifyError(ErrorInfo.of(ErrorInfo.ErrorType.INTERNAL_ERROR));
            } else {
                final OverlayConfiguration overlayConfig = config.getOverlayConfiguration();
                // The render thread gets the overlay settings with the recording dimensions before
                // the recorder is built.
                cameraThread.postOverlayConfig(overlayConfig, recordingSize.getWidth(), recordingSize.getHeight());

                try {
                    // A RuntimeException from the constructor reports an internal error and leaves
                    // recordingHandler null, so a later call can try again.
                    recordingHandler = new RecordingHandler(context,
                        (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE),
                        videoLibrary,
                        profile, camera.getDisplayOrientation(), surfaceType,
                        config,
                        new RecordingListener());
                    // Copies the current audio and cyclic settings into the new handler, as
                    // setParameters does for a running one.
                    recordingHandler.setConfigChanged(!this.settings.isAudioMuted());
                    recordingHandler.setCyclicRecordingEnabled(this.settings.isCyclicRecordingEnabled());
                } catch (RuntimeException e) {
                    Logger2.info("CameraControllerImpl", "Unable to create RecordingHandler");
                    this.notifyError(ErrorInfo.of(ErrorInfo.ErrorType.INTERNAL_ERROR));
                    return;
                }

                // Map dimensions come from the recording size and are reused below for the overlay
                // scale and the map renderer.
                float mapWidth = MapSupport.widthFor(recordingSize);
                float mapHeight = MapSupport.heightFor(recordingSize);
                if (overlayConfig != null) {
                    overlayView.setScale(Math.min(mapWidth, mapWidth));
                    overlayView.setConfiguration(overlayConfig);
                }

                if (mapRenderer != null) {
                    // Map size is scaled by display density, e.g. 1 x 0.75 at density 2.0 gives
                    // 2 x 1.5.
                    float density = getDisplayDensity();
                    mapRenderer.setMapSize(mapWidth * density, mapHeight * density);
                }

                // Start is asynchronous; on failure the handler is dropped so a new start is
                // allowed, and on success the render thread resets its drop count.
                recordingHandler.start2(new RecordingHandler.StartCallback() {
                    @Override
                    public void onStartError(Exception error) {
                        Logger2.error("CameraControllerImpl", "Start recording. start async error: ", error);
                        recordingHandler = null;
                    }

                    @Override
                    public void onStartSuccess() {
                        cameraThread.postResetDropCount();
                    }
                });
            }
        }
    }

    /**
     * Drops a pending preview request and stops the preview surface.
     */
    @Override
    public void stopPreview() {
        pendingPreviewAction = null;
        // Removes the preview surface on the render thread; the camera keeps running.
        this.stopMode(SurfaceType.PREVIEW);
    }
    /**
     * Stops the current recording, if any.
     */
    @Override
    public void stopRecording() {
        Logger2.debug("CameraControllerImpl", "stopRecording()");
        // Cleared first so a recording deferred until camera-ready does not start after this call.
        pendingRecordingAction = null;
        if (recordingHandler == null) {
            return;
        } else {
            // The handler is stopped as user-initiated and dropped, then the render thread resets
            // its drop count.
            recordingHandler.stop2(RecordingStopReason.USER_INITIATED);
            recordingHandler = null;
            cameraThread.postResetDropCountAgain();
        }
    }

    /**
     * Stops recording before releasing the camera, then disables orientation events and posts quit
     * to the render thread last.
     */
    public void release() {
        if (recordingHandler != null) {
            recordingHandler.stop2(RecordingStopReason.USER_INITIATED);
            recordingHandler = null;
        }

        if (camera != null) {
            camera.release();
            camera = null;
        }

        orientationListener.disable();
        cameraThread.postQuit();
    }
    // -----------------------------------------------------------------------------------------------------------------------------
    private void notifyError(VideoRecorder.ErrorInfo errorInfo) {
        Logger2.debug("CameraControllerImpl", "notifyAboutError errorInfo: " + errorInfo);
        // Each StatusListener gets onError with the same ErrorInfo.
        Iterator iterator = errorListeners.iterator();
        while(iterator.hasNext()) {
            StatusListener listener = (StatusListener)iterator.next();
            listener.onError(errorInfo);
        }
    }
    /**
     * Failure is reported through each snapshot listener's onSnapshotFailed().
     */
    private void notifySnapshotFailed() {
        Iterator iterator = this.captureListeners.iterator();
        while(iterator.hasNext()) {
            SnapshotListener listener = (SnapshotListener)iterator.next();
            listener.onSnapshotFailed();
        }
    }
    /**
     * Each SnapshotListener gets onSnapshotTaken with the saved library item.
     */
    private void notifySnapshotSaved(LibraryItem image) {
        Iterator iterator = this.captureListeners.iterator();
        while(iterator.hasNext()) {
            SnapshotListener listener = (SnapshotListener)iterator.next();
            listener.onSnapshotTaken(image);
        }
    }
    private void startCaptureIfReady() {
        // Called when the camera, the capture size or the preview texture appears, so whichever
        // comes last triggers capture; isPreviewing stops a second start.
        if (this.camera != null && !this.camera.isPreviewing() && this.captureSize != null && this.previewTexture != null) {
            this.startCapture2();
        }
    }
    private void startCapture2() {
        Logger2.debug("CameraControllerImpl", "startCapture()");
        this.camera.startCapture(this.previewTexture);
    }
    private void applyRotationChange() {
        // Does nothing unless a rotation change is waiting.
        if (this.rotationChanged) {
            Size displaySize = this.getDisplaySize();
            float displayHeight = displaySize.getHeight();
            // Portrait when width divided by height is below 1: 1080x1920 gives 0.5625, portrait;
            // 1920x1080 gives about 1.78, landscape. The height check avoids dividing by zero.
            this.cameraThread.postPortraitMode(displayHeight > 0.0F && displaySize.getWidth() / displayHeight < 1.0F);
            if (this.camera != null) {
                this.camera.setDisplayRotation(this.lastRotation);
            }

            // Cleared even without a camera, so the rotation is not reapplied until it changes
            // again.
            this.rotationChanged = false;
        }
    }

    private void drawOverlay() {
        // Runs on each frame-begin message from the render thread.
        this.drawOverlayToSurface();
    }

    private void drawOverlayToSurface() {
        // Skips the frame when no overlay surface has arrived or it is no longer valid.
        if (this.previewSurface != null && this.previewSurface.isValid()) {
            CameraDataSource ds = this.overlayView.getDataSource();
            if (ds != null) {
                // Timestamp in whole seconds, rounded: 1234567 ms gives 1234.567, which rounds to
                // 1235.
                ds.setTimestamp(Math.round((double)System.currentTimeMillis() / 1000.0D));
                // Redraw is skipped while the overlay view reports its frame as already drawn.
                if (!this.overlayView.isFrameDrawn()) {
                    Canvas canvas = null;
                    try {
                        canvas = this.previewSurface.lockHardwareCanvas();
                        canvas.setDrawFilter(this.drawFilter);
                        // Density 0 is Bitmap.DENSITY_NONE, so drawing is not scaled by density.
                        canvas.setDensity(0);
                        // Clears the previous overlay to fully transparent before drawing.
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        // Exact specs make the view fill the surface, for example 1920x1080 for a
                        // 1920x1080 surface.
                        this.overlayView.measure(this.surfaceWidthSpec, this.surfaceHeightSpec);
                        this.overlayView.layout(0, 0, this.overlayView.getMeasuredWidth(), this.overlayView.getMeasuredHeight());
                        this.overlayView.draw(canvas);
                    } catch (IllegalStateException e) {
                    } finally {
                        try {
                            // canvas stays null when locking failed, so unlock is only tried for a
                            // canvas that was locked.
                            if (canvas != null) {
                                this.previewSurface.unlockCanvasAndPost(canvas);
                            }
                        } catch (IllegalStateException e) {
                        }
                    }

                }
            }
        }
    }

    private void processJpegFrame(ByteBuffer buf) {
        try {
            // The captured pixels are written at captureSize into the media folder; the task
            // reports back through onResult.
            ThumbnailWriteTask task = new ThumbnailWriteTask(context,
                this.videoLibrary.getMediaFolderFile(),
                captureSize,
                buf,
                ThumbnailWriteTask.SourceType.TEXTURE_PIXELS,
                this);
            task.execute();
        } catch (IOException e) {
            // Failure to create the task is reported as a null result, which notifies snapshot
            // failure.
            this.onResult((DocumentFile)null);
        }
    }

    private void setPreviewSurface(Surface surface, int width, int height) {
        this.previewSurface = surface;
        // EXACTLY specs make the overlay measure to the surface's own width and height.
        this.surfaceWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        this.surfaceHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }

    private void setMapSurface(Surface surface, int width, int height) {
        // Without a map renderer the surface from the render thread is ignored.
        if (mapRenderer != null) {
            mapRenderer.setMapRenderSurface(surface, width, height);
        }

    }

    public void setSurfaceFpsLimit(Surface surface, int fpsLimit) {
        // Posted to the render thread, which limits how often it draws into this surface.
        cameraThread.postSurfaceFrameInterval(surface, fpsLimit);
    }

    public void stopMode(SurfaceType mode) {
        // Posted to the render thread; used for both preview and recording surfaces.
        cameraThread.postRemoveSurface(mode);
    }

    private void onOrientationChanged2() {
        int newRotation = this.getDisplayRotation();
        // Only a change of display rotation counts; repeated sensor events with the same rotation
        // are ignored.
        if (this.lastRotation != newRotation) {
            this.lastRotation = newRotation;
            this.rotationChanged = true;
            // During recording the change is kept and applied in onStatusError once the recording
            // ends.
            if (!this.isRecording()) {
                this.applyRotationChange();
            }

        }
    }

    @Override
    public void onResult(DocumentFile picture) {
        // The written file is added to the library; success gives a LibraryItem to listeners, any
        // failure notifies onSnapshotFailed.
        if (picture != null) {
            this.videoLibrary.saveNewFile(picture, result -> {
                if (result.isSuccess()) {
                    this.notifySnapshotSaved((LibraryItem)result.getValue());
                } else {
                    this.notifySnapshotFailed();
                }
            });
        } else {
            // A null picture, from a write failure or a failed task setup, counts as a failed
            // snapshot.
            this.notifySnapshotFailed();
        }
    }
    // -----------------------------------------------------------------------------------------------------------------------------
    static {
        DEFAULT_FLAGS = 0;
        DEFAULT_RESOLUTION = new Size(1920, 1080);
    }
    /**
     * Static with a weak reference so queued messages do not keep the controller alive; messages
     * arriving after it is collected are dropped. Codes: 0 texture, 1 fps, 2 map surface, 3
     * overlay surface, 4 frame begin, 5 captured frame.
     */
    private static class PreviewHandler extends Handler implements CameraRenderThread.RenderCallbacks {
        private final WeakReference controllerRef;
        PreviewHandler(CameraControllerImpl controller) {
            this.controllerRef = new WeakReference(controller);
        }
        @Override
        public void onRateChanged(double fps) {
            // Message int arguments cannot hold a double, so the fps value travels in the message
            // Bundle.
            Message msg = this.obtainMessage(1);
            Bundle data = msg.getData();
            data.putDouble("fps", fps);
            this.sendMessage(msg);
        }
        @Override
        public void setOverlaySurface(Surface surface, int width, int height) {
            // Width and height ride in arg1 and arg2, the surface in obj.
            this.sendMessage(this.obtainMessage(3, width, height, surface));
        }
        @Override
        public void onPreviewTextureReady(SurfaceTexture texture) {
            Logger2.debug("CameraControllerImpl", "[onPreviewTextureReady]");
            this.sendMessage(this.obtainMessage(0, texture));
        }
        @Override
        public void onFrameCaptured(ByteBuffer buf) {
            this.sendMessage(this.obtainMessage(5, buf));
        }
        @Override
        public void onFrameBegin() {
            this.sendEmptyMessage(4);
        }
        @Override
        public void setMapRenderSurface(Surface surface, int width, int height) {
            this.sendMessage(this.obtainMessage(2, width, height, surface));
        }
        @Override
        public void handleMessage(Message message) {
            CameraControllerImpl controller = (CameraControllerImpl)this.controllerRef.get();
            if (controller != null) {
                // peekData can be null for messages without a Bundle; only code 1 reads it, and
                // that message always has one.
                Bundle data = message.peekData();
                switch(message.what) {
                case 0:
                    controller.previewTexture = (SurfaceTexture)message.obj;
                    controller.startCaptureIfReady();
                    break;
                case 1:
                    // The fps value goes to each FpsListener's onFpsReported().
                    double fps = data.getDouble("fps");
                    Iterator iterator = controller.fpsListeners.iterator();
                    while(iterator.hasNext()) {
                        FpsListener listener = (FpsListener)iterator.next();
                        listener.onFpsReported(fps);
                    }
                    break;
                case 2:
                    controller.setMapSurface((Surface)message.obj, message.arg1, message.arg2);
                    break;
                case 3:
                    controller.setPreviewSurface((Surface)message.obj, message.arg1, message.arg2);
                    break;
                // Codes outside 0 to 5 are ignored; the position of default among the cases does
                // not change matching.
                default:
                    break;
                case 4:
                    controller.drawOverlay();
                    break;
                case 5:
                    controller.processJpegFrame((ByteBuffer)message.obj);
                }
            }
        }
    }
    private class CameraStateCallbacks implements CameraInternalApi {
        private CameraStateCallbacks() {
        }
        @Override
        public boolean lockVideo() {
            // lockFiles(false) runs only when recording, so it never throws here; it locks the
            // current files manually.
            return CameraControllerImpl.this.isRecording() && CameraControllerImpl.this.lockFiles(false);
        }

        @Override
        public void reinitializeCamera() {
            // Runs the full initialization again; the existing CameraHelper is reused.
            CameraControllerImpl.this.initializeCamera2();
        }

        @Override
        public LibraryItemLockState toggleVideoLock() {
            // Returns null when no recording is running, otherwise the lock state from the
            // recording handler.
            return CameraControllerImpl.this.isRecording() ? CameraControllerImpl.this.recordingHandler.toggleLock() : null;
        }
    }
    private class CameraHelperListener implements CameraHelper.CameraListener {
        private CameraHelperListener() {
        }

        @Override
        public void onCameraReady() {
            Logger2.debug("CameraControllerImpl", "CameraHelperListener.onCameraInitialized");
            CameraControllerImpl.this.selectCaptureResolution();
            Iterator iterator = CameraControllerImpl.this.errorListeners.iterator();
            while(iterator.hasNext()) {
                StatusListener listener = (StatusListener)iterator.next();
                listener.onCameraReady();
            }
            if (CameraControllerImpl.this.pendingPreviewAction != null) {
                CameraControllerImpl.this.pendingPreviewAction.run();
                // Cleared after running; the replayed call sees a non-null camera and does not
                // defer again.
                CameraControllerImpl.this.pendingPreviewAction = null;
            }
            if (CameraControllerImpl.this.pendingRecordingAction != null) {
                CameraControllerImpl.this.pendingRecordingAction.run();
                CameraControllerImpl.this.pendingRecordingAction = null;
            }
        }
        @Override
        public void onPreviewStarted() {
        }
        @Override
        public void onError(VideoRecorder.ErrorInfo error) {
            Logger2.debug("CameraControllerImpl", "CameraHelperListener.onCameraError");
            CameraControllerImpl.this.notifyError(error);
        }
        @Override
        public void onPictureTaken(byte[] data, Size size) {
            // Null picture bytes notify snapshot failure at once.
            if (data == null) {
                CameraControllerImpl.this.notifySnapshotFailed();
            } else {
                try {
                    // Camera JPEG bytes are wrapped without copying and written at the size the
                    // camera reported, with the result going to onResult.
                    ThumbnailWriteTask task = new ThumbnailWriteTask(context,
                        CameraControllerImpl.this.videoLibrary.getMediaFolderFile(),
                        size,
                        ByteBuffer.wrap(data),
                        ThumbnailWriteTask.SourceType.CAMERA_JPEG,
                        CameraControllerImpl.this);
                    task.execute();
                } catch (IOException e) {
                    CameraControllerImpl.this.onResult((DocumentFile)null);
                }
            }
        }
    }
    private class RecordingListener implements RecordingHandler.RecordingListener {
        private RecordingListener() {
        }
        /**
         * Storage in use: the library's used size plus the active recording's output size when one
         * exists.
         */
        private long getAdjustedTime() {
            // + current file size
            long adjustedTime = videoLibrary.getUsedSize();
            if (CameraControllerImpl.this.recordingHandler != null) {
                adjustedTime += CameraControllerImpl.this.recordingHandler.getOutputSize();
            }
            return adjustedTime;
        }
        @Override
        public void onStatusError(RecordingStopReason reason) {
            // The handler is released and dropped before listeners run, so isRecording is false
            // during their onStopped callbacks.
            if (CameraControllerImpl.this.recordingHandler != null) {
                CameraControllerImpl.this.recordingHandler.release2();
                CameraControllerImpl.this.recordingHandler = null;
            }
            Logger2.info("CameraControllerImpl", "onRecordingStopped. reason: " + reason);
            Iterator iterator = CameraControllerImpl.this.recordingListeners.iterator();
            while(iterator.hasNext()) {
                RecorderCallback listener = (RecorderCallback)iterator.next();
                listener.onStopped(reason);
            }
            // Clears the recording overlay on the render thread, then applies any rotation change
            // held back during recording.
            CameraControllerImpl.this.cameraThread.postOverlayConfig(null, 0, 0);
            CameraControllerImpl.this.applyRotationChange();
        }
        @Override
        public void onSurfaceChanged(Surface surface) {
            Logger2.debug("CameraControllerImpl", "RecordingHandlerListener.onSurfaceChanged() -> " + surface);
            if (surface != null) {
                // A new encoder surface is attached as the recording surface; null detaches it.
                CameraControllerImpl.this.attachSurfaceForMode(SurfaceType.RECORDING, surface, false);
            } else {
                CameraControllerImpl.this.stopMode(SurfaceType.RECORDING);
            }
        }
        @Override
        public long getFreeSpace() {
            long now = getAdjustedTime();
            // Free space is the smaller of the quota left and device space, never below 0: max
            // 1000, used 900 plus output 200 gives -100 quota, so the result is 0.
            return Math.max(0, Math.min(videoLibrary.getMaxSize() - now, MediaFiles.getAvailableSpace(context, videoLibrary.getRootFolder())));
        }
        @Override
        public void onFileStarted(DocumentFile item) {
            // Each RecorderCallback receives the started file through onStarted().
            Iterator iterator = CameraControllerImpl.this.recordingListeners.iterator();
            while(iterator.hasNext()) {
                RecorderCallback listener = (RecorderCallback)iterator.next();
                listener.onStarted(item);
            }
        }
        @Override
        public void onItemSaved(RecordingStopReason reason, String itemId) {
            // Each RecorderCallback gets onFragmentStopped with the stop reason and the saved item
            // id.
            Iterator iterator = CameraControllerImpl.this.recordingListeners.iterator();
            while(iterator.hasNext()) {
                RecorderCallback listener = (RecorderCallback)iterator.next();
                listener.onFragmentStopped(reason, itemId);
            }
        }
    }
    /**
     * Supplied by the caller; receives the map's size in pixels at recording start and the surface
     * to draw into from the render thread.
     */
    public interface MapRenderer {
        void setMapSize(float width, float height);
        void setMapRenderSurface(Surface surface, int width, int height);
    }
}
