/*
 * Public face of the video overlay settings. createDefault hands out a preset builder, and callers
 * adjust it through the abstract setters. build then yields an immutable value whose getters say
 * which overlay elements are shown, the speed unit, an optional logo and the typeface.
 */
package app.camera;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

abstract public class OverlayConfiguration {

    /**
     * Presets every required property, so build() succeeds at once with a null logo. setMapEnabled
     * exists only on the concrete builder, so it must come first in the chain; the returned
     * abstract builder offers no way to change it.
     */
    public static OverlayConfigurationBuilder createDefault() {
        return new OverlayConfigurationImpl
                .OverlayConfigurationBuilderImpl()
                .setMapEnabled(true)
                .setSpeedometerEnabled(true)
                .setDateTimeEnabled(true)
                .setCoordinatesEnabled(true)
                .setSpeedUnits(SpeedUnit2.KILOMETERS_PER_HOUR)
                .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    abstract public boolean isMapEnabled();

    abstract public boolean isSpeedometerEnabled();

    abstract public boolean isDateTimeEnabled();

    abstract public boolean isCoordinatesEnabled();

    abstract public SpeedUnit2 getSpeedUnits();

    abstract public Drawable getLogo();

    abstract public Typeface getTypeface();

    public abstract static class OverlayConfigurationBuilder {

        public abstract OverlayConfigurationBuilder setSpeedometerEnabled(boolean showSpeedOnVideo);

        public abstract OverlayConfigurationBuilder setDateTimeEnabled(boolean showTime);

        public abstract OverlayConfigurationBuilder setCoordinatesEnabled(boolean showGpsOverlay);

        public abstract OverlayConfigurationBuilder setSpeedUnits(SpeedUnit2 speedUnit);

        public abstract OverlayConfigurationBuilder setLogo(Drawable logo);

        public abstract OverlayConfigurationBuilder setTypeface(Typeface tf);

        public abstract OverlayConfiguration build();

    }

    public enum SpeedUnit2 {
        KILOMETERS_PER_HOUR,
        MILES_PER_HOUR
    }

}
