package com.valsaren.components.speed_limits;

/**
 * Where a speed limit comes from: a recognized sign, a speed camera ahead or the map's road data.
 */
public enum SpeedLimitSource {
    ADAS,
    SPEED_CAMERA,
    MAP
}
