/*
 * Records video in fragments into files from the video library, and manages the storage, locks and
 * system-sound muting around each fragment. Starting posts preparation and the recorder start to a
 * handler. A 500 ms check then rotates the fragment when the profile duration is reached and frees
 * disk space when it drops below 10 MiB. Stopping saves a non-empty fragment to the library and
 * remembers it as the previous file, so that locks can cover both fragments. Freeing space removes
 * the oldest items first. If that is not enough, it stops the current fragment, retries through
 * StopForFreeUpListener, and may restart through StartAfterFreeUpListener.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import library.LibraryItem;

import result.Callback;
import result.Result;

import app.camera.VideoConfiguration;
import app.camera.VideoRecorder.RecordingStopReason;
import app.library.VideoLibrary;
import app.welrenix.Logger2;
import app.welrenix.VideoSurfaceCallbacks;

import com.valsaren.android.dashcamsdk.camera.internal.VideoCodec;
import util.SizeConverter;
import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Size;
import android.view.Surface;

import java.io.IOException;

class RecordingHandler extends VideoSurfaceCallbacks implements VideoRecorder.RecorderListener {

    public interface StartCallback {
        void onStartSuccess();

        void onStartError(Exception exception);
    }

    interface StopCallback {
        void onStopSuccess(LibraryItem libraryItem);

        void onStopError(Exception exception);
    }

    /**
     * getFreeSpace is compared in bytes against MIN_FREE_SPACE; onStatusError receives the stop
     * reason on every stop2, whether the save succeeded or failed.
     */
    public interface RecordingListener extends SurfaceListener {
        void onStatusError(RecordingStopReason reason);

        long getFreeSpace();

        void onFileStarted(DocumentFile file);

        void onItemSaved(RecordingStopReason stopReason, String itemId);
    }

    private final static String TAG = "RecordingHandler";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; this is both the start and continue threshold and the
     * amount asked of removeOldest.
     */
    private final static long MIN_FREE_SPACE = 10L * 1024 * 1024;

    private final Context context;
    private final AudioManager audioManager;
    private final VideoLibrary storage;
    private final CamcorderProfile profile;
    private final VideoConfiguration configuration;
    private VideoRecorder videoCreator;
    /**
     * Runnables posted here run on the looper of the thread that built this handler, so
     * preparation, starts and the duration check are serialized there.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the mute state saved before a start or stop; it is non-null only while restoreMute is
     * scheduled, and readMuteState relies on that.
     */
    private MuteState pendingMuteState;
    private final Runnable restoreMute = () -> {
        applyMuteState(pendingMuteState);
        pendingMuteState = null;
    };
    private DocumentFile outputFile;
    /**
     * The last fragment saved by stopVideoCreator, kept so lockFiles and toggleLock also lock the
     * fragment just finished.
     */
    private DocumentFile previousFile;
    private ParcelFileDescriptor outputDescriptor;
    private final RecordingListener recordingListener;

    private boolean recording;
    private boolean configChanged;
    private int recordedDuration;
    /**
     * A lock requested during one fragment; prepare3 applies it to the next fragment's file and
     * then resets it to UNLOCKED.
     */
    private LibraryItemLockState lockState = LibraryItemLockState.UNLOCKED;
    /**
     * When false, tryFreeUpDiskSpace fails at once instead of removing old items.
     */
    private boolean cyclicRecordingEnabled = true;

    RecordingHandler(Context context, AudioManager audioManager, VideoLibrary storage, CamcorderProfile profile,
                     int cameraId, VideoCodec encodingMode, VideoConfiguration configuration,
                     RecordingListener listener) {
        Logger2.debug(TAG, "RecordingHandler(), profile: " + SizeConverter.describe(profile));
        this.context = context.getApplicationContext();
        this.audioManager = audioManager;
        this.storage = storage;
        this.profile = profile;
        this.configuration = configuration;
        this.recordingListener = listener;
        // Only the default branch passes this handler as the recorder listener.
        switch (encodingMode) {
            case MJPEG:
                videoCreator = new MJpegVideoCreator(
                        new Size(this.profile.videoFrameWidth, this.profile.videoFrameHeight),
                        30);
                break;

            default:
                videoCreator = new VideoCreator(this.profile, cameraId, this);
                break;
        }
    }

    /**
     * Gets a fresh document from the library and locks it first if a lock is pending. It replaces
     * any open descriptor with a write descriptor on the new file, prepares the recorder with
     * configChanged, and reports the recorder surface.
     */
    private void prepare3() throws IOException {
        Logger2.debug(TAG, "Prepare");
        outputFile = storage.getMediaFolderDocument();
        if (!outputFile.exists()) {
            throw new IOException("Output file " + outputFile.getUri() + " doesn't exist");
        }
        // A failed lock leaves the file unlocked, but the pending state is cleared either way, so
        // it is never retried on later fragments.
        if (lockState.isLocked()) {
            try {
                outputFile = lockVideo(outputFile, lockState.isAutomatic());
            } catch (IOException e) {
                // The file stays unlocked
            }
            lockState = LibraryItemLockState.UNLOCKED;
        }
        if (outputDescriptor != null) {
            try {
                outputDescriptor.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Failed to close output file " + outputFile.getUri(), e);
            }
        }
        outputDescriptor = context.getContentResolver().openFileDescriptor(outputFile.getUri(), "w");
        videoCreator.prepare(outputDescriptor.getFileDescriptor(), configChanged);
        Surface surface = getSurface();
        if (surface != null) {
            recordingListener.onSurfaceChanged(surface);
        }
    }

    /**
     * After this, videoCreator is null; checkLimits guards against that, while most other methods
     * dereference it directly.
     */
    public void release2() {
        Logger2.debug(TAG, "release");
        handler.removeCallbacks(durationCheck);
        videoCreator.release();
        videoCreator = null;
    }

    public void setCyclicRecordingEnabled(boolean enabled) {
        cyclicRecordingEnabled = enabled;
    }

    /**
     * Only an actual change acts; while recording, the fragment is restarted so the next prepare3
     * passes the new flag to the recorder.
     */
    void setConfigChanged(boolean configChanged2) {
        if (configChanged != configChanged2) {
            configChanged = configChanged2;
            if (recording) {
                restart(RecordingStopReason.CONFIGURATION_CHANGED);
            }
        }
    }

    public void start2(StartCallback callback) {
        Logger2.debug(TAG, "Start async");
        startAsync(true, callback);
    }

    /**
     * stopVideoCreator runs first with recording still true, then the flag and the accumulated
     * duration are cleared and the periodic check is cancelled.
     */
    public void stop2(RecordingStopReason reason) {
        Logger2.debug(TAG, "Stop. reason: " + reason);
        stopVideoCreator(new StopCallback() {
            @Override
            public void onStopSuccess(LibraryItem libraryItem) {
                Logger2.debug(TAG, "Stop. Success libraryItem: " + libraryItem.getId());
                recordingListener.onItemSaved(reason, libraryItem.getId());
                recordingListener.onStatusError(reason);
            }

            @Override
            public void onStopError(Exception exception) {
                Logger2.error(TAG, "Stop. reason: " + reason + ", error: ", exception);
                recordingListener.onStatusError(reason);
            }
        });
        recording = false;
        recordedDuration = 0;
        handler.removeCallbacks(durationCheck);
    }

    /**
     * stopVideoCreator leaves recording true, so after the item is saved, a new fragment starts
     * unless stop2 cleared the flag in the meantime; start2 checks free space again.
     */
    private void restart(RecordingStopReason reason) {
        Logger2.debug(TAG, "Restart. reason: " + reason);
        stopVideoCreator(new StopCallback() {
            @Override
            public void onStopSuccess(LibraryItem libraryItem) {
                Logger2.debug(TAG, "Restart. Successfully stopped recording.");
                recordingListener.onItemSaved(reason, libraryItem.getId());
                if (!recording) return;

                Logger2.debug(TAG, "Restart. Starting recording.");
                start2(new StartCallback() {
                    @Override
                    public void onStartSuccess() {
                        Logger2.debug(TAG, "Restart. Start async success.");
                    }

                    @Override
                    public void onStartError(Exception exception) {
                        Logger2.error(TAG, "Restart. Start async error: ", exception);
                        recordingListener.onStatusError(RecordingStopReason.INTERNAL_ERROR);
                    }
                });
            }

            @Override
            public void onStopError(Exception exception) {
                Logger2.error(TAG, "Restart. error.", exception);
                recordingListener.onStatusError(RecordingStopReason.INTERNAL_ERROR);
            }
        });
    }

    /**
     * The new state is the opposite of the current file's state and is applied to the previous
     * file too (best effort), then to the current one. Returns null when the recorder is not
     * started, there is no output file, or updating the current file fails.
     */
    public LibraryItemLockState toggleLock() {
        if (videoCreator.isStarted() && outputFile != null) {
            LibraryItemLockState newState = storage.isLocked(outputFile) ? LibraryItemLockState.UNLOCKED : LibraryItemLockState.LOCKED_MANUAL;
            if (previousFile != null) {
                try {
                    previousFile = storage.updateFileLockState(previousFile, newState);
                } catch (IOException e) {
                    Logger2.error(TAG, "Toggle lock previous file error", e);
                }
            }
            try {
                outputFile = storage.updateFileLockState(outputFile, newState);
                lockState = newState;
                return newState;
            } catch (IOException e) {
                Logger2.error(TAG, "Toggle lock state error", e);
            }
        }
        return null;
    }

    /**
     * Restores the saved state 1000 ms later; readMuteState cancels this if another start or stop
     * comes first.
     */
    private void scheduleMuteRestore(MuteState muteState) {
        pendingMuteState = muteState;
        handler.postDelayed(restoreMute, 1000L);
    }

    /**
     * A SecurityException is swallowed, so the stream state may simply stay unchanged.
     */
    private void applyMuteState(MuteState muteState) {
        try {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muteState.muted);
        } catch (SecurityException ignored) {}
    }

    /**
     * checkSpace is false only for retries after space has been freed, which avoids a second space
     * check and another free-up round.
     */
    private void startAsync(boolean checkSpace, StartCallback callback) {
        Logger2.debug(TAG, "Start async. checkSpace: " + checkSpace);
        if (!checkSpace || hasEnoughSpace()) {
            handler.post(() -> {
                try {
                    prepare3();
                } catch(Exception exception) {
                    Logger2.error(TAG, "prepare() failed", exception);
                    callback.onStartError(exception);
                    return;
                }
                // The system stream is muted across the recorder start. The prior state is
                // restored 1000 ms after a successful start, or at once if the start fails.
                MuteState muteState = readMuteState();
                applyMuteState(createMuteState());
                if (videoCreator.start()) {
                    scheduleMuteRestore(muteState);
                    recording = true;
                    handler.post(durationCheck);
                    Logger2.debug(TAG, "New fragment started, output file: " + outputFile.getName());
                    recordingListener.onFileStarted(outputFile);
                    callback.onStartSuccess();
                } else {
                    applyMuteState(muteState);
                    callback.onStartError(new Exception("Start async. Can't start video creator."));
                }
            });
        } else {
            // If freeing succeeds, the start is retried once without a space check; otherwise the
            // caller gets an error and the listener gets NO_SPACE_LEFT.
            Logger2.debug(TAG, "Start async. Not enough space, trying to free up.");
            freeUpDiskSpace(result -> {
                if (result.isSuccess()) {
                    Logger2.debug(TAG, "Start async. Try start after clear space.");

                    // Try to start again
                    startAsync(false, callback);
                } else {
                    callback.onStartError(new Exception("Start async. Can't start."));
                    recordingListener.onStatusError(RecordingStopReason.NO_SPACE_LEFT);
                }
            });
        }
    }

    /**
     * The listener is told the surface is gone before anything else. With no output file, nothing
     * else happens except the error callback.
     */
    private void stopVideoCreator(StopCallback callback) {
        Logger2.debug(TAG, "Stop video creator");
        recordingListener.onSurfaceChanged(null);
        if (outputFile != null) {
            MuteState muteState = readMuteState();
            applyMuteState(createMuteState());
            try {
                // Elapsed seconds are read before stop(), while the recorder still reports them.
                int duration = videoCreator.getElapsedSeconds();
                videoCreator.stop();
                // A zero-length file is deleted rather than saved, and is not remembered as
                // previousFile.
                if (outputFile.length() > 0) {
                    previousFile = outputFile;
                    recordedDuration += duration;
                    storage.saveNewFile(previousFile, result -> {
                        if (result.isSuccess()) {
                            callback.onStopSuccess(result.getValue());
                        } else {
                            Logger2.error(TAG, "Stop video creator. can't save item", result.getError());
                            callback.onStopError((Exception) result.getError());
                        }
                    });
                } else {
                    deleteEmptyOutputFile();
                    callback.onStopError(new Exception("Stop video creator. can't save empty item"));
                }
            } catch (VideoRecorder.RecorderException e) {
                deleteEmptyOutputFile();
                callback.onStopError(e);
            } finally {
                if (outputDescriptor != null) {
                    try {
                        outputDescriptor.close();
                    } catch (IOException e) {
                        Logger2.error(TAG, "Failed to close output file", e);
                    }
                    outputDescriptor = null;
                }
            }
            // A null outputFile marks "no fragment in progress"; tryFreeUpDiskSpace uses that
            // together with recording to decide whether to restart.
            outputFile = null;
            handler.removeCallbacks(durationCheck);
            scheduleMuteRestore(muteState);
        } else {
            callback.onStopError(new Exception("OutputFile is null"));
        }
    }

    @Override
    public void onFragmentTimeout() {
        Logger2.debug(TAG, "Switching to the next video fragment");
        restart(RecordingStopReason.RECORDING_FRAGMENT_TIMEOUT);
    }

    @Override
    public void onError(boolean critical) {
        if (critical) {
            stop2(RecordingStopReason.INTERNAL_ERROR);
        } else {
            restart(RecordingStopReason.INTERNAL_ERROR);
        }
    }

    /**
     * Only the current fragment's seconds, not recordedDuration; the result is 0 when not
     * recording.
     */
    int getDuration() {
        return recording ? videoCreator.getElapsedSeconds() : 0;
    }

    public Surface getSurface() {
        return videoCreator.getSurface();
    }

    long getOutputSize() {
        return (outputFile != null) ? outputFile.length() : 0L;
    }

    /**
     * profile.duration is in seconds, and a value of 0 or less disables rotation; e.g. duration 60
     * with elapsed 60 triggers onFragmentTimeout. On low space, the space is freed first, and
     * after the result the handler stops on failure or checks the duration again on success, but
     * only if still recording.
     */
    private void checkLimits() {
        if (recording && videoCreator != null && outputFile != null) {
            if (hasEnoughSpace()) {
                if (profile.duration > 0) {
                    if (videoCreator.getElapsedSeconds() >= profile.duration) {
                        onFragmentTimeout();
                    }
                }
            } else {
                freeUpDiskSpace(result -> {
                    if (recording) {
                        if (result.isFailure()) {
                            stop2(RecordingStopReason.NO_SPACE_LEFT);
                        } else if (profile.duration > 0) {
                            if ((videoCreator != null) && (videoCreator.getElapsedSeconds() >= profile.duration)) {
                                onFragmentTimeout();
                            }
                        }
                    }
                });
            }
        }
    }

    private boolean hasEnoughSpace() {
        return recordingListener.getFreeSpace() >= MIN_FREE_SPACE;
    }

    boolean isRecording() {
        return recording;
    }

    /**
     * No-op for null or already locked files; automatic selects LOCKED_AUTOMATIC, otherwise
     * LOCKED_MANUAL.
     */
    private DocumentFile lockVideo(DocumentFile videoFile, boolean automatic) throws IOException {
        Logger2.debug(TAG, "doLockVideo(), videoFile: " + videoFile);
        if (videoFile != null && !storage.isLocked(videoFile)) {
            LibraryItemLockState stateToSet = automatic ? LibraryItemLockState.LOCKED_AUTOMATIC : LibraryItemLockState.LOCKED_MANUAL;
            videoFile = storage.updateFileLockState(videoFile, stateToSet);
        }
        return videoFile;
    }

    /**
     * Returns true only if the current file is locked afterwards. Failure on the previous file is
     * only printed. On success, lockState makes prepare3 lock the next fragment too.
     */
    boolean lockFiles(boolean automatic) {
        if (!videoCreator.isStarted()) return false;
        if (previousFile != null) {
            try {
                previousFile = lockVideo(previousFile, automatic);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean locked;
        try {
            outputFile = lockVideo(outputFile, automatic);
            locked = storage.isLocked(outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (!locked) return false;
        lockState = automatic ? LibraryItemLockState.LOCKED_AUTOMATIC : LibraryItemLockState.LOCKED_MANUAL;
        return true;
    }

    private void freeUpDiskSpace(Callback callback) {
        tryFreeUpDiskSpace(true, false, callback);
    }

    /**
     * Re-posts itself every 500 ms while recording; once recording is false it stops on its own.
     */
    private final Runnable durationCheck = new Runnable() {
        @Override
        public void run() {
            checkLimits();
            if (isRecording()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Example: freeUpDiskSpace calls (true, false). If removeOldest leaves less than 10 MiB, the
     * current fragment is stopped and saved, and StopForFreeUpListener calls (false, true). If
     * space is then enough, recording is still true and outputFile is null, so a new fragment
     * starts through StartAfterFreeUpListener.
     */
    final void tryFreeUpDiskSpace(boolean tryRemovingCurrentOutputFile, boolean startIfStopped, Callback callback) {
        Logger2.debug(TAG, "[freeUpDiskSpace] tryRemovingCurrentOutputFile: " + tryRemovingCurrentOutputFile);
        if (cyclicRecordingEnabled) {
            storage.removeOldest(MIN_FREE_SPACE, result -> {
                Logger2.debug(TAG, "[freeUpDiskSpace] Remove oldest items result: " + result.isSuccess());
                // A LibraryException failure ends the attempt here without invoking the callback.
                if (result.isFailure() && result.getError() instanceof VideoLibrary.LibraryException) {
                    return;
                }
                if (hasEnoughSpace()) {
                    if (startIfStopped && recording && outputFile == null) {
                        Logger2.debug(TAG, "[freeUpDiskSpace] Starting recording after freeing up space");
                        startAsync(false, new StartAfterFreeUpListener(this, callback));
                    } else {
                        callback.onResult(new Result.Success<>(null));
                    }
                } else if (tryRemovingCurrentOutputFile && outputFile != null) {
                    stopVideoCreator(new StopForFreeUpListener(this, callback));
                } else {
                    Logger2.info(TAG, "[freeUpDiskSpace] Couldn't free up enough space to continue recording.");
                    callback.onResult(new Result.Failure<>(new Exception("No free space left")));
                }
            });
        } else {
            Logger2.info(TAG, "[freeUpDiskSpace] No free space left and cyclic recording is disabled");
            callback.onResult(new Result.Failure<>(new Exception("No free space left and cyclic recording is disabled")));
        }
    }

    /**
     * If a restore is still pending, that saved state is returned and the restore is cancelled.
     * Otherwise a stop then quick start would read the forced mute and later restore muted instead
     * of the original state.
     */
    private MuteState readMuteState() {
        if (pendingMuteState != null) {
            MuteState pending = pendingMuteState;
            pendingMuteState = null;
            handler.removeCallbacks(restoreMute);
            return pending;
        }
        MuteState muteState = new MuteState();
        try {
            // On SecurityException, muted keeps its default of false.
            muteState.muted = audioManager.isStreamMute(AudioManager.STREAM_SYSTEM);
        } catch (SecurityException ignored) {}
        return muteState;
    }

    private MuteState createMuteState() {
        MuteState muteState = new MuteState();
        muteState.muted = true;
        return muteState;
    }

    /**
     * Used for zero-length fragments and recorder stop failures; outputFile must be non-null here.
     */
    private void deleteEmptyOutputFile() {
        Logger2.verbose(TAG, String.format("Video file %s is empty", outputFile.getUri()));
        outputFile.delete();
    }

    private class MuteState {
        private boolean muted;
    }
}
