/*
 * Immutable AutoValue settings for the overlay: which of the speed limit, bottom-right area,
 * date-time and coordinate elements may show, and in which speed unit. The builder starts with
 * everything shown and kilometres per hour, so callers override only what differs. Generated
 * equals lets consumers skip a configuration equal to the current one.
 */
package com.valsaren.android.dashcamsdk.camera;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class OverlayConfiguration {

    @NonNull
    public static Builder builder() {
        return new AutoValue_OverlayConfiguration.Builder()
                .setShowSpeedLimit(true)
                .setShowBottomRight(true)
                .setShowDateTime(true)
                .setShowCoordinates(true)
                .setSpeedUnits(SpeedUnits.KILOMETERS_PER_HOUR);
    }

    public abstract boolean showSpeedLimit();

    public abstract boolean showBottomRight();

    public abstract boolean showDateTime();

    public abstract boolean showCoordinates();

    @NonNull
    public abstract SpeedUnits speedUnits();

    /**
     * Selects the unit used for displayed speed values and their label.
     */
    public enum SpeedUnits {
        KILOMETERS_PER_HOUR,
        MILES_PER_HOUR
    }

    @AutoValue.Builder
    public static abstract class Builder {

        abstract public Builder setShowSpeedLimit(boolean b);

        abstract public Builder setShowBottomRight(boolean b);

        abstract public Builder setShowDateTime(boolean b);

        abstract public Builder setShowCoordinates(boolean b);

        @NonNull
        abstract public Builder setSpeedUnits(SpeedUnits speedUnits);

        @NonNull
        abstract public OverlayConfiguration build();
    }
}
