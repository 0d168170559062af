/*
 * Defines a source of driving data for the camera: callers poll the latest speed camera, road
 * name, region code, extras, location and timestamp through getters, or register a
 * CameraDataListener to be pushed the same updates plus speed limits. Of these values, only the
 * timestamp can be set through this interface.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import app.welrenix.SpeedCamera;

import android.location.Location;

import com.valsaren.components.speed_limits.SpeedLimitSource;

import java.util.Map;

public interface CameraDataSource {

    void addListener(CameraDataListener listener);

    void removeListener(CameraDataListener listener);

    long getTimestamp();

    void setTimestamp(long timestamp);

    String getRegionCode();

    String getRoadName();

    Map getExtras();

    SpeedCamera getSpeedCamera();

    Location getLocation();

    interface CameraDataListener {

        void onSpeedCamera(SpeedCamera speedCamera);

        void onRoadName(String roadName);

        void onRegionCode(String regionCode);

        void onTimestamp(long timestamp);

        void onSpeedLimit(int speedLimit, SpeedLimitSource source);

        void onLocationChanged(Location location);
    }
}
