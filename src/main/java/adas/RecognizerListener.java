package adas;

import android.view.Surface;

/**
 * Controls for the recognizer. Callbacks receive readiness, labels, frames, speed,
 * feature-state updates and forward-collision warnings.
 */
public interface RecognizerListener {
    void addCallback(Callback callback);

    void setSurface(Surface surface);

    void setFpsLimit(int fpsLimit);

    void setPreviewEnabled(boolean enable);

    void removeCallback(Callback callback);

    ControllerState startFeature(AdasFeature feature);

    public static interface Callback {
        void onReady();

        void onLabels(String[] labels);

        void onFrame(RecognizerThread.FrameResult frame);

        void onDistance(double speed);

        void onFeatureState(AdasFeature feature, ControllerState state);

        void onVehicleTooClose();
    }
}
