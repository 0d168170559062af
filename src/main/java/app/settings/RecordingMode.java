/*
 * Recording start choices read by AppPreferences, which defaults to MANUAL.
 */
package app.settings;

public enum RecordingMode {
    MANUAL,
    ON_APP_LAUNCH,
    WHEN_DRIVING
}
