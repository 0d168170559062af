package com.valsaren.components.util;

/**
 * A unit that speeds arrive in, with its conversion to km/h.
 */
public enum SpeedUnit {
    /** The unit of {@code Location.getSpeed()}. */
    METERS_PER_SECOND(3.6);

    private final double kilometersPerHour;

    SpeedUnit(double kilometersPerHour) {
        this.kilometersPerHour = kilometersPerHour;
    }

    public double toKilometersPerHour(double value) {
        return value * kilometersPerHour;
    }
}
