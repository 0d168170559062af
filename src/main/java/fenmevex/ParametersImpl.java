/*
 * Immutable value holding the eight detector settings: speed and lane-departure toggles, their
 * minimum speeds, lane line type, vanishing point, accelerometer sensitivity and sign set ids.
 * Instances are created only through the nested builder, because the constructor is private. The
 * builder starts empty or, through toBuilder, from an existing Parameters; it takes values through
 * chained setters that reject null objects, and build() checks that every property was set before
 * calling the constructor. That check keeps all object fields non-null, which equals, hashCode and
 * toString rely on without null guards.
 */
package fenmevex;

import android.graphics.PointF;

import java.util.List;

final class ParametersImpl extends SignDetector.Parameters {
    private final SignDetector.Sensitivity accelerometerSensitivity;
    private final SignDetector.LineType laneDepartureWarningsLineType;
    private final int laneDepartureWarningsMinSpeed;
    private final boolean laneDepartureWarningsEnabled;
    /**
     * Raw List whose element type is not fixed here; it is kept by reference exactly as the
     * builder received it.
     */
    private final List signSetIds;
    private final int speedFenmeVexMinSpeed;
    private final boolean speedFenmeVexEnabled;
    private final PointF vanishingPoint;

    /**
     * Private, so only the builder's build() can create an instance; it receives values already
     * checked non-null, and the boxed builder fields unbox into these primitive parameters.
     */
    private ParametersImpl(
            boolean speedFenmeVexEnabled,
            int speedFenmeVexMinSpeed,
            boolean laneDepartureWarningsEnabled,
            int laneDepartureWarningsMinSpeed,
            SignDetector.LineType laneDepartureWarningsLineType,
            PointF vanishingPoint,
            SignDetector.Sensitivity accelerometerSensitivity,
            List signSetIds
    ) {
        this.speedFenmeVexEnabled = speedFenmeVexEnabled;
        this.speedFenmeVexMinSpeed = speedFenmeVexMinSpeed;
        this.laneDepartureWarningsEnabled = laneDepartureWarningsEnabled;
        this.laneDepartureWarningsMinSpeed = laneDepartureWarningsMinSpeed;
        this.laneDepartureWarningsLineType = laneDepartureWarningsLineType;
        this.vanishingPoint = vanishingPoint;
        this.accelerometerSensitivity = accelerometerSensitivity;
        this.signSetIds = signSetIds;
    }

    public SignDetector.Sensitivity getAccelerometerSensitivity() {
        return this.accelerometerSensitivity;
    }

    public SignDetector.LineType getLaneDepartureWarningsLineType() {
        return this.laneDepartureWarningsLineType;
    }

    public int getLaneDepartureWarningsMinSpeed() {
        return this.laneDepartureWarningsMinSpeed;
    }

    public List getSignSetIds() {
        return this.signSetIds;
    }


    /**
     * Accepts any Parameters subclass and compares through its getters rather than its fields; a
     * null argument fails the instanceof check and yields false. The object fields are
     * dereferenced only on this side, which holds because build() never lets them be null.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof SignDetector.Parameters) {
            SignDetector.Parameters parameters = (SignDetector.Parameters) other;
            return (this.speedFenmeVexEnabled == parameters.isSpeedFenmeVexEnabled()
                    && this.speedFenmeVexMinSpeed == parameters.getSpeedFenmeVexMinSpeed()
                    && this.laneDepartureWarningsEnabled == parameters.isLaneDepartureWarningsEnabled()
                    && this.laneDepartureWarningsMinSpeed == parameters.getLaneDepartureWarningsMinSpeed()
                    && this.laneDepartureWarningsLineType.equals(parameters.getLaneDepartureWarningsLineType())
                    && this.vanishingPoint.equals(parameters.getVanishingPoint())
                    && this.accelerometerSensitivity.equals(parameters.getAccelerometerSensitivity())
                    && this.signSetIds.equals(parameters.getSignSetIds())
            );
        }
        return false;
    }

    public int getSpeedFenmeVexMinSpeed() {
        return this.speedFenmeVexMinSpeed;
    }

    public PointF getVanishingPoint() {
        return this.vanishingPoint;
    }

    public boolean isLaneDepartureWarningsEnabled() {
        return this.laneDepartureWarningsEnabled;
    }

    /**
     * Folds the fields in the same order equals compares them: each step multiplies the running
     * value by 1000003 and XORs in the next field's hash. Booleans map to 1231 for true and 1237
     * for false, the values Boolean.hashCode uses, so with speedFenmeVexEnabled true the first
     * term is 1231 ^ 1000003. Int overflow in the multiplications just wraps around.
     */
    public int hashCode() {
        return ((((((((this.speedFenmeVexEnabled ? 1231 : 1237) ^ 1000003) * 1000003 ^ this.speedFenmeVexMinSpeed) * 1000003 ^ (this.laneDepartureWarningsEnabled ? 1231 : 1237)) * 1000003 ^ this.laneDepartureWarningsMinSpeed) * 1000003 ^ this.laneDepartureWarningsLineType.hashCode()) * 1000003 ^ this.vanishingPoint.hashCode()) * 1000003 ^ this.accelerometerSensitivity.hashCode()) * 1000003 ^ this.signSetIds.hashCode();
    }

