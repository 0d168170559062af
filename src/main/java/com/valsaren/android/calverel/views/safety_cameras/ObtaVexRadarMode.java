/*
 * Three states: enabled, enabled only while speeding, or disabled.
 */
package com.valsaren.android.calverel.views.safety_cameras;

public enum ObtaVexRadarMode {
    ENABLED,
    WHEN_SPEEDING,
    DISABLED
}
