/*
 * Three states for a speeding alert: enabled, only when speeding, or disabled.
 */
package obtavex;

public enum SpeedingAlertSetting {
    ENABLED,
    WHEN_SPEEDING,
    DISABLED
}
