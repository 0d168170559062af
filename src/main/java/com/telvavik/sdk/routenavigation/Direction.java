package com.telvavik.sdk.routenavigation;

/**
 * Direction of the route
 */
public final class Direction {
    /*package*/ final DirectionType type;
    /*package*/ final RoadInfo roadFrom;
    /*package*/ final RoadInfo roadTo;
    /*package*/ final float distanceFromPreviousDirection;
    /*package*/ final float roundaboutAngle;
    /*package*/ final int roundaboutExitNumber;
    /*package*/ final String motorwayExitNumber;

    /**
     * No argument is checked; roadFrom, roadTo and motorwayExitNumber may be null. All fields are
     * final, so a Direction cannot change after it is built.
     */
    public Direction(
            DirectionType type,
            RoadInfo roadFrom,
            RoadInfo roadTo,
            float distanceFromPreviousDirection,
            float roundaboutAngle,
            int roundaboutExitNumber,
            String motorwayExitNumber) {
        this.type = type;
        this.roadFrom = roadFrom;
        this.roadTo = roadTo;
        this.distanceFromPreviousDirection = distanceFromPreviousDirection;
        this.roundaboutAngle = roundaboutAngle;
        this.roundaboutExitNumber = roundaboutExitNumber;
        this.motorwayExitNumber = motorwayExitNumber;
    }

    /** Distance between the previous direction and this one */
    public float getDistanceFromPreviousDirection() {
        return distanceFromPreviousDirection;
    }

    /** Optional name of the motorway exit. Can be NULL. */
    public String getMotorwayExitNumber() {
        return motorwayExitNumber;
    }

    /** Information about road the user is now travelling. Can be NULL. */
    public RoadInfo getRoadFrom() {
        return roadFrom;
    }

    /** Information about road the user will travel next. Can be NULL. */
    public RoadInfo getRoadTo() {
        return roadTo;
    }

    /** Angle of the roundabout from the entrance to the specific exit */
    public float getRoundaboutAngle() {
        return roundaboutAngle;
    }

    /** If user enters in the roundabout then that allows to determine number of the current roundabout' exit to travel further */
    public int getRoundaboutExitNumber() {
        return roundaboutExitNumber;
    }

    /** Direction type. */
    public DirectionType getType() {
        return type;
    }

    /**
     * Null fields print as "null", because string concatenation handles them without throwing.
     * Fields are comma-separated with no spaces, so any parser of this output must match that
     * format exactly.
     */
    @Override public String toString() {
        return "Direction{" +
                "type=" + type +
                "," + "roadFrom=" + roadFrom +
                "," + "roadTo=" + roadTo +
                "," + "distanceFromPreviousDirection=" + distanceFromPreviousDirection +
                "," + "roundaboutAngle=" + roundaboutAngle +
                "," + "roundaboutExitNumber=" + roundaboutExitNumber +
                "," + "motorwayExitNumber=" + motorwayExitNumber +
                "}";
    }
}
