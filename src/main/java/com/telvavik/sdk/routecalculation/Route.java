package com.telvavik.sdk.routecalculation;

import com.telvavik.sdk.common.MapCoordinates;

import java.util.ArrayList;

/**
 * A calculated route: its name and the polyline it follows.
 */
public abstract class Route {
    public abstract String getName();

    public abstract ArrayList<MapCoordinates> getGeometry();
}
