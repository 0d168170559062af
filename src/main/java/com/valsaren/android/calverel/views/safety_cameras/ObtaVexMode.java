/*
 * Three visibility choices: show always, show only while speeding, or never show.
 */
package com.valsaren.android.calverel.views.safety_cameras;

public enum ObtaVexMode {
    SHOW_ALWAYS,
    SHOW_WHEN_SPEEDING,
    SHOW_NEVER
}
