/*
 * Maps each alert kind to a lowercase string key. toString returns that key and fromValue turns a
 * key back into its constant, so the two round-trip.
 */
package com.valsaren.android.calverel;

public enum AlertType {
    COLLISION("collision"),
    LANE_DEPARTURE("lane_departure"),
    SPEED_LIMIT("speed_limit"),
    HARSH_ACCELERATION("harsh_acceleration"),
    RECORDING_STARTED("recording_started"),
    RECORDING_STOPPED("recording_stopped"),
    SAFETY_CAMERA_BEEP_RARE("safety_camera_beep_rare"),
    SAFETY_CAMERA_BEEP_MEDIUM("safety_camera_beep_medium"),
    SAFETY_CAMERA_BEEP_FREQUENT("safety_camera_beep_frequent"),
    SAFETY_CAMERA_OVER_SPEED("safety_camera_over_speed"),
    SAFETY_CAMERA_UNDER_SPEED("safety_camera_under_speed");

    private String value;

    /**
     * Cached once, because values() builds a new array on every call.
     */
    private static final AlertType[] ALL_TYPES = values();

    AlertType(String value) {
        this.value = value;
    }

    /**
     * Scans every constant with a case-insensitive match, so "COLLISION" and "collision" both give
     * COLLISION. A null or unknown key matches nothing and throws IllegalArgumentException.
     */
    public static AlertType fromValue(String value) {
        for (AlertType alertType: ALL_TYPES) {
            if (alertType.value.equalsIgnoreCase(value)) {
                return alertType;
            }
        }

        throw new IllegalArgumentException("Invalid value for AlertType: " + value);
    }

    @Override
    public String toString() {
        return value;
    }
}
