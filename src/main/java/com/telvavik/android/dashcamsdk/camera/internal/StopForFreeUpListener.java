/*
 * Continues a free-up attempt after the current fragment was stopped for space: a stop error
 * becomes a "No free space left" Failure, and a successful stop retries freeing space.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import library.LibraryItem;

import result.Callback;
import result.Result;

import app.welrenix.Logger2;

class StopForFreeUpListener implements RecordingHandler.StopCallback {

    final RecordingHandler recordingHandler;
    final Callback callback;

    StopForFreeUpListener(RecordingHandler recordingHandler, Callback callback) {
        this.recordingHandler = recordingHandler;
        this.callback = callback;
    }

    @Override
    public void onStopError(Exception e) {
        Logger2.info("RecordingHandler", "[freeUpDiskSpace] Couldn't stop video creator.");
        callback.onResult(new Result.Failure<>(new Exception("No free space left")));
    }

    @Override
    public void onStopSuccess(LibraryItem libraryItem) {
        // The retry passes false so the fragment is not stopped again, and true so recording
        // restarts once space suffices.
        Logger2.info("RecordingHandler", "[freeUpDiskSpace] Stopped recording, making another attempt to free up some disk space");

        // Try deleting again after stopping recording
        recordingHandler.tryFreeUpDiskSpace(false, true, callback);
    }
}
