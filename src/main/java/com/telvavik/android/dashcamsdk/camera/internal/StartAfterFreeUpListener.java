/*
 * Turns the outcome of a restart after freeing space into the free-up callback's result: success
 * yields an empty Success, and a start error is logged and reported as a "No free space left"
 * Failure.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import result.Callback;
import result.Result;

import app.welrenix.Logger2;

class StartAfterFreeUpListener implements RecordingHandler.StartCallback {
    final RecordingHandler recordingHandler;
    final Callback callback;

    StartAfterFreeUpListener(RecordingHandler recordingHandler, Callback callback) {
        this.recordingHandler = recordingHandler;
        this.callback = callback;
    }

    @Override
    public void onStartError(Exception e) {
        Logger2.error("RecordingHandler", "[freeUpDiskSpace] Couldn't start recording after freeing up space: ", e);
        callback.onResult(new Result.Failure<>(new Exception("No free space left")));
    }

    @Override
    public void onStartSuccess() {
        callback.onResult(new Result.Success<>(null));
    }
}
