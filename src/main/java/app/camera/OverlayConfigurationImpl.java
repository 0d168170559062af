/*
 * Immutable implementation of OverlayConfiguration plus its mutable builder. The builder collects
 * values in nullable fields, and build checks that all but the logo are set before passing them to
 * the private constructor. The resulting instance exposes them only through getters, equals,
 * hashCode and toString. speedUnits and typeface are checked for null both in their setters and in
 * build, so every built instance has them non-null, which equals and hashCode rely on.
 */
package app.camera;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

final class OverlayConfigurationImpl extends OverlayConfiguration {

    private final boolean mapEnabled;
    private final boolean speedometerEnabled;
    private final boolean dateTimeEnabled;
    private final boolean coordinatesEnabled;
    private final SpeedUnit2 speedUnits;
    private final Drawable logo;
    private final Typeface typeface;

    /**
     * Private, so instances come only from the builder's build, which has already validated the
     * required values.
     */
    private OverlayConfigurationImpl(
        boolean mapEnabled,
        boolean speedometerEnabled,
        boolean dateTimeEnabled,
        boolean coordinatesEnabled,
        SpeedUnit2 speedUnits,
        Drawable logo,
        Typeface typeface) {
        this.mapEnabled = mapEnabled;
        this.speedometerEnabled = speedometerEnabled;
        this.dateTimeEnabled = dateTimeEnabled;
        this.coordinatesEnabled = coordinatesEnabled;
        this.speedUnits = speedUnits;
        this.logo = logo;
        this.typeface = typeface;
    }

    @Override
    public Drawable getLogo() {
        return logo;
    }

    @Override
    public SpeedUnit2 getSpeedUnits() {
        return speedUnits;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isCoordinatesEnabled() {
        return coordinatesEnabled;
    }

    @Override
    public boolean isDateTimeEnabled() {
        return dateTimeEnabled;
    }

    @Override
    public boolean isMapEnabled() {
        return mapEnabled;
    }

    @Override
    public boolean isSpeedometerEnabled() {
        return speedometerEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparison goes through the abstract getters, so any OverlayConfiguration implementation
        // with the same seven values is equal. The logo is the only field compared with a null
        // check, because it is the only one that may be null.
        if (o instanceof OverlayConfiguration) {
            OverlayConfiguration that = (OverlayConfiguration) o;
            return this.mapEnabled == that.isMapEnabled()
                && this.speedometerEnabled == that.isSpeedometerEnabled()
                && this.dateTimeEnabled == that.isDateTimeEnabled()
                && this.coordinatesEnabled == that.isCoordinatesEnabled()
                && this.speedUnits.equals(that.getSpeedUnits())
                && (this.logo == null ? that.getLogo() == null : this.logo.equals(that.getLogo()))
                && this.typeface.equals(that.getTypeface());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as h = (h * 1000003) ^ fieldHash, letting int overflow wrap.
        // Booleans use 1231 for true and 1237 for false, as Boolean.hashCode does, and a null logo
        // contributes 0. After the first field, h is 1000003 ^ 1231 when the map is enabled.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= mapEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= speedometerEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= dateTimeEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= coordinatesEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= speedUnits.hashCode();
        h$ *= 1000003;
        h$ ^= (logo == null) ? 0 : logo.hashCode();
        h$ *= 1000003;
        h$ ^= typeface.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "OverlayConfiguration{"
            + "mapEnabled=" + mapEnabled + ", "
            + "speedometerEnabled=" + speedometerEnabled + ", "
            + "dateTimeEnabled=" + dateTimeEnabled + ", "
            + "coordinatesEnabled=" + coordinatesEnabled + ", "
            + "speedUnits=" + speedUnits + ", "
            + "logo=" + logo + ", "
            + "typeface=" + typeface
            + "}";
    }

    static final class OverlayConfigurationBuilderImpl extends OverlayConfigurationBuilder {
        /**
         * Boxed Boolean and nullable references let null mean not yet set, which build reports;
         * primitives would default to false and hide a missing value.
         */
        private Boolean mapEnabled;
        private Boolean speedometerEnabled;
        private Boolean dateTimeEnabled;
        private Boolean coordinatesEnabled;
        private SpeedUnit2 speedUnits;
        private Drawable logo;
        private Typeface typeface;

        @Override
        public OverlayConfiguration build() {
            // Names of unset required properties are appended with a leading space, so leaving out
            // only speedUnits and typeface gives "Missing required properties: speedUnits
            // typeface". The logo is never checked and may stay null.
            String missing = "";
            if (mapEnabled == null) {
                missing += " mapEnabled";
            }
            if (speedometerEnabled == null) {
                missing += " speedometerEnabled";
            }
            if (dateTimeEnabled == null) {
                missing += " dateTimeEnabled";
            }
            if (coordinatesEnabled == null) {
                missing += " coordinatesEnabled";
            }
            if (speedUnits == null) {
                missing += " speedUnits";
            }
            if (typeface == null) {
                missing += " typeface";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The Boolean fields unbox here; the checks above guarantee none is null at this
            // point.
            return new OverlayConfigurationImpl(
                mapEnabled,
                speedometerEnabled,
                dateTimeEnabled,
                coordinatesEnabled,
                speedUnits,
                logo,
                typeface);
        }

        @Override
        public OverlayConfigurationBuilder setCoordinatesEnabled(boolean coordinatesEnabled) {
            this.coordinatesEnabled = coordinatesEnabled;
            return this;
        }

        @Override
        public OverlayConfigurationBuilder setDateTimeEnabled(boolean dateTimeEnabled) {
            this.dateTimeEnabled = dateTimeEnabled;
            return this;
        }

        @Override
        public OverlayConfigurationBuilder setLogo(Drawable logo) {
            // No null check: a null logo is accepted and replaces any logo set earlier.
            this.logo = logo;
            return this;
        }

        @Override
        public OverlayConfigurationBuilder setSpeedUnits(SpeedUnit2 speedUnits) {
            // Null is refused at the call itself rather than waiting for build.
            if (speedUnits == null) {
                throw new NullPointerException("Null speedUnits");
            }
            this.speedUnits = speedUnits;
            return this;
        }

        @Override
        public OverlayConfigurationBuilder setSpeedometerEnabled(boolean speedometerEnabled) {
            this.speedometerEnabled = speedometerEnabled;
            return this;
        }

        @Override
        public OverlayConfigurationBuilder setTypeface(Typeface typeface) {
            if (typeface == null) {
                throw new NullPointerException("Null typeface");
            }
            this.typeface = typeface;
            return this;
        }

        /**
         * Not an override: the abstract builder declares no map setter, so only code holding this
         * concrete type can call it.
         */
        public OverlayConfigurationBuilder setMapEnabled(boolean mapEnabled) {
            this.mapEnabled = mapEnabled;
            return this;
        }
    }

}
