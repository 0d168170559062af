/*
 * Contract for a driver-assistance engine. Callers register listeners for collision, lane
 * departure, generic alert and sign-warning events, apply an AdasConfig, and read back the active
 * config, running state and current detections. Detection, SignWarning and AdasConfig are
 * AutoValue value types. createDefault returns a prefilled builder, so callers can override fields
 * before calling build.
 */
package com.valsaren.android.dashcamsdk.adas;

import android.graphics.PointF;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;

public interface AdasController {

    abstract class AdasEvent { }

    @AutoValue
    abstract class Detection {
        public abstract String getLabel();

        public static Detection create(String label) {
            return new AutoValue_AdasController_Detection(label);
        }
    }

    @AutoValue
    abstract class SignWarning extends AdasEvent {
        public abstract String getLabel();

        public abstract int getValue();

        public static SignWarning create(String label, int value) {
            return new AutoValue_AdasController_SignWarning(label, value);
        }
    }

    interface CollisionListener {
        void onCollision();
    }

    interface AlertListener {
        void onAlert();
    }

    interface LaneDepartureListener {
        void onLaneDeparture(LaneDepartureDirection direction);
    }

    interface DetectionListener {
        /**
         * Receives a SignWarning, which carries a label plus an integer value.
         */
        void onDetection(SignWarning detection);
    }

    enum CollisionWarningsSensitivity {
        LOW,
        MEDIUM,
        HIGH
    }

    enum AccelerometerSensitivity {
        /**
         * The number falls as sensitivity rises: LOW is 60, MEDIUM is 40 and HIGH is 20.
         */
        LOW(60),
        MEDIUM(40),
        HIGH(20);

        private int value;

        AccelerometerSensitivity(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @AutoValue
    abstract class AdasConfig {

        /**
         * Halfway on both axes. AutoValue stores references as given, so this PointF and the empty
         * list below are the same instances in every default config.
         */
        private static final PointF DEFAULT_CENTER = new PointF(.5f, .5f);
        private static final CollisionWarningsSensitivity DEFAULT_COLLISION_SENSITIVITY = CollisionWarningsSensitivity.MEDIUM;
        private static final AccelerometerSensitivity DEFAULT_ACCELEROMETER_SENSITIVITY = AccelerometerSensitivity.MEDIUM;
        private static final List<String> DEFAULT_IGNORED_LABELS = new ArrayList<>();

        public abstract boolean isLaneDepartureEnabled();

        public abstract int getLaneDepartureSpeed();

        public abstract boolean isCollisionWarningEnabled();

        public abstract int getCollisionWarningSpeed();

        public abstract CollisionWarningsSensitivity getCollisionWarningsSensitivity();

        public abstract boolean isSpeedLimitEnabled();

        public abstract int getSpeedLimitThreshold();

        public abstract PointF getCenterPoint();

        public abstract AccelerometerSensitivity getAccelerometerSensitivity();

        public abstract List<String> getIgnoredLabels();

        /**
         * Returns a builder prefilled with this config's values, so a single field can be changed
         * and the config rebuilt.
         */
        public abstract AdasConfigBuilder toBuilder();

        @AutoValue.Builder
        public abstract static class AdasConfigBuilder {
            public abstract AdasConfigBuilder setLaneDepartureEnabled(boolean laneDepartureEnabled);

            public abstract AdasConfigBuilder setLaneDepartureSpeed(int laneDepartureSpeed);

            public abstract AdasConfigBuilder setCollisionWarningEnabled(boolean collisionWarningEnabled);

            public abstract AdasConfigBuilder setCollisionWarningSpeed(int collisionWarningSpeed);

            public abstract AdasConfigBuilder setCollisionWarningsSensitivity(CollisionWarningsSensitivity collisionWarningsSensitivity);

            public abstract AdasConfigBuilder setSpeedLimitEnabled(boolean speedLimitEnabled);

            public abstract AdasConfigBuilder setSpeedLimitThreshold(int speedLimitThreshold);

            public abstract AdasConfigBuilder setCenterPoint(PointF point);

            public abstract AdasConfigBuilder setAccelerometerSensitivity(AccelerometerSensitivity accelerometerSensitivity);

            public abstract AdasConfigBuilder setIgnoredLabels(List<String> ignoredLabels);

            /**
             * Throws IllegalStateException if any of the ten properties was never set.
             */
            public abstract AdasConfig build();
        }

        /**
         * Sets all ten properties: every feature enabled, both speeds and the threshold at 0, and
         * MEDIUM for both sensitivities. It returns the builder, so the caller must still call
         * build.
         */
        public static AdasConfigBuilder createDefault() {
            return new AutoValue_AdasController_AdasConfig.Builder()
                    .setLaneDepartureEnabled(true)
                    .setLaneDepartureSpeed(0)
                    .setCollisionWarningEnabled(true)
                    .setCollisionWarningSpeed(0)
                    .setSpeedLimitEnabled(true)
                    .setSpeedLimitThreshold(0)
                    .setCenterPoint(DEFAULT_CENTER)
                    .setCollisionWarningsSensitivity(DEFAULT_COLLISION_SENSITIVITY)
                    .setAccelerometerSensitivity(DEFAULT_ACCELEROMETER_SENSITIVITY)
                    .setIgnoredLabels(DEFAULT_IGNORED_LABELS);
        }
    }

    enum LaneDepartureDirection {
        LEFT,
        RIGHT,
        UNKNOWN
    }

    void addLaneDepartureListener(LaneDepartureListener listener);

    void addDetectionListener(DetectionListener listener);

    void addCollisionListener(CollisionListener listener);

    void addAlertListener(AlertListener listener);

    void applyConfig(AdasConfig config);

    AdasConfig getConfig();

    boolean isRunning();

    List<Detection> getDetections();
}
