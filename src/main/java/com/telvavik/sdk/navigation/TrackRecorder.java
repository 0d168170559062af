package com.telvavik.sdk.navigation;

import mivono.android.navigationsystem.NavigationSystem;

/**
 * Records the driven GPS track through the engine. The directory is kept for the caller; the
 * engine writes its tracks under its own data path.
 */
public final class TrackRecorder {
    private final NavigationSystem navigationSystem;
    private String directoryPath;
    private boolean recording;

    TrackRecorder(NavigationSystem navigationSystem) {
        this.navigationSystem = navigationSystem;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() {
        navigationSystem.setGpsTrackingEnabled(true);
        recording = true;
    }

    public void stop() {
        navigationSystem.setGpsTrackingEnabled(false);
        recording = false;
    }

    public void saveCurrentTrack() {
        navigationSystem.saveCurrentTrack();
    }
}
