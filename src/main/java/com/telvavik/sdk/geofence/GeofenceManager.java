/*
 * Tracks which geofences the current GPS position lies in and tells listeners when that position
 * enters or leaves one. An inner map-event listener is registered with the NavigationSystem only
 * while at least one GeofenceListener is present. It turns each GPS fix into MapCoordinates and
 * passes them to checkTransition, which compares each fence's containment with the remembered
 * inGeofenceIds. The fence list and the inside-set share one lock, while listeners sit in a
 * copy-on-write list that is changed without it.
 */
package com.telvavik.sdk.geofence;

import android.graphics.Point;
import android.location.Location;

import com.telvavik.sdk.common.MapCoordinates;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.NavigationSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import telvavik.TelvaVikControl;

public final class GeofenceManager {
  public final String TAG = "GeofenceManager";

  /**
   * Guards geofenceList and inGeofenceIds together, so every removal drops a fence and its
   * inside-state in one step.
   */
  private final Object lock = new Object();

  private final NavigationSystem navigationSystem;
  private final List<Geofence> geofenceList = new ArrayList<>();
  /**
   * Ids of the fences the last position was inside. Events fire only when membership changes, so
   * ten fixes in a row inside one fence give a single enter.
   */
  private final List<String> inGeofenceIds = new ArrayList<>();
  private final MapControlEventListener mapControlEventListener = new MapControlEventListener();
  private final CopyOnWriteArrayList<GeofenceListener> geofenceListeners = new CopyOnWriteArrayList<>();

  public GeofenceManager(NavigationSystem navigationSystem) {
    this.navigationSystem = navigationSystem;
  }

  /**
   * Enter means the fence contains the point now but its id is absent; exit means the id is
   * present but the point is now outside. Listener callbacks run while the lock is held, so other
   * threads calling add or remove wait until every callback returns.
   */
  private void checkTransition(MapCoordinates mapCoordinates) {
    synchronized (lock) {
      for (Geofence geofence : geofenceList) {
        boolean isInsideGeofence = geofence.isInsideGeofence(mapCoordinates);
        boolean alreadyInGeofence = inGeofenceIds.contains(geofence.getId());
        if (!alreadyInGeofence && isInsideGeofence) {
            this.inGeofenceIds.add(geofence.getId());
          for (GeofenceListener listener : geofenceListeners) {
              listener.onGeofenceEnter(geofence.getId(), geofence.getTag());
              // The log line sits inside the listener loop, so it is written once per listener.
              Logger.LogD(TAG, "Enter to Geofence id: " + geofence.getId() + ", tag: " + geofence.getTag());
          }
        } else if (alreadyInGeofence && !isInsideGeofence) {
            this.inGeofenceIds.remove(geofence.getId());
          for (GeofenceListener listener : geofenceListeners) {
              listener.onGeofenceExit(geofence.getId(), geofence.getTag());
              Logger.LogD(TAG, "Exit Geofence id: " + geofence.getId() + ", tag: " + geofence.getTag());
          }
        }
      }
    }
  }

  public void addGeofence(Geofence geofence) {
    synchronized (lock) {
      geofenceList.add(geofence);
    }
  }

  /**
   * The first listener added hooks the manager into the navigation system's map events. Adding
   * more listeners only extends the list.
   */
  public void addGeofenceListener(GeofenceListener listener) {
    if (geofenceListeners.isEmpty()) {
      navigationSystem.addMapControlEventListener(mapControlEventListener);
    }
    geofenceListeners.add(listener);
  }

  public void clearAllGeofence() {
    synchronized (lock) {
      geofenceList.clear();
      inGeofenceIds.clear();
    }
  }

  /**
   * Removing by index and then breaking at once ends the for-each loop before it can step past the
   * changed list. Because id is a String, inGeofenceIds.remove takes the Object overload and
   * removes that element, not a position.
   */
  public void removeGeofenceById(String id) {
    synchronized (lock) {
      int index = 0;
      for (Geofence g : geofenceList) {
        if (g.getId().equals(id)) {
          geofenceList.remove(index);
          inGeofenceIds.remove(id);
          break;
        }
        index++;
      }
    }
  }

  /**
   * Only the first fence whose tag matches is removed; later fences with the same tag stay. The
   * removal happens after the loop ends.
   */
  public void removeGeofenceByTag(String tag) {
    synchronized (lock) {
      String removedId = "";
      int index = 0;
      boolean found = false;
      for (Geofence g : geofenceList) {
        if (g.getTag().equals(tag)) {
          removedId = g.getId();
          found = true;
          break;
        }
        index++;
      }

      if (found) {
        geofenceList.remove(index);
        inGeofenceIds.remove(removedId);
      }
    }
  }

  /**
   * Once the last listener is gone, the map-event listener is unregistered, so GPS fixes stop
   * reaching checkTransition.
   */
  public void removeGeofenceListener(GeofenceListener listener) {
    geofenceListeners.remove(listener);
    if (geofenceListeners.isEmpty()) {
      navigationSystem.removeMapControlEventListener(mapControlEventListener);
    }
  }

  /**
   * Removes the most recently added fence and forgets whether the position was inside it. Does
   * nothing on an empty list.
   */
  public void removeLastGeofence() {
    synchronized (lock) {
      if (!geofenceList.isEmpty()) {
        Geofence removed = geofenceList.remove(geofenceList.size() - 1);
        inGeofenceIds.remove(removed.getId());
      }
    }
  }

  /**
   * Both callbacks receive the id and tag of the fence whose state changed.
   */
  public interface GeofenceListener {
    void onGeofenceEnter(String id, String tag);
    void onGeofenceExit(String id, String tag);
  }

  /**
   * Of all these map callbacks, only onGpsPositionReceived does any work; the others are empty.
   */
  private class MapControlEventListener implements TelvaVikControl.MapControlEventListener {
    @Override
    public void onGpsPositionReceived(Location location, TelvaVikControl.MapCoord mapCoord) {
      // When no fences exist, no coordinates are built and no check runs.
      if (!geofenceList.isEmpty()) {
        MapCoordinates mapCoordinates = new MapCoordinates(mapCoord.lat, mapCoord.lon);
        checkTransition(mapCoordinates);
      }
    }

      @Override
    public void onSingleTapOnMap(Point point) {

    }

    @Override
    public void onDoubleTapOnMap(Point point) {

    }

    @Override
    public void onLongPressOnMap(Point point) {

    }

      @Override
    public void onPoiSelected(TelvaVikControl.PoiItem poiItem) {

    }

    @Override
    public void onMapPress(Point point) {

    }

    @Override
    public void onMapRelease(Point point) {

    }

      @Override
    public void onSnappingChanged(boolean b) {

    }

      @Override
    public void onExtrapolatedPositionChanged(TelvaVikControl.MapCoord mapCoord) {

    }

      @Override
    public void onMovingStarted() {

    }

    @Override
    public void onMovingStopped(TelvaVikControl.MapCoord mapCoord) {

    }

    @Override
    public void onMovingIteration(TelvaVikControl.MapCoord mapCoord) {

    }

    @Override
    public void onZoomingStarted() {

    }

    @Override
    public void onZoomingStopped(float v) {

    }

    @Override
    public void onZoomingIteration(float v) {

    }

    @Override
    public void onRotatingStarted() {

    }

    @Override
    public void onRotatingStopped(float v) {

    }

    @Override
    public void onRotatingIteration(float v) {

    }
  }
}
