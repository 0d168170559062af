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
         * Invoked when the recorder has started.
         */
        void onStarted();
        /**
         * Invoked when the recorder has stopped.
         */
        void onStopped(boolean result);
    }

    void prepare(FileDescriptor fileDescriptor, boolean hasAudio) throws IOException;
    /**
     * Surface the recorder takes its input from.
     */
    Surface getSurface();
    int getStatus();
    boolean isStarted();
    boolean start();
    /**
     * Failure to stop is reported as RecorderException rather than a return value.
     */
    void stop() throws RecorderException;
    void release();
}
