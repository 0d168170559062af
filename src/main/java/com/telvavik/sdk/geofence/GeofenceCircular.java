/*
 * A circular geofence: a point is inside when its distance from the center, computed by
 * Util.getDistanceBetween from longitude and latitude, is below the radius. Each instance gets a
 * random UUID id when created, and its tag starts empty.
 */
package com.telvavik.sdk.geofence;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.util.Util;

import java.util.UUID;

public class GeofenceCircular implements Geofence{
  private final String id = UUID.randomUUID().toString();
  private String tag = "";
  private MapCoordinates center;
  private double radius;
  public GeofenceCircular (){
    center = null;
    radius = 0;
  }
  public GeofenceCircular(MapCoordinates center, float radius) {
    this.center = center;
    this.radius = radius;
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
      // The center must be set, through the two-argument constructor or setCenter, before any
      // check, because the no-argument constructor leaves it null.
      double distance = Util.getDistanceBetween(center.getLongitude(), center.getLatitude(),mapCoordinates.getLongitude(), mapCoordinates.getLatitude());
    // The comparison is strict, so a point exactly on the boundary counts as outside, and with the
    // default radius of 0 no point is ever inside.
    return distance < radius;
  }

  public void setCenter(MapCoordinates center) {
    this.center = center;
  }

  public void setRadius(double radius) {
    this.radius = radius;
  }

  @Override
  public void setTag(String tag) {
    this.tag = tag;
  }

}
