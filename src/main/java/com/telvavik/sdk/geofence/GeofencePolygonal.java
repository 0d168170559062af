/*
 * A geofence bounded by a polygon: containment is decided by Util.isPointWithinPolygon with the
 * stored vertex list. Each instance gets a random UUID id at construction, and its tag starts
 * empty.
 */
package com.telvavik.sdk.geofence;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.util.Util;

import java.util.List;
import java.util.UUID;

public class GeofencePolygonal implements Geofence {
  private final String id = UUID.randomUUID().toString();
  private String tag = "";
  private List<MapCoordinates> polygon;

  public GeofencePolygonal(List<MapCoordinates> polygon) {
    this.polygon = polygon;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public boolean isInsideGeofence(MapCoordinates mapCoordinates) {
    return Util.isPointWithinPolygon(mapCoordinates, polygon);
  }

  public void setPolygon(List<MapCoordinates> polygon) {
    this.polygon = polygon;
  }

  @Override
  public void setTag(String tag) {
    this.tag = tag;
  }
}
