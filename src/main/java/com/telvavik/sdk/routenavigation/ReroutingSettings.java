package com.telvavik.sdk.routenavigation;

/**
 * Three thresholds for rerouting, stored as given. Nothing here checks that they are non-negative.
 */
public final class ReroutingSettings {
    /*package*/ final int distanceFromOriginToForgetAboutSelectedRoute;
    /*package*/ final int reroutingCountToForgetAboutSelectedRoute;
    /*package*/ final int maximalRouteLengthToIgnoreSelectedRoute;

    /**
     * Argument order matters: all three are int, so swapping two still compiles.
     */
    public ReroutingSettings(
            int distanceFromOriginToForgetAboutSelectedRoute,
            int reroutingCountToForgetAboutSelectedRoute,
            int maximalRouteLengthToIgnoreSelectedRoute) {
        this.distanceFromOriginToForgetAboutSelectedRoute = distanceFromOriginToForgetAboutSelectedRoute;
        this.reroutingCountToForgetAboutSelectedRoute = reroutingCountToForgetAboutSelectedRoute;
        this.maximalRouteLengthToIgnoreSelectedRoute = maximalRouteLengthToIgnoreSelectedRoute;
    }

    /** Distance from the origin point after which the selected route is forgotten */
    public int getDistanceFromOriginToForgetAboutSelectedRoute() {
        return distanceFromOriginToForgetAboutSelectedRoute;
    }

    /** Maximal route length up to which the selected route is ignored */
    public int getMaximalRouteLengthToIgnoreSelectedRoute() {
        return maximalRouteLengthToIgnoreSelectedRoute;
    }

    /** Number of reroutings in a row after which the selected route is forgotten */
    public int getReroutingCountToForgetAboutSelectedRoute() {
        return reroutingCountToForgetAboutSelectedRoute;
    }

    @Override
    public String toString() {
        return "ReroutingSettings{" +
                "distanceFromOriginToForgetAboutSelectedRoute=" + distanceFromOriginToForgetAboutSelectedRoute +
                "," + "reroutingCountToForgetAboutSelectedRoute=" + reroutingCountToForgetAboutSelectedRoute +
                "," + "maximalRouteLengthToIgnoreSelectedRoute=" + maximalRouteLengthToIgnoreSelectedRoute +
                "}";
    }
}
