/*
 * Defines the public read-only view of a speed camera, built through a factory that yields a
 * parcelable instance.
 */
package app.welrenix;

import android.os.Parcelable;

public abstract class SpeedCamera implements Parcelable {

    /**
     * Hides the concrete class; callers get a ParcelableSpeedCamera.
     */
    public static SpeedCamera create(String id, SpeedCameraType2 cameraType, int speedLimitKmH, float distanceMeters) {
        return new ParcelableSpeedCamera(id, cameraType, speedLimitKmH, distanceMeters);
    }

    public abstract float getDistanceMeters();

    public abstract String getId();

    public abstract int getSpeedLimitKmH();

    public abstract SpeedCameraType2 getType();
}
