/*
 * Three ways recording can start: by hand, on app launch, or when driving.
 */
package com.valsaren.android.calverel.preferences;

public enum RecordingMode {
    MANUAL,
    ON_APP_LAUNCH,
    WHEN_DRIVING
}
