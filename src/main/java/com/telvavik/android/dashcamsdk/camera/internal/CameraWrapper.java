/*
 * Immutable holder pairing a camera id with an open android.hardware.Camera and its CameraInfo,
 * filling in the getters of CameraHelper.CameraHolder. The constructor throws NullPointerException
 * for a null camera or info, while the id can be any int. Equality and hashing both use the same
 * three fields, so equal holders hash alike.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.hardware.Camera;

final class CameraWrapper extends CameraHelper.CameraHolder {
    private final int cameraId;
    private final Camera camera;
    private final Camera.CameraInfo cameraInfo;

    CameraWrapper(int cameraId, Camera camera, Camera.CameraInfo cameraInfo) {
        this.cameraId = cameraId;
        if (camera == null) {
            throw new NullPointerException("Null camera");
        }
        this.camera = camera;
        if (cameraInfo == null) {
            throw new NullPointerException("Null cameraInfo");
        }
        this.cameraInfo = cameraInfo;
    }

    @Override
    protected int getCameraId() {
        return cameraId;
    }

    @Override
    protected Camera getCamera() {
        return camera;
    }

    @Override
    protected Camera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CameraHelper.CameraHolder) {
            CameraHelper.CameraHolder that = (CameraHelper.CameraHolder) o;
            // Compares against any CameraHolder through its getters, so another implementation
            // with equal id, camera and info also counts as equal.
            return this.cameraId == that.getCameraId() && this.camera.equals(that.getCamera()) && this.cameraInfo.equals(that.getCameraInfo());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in the field's value, in
        // the same order that equals uses.
        int h = 1;
        h *= 1000003;
        h ^= cameraId;
        h *= 1000003;
        h ^= camera.hashCode();
        h *= 1000003;
        h ^= cameraInfo.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "CameraWrapper{"
                + "cameraId=" + cameraId + ", "
                + "camera=" + camera + ", "
                + "cameraInfo=" + cameraInfo
                + "}";
    }
}
