package com.telvavik.sdk.routenavigation;

/**
 * This structure is used for making announcements about the road the user has travelled from or travels to
 */
public final class RoadInfo {
    /*package*/ final String name;
    /*package*/ final String routeNumber;
    /*package*/ final RoadClass roadClass;
    /*package*/ final RoadUsage usage;

    /**
     * No argument is checked; any field may be null.
     */
    public RoadInfo(
            String name,
            String routeNumber,
            RoadClass roadClass,
            RoadUsage usage) {
        this.name = name;
        this.routeNumber = routeNumber;
        this.roadClass = roadClass;
        this.usage = usage;
    }

    /** Name of the road */
    public String getName() {
        return name;
    }

    /** Class and importance of the road */
    public RoadClass getRoadClass() {
        return roadClass;
    }

    /** Number of the road */
    public String getRouteNumber() {
        return routeNumber;
    }

    /** Usage of the road */
    public RoadUsage getUsage() {
        return usage;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; fields are comma-separated with no spaces.
        return "RoadInfo{" +
                "name=" + name +
                "," + "routeNumber=" + routeNumber +
                "," + "roadClass=" + roadClass +
                "," + "usage=" + usage +
                "}";
    }
}
