package com.telvavik.sdk.navigation;

import com.telvavik.sdk.common.SpeedCameraType;

/**
 * A safety camera the engine currently warns about: its id, the distance to it and what kind of
 * camera it is. Built by native code.
 */
public final class NearPoiItemAlert {
    private final String id;
    private final float distanceInMeters;
    private final CameraInfo cameraInfo;

    NearPoiItemAlert(String id, float distanceInMeters, int cameraType, float speedLimitInKmH) {
        this.id = id;
        this.distanceInMeters = distanceInMeters;
        this.cameraInfo = new CameraInfo(SpeedCameraType.fromInt(cameraType), speedLimitInKmH);
    }

    public String getId() {
        return id;
    }

    public float getDistanceInMeters() {
        return distanceInMeters;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /** Type of the camera and the speed limit it enforces. */
    public static final class CameraInfo {
        private final SpeedCameraType type;
        private final float speedLimitInKmH;

        CameraInfo(SpeedCameraType type, float speedLimitInKmH) {
            this.type = type;
            this.speedLimitInKmH = speedLimitInKmH;
        }

        public SpeedCameraType getType() {
            return type;
        }

        public float getSpeedLimitInKmH() {
            return speedLimitInKmH;
        }
    }
}
