/*
 * Renders camera frames from a SurfaceTexture onto EGL window surfaces, at most one per
 * SurfaceType, and blends optional overlays onto the recording surface. Other code reaches the
 * private methods only by posting messages through RenderThreadHandler, whose handleMessage runs
 * them one at a time in queue order. The camera texture is created once there is a first output
 * surface, whose EGL context is made current, and a capture size. Each available camera frame then
 * posts a render request, and renderFrame draws the frame into every output surface that is due
 * under its own frame-rate limit.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import calverel.core.DrawableResources;

import gl.EglCore;
import gl.EglWindowSurface;
import gl.GlTexture;
import gl.GlUtil;
import gl.TextureRenderer;

import app.camera.OverlayConfiguration;
import app.camera.VideoRecorder;

import app.welrenix.FrameRateCounter;
import app.welrenix.Logger2;

import com.valsaren.android.dashcamsdk.camera.internal.util.SizeUtil;

import com.valsaren.android.dashcamsdk.camera.internal.SurfaceType;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * The onStart and onStop hooks create and tear down the EGL core and FPS counter. The surface map,
 * texture and overlays are changed only from those hooks and from methods that handleMessage
 * calls.
 */
class CameraRenderThread extends LooperThread {

    private static final String TAG = "MyRenderThread";
    /**
     * Drawable passed to MapOverlay in initOverlays as the map's background.
     */
    private static final int BACKGROUND_RESOURCE = DrawableResources.map_background;
    /**
     * Preview surfaces use CROP when the capture rectangle is scaled into the surface in
     * calculateViewport; every other surface type uses FIT_KEEP_ASPECT.
     */
    private static final SizeUtil.ScaleType PREVIEW_SCALE_TYPE = SizeUtil.ScaleType.CROP;
    /**
     * Callbacks class must be implemented for listening to RenderThread events
     */
    public interface RenderCallbacks extends FrameRateCounter.RateListener {
        /**
         * Receives the SurfaceTexture the camera should feed. It is called again each time
         * initializeTexture recreates the texture.
         */
        void onPreviewTextureReady(SurfaceTexture surfaceTexture);
        /**
         * Receives a direct RGBA buffer read back right after a frame is rendered following a
         * rotation change (see captureFrame).
         */
        void onFrameCaptured(ByteBuffer byteBuffer);
        /**
         * Called once per render pass before any surface is drawn, and only when the texture
         * exists and at least one output surface is registered.
         */
        void onFrameBegin();
        /**
         * Receives the surface the host draws overlay content into, or null with a 0x0 size when
         * the overlays are released.
         */
        void setOverlaySurface(Surface surface, int width, int height);
        /**
         * The map is square, so the two size arguments initOverlays passes are equal.
         */
        void setMapRenderSurface(Surface surface, int height, int width);
    }
 ///////////////////////Member Vars//////////////
    private final Context context;// Application context
    private final RenderCallbacks callbacks; // Render event callbacks

    //region EGL rendering
    private EglCore eglCore;
    /**
     * Stays null until initializeTexture completes; addOutputSurface uses that null to decide
     * whether the texture still has to be created.
     */
    private TextureRenderer textureRenderer;
    // Output Surfaces
    private final Map outputSurfaces = new TreeMap(new SurfaceTypeComparator());
    /**
     * GL name of the camera texture; 0 means there is none, and releaseTexture checks for it
     * before deleting.
     */
    private int textureId;
    private SurfaceTexture previewTexture;
    /**
     * Texture transform, filled from previewTexture once per render pass and shared by every draw
     * in that pass.
     */
    private final float[] matrix = new float[16];
    /**
     * Created in onStart and ticked at the start of every renderFrame call, including calls that
     * return early.
     */
    private FrameRateCounter fpsCounter;
    /**
     * While this is null the texture is not created and every viewport is 1x1.
     */
    private Size captureSize; // camera selected capture size
    //endregion

