package com.telvavik.sdk.util;

import com.telvavik.sdk.common.MapCoordinates;

import java.util.List;

/**
 * Geometry on the earth's surface for positions given in degrees.
 */
public final class Util {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private Util() {
    }

    /** Great-circle distance in meters; each point is given longitude first. */
    public static double getDistanceBetween(double lon1, double lat1, double lon2, double lat2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Ray casting over latitude/longitude, which is exact enough for areas of a few kilometers. */
    public static boolean isPointWithinPolygon(MapCoordinates point, List<MapCoordinates> polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            final MapCoordinates a = polygon.get(i);
            final MapCoordinates b = polygon.get(j);
            if ((a.getLatitude() > point.getLatitude()) != (b.getLatitude() > point.getLatitude())
                    && point.getLongitude() < (b.getLongitude() - a.getLongitude()) * (point.getLatitude() - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Whether the point lies within the given distance in meters of the polyline of the route. */
    public static boolean isPointOnRoute(MapCoordinates point, List<MapCoordinates> route, double accuracy) {
        for (int i = 0; i + 1 < route.size(); i++) {
            if (distanceToSegment(point, route.get(i), route.get(i + 1)) <= accuracy) {
                return true;
            }
        }
        return route.size() == 1 && point.getDistanceTo(route.get(0)) <= accuracy;
    }

    /** Distance in meters from the point to the segment a-b, on a local flat projection. */
    private static double distanceToSegment(MapCoordinates p, MapCoordinates a, MapCoordinates b) {
        final double metersPerDegreeLat = Math.toRadians(EARTH_RADIUS_METERS);
        final double metersPerDegreeLon = metersPerDegreeLat * Math.cos(Math.toRadians(p.getLatitude()));
        final double ax = (a.getLongitude() - p.getLongitude()) * metersPerDegreeLon;
        final double ay = (a.getLatitude() - p.getLatitude()) * metersPerDegreeLat;
        final double bx = (b.getLongitude() - p.getLongitude()) * metersPerDegreeLon;
        final double by = (b.getLatitude() - p.getLatitude()) * metersPerDegreeLat;
        final double dx = bx - ax;
        final double dy = by - ay;
        final double lengthSquared = dx * dx + dy * dy;
        final double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }
}
