package state;

import android.location.Location;

import com.valsaren.components.util.SpeedUnit;

/**
 * What the navigation engine in CaptureService knows about the drive: the country, the last
 * position, the road's speed limit and whether the map is running. The service sends each new
 * state to its clients, which decide from it whether the car is driving.
 */
public final class ProcessingState {
    /**
     * Speeds from this value up count as driving; below it the car is taken as standing, so that
     * GPS jitter while parked does not count.
     */
    static final double DRIVING_SPEED_KMH = 10.0;

    private final String country;
    private final Location location;
    private final int speedLimit;
    private final boolean navigationActive;

    private ProcessingState(Builder builder) {
        country = builder.country != null ? builder.country : "";
        location = builder.location != null ? builder.location : new Location("");
        speedLimit = builder.speedLimit;
        navigationActive = builder.navigationActive;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder that starts from this state, for changing one value.
     */
    public Builder getBuilder() {
        return new Builder()
                .setCountry(country)
                .setLocation(location)
                .setSpeedLimit(speedLimit)
                .setNavigationActive(navigationActive);
    }

    /**
     * The country code the engine reports; empty while unknown.
     */
    public String getCountry() {
        return country;
    }

    /**
     * The last position; an empty location without speed before the first fix.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * The speed limit of the current road in km/h; 0 when unknown.
     */
    public int getSpeedLimit() {
        return speedLimit;
    }

    /**
     * True when the last position carries a speed of at least {@link #DRIVING_SPEED_KMH}.
     */
    public boolean isDriving() {
        return location.hasSpeed()
                && SpeedUnit.METERS_PER_SECOND.toKilometersPerHour(location.getSpeed()) >= DRIVING_SPEED_KMH;
    }

    @Override
    public String toString() {
        return "ProcessingState{country=" + country + ", location=" + location
                + ", speedLimit=" + speedLimit + ", navigationActive=" + navigationActive + "}";
    }

    public static final class Builder {
        private String country = "";
        private Location location;
        private int speedLimit;
        private boolean navigationActive;

        private Builder() {
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setSpeedLimit(int speedLimit) {
            this.speedLimit = speedLimit;
            return this;
        }

        public Builder setNavigationActive(boolean navigationActive) {
            this.navigationActive = navigationActive;
            return this;
        }

        public ProcessingState build() {
            return new ProcessingState(this);
        }
    }
}
