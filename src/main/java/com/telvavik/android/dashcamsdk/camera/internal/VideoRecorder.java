package com.telvavik.android.dashcamsdk.camera.internal;

import android.view.Surface;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Interface for controlling a video recorder.
 */
interface VideoRecorder {

    /**
     * Checked failure reported by stop().
     */
    class RecorderException extends Exception {}

    interface RecorderListener {
        /**
         * Invoked when the recorder has reached its maximum duration.
         */
        void onFragmentTimeout();
        /**
         * Invoked when the recorder has failed; a critical error ends the recording.
         */
        void onError(boolean critical);
    }

    void prepare(FileDescriptor fileDescriptor, boolean hasAudio) throws IOException;
    /**
     * Surface the recorder takes its input from.
     */
    Surface getSurface();
    int getElapsedSeconds();
    boolean isStarted();
    boolean start();
    /**
     * Failure to stop is reported as RecorderException rather than a return value.
     */
    void stop() throws RecorderException;
    void release();
}
