/*
 * Four choices for what keeps running in the background: recording, ADAS, both, or nothing.
 */
package com.valsaren.android.calverel;

public enum  BackgroundMode {
    RECORDING_ONLY,
    ADAS_ONLY,
    RECORDING_ADAS,
    PAUSE_ALL
}
