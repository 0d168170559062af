package com.telvavik.sdk.geofence;

import com.telvavik.sdk.common.MapCoordinates;

/**
 * An area on the map that reports when a position enters or leaves it.
 */
public interface Geofence {
  String getId();

  String getTag();

  void setTag(String tag);

  boolean isInsideGeofence(MapCoordinates mapCoordinates);
}
