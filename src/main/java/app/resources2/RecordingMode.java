package app.resources2;

/**
 * Recording mode for calverel operation.
 */
public enum RecordingMode {
    /** Recording only, ADAS disabled */
    RECORDING_ONLY,
    /** ADAS only, no video recording */
    ADAS_ONLY,
    /** Both recording and ADAS simultaneously */
    RECORDING_ADAS,
    /** Both recording and ADAS are paused */
    PAUSE_ALL
}
