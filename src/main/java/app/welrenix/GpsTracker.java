/*
 * Defines a GPS position publisher with server and initialization URLs, an update interval, and
 * logging, tracking and debug switches. It reports its tracker id, publish results, newly added
 * speed cameras and running statistics through TrackerListener.
 */
package app.welrenix;

import java.net.MalformedURLException;

/**
 * Tracks and publishes GPS positions. Listeners are registered through addTrackerListener and removed
 * through removeTrackerListener.
 */
public interface GpsTracker {

    void publishGpsPositions();

    void stopTracking();

    boolean isPublishingGpsPositions();

    String getTrackerUid();

    void setLoggingEnabled(boolean enabled);

    void setTrackingEnabled(boolean enabled);

    void setDebugMode(boolean flag);

    /**
     * Can throw MalformedURLException, so callers must handle a URL it cannot accept.
     */
    void setTrackerInitializationUrl(String url) throws MalformedURLException;

    String getTrackerInitializationUrl();

    void setTrackerServerUrl(String url) throws MalformedURLException;

    String getServerUrl();

    int getUpdateIntervalSec();

    void setUpdateIntervalSec(int seconds);

    void addTrackerListener(TrackerListener listener);

    void removeTrackerListener(TrackerListener listener);

    interface TrackerListener {

        void onTrackerUidUpdated(String uid);

        void onPublishGpsPositionsFinished(boolean success);

        void onSpeedCameraAdded(SpeedCamera camera);

        /**
         * Passes the activity flag together with counts of server and loaded cameras, tracked
         * positions, camera events and speed events.
         */
        void onStatisticsChanged(boolean active, int serverCameras, int loadedCameras, int trackedPositions, int cameraEvents, int speedEvents);
    }
}
