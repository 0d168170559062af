/*
 * Immutable snapshot of device attitude (roll, pitch, yaw) with accelerometer and gyroscope
 * readings. RecognitionController.handleFrame unpacks all nine floats into the native call next to
 * each frame. No unit or axis conversion happens here, so values reach native code exactly as the
 * caller built them.
 */
package com.valsaren.vr;

public class CameraOrientation {
    public CameraOrientation(float roll, float pitch, float yaw,
                             float accelerationX, float accelerationY, float accelerationZ,
                             float gyroX, float gyroY, float gyroZ) {
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;

        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.accelerationZ = accelerationZ;

        this.gyroX = gyroX;
        this.gyroY = gyroY;
        this.gyroZ = gyroZ;
    }

    public final float roll;
    public final float pitch;
    public final float yaw;

    public final float accelerationX;
    public final float accelerationY;
    public final float accelerationZ;

    public final float gyroX;
    public final float gyroY;
    public final float gyroZ;
}
