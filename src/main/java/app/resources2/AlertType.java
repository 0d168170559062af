/*
 * Lists the alert kinds, each carrying a lowercase label that toString returns and fromLabel
 * matches without regard to case, throwing IllegalArgumentException for an unknown label.
 */
package app.resources2;

import androidx.annotation.NonNull;

/**
 * Enum representing all alert types used in the ADAS system.
 * Each entry maps to a sound resource via AppPreferences.getAlertName().
 */
public enum AlertType {
    COLLISION("collision"),
    LANE_DEPARTURE("lane_departure"),
    SPEED_LIMIT("speed_limit"),
    HARSH_ACCELERATION("harsh_acceleration"),
    RECORDING_STARTED("recording_started"),
    RECORDING_STOPPED("recording_stopped"),

    // Safety camera alerts
    SAFETY_CAMERA_BEEP_RARE("safety_camera_beep_rare"),
    SAFETY_CAMERA_BEEP_MEDIUM("safety_camera_beep_medium"),
    SAFETY_CAMERA_BEEP_FREQUENT("safety_camera_beep_frequent"),
    SAFETY_CAMERA_OVER_SPEED("safety_camera_over_speed"),
    SAFETY_CAMERA_UNDER_SPEED("safety_camera_under_speed");


    /**
     * Cached copy of values(), so fromLabel does not allocate a new array on every lookup.
     */
    private static final AlertType[] ALL_TYPES = AlertType.values();
    private String label;

    AlertType(String label) {
        this.label = label;
    }

    /**
     * Linear scan in which both "SPEED_LIMIT" and "speed_limit" resolve to SPEED_LIMIT.
     */
    public static AlertType fromLabel(@NonNull String value) {
        for (AlertType type : ALL_TYPES) {
            if (type.label.equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid value for AlertType: " + value);
    }

    @Override
    public String toString() {
        return label;
    }
}
