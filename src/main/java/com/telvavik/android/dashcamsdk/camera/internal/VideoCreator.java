/*
 * Records video with MediaRecorder from a surface source, using the settings of a
 * CamcorderProfile. prepare configures the recorder and exposes its input surface; start begins
 * recording and notes the wall-clock start; stop stops and resets the recorder so the next prepare
 * can reuse it; release frees it. Recorder errors and the max-duration event are forwarded to the
 * RecorderListener.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Locale;

import app.welrenix.Logger2;

/**
 * Android's MediaRecorder class wrapped into {@link VideoRecorder} interface.
 */
class VideoCreator implements MediaRecorder.OnInfoListener, VideoRecorder, MediaRecorder.OnErrorListener {

    private boolean audioEnabled;
    private Surface surface;

    private CamcorderProfile profile;
    private MediaRecorder recorder;
    private VideoRecorder.RecorderListener callback;

    private int cameraId;

    private long startTime;
    private boolean recording;

    public VideoCreator(CamcorderProfile profile, int camId, VideoRecorder.RecorderListener recorderListener) {
        this.profile = profile;
        cameraId = camId;
        callback = recorderListener;
    }

    @Override
    public void prepare(FileDescriptor outputFile, boolean audioEnabled) throws IOException {

        Logger2.debug("VideoCreator", "prepare()");

        // A recorder left reset by stop is reused, unless none exists yet or the audio setting has
        // changed; in those cases the old one is released and a new one is made.
        if (recorder == null || audioEnabled != this.audioEnabled) {
            if (recorder != null) {
                recorder.release();
            }

            recorder = new MediaRecorder();
        }

        this.audioEnabled = audioEnabled;

        if (audioEnabled) {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setAudioChannels(profile.audioChannels);
            recorder.setAudioEncodingBitRate(profile.audioBitRate);
            recorder.setAudioSamplingRate(profile.audioSampleRate);
        }

        // MediaRecorder requires this order: sources, then output format, then encoders and sizes,
        // then the output file, then prepare.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(profile.fileFormat);

        if (audioEnabled) {
            recorder.setAudioEncoder(profile.audioCodec);
        }

        recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        recorder.setVideoEncoder(profile.videoCodec);
        recorder.setVideoFrameRate(profile.videoFrameRate);
        recorder.setVideoEncodingBitRate(profile.videoBitRate);
        recorder.setOutputFile(outputFile);

        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);

        // On failure, reset puts the recorder back to its initial state so a later prepare can
        // configure it again, and the exception is passed on to the caller.
        try {
            recorder.prepare();

        } catch (IOException e) {

            Logger2.info("VideoCreator", "MediaRecorder.prepare() failed: " + e.getMessage());

            recorder.reset();

            throw e;
        }

        // The input surface exists only after prepare succeeds; stop clears it.
        surface = recorder.getSurface();
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public int getElapsedSeconds() {
        // Measured by wall clock from start. Example: a start 12,500 ms ago gives 12. Returns 0
        // when not recording.
        return recording ? (int) ((System.currentTimeMillis() - startTime) / 1000) : 0;
    }

    @Override
    public boolean isStarted() {
        return recording;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger2.info("VideoCreator", String.format(Locale.US,"onError, what: %d, extra: %d", what, extra));
        // An unknown error is reported with true and a dead media server with false; any other
        // code is only logged.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                callback.onError(true);
                break;
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                callback.onError(false);
                break;
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Logger2.info("VideoCreator",String.format(Locale.US,"onInfo, what: %d, extra: %d", what, extra));
        // Any other info code is only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            callback.onFragmentTimeout();
        }
    }

    @Override
    public void release() {
        Logger2.debug("VideoCreator", "release()");
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Requires a prepared recorder. If start throws, false is returned and recording stays false.
     */
    @Override
    public boolean start() {

        Logger2.debug("VideoCreator", hashCode() + " start()");

        try {
            recorder.start();

        } catch (RuntimeException e) {

            Logger2.error("VideoCreator", "mMediaRecorder.start() failed", e);
            return false;
        }

        recording = true;

        startTime = System.currentTimeMillis();

        Logger2.debug("VideoCreator", "[start] Started successfully");

        return true;
    }

    @Override
    public void stop() throws VideoRecorder.RecorderException {

        Logger2.debug("VideoCreator", hashCode() + " stop()");

        // IllegalStateException has to be caught before RuntimeException, because it is a subclass
        // of it. It is only logged, while any other RuntimeException becomes a RecorderException
        // that is thrown after the finally block has run.
        try {
            if (recorder != null) {

                Logger2.debug("VideoCreator", "Stopping MediaRecorder");

                recorder.stop();

                Logger2.debug("VideoCreator", "MediaRecorder stopped");
            }

        } catch (IllegalStateException ex) {

            Logger2.error("VideoCreator", "FAILED TO STOP MediaRecorder: IllegalState", ex);

        } catch (RuntimeException ex) {

            Logger2.error("VideoCreator", "FAILED TO STOP MediaRecorder: RuntimeException", ex);

            throw new VideoRecorder.RecorderException();

        } finally {

            // Always runs, so the recorder is reset and the fields are cleared even when stopping
            // failed; a failed reset is only logged.
            try {
                if (recorder != null) {
                    Logger2.debug("VideoCreator", "Resetting MediaRecorder");
                    recorder.reset();
                }

            } catch (Exception ex) {

                Logger2.error("VideoCreator", "FAILED TO RESET MediaRecorder: RuntimeException", ex);
            }

            surface = null;
            recording = false;
            startTime = 0;
        }
    }
}
