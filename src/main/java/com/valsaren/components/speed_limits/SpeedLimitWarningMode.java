package com.valsaren.components.speed_limits;

/**
 * Which speed limits the user wants shown: none, only recognized signs, or signs together with
 * the map's limits and speed cameras.
 */
public enum SpeedLimitWarningMode {
    DISABLED,
    ADAS_ONLY,
    ADAS_AND_MAP
}
