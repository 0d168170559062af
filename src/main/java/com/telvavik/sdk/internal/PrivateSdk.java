package com.telvavik.sdk.internal;

import android.content.Context;
import android.view.Surface;

import com.telvavik.sdk.map.CameraPosition;
import com.telvavik.sdk.map.MapView;

/**
 * SDK functions not in the public API: the GPS tracker, the off-screen map view and its render
 * surface.
 */
public interface PrivateSdk
{
    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean isPublishingGpsPositions();

    void publishGpsPositions();

    String getTrackerUid();

    void setTrackerInitializationUrl(String url);

    String getTrackerInitializationUrl();

    boolean isMoving();

    void setScreenDpi(float physicalXDpi, float physicalYDpi);

    MapView createDummyMapView(Context context);

    void loadMapScheme(String schemeName);

    void setFollowGpsPosition(boolean follow);

    void setFollowGpsDirection(boolean follow);

    void setMapRenderSurface(Surface renderSurface, int width, int height);

    void setCameraPosition(CameraPosition cameraPosition);

    /** Events of the GPS tracker, called on the SDK thread. */
    interface Listener
    {
        void onMovingStarted();

        void onMovingStopped();

        void onPublishGpsPositionsFinished(boolean success);

        void onTrackerUidUpdated(String trackerUid);
    }
}
