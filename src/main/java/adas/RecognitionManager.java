/*
 * Lets the app drive recognition without touching its worker thread. The constructor creates and
 * starts a RecognizerThread, and each getter and setter forwards to it. Results come back as
 * messages to ControllerHandler, which runs on the looper of the thread that built the manager and
 * turns each message code into a RecognitionListener callback. Two results are also kept here: the
 * latest sign sets, which stay empty until the thread reports them, and the latest input surface
 * for frames.
 */
package adas;

import android.content.res.AssetManager;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import app.welrenix.VideoSurfaceCallbacks;
import fenmevex.SignDetector;

import com.valsaren.vr.CameraIntrinsic;
import com.valsaren.vr.Direction;
import com.valsaren.vr.RecognitionFeature;

import java.lang.ref.WeakReference;

public class RecognitionManager extends VideoSurfaceCallbacks{

    private final RecognitionListener listener;

    private RecognizerThread recognizerThread;
    private Surface surface;
    /**
     * Starts empty and is replaced by the list the thread sends once its controller is prepared.
     */
    private SignSetList signSets = SignSetList.empty();

    /**
     * Must be called on a thread that has a looper, because ControllerHandler uses the no-argument
     * Handler constructor, which binds to the current thread's looper.
     */
    RecognitionManager(Size previewSize,
                       AssetManager assets,
                       RecognizerConfig configuration,
                       SignDetector.Parameters settings,
                       CameraIntrinsic intrinsic,
                       AccelerometerController orientationProvider,
                       RecognitionListener listener) {

        this.listener = listener;

        recognizerThread = new RecognizerThread(previewSize, assets,
                configuration, settings, intrinsic, orientationProvider, new ControllerHandler(this));

        // Starting the thread also creates its handler, which every forwarding setter below posts
        // to.
        recognizerThread.start();
    }

    String getCountry() {
        return recognizerThread.getCountry();
    }

    /**
     * Reads the thread's cached state, so it doesn't wait on the controller; a feature that hasn't
     * been evaluated yet reads as OFF.
     */
    ControllerState getFeatureState(RecognitionFeature feature) {
        return recognizerThread.getFeatureState(feature);
    }

    SignSetList getSignSets() {
        return signSets;
    }

    boolean allFeaturesActive() {
        return recognizerThread.allFeaturesActive();
    }

    void requestResetFps() {
        recognizerThread.requestResetFps();
    }

    void setCountry(String country) {
        recognizerThread.setCountry(country);
    }

    void setFpsEnabled(boolean enabled) {
        recognizerThread.setFpsEnabled(enabled);
    }

    /**
     * Enables or disables full-frame recording for recognition controller.
     */
    void setFullFrameRecordingEnabled(boolean enable) {
        recognizerThread.setFullFrameRecordingEnabled(enable);
    }

    /**
     * Enables or disables suppressing of lane departure warnings.
     */
    void setLaneDepartureSuppressed(boolean suppressed) {
        recognizerThread.setLaneDepartureSuppressed(suppressed);
    }

    public void updateLocation(Location location){
        recognizerThread.updateLocation(location);
    }

    public void setRecognitionSettings(SignDetector.Parameters params){
        recognizerThread.setSettings(params);
    }

    void setPreviewSurface(Surface surface) {
        recognizerThread.setPreviewSurface(surface);
    }

    /**
     * Ends the recognizer thread once the work already queued on it is done; the thread then closes
     * its reader and destroys the native controller.
     */
    void release() {
        recognizerThread.quitSafely();
    }

    /**
     * The list is stored before the listener is notified, so a listener that calls getSignSets
     * sees the new list.
     */
    private void setSignSets(SignSetList signSets) {
        this.signSets = signSets;
        listener.onSignSetsChanged();
    }

    /**
     * Receives results posted by RecognizerThread, and each code must match the code the thread
     * sends. NEW_SURFACE and NEW_SIGN_SETS also update the manager's own fields before the
     * listener is told.
     */
    static class ControllerHandler extends Handler {
        final static int FRAME_RESULT = 1;
        final static int SIGNS_DETECTED = 2;
        final static int VEHICLE_TOO_CLOSE = 3;
        final static int LANE_LEAVING_DIRECTION = 4;
        final static int NEW_SURFACE = 5;
        final static int FEATURE_STATE_CHANGED = 6;
        final static int FPS_CHANGED = 7;
        final static int NEW_SIGN_SETS = 8;

        /**
         * Weak, so pending messages don't keep the manager alive; once it has been collected,
         * incoming messages are dropped.
         */
        private final WeakReference holderRef;

        private ControllerHandler(RecognitionManager holder) {
            holderRef = new WeakReference(holder);
        }

        @Override
        public void handleMessage(Message msg) {

            RecognitionManager holder = (RecognitionManager) holderRef.get();
            if (holder == null) {
                return;
            }

            switch (msg.what) {
                case FRAME_RESULT:
                    holder.listener.onFrameResult((RecognizerThread.FrameResult) msg.obj);
                    break;
                case SIGNS_DETECTED:
                    holder.listener.onSignsDetected((String[]) msg.obj);
                    break;
                case VEHICLE_TOO_CLOSE:
                    holder.listener.onVehicleTooClose();
                    break;
                case LANE_LEAVING_DIRECTION:
                    holder.listener.onLaneLeavingDirection((Direction) msg.obj);
                    break;
                case NEW_SURFACE:
                    // This is the image reader's input surface, and it is replaced each time the
                    // thread rebuilds its reader.
                    holder.surface = (Surface) msg.obj;
                    holder.listener.onSurfaceChanged(holder.surface);
                    break;

                case FEATURE_STATE_CHANGED:
                    RecognitionFeature f = (RecognitionFeature) msg.obj;
                    // Reads the state current when the message is handled, which may be newer than
                    // the change that sent it.
                    holder.listener.onFeatureStateChanged(f, holder.recognizerThread.getFeatureState(f));
                    break;

                case FPS_CHANGED:
                    // The rate arrives as a boxed Double and is unboxed for the callback.
                    holder.listener.onSpeedChanged((Double) msg.obj);
                    break;

                case NEW_SIGN_SETS:
                    holder.setSignSets((SignSetList) msg.obj);
                    break;

                default:
                    break;
            }

        }
    }


    /**
     * Every callback is made from ControllerHandler on the manager's looper thread.
     */
    public interface RecognitionListener extends SurfaceListener {

        void onSignsDetected(String[] signs);

        void onFrameResult(RecognizerThread.FrameResult result);

        void onVehicleTooClose();

        void onLaneLeavingDirection(Direction direction);

        void onSignSetsChanged();

        void onFeatureStateChanged(RecognitionFeature feature, ControllerState state);

        void onSpeedChanged(double fps);

    }
}
