package app.welrenix;

/** Kind of a speed camera. */
public enum SpeedCameraType2 {

    /**
     * Parcels carry these constants by name, so renaming one breaks reading it back.
     */
    UNKNOWN,

    FIXED,

    MOBILE,

    RED_LIGHT,

    RED_LIGHT_SPEED,

    AVERAGE
}
