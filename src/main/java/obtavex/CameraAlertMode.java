/*
 * Three display modes for camera alerts: always, only while speeding, or never.
 */
package obtavex;

public enum CameraAlertMode {
    SHOW_ALWAYS,
    SHOW_WHEN_SPEEDING,
    SHOW_NEVER
}
