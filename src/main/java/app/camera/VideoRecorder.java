package app.camera;

import android.view.Surface;

import androidx.documentfile.provider.DocumentFile;

import library.LibraryItem;

import java.util.List;

/**
 * Interface for the camera video recorder. Its nested classes are implicitly public and static.
 */
public interface VideoRecorder {

    void removeStatusListener(StatusListener listener);

    /**
     * Stops current video recording.
     */
    void stopRecording();

    /**
     * Detaches the preview surface.
     */
    void stopPreview();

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
    int getRecordingDuration();

    void takeSnapshot();

    /**
     * Sets actual preview surface for video recorder.
     *
     * @param surface  Surface to set.
     * @param fpsLimit Frame rate limit for the surface.
     */
    void startPreview(Surface surface, int fpsLimit);

    /**
     * Starts video recording with the given configuration.
     *
     * @param configuration Video configuration.
     */
    void startRecording(VideoConfiguration configuration);

    /**
     * Gets actual recording parameters.
     *
     * @return Actual recording parameters.
     */
    RecordingParameters getParameters();

    /**
     * Adds recorder callback.
     *
     * @param callback Recorder callback.
     */
    void addRecordingCallback(RecorderCallback callback);

    /**
     * Removes recorder callback.
     *
     * @param callback Recorder callback.
     */
    void removeRecordingCallback(RecorderCallback callback);

    /**
     * Adds fps listener.
     *
     * @param listener Fps listener.
     */
    void addFpsListener(FpsListener listener);

    /**
     * Removes fps listener.
     *
     * @param listener Fps listener.
     */
    void removeFpsListener(FpsListener listener);

    /**
     * Adds snapshot listener.
     *
     * @param listener Snapshot listener.
     */
    void addSnapshotListener(SnapshotListener listener);

    /**
     * Removes snapshot listener.
     *
     * @param listener Snapshot listener.
     */
    void removeSnapshotListener(SnapshotListener listener);

    /**
     * Adds status listener.
     *
     * @param listener Status listener.
     */
    void addStatusListener(StatusListener listener);

    /**
     * Size of the file being recorded
     *
     * @return Bytes written so far.
     */
    long getPendingBytes();

    /**
     * The element type of the returned list is not declared.
     */
    List getSupportedVideoSizes();

    /**
     * Reconfigures video recorder.
     *
     * @param parameters Recording parameters.
     */
    void setParameters(RecordingParameters parameters);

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

    interface SnapshotListener {
        void onSnapshotTaken(LibraryItem file);

        void onSnapshotFailed();
    }

    interface RecorderCallback {
        void onStopped(RecordingStopReason reason);

        void onFragmentStopped(RecordingStopReason reason, String itemId);

        void onStarted(DocumentFile file);
    }

    /**
     * Render frame rate listener.
     */
    interface FpsListener {

        /**
         * Called every time the render frame rate is measured.
         *
         * @param fps Frames per second.
         */
        void onFpsReported(double fps);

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
        public static RecordingParametersBuilder newBuilder() {
            return new RecordingParametersImpl
                .RecordingParametersBuilderImpl()
                .setAutofocus(false)
                .setAudioMuted(true)
                .setCyclicRecordingEnabled(true);
        }

        public abstract boolean isAutofocusEnabled();

        public abstract boolean isAudioMuted();

        public abstract Surface getBackgroundRecordingSurface();

        public abstract boolean isCyclicRecordingEnabled();

        public abstract RecordingParametersBuilder toBuilder();

        public abstract static class RecordingParametersBuilder {
            public abstract RecordingParametersBuilder setAutofocus(boolean value);

            public abstract RecordingParametersBuilder setAudioMuted(boolean value);

            public abstract RecordingParametersBuilder setSurface(Surface value);

            public abstract RecordingParametersBuilder setCyclicRecordingEnabled(boolean value);

            public abstract RecordingParameters build();
        }
    }

}
