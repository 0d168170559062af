/*
 * Wraps the navigation engine for current-position data. The constructor creates the track
 * recorder and registers one HUD listener with the engine. That listener passes country changes
 * and navigation-info updates on to every registered NavigationListener and ignores the other HUD
 * events. getNavigationInfo takes a fresh snapshot of the engine's record on each call, and the
 * camera alerter comes straight from the engine.
 */
package com.telvavik.sdk.navigation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mivono.android.navigationsystem.NavigationSystem;
import telvavik.TelvaVikControl;
import telvavik.speedcameras.NearPoiItemAlerter;

/**
 * Navigation data for the current position: road and country info, the safety-camera alerter and
 * the track recorder. Listeners are called on the SDK thread whenever the engine updates its
 * navigation info.
 */
public final class NavigationManager {
    private final NavigationSystem navigationSystem;
    private final TrackRecorder trackRecorder;
    /**
     * Copy-on-write, so a listener can be added while an engine callback is iterating the list,
     * with no locking and no ConcurrentModificationException.
     */
    private final List<NavigationListener> listeners = new CopyOnWriteArrayList<>();

    public NavigationManager(NavigationSystem navigationSystem) {
        this.navigationSystem = navigationSystem;
        this.trackRecorder = new TrackRecorder(navigationSystem);
        navigationSystem.addHudEventsListener(new TelvaVikControl.HudEventsListener() {
            @Override
            public void onShouldDrawTrafficOnMapChanged(boolean shouldDrawTrafficOnMap) {
            }

            @Override
            public void onCountryIso3CodeChanged(String countryIso3Code) {
                for (NavigationListener listener : listeners) {
                    listener.onCountryChanged();
                }
            }

            @Override
            public void onIsGpsEnabledChanged(boolean isGpsEnabled) {
            }

            @Override
            public void onIsSecondaryDisplayConnectedChanged(boolean isSecondaryDisplayConnected) {
            }

            @Override
            public void onIsReroutingChanged(boolean isRerouting) {
            }

            @Override
            public void onIsNightModeChanged(boolean isNightModeOn) {
            }

            @Override
            public void onNavigationInfoUpdated() {
                for (NavigationListener listener : listeners) {
                    listener.onNavigationInfoUpdated();
                }
            }
        });
    }

    /**
     * The list keeps duplicates, so a listener added twice is called twice for each event.
     */
    public void addNavigationListener(NavigationListener listener) {
        listeners.add(listener);
    }

    public NavigationInfo getNavigationInfo() {
        // Builds a new snapshot on every call; the NavigationInfo constructor releases the native
        // record it is given.
        return new NavigationInfo(navigationSystem.getNavigationInfo());
    }

    public NearPoiItemAlerter getSpeedCameraAlerter() {
        return navigationSystem.getSpeedCameraAlerter();
    }

    public TrackRecorder getTrackRecorder() {
        return trackRecorder;
    }

    /** Told when the engine has new navigation info or the current country changes. */
    public interface NavigationListener {
        void onCountryChanged();

        void onNavigationInfoUpdated();
    }
}
