package com.telvavik.sdk.routenavigation;

/**
 * Aggregates all information about position on the current route
 */
public final class PositionOnRoute {
    /*package*/ final int distanceToDestinationInMeters;
    /*package*/ final int timeToDestinationInSeconds;
    /*package*/ final int passedDistanceInMeters;

    /**
     * Values are stored as given with no range check. Int meters reach about 2.1 billion, and int
     * seconds about 68 years.
     */
    public PositionOnRoute(
            int distanceToDestinationInMeters,
            int timeToDestinationInSeconds,
            int passedDistanceInMeters) {
        this.distanceToDestinationInMeters = distanceToDestinationInMeters;
        this.timeToDestinationInSeconds = timeToDestinationInSeconds;
        this.passedDistanceInMeters = passedDistanceInMeters;
    }

    /** Rest distance in meters to the destination point in the current route */
    public int getDistanceToDestinationInMeters() {
        return distanceToDestinationInMeters;
    }

    /** Passed length in meters between the origin point in the current route and current position */
    public int getPassedDistanceInMeters() {
        return passedDistanceInMeters;
    }

    /** Time in seconds to the destination point in the current route */
    public int getTimeToDestinationInSeconds() {
        return timeToDestinationInSeconds;
    }

    @Override
    public String toString() {
        // The three values are comma-separated with no spaces, in constructor order.
        return "PositionOnRoute{" +
                "distanceToDestinationInMeters=" + distanceToDestinationInMeters +
                "," + "timeToDestinationInSeconds=" + timeToDestinationInSeconds +
                "," + "passedDistanceInMeters=" + passedDistanceInMeters +
                "}";
    }
}
