/*
 * Declares the contract for a camera that renders into caller-supplied surfaces and records video,
 * together with the value types and callbacks it exchanges. Callers add surfaces, apply
 * CaptureSettings and attach optional listeners for video files, recording stops, camera readiness
 * or errors, frames and speed. They then start and stop recording and finally release the camera.
 * CaptureSettings and ErrorInfo are immutable AutoValue classes with generated equals and
 * hashCode.
 */
package com.valsaren.android.dashcamsdk.camera;

import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.io.File;
import java.util.List;

public interface CameraController {

    void addSurface(@NonNull Surface surface, int surfaceType);

    @NonNull
    List<Size> getSupportedSizes();

    void setCaptureSettings(@NonNull CaptureSettings settings);

    @NonNull
    CaptureSettings getSettings();

    void setVideoListener(@Nullable VideoListener videoListener);

    void setRecordingListener(@Nullable RecordingListener recordingListener);

    void setCameraListener(@Nullable CameraListener cameraListener);

    void setFrameListener(@Nullable CameraFrame cameraFrame);

    void release();

    void startRecording();

    void stopRecording();

    boolean isRecording();

    int getCameraId();

    void setSpeedListener(@Nullable SpeedListener listener);

    long getElapsedTime();

    /**
     * RecordingListener receives one of these to learn why a recording ended, whether by user
     * request or by an internal condition.
     */
    enum RecordingStopReason {
        USER_INITIATED,
        RECORDING_FRAGMENT_TIMEOUT,
        CONFIGURATION_CHANGED,
        NO_SPACE_LEFT,
        INTERNAL_ERROR
    }

    interface SpeedListener {
        void onSpeedChanged(double speedKmh);
    }

    interface RecordingListener {
        void onRecordingSaved(File file);

        void onRecordingStopped(@NonNull RecordingStopReason reason);

        /**
         * Variant of onRecordingStopped that also carries a non-null text describing the stop.
         */
        void onRecordingStoppedWithMessage(@NonNull RecordingStopReason reason, @NonNull String message);
    }

    interface VideoListener {
        void onVideoStarted(@NonNull String fileName);

        void onVideoFinished();
    }

    interface CameraListener {
        void onCameraReady();

        void onError(@NonNull ErrorInfo errorInfo);
    }

    @AutoValue
    abstract class CaptureSettings {

        @NonNull
        public static Builder builder() {
            // Presets all three flags, so build() succeeds with only the preview surface unset;
            // that is allowed because the surface is nullable, whereas an unset non-nullable
            // property would make the generated build() throw.
            return new AutoValue_CameraController_CaptureSettings.Builder()
                    .setAudioEnabled(false)
                    .setOverlayEnabled(true)
                    .setMirrored(true);
        }

        @NonNull
        public abstract CaptureSettings.Builder toBuilder();

        @Nullable
        public abstract Surface getPreviewSurface();

        public abstract boolean isAudioEnabled();

        public abstract boolean isOverlayEnabled();

        public abstract boolean isMirrored();

        @AutoValue.Builder
        public abstract static class Builder {

            public abstract Builder setPreviewSurface(@Nullable Surface surface);

            public abstract Builder setAudioEnabled(boolean enabled);

            public abstract Builder setOverlayEnabled(boolean enabled);

            public abstract Builder setMirrored(boolean b);

            @NonNull
            public abstract CaptureSettings build();
        }
    }

    @AutoValue
    abstract class ErrorInfo {

        @NonNull
        public static ErrorInfo create(@NonNull ErrorType errorType) {
            // The generated constructor rejects a null type with a NullPointerException.
            return new AutoValue_CameraController_ErrorInfo(errorType);
        }

        @NonNull
        public abstract ErrorType getType();

        public enum ErrorType {
            CAMERA_NOT_FOUND,
            CAMERA_BUSY,
            INTERNAL_ERROR
        }

    }
}
