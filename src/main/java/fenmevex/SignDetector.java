/*
 * Declares the detector contract: callers read or replace its Parameters, add or remove a general
 * listener, set or remove speed-sign and lane-departure listeners, ask whether detection is
 * running and list the available sign sets. It also holds the value types the detector works with:
 * the Parameters base with its builder and defaults, the Sensitivity, line and lane enums, and the
 * sign info classes, whose of factories create the package-private implementations.
 */
package fenmevex;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public interface SignDetector {

    interface Listener {
        void onEvent();
    }

    interface SpeedSignListener {
        void onSpeedSignDetected(SignDetector.SpeedSignInfo speedSignInfo);
    }

    interface LaneDepartureListener {
        void onLaneDeparture(LaneSide side);
    }

    /**
     * Each level carries an integer threshold that falls as the level rises: LOW 60, MEDIUM 40,
     * HIGH 20.
     */
    enum Sensitivity {
        LOW(60),
        MEDIUM(40),
        HIGH(20);

        private int threshold;

        Sensitivity(int threshold) {
            this.threshold = threshold;
        }

        public int getThreshold() {
            return this.threshold;
        }
    }

    enum LineType {ALL_LINES, SOLID_LINES}

    enum LaneSide {LEFT, RIGHT, UNKNOWN}

    void addListener(SignDetector.Listener listener);

    SignDetector.Parameters getParameters();

    List<SignDetector.SignSetInfo> getSignSets();

    boolean isDetecting();

    void removeLaneDepartureListener(SignDetector.LaneDepartureListener laneDepartureListener);

    void removeListener(SignDetector.Listener listener);

    void removeSpeedSignListener(SignDetector.SpeedSignListener speedSignListener);

    void setLaneDepartureListener(SignDetector.LaneDepartureListener laneDepartureListener);

    void setParameters(SignDetector.Parameters parameters);

    void setSpeedSignListener(SignDetector.SpeedSignListener speedSignListener);


    abstract class Parameters {
        private static final PointF DEFAULT_VANISHING_POINT = new PointF(0.5F, 0.5F);
        private static final SignDetector.Sensitivity DEFAULT_SENSITIVITY;
        /**
         * The defaults are single shared instances: every builder from build() receives this same
         * empty list and the same PointF at (0.5, 0.5).
         */
        private static final List DEFAULT_SIGN_SET_IDS = new ArrayList();

        static {
            DEFAULT_SENSITIVITY = SignDetector.Sensitivity.MEDIUM;
        }

        public Parameters() {
        }

        /**
         * Returns a builder, not Parameters, with all eight properties set to defaults: both
         * features enabled with minimum speed 0, ALL_LINES, vanishing point at (0.5, 0.5), MEDIUM
         * sensitivity and empty sign sets. Calling build() on it without further setters therefore
         * cannot hit the missing-property exception.
         */
        public static SignDetector.Parameters.ParametersBuilder build() {
            return (new ParametersImpl.ParametersImplBuilder()).setSpeedFenmeVexEnabled(true).setSpeedFenmeVexMinSpeed(0).setLaneDepartureWarningsEnabled(true).setLaneDepartureWarningsMinSpeed(0).setLaneDepartureWarningsLineType(SignDetector.LineType.ALL_LINES).setVanishingPoint(DEFAULT_VANISHING_POINT).setAccelerometerSensitivity(DEFAULT_SENSITIVITY).setSignSetIds(DEFAULT_SIGN_SET_IDS);
        }

        public abstract SignDetector.Sensitivity getAccelerometerSensitivity();

        public abstract SignDetector.LineType getLaneDepartureWarningsLineType();

        public abstract int getLaneDepartureWarningsMinSpeed();

        public abstract List getSignSetIds();

        public abstract int getSpeedFenmeVexMinSpeed();

        public abstract PointF getVanishingPoint();

        public abstract boolean isLaneDepartureWarningsEnabled();

        public abstract boolean isSpeedFenmeVexEnabled();

        public abstract SignDetector.Parameters.ParametersBuilder toBuilder();

        public abstract static class ParametersBuilder {
            public ParametersBuilder() {
            }

            public abstract SignDetector.Parameters build();

            public abstract SignDetector.Parameters.ParametersBuilder setAccelerometerSensitivity(SignDetector.Sensitivity accelerometerSensitivity);

            public abstract SignDetector.Parameters.ParametersBuilder setLaneDepartureWarningsEnabled(boolean laneDepartureWarningsEnabled);

            public abstract SignDetector.Parameters.ParametersBuilder setLaneDepartureWarningsLineType(SignDetector.LineType laneDepartureWarningsLineType);

            public abstract SignDetector.Parameters.ParametersBuilder setLaneDepartureWarningsMinSpeed(int laneDepartureWarningsMinSpeed);

            public abstract SignDetector.Parameters.ParametersBuilder setSignSetIds(List signSetIds);

            public abstract SignDetector.Parameters.ParametersBuilder setSpeedFenmeVexEnabled(boolean speedFenmeVexEnabled);

            public abstract SignDetector.Parameters.ParametersBuilder setSpeedFenmeVexMinSpeed(int speedFenmeVexMinSpeed);

            public abstract SignDetector.Parameters.ParametersBuilder setVanishingPoint(PointF vanishingPoint);
        }
    }

    abstract class SignInfo {
        public SignInfo() {
        }
    }

    abstract class SignSetInfo {
        public SignSetInfo() {
        }

        /**
         * Delegates to SignSetInfoImpl, which throws NullPointerException for a null id.
         */
        public static SignDetector.SignSetInfo of(String id) {
            return new SignSetInfoImpl(id);
        }

        public abstract String getId();
    }

    abstract class SpeedSignInfo extends SignDetector.SignInfo {
        public SpeedSignInfo() {
        }

        /**
         * Delegates to SpeedSignInfoImpl; a null id throws NullPointerException, while any int
         * speed, negative ones included, is accepted.
         */
        public static SignDetector.SpeedSignInfo of(String id, int speed) {
            return new SpeedSignInfoImpl(id, speed);
        }

        public abstract String getId();

        public abstract int getSpeed();
    }
}
