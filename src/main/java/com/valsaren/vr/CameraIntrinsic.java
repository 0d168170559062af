/*
 * Immutable camera calibration values, the focal lengths and principal point cx, cy, which
 * RecognitionController.setCameraIntrinsics forwards one by one to the native frame handler.
 */
package com.valsaren.vr;

public class CameraIntrinsic {
    public CameraIntrinsic(float focalLength, float focalLengthX, float focalLengthY, float cx, float cy) {
        this.focalLength = focalLength;
        this.focalLengthX = focalLengthX;
        this.focalLengthY = focalLengthY;
        this.cx = cx;
        this.cy = cy;
    }

    public final float focalLength;
    public final float focalLengthX;
    public final float focalLengthY;
    public final float cx;
    public final float cy;
}
