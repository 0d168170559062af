package app.camera;

import android.view.Surface;

import app.library.LibraryItem;
import app.media.MediaFile;

import java.util.List;

/**
 * Interface for the camera video recorder. Its nested classes are implicitly public and static.
 */
public interface VideoRecorder {

    void setOverlay(StatusListener listener);

    /**
     * Starts video recording.
     */
    void startRecording2();

    /**
     * Stops current video recording.
     */
    void stopRecording2();

    /**
     * Returns actual video recording status.
     *
     * @return Video recording status. True if recording is in progress.
     */
    boolean isRecording();

    /**
     * Current interface state.
     *
     * @return Video recording state.
     */
    int getState();

    void takeSnapshot();

    /**
     * Sets actual surface for video recorder.
     *
     * @param surface  Surface to set.
     * @param cameraId Camera id.
     */
    void setSurface(Surface surface, int cameraId);

    /**
     * Sets video configuration.
     *
     * @param configuration Video configuration.
     */
    void setVideoConfiguration(VideoConfiguration configuration);

    /**
     * Gets actual recording parameters.
     *
     * @return Actual recording parameters.
     */
    RecordingParameters getConfiguration();

    /**
     * Adds recorder callback.
     *
     * @param callback Recorder callback.
     */
    void addRecorderCallback(RecorderCallback callback);

    /**
     * Removes recorder callback.
     *
     * @param callback Recorder callback.
     */
    void removeRecorderCallback(RecorderCallback callback);

    /**
     * Adds zoom listener.
     *
     * @param listener Zoom listener.
     */
    void addZoomListener(ZoomListener listener);

    /**
     * Removes zoom listener.
     *
     * @param listener Zoom listener.
     */
    void removeZoomListener(ZoomListener listener);

    /**
     * Adds progress listener.
     *
     * @param listener Progress listener.
     */
    void addProgressListener(ProgressListener listener);

    /**
     * Removes progress listener.
     *
     * @param listener Progress listener.
     */
    void removeProgressListener(ProgressListener listener);

    /**
     * Adds status listener.
     *
     * @param listener Status listener.
     */
    void addStatusListener(StatusListener listener);

    /**
     * Get video recording elapsed time
     *
     * @return Elapsed time.
     */
    long getElapsedTime();

    /**
     * The element type of the returned list is not declared.
     */
    List getSegments();

    /**
     * Reconfigures video recorder.
     *
     * @param parameters Recording parameters.
     */
    void configure(RecordingParameters parameters);

    /**
     * The reason passed to RecorderCallback when recording stops.
     */
    enum RecordingStopReason {
        USER_INITIATED,
        RECORDING_FRAGMENT_TIMEOUT,
        CONFIGURATION_CHANGED,
        NO_SPACE_LEFT,
        INTERNAL_ERROR
    }

    interface ProgressListener {
        void onFragmentReady(LibraryItem file);

        void onStart();
    }

    interface RecorderCallback {
        void onStopped(RecordingStopReason reason);

        void onStoppedWithMessage(RecordingStopReason reason, String message);

        void onError(MediaFile file);
    }

    /**
     * Zoom listener.
     */
    interface ZoomListener {

        /**
         * Called every time when video recorder zoom changes.
         *
         * @param xZoom Zoom multiplicator.
         */
        void onZoomChanged(double xZoom);

    }

    /**
     * Video recorder interface status.
     */
    interface StatusListener {

        /**
         * Called when camera is ready.
         */
        void onCameraReady();

        /**
         * Called when error occurred.
         *
         * @param errorInfo Error information.
         */
        void onError(ErrorInfo errorInfo);
    }

    /**
     * An error value passed to StatusListener.onError. A null type is rejected when the instance
     * is created.
     */
    abstract class ErrorInfo {
        public static ErrorInfo of(
            ErrorType errorType) {
            return new ErrorInfoImpl(errorType);
        }

        /**
         * Returns error type.
         *
         * @return Error type.
         */
        public abstract ErrorType getErrorType();

        public enum ErrorType {
            CAMERA_NOT_FOUND, CAMERA_BUSY, INTERNAL_ERROR
        }
    }

    /**
     * Recording parameters are built through a builder. toBuilder copies every required flag, so
     * rebuilding from it cannot fail.
     */
    abstract class RecordingParameters {
        /**
         * Defaults are autofocus off, microphone muted and cyclic recording on. The surface is
         * left null. All required flags are set, so build() succeeds without further calls.
         */
        public static RecordingParametersBuilder getDefault() {
            return new RecordingParametersImpl
                .RecordingParametersBuilderImpl()
                .setAutofocusEnabled(false)
                .setMicrophoneMute(true)
                .setCyclicRecordingEnabled(true);
        }

        public abstract boolean isAutofocusEnabled();

        public abstract boolean isMicrophoneMute();

        public abstract Surface getBackgroundRecordingSurface();

        public abstract boolean isCyclicRecordingEnabled();

        public abstract RecordingParametersBuilder toBuilder();

        public abstract static class RecordingParametersBuilder {
            public abstract RecordingParametersBuilder setAutofocusEnabled(boolean value);

            public abstract RecordingParametersBuilder setMicrophoneMute(boolean value);

            public abstract RecordingParametersBuilder setBackgroundRecordingSurface(Surface value);

            public abstract RecordingParametersBuilder setCyclicRecordingEnabled(boolean value);

            public abstract RecordingParameters build();
        }
    }

}
