/*
 * Connects a native-backed recognizer to the host application: it gathers camera intrinsics,
 * starts motion sensing, builds the RecognitionManager and relays its results to registered
 * listeners and callbacks. Three inner bridges carry the traffic. ResultBridge turns recognizer
 * events into sign, lane-departure and callback notifications, AccelerometerBridge forwards
 * acceleration alerts, and RecognizerBridge passes host control requests back to the recognizer.
 * Listener lists are copy-on-write, so registrations can change while a notification loop runs
 * over a snapshot. Settings changes go to both the recognizer and the accelerometer threshold, and
 * release stops the sensors before releasing the recognizer.
 */
package adas;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import app.welrenix.Logger2;

import com.valsaren.vr.CameraIntrinsic;
import com.valsaren.vr.Direction;
import com.valsaren.vr.RecognitionFeature;

import labels.LabelParser;
import speed.SpeedValues;

import fenmevex.SignDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdasController implements SignDetector {

    static {
        // Runs once when the class is first initialised, so the native library is loaded before
        // any RecognitionManager is created.
        System.loadLibrary("recognizer");
    }

    public static final int initFlag = 0;

    private final Context context;
    /**
     * Host-side callback that receives surfaces reported by the recognizer and frame-rate limits.
     */
    private final ControllerCallback surfaceCallbacks;
    private Surface surface;
    private Parameters recognizerSettings;
    private RecognitionManager recognizer;
    private final List laneListeners;
    private final List signListeners;
    private final List alertListeners;
    private final List recognizerCallbacks;
    private AccelerometerController accelerometerController;
    private final RecognizerConfig config;
    private final AccelerometerBridge accelerometerListener;
    private final RecognizerBridge privateApi;

    public AdasController(Context context, Size previewSize, RecognizerConfig config, Parameters recognizerSettings, ControllerCallback controllerCallback) {
        // Copy-on-write lists let listeners be added or removed from inside a callback without
        // disturbing the loop already running, at the cost of copying the list on each change.
        laneListeners = new CopyOnWriteArrayList();
        signListeners = new CopyOnWriteArrayList();
        alertListeners = new CopyOnWriteArrayList();
        recognizerCallbacks = new CopyOnWriteArrayList();
        accelerometerListener = new AccelerometerBridge();
        privateApi = new RecognizerBridge();

        Parameters.build().build();

        this.context = context;
        this.config = config;
        this.recognizerSettings = recognizerSettings;
        this.surfaceCallbacks = controllerCallback;
        try {
            // When sensors are missing, the exception is caught and the field stays null, which is
            // why setParameters and release check it; that null is also passed to
            // RecognitionManager.
            accelerometerController = new AccelerometerController(
                    context,
                    recognizerSettings.getAccelerometerSensitivity().getThreshold(),
                    accelerometerListener);
            accelerometerController.start();
        } catch (AccelerometerController.SensorUnavailableException e) {
            Logger2.verbose("AdasControllerImpl", "Accelerometer is not available on this device.");
            e.printStackTrace();
        }
        // Intrinsics are resolved before RecognitionManager is built because they are passed into
        // its constructor.
        final CameraIntrinsic cameraParams = getCameraIntrinsic();
        recognizer = new RecognitionManager(previewSize, context.getAssets(), config, recognizerSettings,
                cameraParams, accelerometerController, new ResultBridge());
    }

    /**
     * Derives intrinsics from sensor geometry when calibration data is missing. Focal length in
     * pixels is pixels per millimetre times focal length in millimetres: 4000 px over 6.4 mm with
     * a 4.0 mm lens gives 625 × 4 = 2500. All four values stay -1 if the physical size or active
     * array is absent, or if the focal length is not positive.
     */
    private CameraIntrinsic calculateCameraIntrinsic(CameraCharacteristics cs, float focalLength) {
        Logger2.debug("AdasControllerImpl", "calculateCameraParams");
        SizeF physicalSize = cs.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        Rect activeArraySize = cs.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Logger2.debug("AdasControllerImpl", "calculateCameraParams. activeArraySize: " + activeArraySize + ", sensorSize: " + physicalSize);

        float cx = -1;
        float cy = -1;
        float fx = -1;
        float fy = -1;
        if (physicalSize != null && focalLength > 0 && activeArraySize != null) {
            // Focal length in pixels; principal point at the centre of the active array
            fx = activeArraySize.width() / physicalSize.getWidth() * focalLength;
            fy = activeArraySize.height() / physicalSize.getHeight() * focalLength;

            // For a 4000 × 3000 array starting at (0, 0), the centre is (2000, 1500).
            cx = activeArraySize.left + activeArraySize.width() / 2.0f;
            cy = activeArraySize.top + activeArraySize.height() / 2.0f;
        }
        Logger2.debug("AdasControllerImpl", "calculateCameraParams. focalLength:" + focalLength +
                ", fx: " + fx + ", fy: " + fy + ", cx: " + cx + ", cy: " + cy);
        return new CameraIntrinsic(focalLength, fx, fy, cx, cy);
    }

    /**
     * Maps between the two enums by matching constant names; any value without a case falls
     * through to IllegalArgumentException.
     */
    private  RecognitionFeature toRecognitionFeature(AdasFeature value) {
        switch(value) {
            case LANE_DEPARTURE: return RecognitionFeature.LANE_DEPARTURE;
            case SPEED_SIGN: return RecognitionFeature.SPEED_SIGN;
        }

        throw new IllegalArgumentException(value.toString());
    }

    private AdasFeature toAdasFeature(RecognitionFeature value) {
        switch(value) {
            case LANE_DEPARTURE: return AdasFeature.LANE_DEPARTURE;
            case SPEED_SIGN: return AdasFeature.SPEED_SIGN;
        }

        throw new IllegalArgumentException(value.toString());
    }

    /**
     * Uses the first camera in the list and its first reported focal length. When calibration data
     * has at least five entries, its first four supply fx, fy, cx and cy directly; otherwise the
     * work goes to calculateCameraIntrinsic. A CameraAccessException is logged and -1 values are
     * returned, keeping any focal length already read.
     */
    private CameraIntrinsic getCameraIntrinsic() {
        Logger2.debug("AdasControllerImpl", "getCameraIntrinsic.");
        float focalLength = -1;
        float fx = -1;
        float fy = -1;
        float cx = -1;
        float cy = -1;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cs = manager.getCameraCharacteristics(manager.getCameraIdList()[0]);
            float[] focalLengths = cs.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (focalLengths != null && focalLengths.length > 0) {
                focalLength = focalLengths[0];
            }
            Logger2.debug("AdasControllerImpl", "getCameraIntrinsic. >= Build.VERSION_CODES.M");
            float[] intrinsicCalibration = cs.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);

            if (intrinsicCalibration != null && intrinsicCalibration.length >= 5) {
                fx = intrinsicCalibration[0];
                fy = intrinsicCalibration[1];
                cx = intrinsicCalibration[2];
                cy = intrinsicCalibration[3];
            } else {
                Logger2.debug("AdasControllerImpl", "getCameraIntrinsic. intrinsicCalibration IS NOT AVAILABLE. Try to calculate camera params");
                return calculateCameraIntrinsic(cs, focalLength);
            }
        } catch (CameraAccessException t) {
            Logger2.info("AdasControllerImpl", "getCameraIntrinsic. error:" + t);
        }

        Logger2.debug("AdasControllerImpl", "getCameraIntrinsic. focalLength:" + focalLength +
                ", fx: " + fx + ", fy: " + fy + ", cx: " + cx + ", cy: " + cy);
        return new CameraIntrinsic(focalLength, fx, fy, cx, cy);
    }

    public static interface ControllerCallback {
        void setSurface(Surface surface);

        void setFpsLimit(int fpsLimit);
    }

    /**
     * The country set here is also the one notifySign uses to convert a sign code into a speed.
     */
    public void setDataPath(String country) {
        recognizer.setCountry(country);
    }

    public void setEnabled(boolean enabled) {
        recognizer.setFullFrameRecordingEnabled(enabled);
    }

    public void setMuted(boolean muted) {
        recognizer.setLaneDepartureSuppressed(muted);
    }

    public void setLocation(Location location) {
        recognizer.updateLocation(location);
    }

    /**
     * Duplicates are not filtered, so adding the same listener twice delivers each event twice;
     * each remove call drops one occurrence.
     */
    @Override
    public void setLaneDepartureListener(LaneDepartureListener listener) {
        laneListeners.add(listener);
    }

    @Override
    public void setSpeedSignListener(SpeedSignListener listener) {
        signListeners.add(listener);
    }

    @Override
    public void addListener(Listener listener) {
        alertListeners.add(listener);
    }

    @Override
    public void removeSpeedSignListener(SpeedSignListener listener) {
        signListeners.remove(listener);
    }

    @Override
    public void removeLaneDepartureListener(LaneDepartureListener listener) {
        laneListeners.remove(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        alertListeners.remove(listener);
    }

    /**
     * True only when the recognizer reports every feature active.
     */
    @Override
    public boolean isDetecting() {
        return recognizer.allFeaturesActive();
    }

    @Override
    public Parameters getParameters() {
        return recognizerSettings;
    }

    /**
     * An equal settings object is ignored. A different one is pushed to the recognizer, and its
     * accelerometer sensitivity threshold goes to the sensor controller, whose setThreshold
     * rejects values that are not positive.
     */
    @Override
    public void setParameters(Parameters recognizerSettings) {
        if (!(this.recognizerSettings.equals(recognizerSettings)))
        {
            this.recognizerSettings = recognizerSettings;
            recognizer.setRecognitionSettings(recognizerSettings);
            if (accelerometerController != null) {
                accelerometerController.setThreshold(recognizerSettings.getAccelerometerSensitivity().getThreshold());
            }
        }
    }

    /**
     * Builds a fresh list on each call by wrapping each sign set name from the recognizer with
     * SignSetInfo.of, keeping the recognizer's order.
     */
    @Override
    public List<SignSetInfo> getSignSets() {
        List<SignSetInfo> list = new ArrayList();
        Iterator iterator = recognizer.getSignSets().getSignSets().iterator();

        while(iterator.hasNext()) {
            String set = (String)iterator.next();
            SignSetInfo signSetInfo = SignSetInfo.of(set);
            list.add(signSetInfo);
        }

        return list;
    }


    public RecognizerConfig getConfig() {
        return config;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Sensors are unregistered before the recognizer is released.
     */
    public void release() {
        if (accelerometerController != null) {
            accelerometerController.stop();
        }
        recognizer.release();
    }

    private class ResultBridge implements RecognitionManager.RecognitionListener {

        private ResultBridge() {
        }

        /**
         * Only positive codes from LabelParser count as speed signs; zero or negative results are
         * dropped silently.
         */
        private void handleLabel(String label) {
            int roadSign = LabelParser.parseCode(label);
            if (roadSign > 0) {
                notifySign(label, roadSign);
            }
        }

        private void notifySign(String label, int roadSign) {
            // One SpeedSignInfo, converted with the current country, is shared by all sign
            // listeners for this label.
            SpeedSignInfo signInfo = SpeedSignInfo.of(label, SpeedValues.toSpeed(roadSign, recognizer.getCountry()));
            for (Object listener : signListeners) {
                ((SpeedSignListener) listener).onSpeedSignDetected(signInfo);
            }
        }

        @Override
        public void onSurfaceChanged(Surface surface) {
            Logger2.warn("AdasControllerImpl", "onSurfaceChanged " + surface);
            // A null or invalid surface is ignored, leaving the stored surface and the host
            // unchanged.
            if (surface == null || !surface.isValid()) {
                Logger2.info("AdasControllerImpl", "onSurfaceChanged has been passed an invalid surface");
            } else {
                AdasController.this.surface = surface;
                surfaceCallbacks.setSurface(AdasController.this.surface);
            }
        }

        @Override
        public void onSignSetsChanged() {
            for (Object callback : recognizerCallbacks) {
                ((RecognizerListener.Callback) callback).onReady();
            }

        }

        @Override
        public void onSignsDetected(String[] labels) {
            // Callbacks receive the whole label array first; sign listeners are then notified
            // label by label, so one array can produce several sign events.
            for (Object callback : recognizerCallbacks) {
                ((RecognizerListener.Callback) callback).onLabels(labels);
            }

            for (String label : labels) {
                handleLabel(label);
            }
        }

        @Override
        public void onFrameResult(RecognizerThread.FrameResult frame) {
            for (Object callback : recognizerCallbacks) {
                ((RecognizerListener.Callback) callback).onFrame(frame);
            }
        }

        @Override
        public void onSpeedChanged(double speed) {
            // Forwards the value unchanged through onDistance.
            for (Object callback : recognizerCallbacks) {
                ((RecognizerListener.Callback) callback).onDistance(speed);
            }
        }

        @Override
        public void onVehicleTooClose() {
            for (Object callback : recognizerCallbacks) {
                ((RecognizerListener.Callback) callback).onVehicleTooClose();
            }
        }

        @Override
        public void onFeatureStateChanged(RecognitionFeature feature, ControllerState featureState) {
            for (Object callback : recognizerCallbacks) {
                ((RecognizerListener.Callback) callback).onFeatureState(toAdasFeature(feature), featureState);
            }
        }

        @Override
        public void onLaneLeavingDirection(Direction direction) {
            // LEFT and RIGHT map directly; any other direction is still delivered, as
            // LaneSide.UNKNOWN.
            LaneSide laneSide = LaneSide.UNKNOWN;

            switch(direction) {
                case LEFT: laneSide = LaneSide.LEFT;
                break;

                case RIGHT: laneSide = LaneSide.RIGHT;
                break;
            }

            for (Object listener : laneListeners) {
                ((LaneDepartureListener) listener).onLaneDeparture(laneSide);
            }
        }
    }
    private class AccelerometerBridge implements AccelerometerController.ThresholdListener {
        private AccelerometerBridge() {
        }

        @Override
        public void onThresholdExceeded() {
            // Each crossing of the acceleration threshold produces one onEvent call per registered
            // alert listener, made synchronously on the thread that delivered the sensor event.
            Iterator iterator = alertListeners.iterator();

            while(iterator.hasNext()) {
                Listener listener = (Listener)iterator.next();
                listener.onEvent();
            }

        }
    }
    private class RecognizerBridge implements RecognizerListener {
        private RecognizerBridge() {
        }

        @Override
        public void addCallback(Callback callback) {
            recognizerCallbacks.add(callback);
        }

        @Override
        public void setSurface(Surface surface) {
            recognizer.setPreviewSurface(surface);
        }

        @Override
        public void setFpsLimit(int fpsLimit) {
            surfaceCallbacks.setFpsLimit(fpsLimit);
            // The host applies the new limit before the recognizer's frame rate is measured anew.
            recognizer.requestResetFps();
        }

        @Override
        public void setPreviewEnabled(boolean enable) {
            recognizer.setFpsEnabled(enable);
        }

        @Override
        public void removeCallback(Callback callback) {
            recognizerCallbacks.remove(callback);
        }

        /**
         * Maps the feature and returns what the recognizer's getFeatureState reports for it.
         */
        @Override
        public ControllerState startFeature(AdasFeature feature) {
            return recognizer.getFeatureState(toRecognitionFeature(feature));
        }
    }

}