    //region Overlays for the video recording
    private OverlayConfiguration overlayConfig;
    /**
     * Paired with overlayConfig so that setOverlayConfig can skip rebuilding when neither value
     * changed.
     */
    private Size viewSize;
    private SurfaceTextureOverlay surfaceTextureOverlay;
    private MapOverlay mapOverlay;

    /**
     * Set by markRotationChanged and cleared in renderFrame after exactly one capture.
     */
    private boolean rotationChanged; // Capture a frame after the next render
    // Number of frames still to be skipped on the recording surface
    private int dropFrames = 5;
    //endregion

    private VideoRecorder.RecordingParameters recordingParameters;
    /**
     * When true, calculateViewport swaps the capture width and height before scaling.
     */
    private boolean portraitMode;

    /**
     * Only stores references; EGL objects are created later in onStart.
     */
    CameraRenderThread(Context context, RenderCallbacks callbacks) {
        super(TAG);
        // Must retain application context obtained from previous context.
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    //region Video Overlay
    /**
     * Creates the overlays that will appear in the video.
     */
    private void setOverlayConfig(OverlayConfiguration overlayConfig, int width, int height) {
        Size viewSize = new Size(width, height);
        // Rebuilding is skipped when both the configuration (by equals) and the size match the
        // current ones, so repeated posts keep the existing overlay surfaces.
        if (Objects.equals(this.overlayConfig, overlayConfig) && Objects.equals(this.viewSize, viewSize)) {
            return;
        }
        this.overlayConfig = overlayConfig;
        this.viewSize = viewSize;
        // A null configuration only removes the overlays; any other configuration rebuilds them
        // from scratch through initOverlays.
        if (overlayConfig == null) {
            releaseOverlays();
        } else {
            initOverlays();
        }
    }

    /**
     * Creates and sets the overlays for the video: map, text.
     */
    private void initOverlays() {
        releaseOverlays(); // In case overlays already exist!
        if (overlayConfig != null) {
            // Overlay whose surface is drawn by the host app; every configuration has it, with or
            // without the map
            surfaceTextureOverlay = new BlendedRenderer(
                    new Point(0, 0),
                    viewSize
            );

            // Overlay if enabled
            callbacks.setOverlaySurface(
                    surfaceTextureOverlay.getSurface(),
                    viewSize.getWidth(),
                    viewSize.getHeight()
            );
        }
        // The map is added on top of the host-drawn overlay when the configuration enables it.
        if (overlayConfig.isMapEnabled() ) {
            // The map size scales with the view width. For a 1920-pixel-wide view, the width is
            // round(273.98) = 274 and the margin is round(33.98) = 34, giving a 274x274 square
            // placed at (34, 34).
            float viewWidth = viewSize.getWidth();
            // Map width: 14.27% of the view width
            int width = Math.round(14.27f * viewWidth / 100F);
            // Map margin: 1.77%
            int marginX = Math.round(viewWidth * 1.77f / 100F);
            int marginY = marginX;
            Point location = new Point(marginX, marginY);
            Size size =   new Size(width, width);
            Drawable backgroundDrawable =
                    ContextCompat.getDrawable(context, BACKGROUND_RESOURCE);
            // The map overlay owns its surface; releaseOverlays later clears the callback and
            // releases it.
            mapOverlay = new MapOverlay(location, size, backgroundDrawable, 0.909980000);
            // Notify the callbacks that the map surface is created
            callbacks.setMapRenderSurface(mapOverlay.getSurface(),
                    mapOverlay.getHeight(),
                    mapOverlay.getWidth());
        }
        // Blending stays enabled while overlays exist, so the overlays drawn after the camera
        // frame are combined with it; releaseOverlays disables it again.
        GLES20.glEnable(GLES20.GL_BLEND);
    }

    /**
     * Draws the host app provided text overlay, and the map, if present, on the
     * current frame.
     */
    private void drawOverlays() {
        // Called from renderFrame only for the RECORDING surface, after the camera frame is drawn
        // and before swapBuffers.
        if (surfaceTextureOverlay != null) {
            surfaceTextureOverlay.draw();
        }
        if (mapOverlay != null) {
            mapOverlay.draw();
        }
    }

    /**
     * If overlays are present (text overlay, or map), releases the SurfaceTextureOverlay
     * and the MapOverlay.
     */
    private void releaseOverlays() {
        if (surfaceTextureOverlay != null) {
            // The host is told the surface is gone before the overlay releases it.
            callbacks.setOverlaySurface(null, 0, 0);
            surfaceTextureOverlay.release();
            surfaceTextureOverlay = null;
        }
        if (mapOverlay != null) {
            callbacks.setMapRenderSurface(null, 0, 0);
            mapOverlay.release();
            mapOverlay = null;
        }
        // Disabled even when no overlay existed, so repeated calls leave the same state.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
    //endregion

    //region RenderThreadHandler calls, thread start/stop
    /**
     * Creates the EGL core and the FPS counter when the thread starts.
     */
    @Override
    protected void onStart() {
        // The EGL core must exist before addOutputSurface runs, because every window surface is
        // created on it.
        eglCore = new EglCore(null, 1);
        fpsCounter = new FrameRateCounter("FPS");
        // The callbacks receive the measured rates as the counter's listener.
        fpsCounter.addListener(callbacks);
    }

    /**
     * Teardown order matters. The overlays and camera texture, which issue GL delete calls, go
     * first while the EGL surfaces and core still exist; then each window surface is released,
     * then the core. The overlay configuration and view size are cleared, so a later
     * setOverlayConfig with the same values is not skipped.
     */
    @Override
    protected void onStop() {
        releaseOverlays();
        overlayConfig = null;
        viewSize = null;
        releaseTexture();
        for (Object s : outputSurfaces.values()) {
            ((OutputSurface) s).getEglSurface().release();
        }
        outputSurfaces.clear();
        eglCore.release();
        eglCore = null;
    }

    @Override
    public RenderThreadHandler createHandler() {
        // All work reaches the thread through this handler, which holds the thread only weakly.
        return new RenderThreadHandler(this);
    }
    //endregion
    /////////////////Output Surfaces///////////////
    /**
     * Output surfaces are where the video will be drawn. Each surface gets a viewport
     * (a rectangular area) into which the camera frame is rendered.
     */
    private void addOutputSurface(SurfaceType surfaceType, Surface surface, boolean recordable, int fpsLimit) {
        Logger2.debug(TAG, "addOutputSurface(), surfaceType: " + surfaceType + ", fpsLimit: " + fpsLimit);
        EglWindowSurface eglSurface;
        try {
            // If the EGL window surface cannot be created, the request is logged and dropped, and
            // the surface map is left unchanged.
            eglSurface = new EglWindowSurface(eglCore, surface, recordable);
        } catch (RuntimeException e) {
            Logger2.error(TAG, "addOutputSurface, failed to create WindowSurface", e);
            return;
        }
        // The viewport reflects the current capture size and portrait mode. A frame limit of 0
        // yields an interval of 0, meaning the surface is not throttled.
        OutputSurface.OutputSurfaceBuilder builder =
                OutputSurface.builder(surfaceType, surface)
                        .setEglSurface(eglSurface)
                        .setViewport(calculateViewport(eglSurface, surfaceType))
                        .setFrameInterval(fpsToIntervalNanos(fpsLimit));
        OutputSurface outputSurface = builder.build();

        // Only the first surface is made current here, so the texture is created with a current
        // context; renderFrame makes each surface current again before drawing to it.
        if (outputSurfaces.isEmpty()) {
            // make the first surface current
            eglSurface.makeCurrent();
            // If captureSize is still null, initializeTexture returns early, and setCaptureSize
            // creates the texture later.
            if (textureRenderer == null) { // If it is NULL - then this is the first surface
                initializeTexture();
            }
        }
        // A surface of the same type replaces the old entry. The old EGL surface is released
        // directly rather than through releaseOutputSurface, so replacing PREVIEW does not re-add
        // DUMMY.
        OutputSurface previous = (OutputSurface) outputSurfaces.put(surfaceType, outputSurface);
        if (previous != null) {
            previous.getEglSurface().release();
        }
        // A preview surface takes over from the dummy background surface; releaseOutputSurface
        // adds the dummy back when the preview is removed.
        if (surfaceType == SurfaceType.PREVIEW) {
            removeOutputSurface(SurfaceType.DUMMY);
        }
    }

    /**
     * Expects the surface to be out of the map already; removeOutputSurface removes it before
     * calling this.
     */
    private void releaseOutputSurface(OutputSurface outputSurface) {
        Logger2.debug(TAG, "onOutputSurfaceRemoved, surfaceType: " + outputSurface.getType());
        outputSurface.getEglSurface().release();
        // Only when the PREVIEW surface goes and the recording parameters supply a background
        // surface is that surface added as DUMMY, not recordable and with no frame limit.
        if (outputSurface.getType() == SurfaceType.PREVIEW && recordingParameters != null
                && recordingParameters.getBackgroundRecordingSurface() != null) {
            addOutputSurface(
                    SurfaceType.DUMMY,
                    recordingParameters.getBackgroundRecordingSurface(),
                    false,
                    0
            );
        }
    }

    /**
     * Calculates viewport which should be used for rendering on a specific surface.
     * In case captureSize is null, minimal one-pixel
     * viewport will be used (i.e., rendering will be essentially disabled).
     */
    private Rect calculateViewport(EglWindowSurface eglSurface, SurfaceType surfaceType) {
        // Example: a 1920x1080 capture in portrait mode gives a 1080x1920 capture rectangle, which
        // scaleRect then crops (for preview) or fits (for other types) into the surface rectangle.
        Rect viewport;
        if (captureSize == null) {
            viewport = new Rect(0, 0, 1, 1);
        } else {
            Rect surfaceRect = new Rect(0, 0, eglSurface.getWidth(), eglSurface.getHeight());

            Rect captureRect;
            if (portraitMode) {
                captureRect = new Rect(0, 0,
                        captureSize.getHeight(),
                        captureSize.getWidth());
            } else {
                captureRect = new Rect(0, 0,
                        captureSize.getWidth(),
                        captureSize.getHeight());
            }

            SizeUtil.ScaleType scaleType;
            if (surfaceType == SurfaceType.PREVIEW) {
                scaleType= PREVIEW_SCALE_TYPE;
            } else {
                scaleType = SizeUtil.ScaleType.FIT_KEEP_ASPECT;
            }
            viewport = SizeUtil.scaleRect(captureRect, surfaceRect, scaleType);
            Logger2.debug(TAG, "calculateViewport, surfaceType: " + surfaceType +
                    ", captureRect: " + captureRect +
                    ", surfaceRect: " + surfaceRect +
                    ", viewport: " + viewport);
        }
        return viewport;
    }

    /**
     * Recomputes viewports after a capture-size or orientation change. The RECORDING surface keeps
     * the viewport it was given when it was added.
     */
    private void updateViewports() {
        for (Map.Entry entry : (Set<Map.Entry>) outputSurfaces.entrySet()) {
            OutputSurface outputSurface = (OutputSurface) entry.getValue();
            if (outputSurface.getType() == SurfaceType.RECORDING) {
                continue;
            }
            outputSurface.setViewport(
                    calculateViewport(
                            outputSurface.getEglSurface(),
                            outputSurface.getType()
                    )
            );
        }
    }

    /**
     * 30 fps gives round(1e9 / 30) = 33,333,333 ns. Zero or negative fps gives 0, which
     * renderFrame treats as no limit.
     */
    private long fpsToIntervalNanos(int fps) {
        return fps > 0 ? Math.round(1e9 / fps) : 0;
    }

    /////////////SurfaceTexture//////////////
    private void initializeTexture() {
        // Needs a current EGL context, which callers supply by making an output surface current
        // first. Any previous texture is released, so the callback receives a new SurfaceTexture
        // on each successful call.
        releaseTexture();
        if (captureSize == null) {
            Logger2.verbose(TAG, "initializeTexture(), capture resolution is not set");
            return;
        }
        GlTexture texture = new GlTexture(GlTexture.TextureTarget.TEXTURE_EXT);
        textureRenderer = new TextureRenderer(texture);
        textureId = textureRenderer.getTextureId();
        previewTexture = new SurfaceTexture(textureId);
        // The buffer size follows the capture size; setCaptureSize updates it later without
        // recreating the texture.
        previewTexture.setDefaultBufferSize(captureSize.getWidth(), captureSize.getHeight());
        // Each available camera frame posts a render request to the handler, so renderFrame runs
        // from the message queue rather than inside the listener.
        previewTexture.setOnFrameAvailableListener(
                surfaceTether -> ((RenderThreadHandler) handler).requestRender()
        );
        // Notify Application ready to initialize camera.
        callbacks.onPreviewTextureReady(previewTexture);
    }
    /**
     * Release {@link SurfaceTexture}, OpenGL texture and {@link TextureRenderer}.
     * Safe to call several times.
     */
    private void releaseTexture() {
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
        // Resetting each field after releasing it lets a second call skip work that is already
        // done.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            GlUtil.checkGlError("RenderThread.deinitializeTexture() glDeleteTextures");
            textureId = 0;
        }
        if (textureRenderer != null) {
            textureRenderer.release(true);
            textureRenderer = null;
        }
    }


    /**
     * Renders next frame.
     */
    private void renderFrame() {
        if (fpsCounter != null) {
            fpsCounter.tick();
        }
        // Frames requested before the texture exists are ignored.
        if (previewTexture == null) {
            Logger2.info(TAG, "onFrameAvailable(), previewTexture is null");
            return;
        }
        // The newest camera image is latched before the empty-map check, so frames are consumed
        // even when nothing will draw them.
        previewTexture.updateTexImage();
        if (outputSurfaces.isEmpty()) {
            Logger2.info(TAG, "onFrameAvailable(), there are no output surfaces");
            return;
        }
        callbacks.onFrameBegin();
        previewTexture.getTransformMatrix(matrix);
        // One timestamp is shared by all surfaces in this pass and used for throttling.
        long frameTimestamp = System.nanoTime();
        for (Object orig : outputSurfaces.values()) {
            OutputSurface outputSurface = (OutputSurface) orig;

            EglWindowSurface eglSurface = outputSurface.getEglSurface();

            // Skip the first frames on the recording surface (see dropFrames)
            if (outputSurface.getType() == SurfaceType.RECORDING && (dropFrames-- > 0))
                continue;

            // Example: with a 33,333,333 ns interval and 20 ms since the surface's last drawn
            // frame, the surface is skipped. lastFrameTime starts at 0, so the first frame always
            // passes.
            long frameIntervalNanos = outputSurface.getFrameInterval();
            if (frameIntervalNanos > 0) {
                long timeSinceLastFrame = (frameTimestamp - outputSurface.getLastFrameTime());
                if (timeSinceLastFrame < frameIntervalNanos) { // if not time to process next frame
                    continue;
                }
            }
            // The time is stored before makeCurrent, so a surface whose makeCurrent fails still
            // waits a full interval before its next attempt.
            outputSurface.setLastFrameTime(frameTimestamp);
            try {
                eglSurface.makeCurrent();
            } catch (Exception e) {
                Logger2.info(TAG, "makeCurrent() failed: " + e.getMessage());
                continue;
            }

            eglSurface.setPresentationTime(System.nanoTime());
            clearFrame();
            Rect viewport = outputSurface.getViewport();
            // Each surface draws into its own viewport; the area outside it stays the black left
            // by clearFrame.
            GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
            try {
                // A draw failure is logged, and the buffer is still swapped.
                textureRenderer.draw(textureId, matrix);
            } catch (RuntimeException e) {
                Logger2.info(TAG, "Failed to render preview frame: " + e.getMessage());
            }
            if (outputSurface.getType() == SurfaceType.RECORDING) {
                drawOverlays();
            }
            eglSurface.swapBuffers();
            // RECORDING iterates first, so the capture comes from the recording surface when it is
            // drawn in this pass, and otherwise from the preview. The flag is cleared after one
            // capture.
            if (rotationChanged &&
                    (outputSurface.getType() == SurfaceType.RECORDING ||
                            outputSurface.getType() == SurfaceType.PREVIEW)
            ) {
                captureFrame();
                rotationChanged = false;
            }
        }
    }

    /**
     * Clears current frame.
     */
    private void clearFrame() {
        // Opaque black fills any part of the surface the viewport does not cover, such as the
        // letterbox bars left by FIT_KEEP_ASPECT.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
    ////////////Individual Thread HandleMessage Funcs/////////////////
    private void removeOutputSurface(SurfaceType surfaceType) {
        Logger2.debug(TAG, "[removeOutputSurface] SurfaceType: " + surfaceType);
        // Removing a type that is not registered is only logged.
        OutputSurface outputSurface = (OutputSurface) outputSurfaces.remove(surfaceType);
        if (outputSurface != null) {
            releaseOutputSurface(outputSurface);
        } else {
            Logger2.verbose(TAG, "[removeOutputSurface] No surfaces with type: " + surfaceType);
        }
    }
    private void setRecordingParameters(VideoRecorder.RecordingParameters recordingParameters) {
        // Equal parameters are ignored. Otherwise DUMMY is added, or replaced with the new
        // background surface, or removed when there is none.
        if (Objects.equals(this.recordingParameters, recordingParameters)) {
            return;
        }
        this.recordingParameters = recordingParameters;
        if (recordingParameters.getBackgroundRecordingSurface() != null) {
            addOutputSurface(SurfaceType.DUMMY, recordingParameters.getBackgroundRecordingSurface(), false, 0);
        } else {
            removeOutputSurface(SurfaceType.DUMMY);
        }
    }

    /**
     * Matches by Surface identity and updates only the first match; an unregistered surface is
     * ignored. The new interval applies from the next frame, measured from the unchanged
     * lastFrameTime.
     */
    private void setSurfaceFrameInterval(Surface surface, int fpsLimit) {
        for (Object orig : outputSurfaces.values()) {
            OutputSurface surfaceData = (OutputSurface) orig;
            if (surfaceData.getSurface() == surface) {
                surfaceData.setFrameInterval(fpsToIntervalNanos(fpsLimit));
                break;
            }
        }
    }

    /**
     * With an existing texture, only its buffer size changes. Without one, the first surface in
     * comparator order is made current so the texture can be created. In both cases the viewports
     * are recomputed, and a null size turns them into 1x1.
     */
    private void setCaptureSize(Size captureSize) {
        this.captureSize = captureSize;
        if (previewTexture != null && captureSize != null) {
            previewTexture.setDefaultBufferSize(captureSize.getWidth(), captureSize.getHeight());
        } else if (previewTexture == null && !outputSurfaces.isEmpty()) {
            ((OutputSurface) outputSurfaces.values().iterator().next()).getEglSurface().makeCurrent();
            initializeTexture();
        }
        updateViewports();
    }

    /**
     * Viewports are recomputed only when the mode actually changes.
     */
    private void setPortraitMode(boolean portraitMode) {
        Logger2.debug(TAG, "setIsPortraitMode: " + portraitMode);
        if (this.portraitMode != portraitMode) {
            this.portraitMode = portraitMode;
            updateViewports();
        }
    }
    /**
     * Makes the next five recording frames be skipped again.
     */
    private void resetDropCount() {
        dropFrames = 5;
    }

    private void resetDropCountAgain() {
        dropFrames = 5;
    }

    /**
     * Sets the flag that a device rotation has occurred. After the next recording or
     * preview frame is rendered, that frame will be captured.
     */
    private void markRotationChanged() {
        rotationChanged = true;
    }
    /**
     * Called from renderFrame right after swapBuffers, with that surface still current. It reads a
     * capture-size block from the origin; 1920x1080 gives 1920 * 1080 * 4 = 8,294,400 bytes.
     */
    private void captureFrame() {
        int width = captureSize.getWidth();
        int height = captureSize.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GlUtil.checkGlError("glReadPixels");
        callbacks.onFrameCaptured(buffer);
    }
    private void quitLooper() {
        // Quits the looper of the thread that handles MSG_QUIT; messages still queued behind it
        // are not handled.
        Objects.requireNonNull(Looper.myLooper()).quit();
    }

    /////////////Individual Method Class//////////////
    private static final class SurfaceTypeComparator implements Comparator {
        /**
         * Orders the recording surface first, the other types by their natural order.
         */
        public int compareTypes(SurfaceType type1, SurfaceType type2) {
            // Example: RECORDING against PREVIEW gives -1, and PREVIEW against RECORDING gives 1.
            if (type1 == SurfaceType.RECORDING && type2 != SurfaceType.RECORDING) {
                return -1;
            }
            if (type1 != SurfaceType.RECORDING && type2 == SurfaceType.RECORDING) {
                return 1;
            }
            // Equal types compare as 0, which makes TreeMap.put replace the entry of that type.
            return type1.compareTo(type2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Keys must be SurfaceType; any other key fails the cast.
            return compareTypes((SurfaceType) o1, (SurfaceType) o2);
        }
    }
    ////////////Handler CLASS/////////////////////////////

    /**
     * Holds the render thread only through a WeakReference, so the handler does not
     * keep it alive.
     */
    public static class RenderThreadHandler extends Handler {
        /**
         * Each code maps to exactly one private method of the thread in handleMessage.
         */
        private static final int MSG_QUIT = 0;
        private static final int MSG_RENDER = 2;
        private static final int MSG_ADD_OUTPUT_SURFACE = 5;
        private static final int MSG_REMOVE_OUTPUT_SURFACE = 6;
        private static final int MSG_SET_SURFACE_FRAME_INTERVAL = 7;
        private static final int MSG_SET_OVERLAY_CONFIG = 8;
        private static final int MSG_SET_CAPTURE_SIZE = 9;
        private static final int MSG_ON_ROTATION_CHANGED = 10;
        private static final int MSG_SET_RECORDING_PARAMS = 11;
        private static final int MSG_SET_PORTRAIT_MODE = 12;
        private static final int MSG_RESET_DROP_COUNT = 13;
        private static final int MSG_RESET_DROP_COUNT_AGAIN = 14;

        /**
         * Once the thread object is collected, get returns null and handleMessage drops every
         * message.
         */
        private final WeakReference threadRef;

        RenderThreadHandler(CameraRenderThread renderThread) {
            threadRef = new WeakReference<>(renderThread);
        }
        //region Post commands
        /**
         * These functions post commands to the render thread's queue.
         */
        public void postQuit() {
            sendEmptyMessage(MSG_QUIT);
        }

        /**
         * Called only by the SurfaceTexture listener set in initializeTexture.
         */
        private void requestRender() {
            sendEmptyMessage(MSG_RENDER);
        }

        public void postPortraitMode(boolean isPortraitMode) {
            // The boolean travels in arg1 as 1 or 0.
            sendMessage(obtainMessage(MSG_SET_PORTRAIT_MODE, isPortraitMode ? 1 : 0, 0));
        }

        public void markRotationChanged() {
            sendEmptyMessage(MSG_ON_ROTATION_CHANGED);
        }

        public void postOverlayConfig(OverlayConfiguration overlayConfig, int width, int height) {
            // Width goes in arg1, height in arg2 and the configuration in obj; handleMessage reads
            // them in that order.
            sendMessage(obtainMessage(MSG_SET_OVERLAY_CONFIG, width, height, overlayConfig));
        }

        public void postCaptureSize(Size size) {
            sendMessage(obtainMessage(MSG_SET_CAPTURE_SIZE, size));
        }

        public void postRecordingParameters(VideoRecorder.RecordingParameters parameters) {
            sendMessage(obtainMessage(MSG_SET_RECORDING_PARAMS, parameters));
        }

        public void postSurfaceFrameInterval(Surface surface, int limitFps) {
            sendMessage(obtainMessage(MSG_SET_SURFACE_FRAME_INTERVAL, limitFps, 0, surface));
        }

        public void postRemoveSurface(SurfaceType surfaceType) {
            // The surface type travels in the message Bundle under "surface_type", the key
            // handleMessage reads.
            Message message = obtainMessage(MSG_REMOVE_OUTPUT_SURFACE);
            Bundle bundle = message.getData();
            bundle.putSerializable("surface_type", surfaceType);
            sendMessage(message);
        }

        public void addSurface(SurfaceType surfaceType, Surface surface, boolean recordable, int fpsLimit) {
            // The recordable flag goes in arg1 as 1 or 0, the fps limit in arg2, the surface in
            // obj, and the type in the Bundle.
            Message msg = obtainMessage(MSG_ADD_OUTPUT_SURFACE, recordable ? 1 : 0, fpsLimit, surface);
            Bundle bundle = msg.getData();
            bundle.putSerializable("surface_type", surfaceType);
            sendMessage(msg);
        }

        public void postResetDropCount() {
            sendMessage(obtainMessage(MSG_RESET_DROP_COUNT));
        }

        public void postResetDropCountAgain() {
            sendMessage(obtainMessage(MSG_RESET_DROP_COUNT_AGAIN));
        }
        //endregion

        /////MESSAGE HANDLER////
        @Override
        public void handleMessage(Message msg) {
            CameraRenderThread renderThread = (CameraRenderThread) threadRef.get();
            if (renderThread == null) {
                Logger2.info("RenderThreadHandler", "RenderThread is null");
                return;
            }

            SurfaceType surfaceType = null;
            // peekData returns the Bundle without creating one. Only the ADD and REMOVE cases read
            // it, and their senders always fill it.
            Bundle bundle = msg.peekData();
            // Unknown codes match no case and have no effect.
            switch (msg.what) {
                case MSG_QUIT:
                    renderThread.quitLooper();
                    break;
                case MSG_RENDER:
                    renderThread.renderFrame();
                    break;
                case MSG_ON_ROTATION_CHANGED:
                    renderThread.markRotationChanged();
                    break;
                case MSG_SET_PORTRAIT_MODE:
                    renderThread.setPortraitMode(msg.arg1 != 0);
                    break;
                case MSG_SET_CAPTURE_SIZE:
                    Size captureSize = ((Size) msg.obj);
                    renderThread.setCaptureSize(captureSize);
                    break;
                case MSG_ADD_OUTPUT_SURFACE:
                    surfaceType = (SurfaceType) bundle.getSerializable("surface_type");
                    renderThread.addOutputSurface(surfaceType, (Surface) msg.obj, msg.arg1 != 0, msg.arg2);
                    break;
                case MSG_REMOVE_OUTPUT_SURFACE:
                    surfaceType = (SurfaceType) bundle.getSerializable("surface_type");
                    renderThread.removeOutputSurface(surfaceType);
                    break;
                case MSG_SET_RECORDING_PARAMS:
                    renderThread.setRecordingParameters((VideoRecorder.RecordingParameters) msg.obj);
                    break;
                case MSG_SET_OVERLAY_CONFIG:
                    renderThread.setOverlayConfig(
                            (OverlayConfiguration) msg.obj,
                            msg.arg1, // width
                            msg.arg2  // height
                    );
                    break;
                case MSG_SET_SURFACE_FRAME_INTERVAL:
                    renderThread.setSurfaceFrameInterval((Surface) msg.obj, msg.arg1);
                    break;
                case MSG_RESET_DROP_COUNT:
                    renderThread.resetDropCount();
                    break;
                case MSG_RESET_DROP_COUNT_AGAIN:
                    renderThread.resetDropCountAgain();
                    break;
            }
        }
    }
}
