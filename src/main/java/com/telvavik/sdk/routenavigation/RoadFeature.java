package com.telvavik.sdk.routenavigation;

import com.telvavik.sdk.common.MapCoordinates;

import java.util.ArrayList;

/**
 * Aggregates road feature properties for routing and navigation
 */
public final class RoadFeature {
    /*package*/ final String identifier;
    /*package*/ final boolean isOneWay;
    /*package*/ final double length;
    /*package*/ final RoadClass functionalClass;
    /*package*/ final float averageSpeed;
    /*package*/ final short speedLimit;
    /*package*/ final ArrayList<MapCoordinates> geometry;

    /**
     * The geometry list is stored by reference, not copied.
     */
    public RoadFeature(
            String identifier,
            boolean isOneWay,
            double length,
            RoadClass functionalClass,
            float averageSpeed,
            short speedLimit,
            ArrayList<MapCoordinates> geometry) {
        this.identifier = identifier;
        this.isOneWay = isOneWay;
        this.length = length;
        this.functionalClass = functionalClass;
        this.averageSpeed = averageSpeed;
        // A short holds at most 32767.
        this.speedLimit = speedLimit;
        this.geometry = geometry;
    }

    /** Average speed on the road feature */
    public float getAverageSpeed() {
        return averageSpeed;
    }

    /** Describes importance of the road by comparison to neighbouring ones */
    public RoadClass getFunctionalClass() {
        return functionalClass;
    }

    /** Geometry of the road feature as sdk.MapCoordinates points */
    public ArrayList<MapCoordinates> getGeometry() {
        // Returns the same mutable list held by this feature, so a caller's change to it also
        // changes this feature, even though the field is final.
        return geometry;
    }

    /** Identifier of the road feature */
    public String getIdentifier() {
        return identifier;
    }

    /** true for one way directed road feature */
    public boolean getIsOneWay() {
        return isOneWay;
    }

    /** Length of the road feature */
    public double getLength() {
        return length;
    }

    /** Speed limit on the road feature */
    public short getSpeedLimit() {
        return speedLimit;
    }

    @Override
    public String toString() {
        // Prints the whole geometry list, so the output grows with the number of points.
        return "RoadFeature{" +
                "identifier=" + identifier +
                "," + "isOneWay=" + isOneWay +
                "," + "length=" + length +
                "," + "functionalClass=" + functionalClass +
                "," + "averageSpeed=" + averageSpeed +
                "," + "speedLimit=" + speedLimit +
                "," + "geometry=" + geometry +
                "}";
    }
}
