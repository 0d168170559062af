/*
 * Writes frames that arrive on its Surface into a video file. A caller opens it with a target file
 * and an audio flag, then finishes to save or cancels to abandon; state queries and a frame count
 * are also available.
 */
package com.valsaren.android.dashcamsdk.camera.internal;

import android.view.Surface;

import java.io.File;
import java.io.IOException;

interface VideoCreator {

    void open(File file, boolean audioEnabled) throws IOException;

    boolean isStarted();

    boolean isFinished();

    void finish() throws EmptyVideoException;

    void cancel();

    int getFrameCount();

    Surface getSurface();

    void setCallback(VideoCreatorListener callback);

    class EmptyVideoException extends Exception {
    }

    interface VideoCallback {
        void onVideoSaved(boolean started);

        void onVideoError();
    }

}
