/*
 * Runs the recognition controller on its own looper thread. onLooperPrepared creates, prepares and
 * starts the controller, then opens an ImageReader whose surface is sent to the manager as the
 * frame input. Each frame that reaches that reader is handed to the controller on this thread.
 * Detections, frame timings, feature states, sign sets and rates go back to the manager as
 * ControllerHandler messages. Setters called from other threads record the value under a lock and
 * post the matching apply step here, so every controller call runs on this thread.
 */
package adas;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;

import adas.RecognitionManager.ControllerHandler;
import app.welrenix.FrameRateCounter;
import app.welrenix.Logger2;
import fenmevex.SignDetector;

import com.valsaren.android.dashcamsdk.camera.internal.util.SizeUtil;
import com.valsaren.vr.CameraFrame;
import com.valsaren.vr.CameraIntrinsic;
import com.valsaren.vr.CameraOrientation;
import com.valsaren.vr.Direction;
import com.valsaren.vr.FrameFormat;
import com.valsaren.vr.RecognitionController;
import com.valsaren.vr.RecognitionFeature;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 public class RecognizerThread extends HandlerThread implements FrameRateCounter.RateListener {

    /**
     * The features tracked in featureStates; computeFeatureState has a settings case for each one.
     */
    private static final RecognitionFeature[] SUPPORTED_FEATURES = {
            RecognitionFeature.LANE_DEPARTURE, RecognitionFeature.SPEED_SIGN};
    /**
     * Reused buffer that controller.getSigns fills on each handled frame.
     */
    private final String[] signs = new String[64];
    /**
     * Held while drawing to previewSurface and while replacing it, so the surface can't change in
     * the middle of a draw.
     */
    private final Object surfaceLock = new Object();
    /**
     * Guards settings, country, fullFrameRecording, laneDepartureSuppressed and fpsEnabled between
     * caller threads and this thread.
     */
    private final Object settingsLock = new Object();
    private final Map<RecognitionFeature, ControllerState> featureStates = new HashMap<>();
    /**
     * Guards featureStates. When both locks are needed, this one is taken before settingsLock.
     */
    private final Object featureLock = new Object();
    private final AssetManager assets;
    private final RecognizerConfig configuration;
    private final AccelerometerController orientationProvider;
    private final CameraIntrinsic intrinsic;
    private RecognizerThreadHandler handler;
    private RecognitionController controller;
    private SignDetector.Parameters settings;
    private String country = "";
    private boolean fullFrameRecording;
    private boolean laneDepartureSuppressed;
    private Size previewSize;
    private ImageReader imageReader;
    private ControllerHandler listener;
    /**
     * Reused across frames and rebuilt only when the size, the row stride or the need for a bitmap
     * changes.
     */
    private CameraFrame frame;
    /**
     * Wall-clock time of the last FrameResult sent. Because it starts at 0, the first frame that
     * is reported always passes the throttle.
     */
    private long lastReportTime;
    private FrameRateCounter fpsCounter;
    /**
     * Volatile so the frame callback can check it for null before taking surfaceLock.
     */
    private volatile Surface previewSurface;
    /**
     * Written under settingsLock and read without a lock by the frame callback and processFrame.
     */
    private volatile boolean fpsEnabled;

    RecognizerThread(Size size,
                     AssetManager assetManager, RecognizerConfig config,
                     SignDetector.Parameters recognitionSettings,
                     CameraIntrinsic camIntrinsic,
                     AccelerometerController accelerometerController,
                     ControllerHandler controllerHandler) {
        super("RecognizerThread");

        previewSize = size;
        assets = assetManager;
        configuration = config;
        settings = recognitionSettings;
        orientationProvider = accelerometerController;
        intrinsic = camIntrinsic;
        listener = controllerHandler;

    }

    /**
     * Sends the whole current configuration to the controller. It runs on this thread: setters
     * post it when a value changes, and onLooperPrepared calls it once before controller.start().
     */
    private void applySettings() {
        synchronized (settingsLock) {

            controller.setVanishingPoint(settings.getVanishingPoint());

            // Suppression overrides the user's setting: if warnings are enabled but
            // laneDepartureSuppressed is true, the feature is switched off.
            controller.setRecognitionFeatureEnabled(RecognitionFeature.LANE_DEPARTURE,
                    settings.isLaneDepartureWarningsEnabled() && !laneDepartureSuppressed);
            controller.setRecognitionFeatureEnabled(RecognitionFeature.SPEED_SIGN,
                    settings.isSpeedFenmeVexEnabled());


            // Minimum car speed at which lane departure warnings become active
            controller.setRecognitionFeatureMinSpeed(RecognitionFeature.LANE_DEPARTURE,
                    settings.getLaneDepartureWarningsMinSpeed());
            // Minimum car speed at which speed sign detection becomes active
            controller.setRecognitionFeatureMinSpeed(RecognitionFeature.SPEED_SIGN,
                    settings.getSpeedFenmeVexMinSpeed());

            // Configure detection of lane crossing for all lines or only for solid lines
            controller.setLaneDepartureDetectionType(
                    LaneDepartureTypeMapper.toLaneDepartureType(settings.getLaneDepartureWarningsLineType()));


            controller.setFullFrameRecordingEnabled(fullFrameRecording);

            // updateCountry sends the same country and sign-set array when only the country
            // changes.
            List signSets = settings.getSignSetIds();
            controller.setCurrentCountry(country, (String[]) signSets.toArray(new String[signSets.size()]));
        }

        // Called after leaving settingsLock because it takes featureLock and then settingsLock;
        // keeping that order means the two locks are never taken in reverse.
        updateFeatureStates();
    }

    /**
     * An equal size is ignored, so the reader and the surface the manager holds are replaced only
     * on a real change.
     */
    private void onPreviewSizeChanged(Size size) {
        if (previewSize.equals(size))
            return;

        previewSize = size;
        resetImageReader();
    }

    private void reportResults() {
        // Returns how many entries of the buffer were filled for this frame.
        int len = controller.getSigns(signs);
        boolean isTooClose = controller.isVehicleTooClose();
        Direction direction = controller.getLaneLeavingDirection();

        Logger2.debug("RecognizerThread", String.format("Signs: %d, vehicle too close: %s, lane leaving direction: %s",
                len, isTooClose, direction));

        if (len > 0) {
            // The buffer is reused on the next frame while the message is handled later on the
            // manager's thread, so only a copy of the first len entries is sent.
            String[] signs = Arrays.copyOf(this.signs, len);
            listener.sendMessage(listener.obtainMessage(ControllerHandler.SIGNS_DETECTED, signs));
        }

        if (isTooClose) {
            listener.sendEmptyMessage(ControllerHandler.VEHICLE_TOO_CLOSE);
        }

        if (direction != Direction.NONE) {
            listener.sendMessage(listener.obtainMessage(ControllerHandler.LANE_LEAVING_DIRECTION, direction));
        }
    }

    private void notifyFeatureChanged(RecognitionFeature feature) {
        listener.sendMessage(listener.obtainMessage(ControllerHandler.FEATURE_STATE_CHANGED, feature));
    }

    /**
     * Sends at most one FrameResult per 300 ms. With a frame every 100 ms after a report at time
     * t, the frames at t+100 and t+200 are dropped and the one at t+300 is sent.
     */
    private void reportFrame(boolean processed, long timestamp, long time) {
        long now = System.currentTimeMillis();
        if (now - lastReportTime < 300) {
            return;
        }

        lastReportTime = now;

        FrameResult result = new FrameResult();
        result.handled = processed;
        result.timestamp = timestamp;
        result.durationMillis = time;

        listener.sendMessage(listener.obtainMessage(ControllerHandler.FRAME_RESULT, result));
    }

    /**
     * On the first call every stored state is null, so each supported feature is stored and
     * announced. Later calls notify only the features whose state changed.
     */
    private void updateFeatureStates() {
        synchronized (featureLock) {
            for (RecognitionFeature feature : SUPPORTED_FEATURES) {
                ControllerState oldState = featureStates.get(feature);
                ControllerState newState = computeFeatureState(feature);

                if (oldState != newState) {
                    featureStates.put(feature, newState);
                    notifyFeatureChanged(feature);
                }
            }
        }
    }

    /**
     * Returns ACTIVE when the controller reports the feature running. Otherwise it returns IDLE if
     * the settings enable the feature and OFF if they don't.
     */
    private ControllerState computeFeatureState(RecognitionFeature feature) {
        boolean isActive = controller.isRecognitionFeatureActive(feature);
        if (isActive)
            return ControllerState.ACTIVE;

        boolean isEnabled = false;
        synchronized (settingsLock) {
            switch (feature) {
                case LANE_DEPARTURE:
                    isEnabled = settings.isLaneDepartureWarningsEnabled();
                    break;
                case SPEED_SIGN:
                    isEnabled = settings.isSpeedFenmeVexEnabled();
                    break;

            }
        }

        if (isEnabled) {
            return ControllerState.IDLE;
        } else {
            return ControllerState.OFF;
        }

    }

    public class FrameResult {
        public long timestamp;
        public boolean handled;
        public long durationMillis;
    }

    /**
     * Runs on this thread, because resetImageReader registers it from here with a null handler. It
     * feeds each frame to the controller and, when the frame has a bitmap, draws that bitmap on
     * the preview surface.
     */
    private class FrameAvailableListener implements ImageReader.OnImageAvailableListener {

        private final Rect sourceRect = new Rect();
        private final Rect viewportRect = new Rect();
        private final Rect destRect = new Rect();

        /**
         * Frame numbers start at 1 and wrap from Integer.MAX_VALUE back to 1, so they stay
         * positive.
         */
        private int frameCounter = 1;

        @Override
        public void onImageAvailable(ImageReader reader) {

            long timestamp = System.currentTimeMillis();
            // The reader holds a single image, so that image must be closed before the next frame
            // can be acquired.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }

            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];

            // The last test reads (bitmap == null) == fpsEnabled. It is true when fps is enabled
            // but the frame has no bitmap, or when fps is off but a bitmap exists, so the frame is
            // rebuilt to add or drop the bitmap.
            boolean isSizeChanged = frame == null
                    || frame.width != width
                    || frame.height != height
                    || frame.rowStride != plane.getRowStride()
                    || frame.bitmap == null == fpsEnabled;

            if (isSizeChanged) {
                final boolean createBitmap = fpsEnabled;
                // createBitmap follows fpsEnabled, so the preview is drawn only while fps
                // reporting is on.
                frame = new CameraFrame(width, height, plane.getRowStride(), plane.getBuffer(), createBitmap);
                sourceRect.set(0, 0, width, height);
            } else {
                // When the layout is unchanged, the frame is kept and only pointed at the new
                // image's buffer.
                frame.frameData = plane.getBuffer();
            }

            // Without an accelerometer controller, an all-zero orientation is passed.
            CameraOrientation orientation = orientationProvider != null
                    ? orientationProvider.getOrientation()
                    : new CameraOrientation(0, 0, 0, 0, 0, 0, 0, 0, 0);

            processFrame(frameCounter, orientation, frame, timestamp);

            if (frameCounter < Integer.MAX_VALUE) {
                frameCounter++;
            } else {
                frameCounter = 1;
            }

            // Closed only after processFrame, which passes the plane's buffer to the controller.
            image.close();

            if (fpsCounter != null)
                fpsCounter.tick();

            // Checked once without the lock to skip locking on frames with nothing to draw, and
            // again inside the lock because the surface may be cleared in between.
            if (frame.bitmap == null || previewSurface == null)
                return;

            synchronized (surfaceLock) {
                if (previewSurface == null)
                    return;

                Canvas canvas = null;
                try {
                    // Clears the canvas, then draws the bitmap scaled into the canvas bounds with
                    // FIT_KEEP_ASPECT. A drawing exception is printed and that frame's preview is
                    // skipped.
                    canvas = previewSurface.lockCanvas(null);

                    viewportRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
                    SizeUtil.scaleRectInto(sourceRect, viewportRect, SizeUtil.ScaleType.FIT_KEEP_ASPECT, destRect);

                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(frame.bitmap, null, destRect, null);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A locked canvas is always posted back, even when drawing failed, so the
                    // surface isn't left locked.
                    if (canvas != null) {
                        try {
                            previewSurface.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

     String getCountry() {
        synchronized (settingsLock) {
            return country;
        }
    }

     /**
      * Features not yet evaluated, such as those before onLooperPrepared has run, read as OFF.
      */
     ControllerState getFeatureState(RecognitionFeature feature) {
        synchronized (featureLock) {
            ControllerState state = featureStates.get(feature);
            return state != null ? state : ControllerState.OFF;
        }
    }

     // true as soon as at least one feature is active
     boolean allFeaturesActive() {
        synchronized (featureLock) {
            for (ControllerState state : featureStates.values()) {
                if (state == ControllerState.ACTIVE) {
                    return true;
                }
            }

            return false;
        }
    }

     /**
      * Posted to this thread, which is where the counter is created and dropped.
      */
     void requestResetFps() {
        handler.post(this::resetFps);
    }

    private void resetFps() {
        if (fpsCounter != null) {
            fpsCounter.reset();
        }
    }

     /**
      * Follows the pattern of the other setters: the value is recorded under settingsLock and the
      * apply step is posted only when the value differs, so repeating an equal value queues no
      * work. TextUtils.equals also accepts null.
      */
     void setCountry(String country) {
        synchronized (settingsLock) {
            if (!TextUtils.equals(this.country, country)) {
                this.country = country;
                handler.post(this::updateCountry);
            }
        }
    }

     void setFpsEnabled(boolean enabled) {
        synchronized (settingsLock) {
            if (fpsEnabled != enabled) {
                fpsEnabled = enabled;
                handler.post(this::updateFpsCounter);
            }
        }
    }

     void setFullFrameRecordingEnabled(boolean enabled) {
        synchronized (settingsLock) {
            if (fullFrameRecording != enabled) {
                fullFrameRecording = enabled;
                handler.post(this::applySettings);
            }
        }
    }

     void setLaneDepartureSuppressed(boolean suppressed) {
        synchronized (settingsLock) {
            if (laneDepartureSuppressed != suppressed) {
                laneDepartureSuppressed = suppressed;
                handler.post(this::applySettings);
            }
        }
    }

     /**
      * Has no change check: each location is posted and applied in order, and feature states are
      * re-evaluated after each one.
      */
     void updateLocation(Location location){
         handler.post(() -> applyLocation(location));
    }

     /**
      * Compared with equals, so an equal parameters object doesn't trigger applySettings again.
      */
     public void setSettings(SignDetector.Parameters params){
        synchronized (settingsLock) {
            if (!settings.equals(params)) {
                settings = params;
                handler.post(this::applySettings);
            }
        }
    }

    /**
     * Taking surfaceLock means a draw already in progress finishes on the old surface before the
     * new one is used.
     */
    void setPreviewSurface(Surface surface) {
        synchronized (surfaceLock) {
            previewSurface = surface;
        }
    }

    /**
     * Closes any previous reader before creating one for the current previewSize, then sends the
     * new input surface to the manager as NEW_SURFACE.
     */
    private  void resetImageReader() {
        if (imageReader != null) {
            imageReader.close();
        }

        // RGBA_8888 matches the RGBA frame format the controller is created with, and the reader
        // holds one image at a time.
        imageReader = ImageReader.newInstance(
                previewSize.getWidth(),
                previewSize.getHeight(),
                PixelFormat.RGBA_8888,
                1);

        // A null handler delivers frame callbacks on the calling thread's looper, which is this
        // thread.
        imageReader.setOnImageAvailableListener(new FrameAvailableListener(), null);
        listener.sendMessage(listener.obtainMessage(ControllerHandler.NEW_SURFACE, imageReader.getSurface()));
    }

    /**
     * Results are read only when the controller reports the frame handled. The duration is
     * measured from the timestamp taken before acquiring the image, so it includes acquiring the
     * image and setting up the frame as well as handleFrame.
     */
    private void processFrame(int frameNumber, CameraOrientation orientation, CameraFrame cameraFrame, long timestamp) {
        boolean handled = controller.handleFrame(frameNumber, orientation, cameraFrame, timestamp);
        long duration = System.currentTimeMillis() - timestamp;
        if (handled) {
            reportResults();
        }
        if (fpsEnabled) {
            reportFrame(handled, timestamp, duration);
        }
    }

    private void updateCountry() {
        synchronized (settingsLock) {
            List signSets = settings.getSignSetIds();
            controller.setCurrentCountry(country, (String[]) signSets.toArray(new String[signSets.size()]));
        }
    }

    /**
     * When fps is enabled, creates the counter if needed, registers for rate callbacks and resets
     * it, including on each re-enable. When fps is disabled, unregisters and drops the counter, so
     * the frame callback's tick and resetFps find null and do nothing.
     */
    private void updateFpsCounter() {
        synchronized (settingsLock) {
            if (fpsEnabled) {
                if (fpsCounter == null) {
                    fpsCounter = new FrameRateCounter("RecognizerThread FPS");
                    fpsCounter.addListener(this);
                }

                fpsCounter.reset();

            } else if (fpsCounter != null) {
                fpsCounter.removeListener(this);
                fpsCounter = null;
            }
        }
    }

    private void applyLocation(Location location) {
        controller.onLocationUpdated(location);
        updateFeatureStates();
    }

    /**
     * Sends the counter's rate as a boxed Double, which the manager unboxes for onSpeedChanged.
     */
    @Override
    public void onRateChanged(double rate) {
        listener.sendMessage(listener.obtainMessage(ControllerHandler.FPS_CHANGED, rate));
    }

    /**
     * Runs before the message loop starts, so any task a setter posted early only runs after this
     * setup.
     */
    @Override
    protected void onLooperPrepared() {

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // The no-op listener ignores UI updates; results are instead read from the controller
        // after each handled frame.
        controller = new RecognitionController(FrameFormat.RGBA, new NoOpListener());
        controller.setDataDirectories(
                configuration.getRecognizersDirectory(),
                configuration.getDataDirectory(),
                configuration.getNativeLibraryDirectory());

        // If preparing fails, setup stops here: no sign sets are sent, the controller isn't
        // started and no reader is created.
        try {
            controller.prepare(assets);
        } catch (IOException e) {
            Logger2.info("RecognizerThread", "Unable to prepare RecognitionController");
            return;
        }

        // The sign sets come from the prepared controller and reach RecognitionManager.signSets
        // through NEW_SIGN_SETS.
        SignSetList signSets = SignSetList.of(Arrays.asList(controller.getSupportedSignSets()));
        listener.sendMessage(listener.obtainMessage(ControllerHandler.NEW_SIGN_SETS, signSets));

        // Settings are applied before start(), and the reader is created only after it, so the
        // first frame reaches a configured, running controller.
        applySettings();
        controller.setWriteAll(true);
        if (intrinsic != null) controller.setCameraIntrinsics(intrinsic);
        controller.start();
        resetImageReader();

        // Re-checks feature states now that the controller has started; only changes are
        // announced.
        updateFeatureStates();

    }

    @Override
    public void run() {
        // Runs onLooperPrepared and then the message loop, and returns only after release() has
        // made the looper quit.
        super.run();
        // The looper has quit, so no frame can reach the reader or the controller any more.
        if (imageReader != null) {
            imageReader.close();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper() waits until the new thread has created its looper, so the handler is bound
        // to this thread. Any setter called before this point would find handler null.
        handler = new RecognizerThreadHandler(this);
    }

    /**
     * Handles messages on this thread: NEW_PREVIEW_AREA carries a Size and replaces the reader
     * when the size changes. The weak reference lets the thread be collected while messages are
     * pending, and messages for a collected thread are logged and dropped.
     */
    private static class RecognizerThreadHandler extends Handler {

        private final static int NEW_PREVIEW_AREA = 11;

        private WeakReference ownerRef;

        RecognizerThreadHandler(RecognizerThread recognizerThread) {
            super(recognizerThread.getLooper());

            ownerRef = new WeakReference(recognizerThread);
        }

        @Override
        public void handleMessage(Message msg) {
            RecognizerThread holder = (RecognizerThread) ownerRef.get();
            if (holder == null) {
                Logger2.verbose("RecognizerThread", "RecognizerThread is null");
                return;
            }
            switch (msg.what) {
                case NEW_PREVIEW_AREA:
                    holder.onPreviewSizeChanged((Size) msg.obj);
                    break;
            }
        }
    }

    private class NoOpListener implements RecognitionController.Listener {

        @Override
        public void onUiUpdated(RecognitionController.UiData uiData) {
            // nothing to do
        }
    }
}
