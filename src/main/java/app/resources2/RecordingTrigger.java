/*
 * Three enum constants; ordinal() follows declaration order, so USER_REQUEST is 0.
 */
package app.resources2;

public enum RecordingTrigger {
    USER_REQUEST,
    DRIVING_STARTED,
    APP_LAUNCH
}
