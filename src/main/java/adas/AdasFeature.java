/*
 * Two ADAS features, each tagged with a fixed integer code.
 */
package adas;

public enum AdasFeature {
    LANE_DEPARTURE(1),
    SPEED_SIGN(2);

    final int code;

    private AdasFeature(int code) {
        this.code = code;
    }
}
