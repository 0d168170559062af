/*
 * Converts values one to one between the SDK's public map, GPS and routing types and the telvavik
 * control and settings types. Every method is static and keeps no state, and each call builds a
 * new object from its argument.
 */
package com.telvavik.sdk.internal;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.MapRectangle;
import com.telvavik.sdk.common.Place;
import com.telvavik.sdk.positioning.GpsStatus;
import com.telvavik.sdk.routecalculation.RoutingOptimization;

import java.util.List;

import telvavik.TelvaVikControl;
import telvavik.TelvaVikSettings;

/**
 * Static helpers that translate between the public SDK types and the telvavik control and
 * settings types, in both directions.
 */
public class Converters {

    public static MapCoordinates ConvertMapCoordinates(TelvaVikControl.MapCoord coords)
    {
        return new MapCoordinates(coords.lat, coords.lon);
    }

    /**
     * The top-left corner takes the maximum latitude and minimum longitude, and the bottom-right
     * corner takes the minimum latitude and maximum longitude. For example, maxLat 60, minLon 10,
     * minLat 59 and maxLon 11 give top-left (60, 10) and bottom-right (59, 11).
     */
    public static MapRectangle ConvertMapRectangle(telvavik.TelvaVikControl.MapRectangle rect)
    {
        return new MapRectangle(
                new MapCoordinates(rect.maxLat, rect.minLon),
                new MapCoordinates(rect.minLat, rect.maxLon));
    }

    public static TelvaVikControl.MapCoord ConvertMapCoordinates(MapCoordinates coord)
    {
        return new TelvaVikControl.MapCoord(coord.getLongitude(), coord.getLatitude());
    }

    /**
     * The corners are passed in the order left longitude, bottom latitude, right longitude, top
     * latitude.
     */
    public static TelvaVikControl.MapRectangle ConvertMapRectangle(com.telvavik.sdk.common.MapRectangle rect)
    {
        final MapCoordinates topLeft = rect.getTopLeft();
        final MapCoordinates bottomRight = rect.getBottomRight();
        return new TelvaVikControl.MapRectangle(topLeft.getLongitude(), bottomRight.getLatitude(),
                bottomRight.getLongitude(), topLeft.getLatitude());
    }

    public static GpsStatus ConvertGpsStatus(TelvaVikControl.GpsStatus status)
    {
        // A null status throws NullPointerException at the switch.
        switch (status)
        {
            case On:
                return GpsStatus.OK;

            case NoSignal:
                return GpsStatus.NO_SIGNAL;

            // Off and any constant not listed here both map to OFF.
            case Off:
            default:
                return GpsStatus.OFF;
        }
    }

    public static TelvaVikSettings.RouteOptimization ConvertRouteOptimization(RoutingOptimization optimization)
    {
        // A null value throws NullPointerException at the switch.
        switch(optimization)
        {
            case FASTEST:
                return TelvaVikSettings.RouteOptimization.Fastest;

            case EASIEST:
                return TelvaVikSettings.RouteOptimization.Easy;

            case SHORTEST:
                return TelvaVikSettings.RouteOptimization.Shortest;

            case ECONOMICAL:
                return TelvaVikSettings.RouteOptimization.Economical;

            // Any constant not listed above falls back to Fastest, as FASTEST does.
            default:
                return TelvaVikSettings.RouteOptimization.Fastest;
        }
    }

    /**
     * Copies each place's coordinates into an array of the same length and order. An empty list
     * gives an empty array, and a null place in the list throws NullPointerException.
     */
    public static MapCoordinates[] GetMapCoordinatesFromPlaces(List<Place> wayPoints)
    {
        final MapCoordinates[] result = new MapCoordinates[wayPoints.size()];
        for(int i = 0; i < result.length; ++i)
        {
            result[i] = wayPoints.get(i).getCoordinates();
        }

        return result;
    }
}
