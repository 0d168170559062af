/*
 * Four kinds of output surface: ADAS, recording, dummy and preview.
 */
package com.valsaren.android.dashcamsdk.camera.internal;

public enum SurfaceType {
    ADAS,
    RECORDING,
    DUMMY,
    PREVIEW
}