    public boolean isSpeedFenmeVexEnabled() {
        return this.speedFenmeVexEnabled;
    }

    /**
     * Starts a builder pre-filled with every current value, so a caller can change one setting and
     * build a new instance while this one stays unchanged; the list and point carry over as the
     * same objects.
     */
    public ParametersBuilder toBuilder() {
        return new ParametersImplBuilder(this);
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Parameters{speedFenmeVexEnabled=");
        stringBuilder.append(this.speedFenmeVexEnabled);
        stringBuilder.append(", speedFenmeVexMinSpeed=");
        stringBuilder.append(this.speedFenmeVexMinSpeed);
        stringBuilder.append(", laneDepartureWarningsEnabled=");
        stringBuilder.append(this.laneDepartureWarningsEnabled);
        stringBuilder.append(", laneDepartureWarningsMinSpeed=");
        stringBuilder.append(this.laneDepartureWarningsMinSpeed);
        stringBuilder.append(", laneDepartureWarningsLineType=");
        stringBuilder.append(this.laneDepartureWarningsLineType);
        stringBuilder.append(", vanishingPoint=");
        stringBuilder.append(this.vanishingPoint);
        stringBuilder.append(", accelerometerSensitivity=");
        stringBuilder.append(this.accelerometerSensitivity);
        stringBuilder.append(", signSetIds=");
        stringBuilder.append(this.signSetIds);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Mutable collector for the eight properties; boxed Integer and Boolean fields let null mean
     * "never set", which build() then reports.
     */
    static final class ParametersImplBuilder extends ParametersBuilder {
        private SignDetector.Sensitivity accelerometerSensitivity;
        private SignDetector.LineType laneDepartureWarningsLineType;
        private Integer laneDepartureWarningsMinSpeed;
        private Boolean laneDepartureWarningsEnabled;
        private List signSetIds;
        private Integer speedFenmeVexMinSpeed;
        private Boolean speedFenmeVexEnabled;
        private PointF vanishingPoint;

        /**
         * Leaves every property null, so build() throws unless all eight setters are called first;
         * Parameters.build() is the shown caller that does this.
         */
        ParametersImplBuilder() {
        }

        /**
         * Copies through the getters, so every field is non-null afterwards and build() succeeds
         * without further setters.
         */
        private ParametersImplBuilder(SignDetector.Parameters parameters) {
            this.speedFenmeVexEnabled = parameters.isSpeedFenmeVexEnabled();
            this.speedFenmeVexMinSpeed = parameters.getSpeedFenmeVexMinSpeed();
            this.laneDepartureWarningsEnabled = parameters.isLaneDepartureWarningsEnabled();
            this.laneDepartureWarningsMinSpeed = parameters.getLaneDepartureWarningsMinSpeed();
            this.laneDepartureWarningsLineType = parameters.getLaneDepartureWarningsLineType();
            this.vanishingPoint = parameters.getVanishingPoint();
            this.accelerometerSensitivity = parameters.getAccelerometerSensitivity();
            this.signSetIds = parameters.getSignSetIds();
        }

        /**
         * Gathers the name of each unset property, each with a leading space, handing the text
         * from one StringBuilder to the next; an empty result means everything was set and the
         * instance is built. Example: if only vanishingPoint and signSetIds were never set, the
         * message becomes "Missing required properties: vanishingPoint signSetIds".
         */
        public SignDetector.Parameters build() {
            StringBuilder stringBuilder1 = new StringBuilder();
            stringBuilder1.append("");
            StringBuilder stringBuilder2 = stringBuilder1;
            if (this.speedFenmeVexEnabled == null) {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(stringBuilder1);
                stringBuilder2.append(" speedFenmeVexEnabled");
            }

            stringBuilder1 = stringBuilder2;
            if (this.speedFenmeVexMinSpeed == null) {
                stringBuilder1 = new StringBuilder();
                stringBuilder1.append(stringBuilder2);
                stringBuilder1.append(" speedFenmeVexMinSpeed");
            }

            stringBuilder2 = stringBuilder1;
            if (this.laneDepartureWarningsEnabled == null) {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(stringBuilder1);
                stringBuilder2.append(" laneDepartureWarningsEnabled");
            }

            stringBuilder1 = stringBuilder2;
            if (this.laneDepartureWarningsMinSpeed == null) {
                stringBuilder1 = new StringBuilder();
                stringBuilder1.append(stringBuilder2);
                stringBuilder1.append(" laneDepartureWarningsMinSpeed");
            }

            stringBuilder2 = stringBuilder1;
            if (this.laneDepartureWarningsLineType == null) {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(stringBuilder1);
                stringBuilder2.append(" laneDepartureWarningsLineType");
            }

            stringBuilder1 = stringBuilder2;
            if (this.vanishingPoint == null) {
                stringBuilder1 = new StringBuilder();
                stringBuilder1.append(stringBuilder2);
                stringBuilder1.append(" vanishingPoint");
            }

            stringBuilder2 = stringBuilder1;
            if (this.accelerometerSensitivity == null) {
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append(stringBuilder1);
                stringBuilder2.append(" accelerometerSensitivity");
            }

            stringBuilder1 = stringBuilder2;
            if (this.signSetIds == null) {
                stringBuilder1 = new StringBuilder();
                stringBuilder1.append(stringBuilder2);
                stringBuilder1.append(" signSetIds");
            }

            // The length test works because text is appended only for a missing property, so any
            // gap makes it non-empty.
            if (stringBuilder1.length() == 0)
                return new ParametersImpl(this.speedFenmeVexEnabled, this.speedFenmeVexMinSpeed, this.laneDepartureWarningsEnabled, this.laneDepartureWarningsMinSpeed, this.laneDepartureWarningsLineType, this.vanishingPoint, this.accelerometerSensitivity, this.signSetIds);

            stringBuilder2 = new StringBuilder();
            stringBuilder2.append("Missing required properties:");
            stringBuilder2.append(stringBuilder1);
            throw new IllegalStateException(stringBuilder2.toString());
        }

        /**
         * Object-typed setters throw NullPointerException at once on null, so a property can only
         * be null at build() if its setter was never called.
         */
        public ParametersBuilder setAccelerometerSensitivity(SignDetector.Sensitivity accelerometerSensitivity) {
            if (accelerometerSensitivity != null) {
                this.accelerometerSensitivity = accelerometerSensitivity;
                return this;
            }
            throw new NullPointerException("Null accelerometerSensitivity");
        }

        /**
         * Primitive setters cannot receive null; autoboxing into the Boolean field marks the
         * property as set.
         */
        public ParametersBuilder setLaneDepartureWarningsEnabled(boolean b) {
            this.laneDepartureWarningsEnabled = b;
            return this;
        }

        public SignDetector.Parameters.ParametersBuilder setLaneDepartureWarningsLineType(SignDetector.LineType laneDepartureWarningsLineType) {
            if (laneDepartureWarningsLineType != null) {
                this.laneDepartureWarningsLineType = laneDepartureWarningsLineType;
                return this;
            }
            throw new NullPointerException("Null laneDepartureWarningsLineType");
        }

        public SignDetector.Parameters.ParametersBuilder setLaneDepartureWarningsMinSpeed(int laneDepartureWarningsMinSpeed) {
            this.laneDepartureWarningsMinSpeed = Integer.valueOf(laneDepartureWarningsMinSpeed);
            return this;
        }

        /**
         * The list is stored as passed, not copied.
         */
        public SignDetector.Parameters.ParametersBuilder setSignSetIds(List signSetIds) {
            if (signSetIds != null) {
                this.signSetIds = signSetIds;
                return this;
            }
            throw new NullPointerException("Null signSetIds");
        }

        public SignDetector.Parameters.ParametersBuilder setSpeedFenmeVexEnabled(boolean speedFenmeVexEnabled) {
            this.speedFenmeVexEnabled = speedFenmeVexEnabled;
            return this;
        }

        public SignDetector.Parameters.ParametersBuilder setSpeedFenmeVexMinSpeed(int speedFenmeVexMinSpeed) {
            this.speedFenmeVexMinSpeed = speedFenmeVexMinSpeed;
            return this;
        }

        public SignDetector.Parameters.ParametersBuilder setVanishingPoint(PointF vanishingPoint) {
            if (vanishingPoint != null) {
                this.vanishingPoint = vanishingPoint;
                return this;
            }

            throw new NullPointerException("Null vanishingPoint");
        }
    }
}
