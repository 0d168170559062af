/*
 * Two codec choices: the default one or MJPEG.
 */
package com.valsaren.android.dashcamsdk.camera.internal;

public enum VideoCodec {
    DEFAULT,
    MJPEG
}
