/*
 * Turns GPS fixes from a NavigationSystem into enter and exit events for a single route used as a
 * geofence. Adding the first listener subscribes an inner map-event listener to the
 * NavigationSystem, and removing the last one unsubscribes it, so fixes arrive only while someone
 * listens. While enabled and a route with non-empty geometry is set, each fix is tested against
 * the route's points with the current accuracy by Util.isPointOnRoute. checkTransition compares
 * that result with the stored isOnRoute flag and notifies listeners only when it flips. setRoute,
 * clearRoute, setAccuracy and setEnabled change the state that the next fix reads.
 */
package com.telvavik.sdk.routegeofence;

import android.graphics.Point;
import android.location.Location;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.routecalculation.Route;
import com.telvavik.sdk.util.Util;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.NavigationSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import telvavik.TelvaVikControl;

public final class RouteGeofenceManager {

    private final String TAG = "RouteGeofenceManager";

    private final NavigationSystem navigationSystem;

    private Route routeGeofence;
    /**
     * Tolerance passed unchanged to Util.isPointOnRoute on every fix; the default is 1, and
     * setAccuracy takes effect from the next fix without re-evaluating the current state.
     */
    private double accuracy = 1;
    /**
     * Starts false, so a first fix on the route fires an enter event and a first fix off it fires
     * nothing. It is reset by a flip or when setRoute sets a different route, not by clearRoute or setEnabled.
     */
    private boolean isOnRoute = false;
    /**
     * While false, onGpsPositionReceived skips every fix, so isOnRoute keeps its last value and
     * the first fix after re-enabling is compared with the state from before disabling.
     */
    private boolean isEnabled = true;

    /**
     * A single instance is kept so that the same reference is added to and removed from the
     * NavigationSystem.
     */
    private final TelvaVikControl.MapControlEventListener mapControlEventListener
            = new MapControlEventListener();

    public interface RouteGeofenceListener{
        void onRouteGeofenceEnter(String name);
        void onRouteGeofenceExit(String name);
    }

    /**
     * Copy-on-write list: the notification loops iterate a snapshot, so a listener that adds or
     * removes listeners inside its callback does not disturb the current loop.
     */
    private final CopyOnWriteArrayList<RouteGeofenceListener> routeGeofenceListeners = new CopyOnWriteArrayList<>();

    public RouteGeofenceManager(NavigationSystem navigationSystem) {
        this.navigationSystem = navigationSystem;
    }

    /**
     * Only a change of state notifies: fixes on, on, off, off yield one enter then one exit. The
     * flag is set before listeners run, so a callback already sees the new state; a log line is
     * written once per listener.
     */
    private void checkTransition(MapCoordinates currentPoint, List<MapCoordinates> routeGeofencePoints, double accuracy, String name){
        boolean isCurrentPointOnRoute =  Util.isPointOnRoute(currentPoint, routeGeofencePoints, accuracy);
        if(!isOnRoute && isCurrentPointOnRoute){
            isOnRoute = true;
            for(RouteGeofenceListener l: routeGeofenceListeners) {
                l.onRouteGeofenceEnter(name);
                Logger.LogD(TAG, "Enter to Route Geofence: " + name + "; accuracy: " + accuracy);
            }
        }else if(isOnRoute && !isCurrentPointOnRoute){
            isOnRoute = false;
            for(RouteGeofenceListener l: routeGeofenceListeners){
                l.onRouteGeofenceExit(name);
                Logger.LogD(TAG, "Exit Route Geofence: " + name + "; accuracy: " + accuracy);
            }
        }
    }

    /**
     * Subscribes to GPS events only when the list goes from empty to one entry, so later adds do
     * not register the map listener again.
     */
    public void addRouteGeofenceListener(RouteGeofenceListener pr){
        if(routeGeofenceListeners.isEmpty()){
            navigationSystem.addMapControlEventListener(mapControlEventListener);
        }
        routeGeofenceListeners.add(pr);
    }

    public void clearRoute(){
        this.routeGeofence = null;
        Logger.LogD(TAG, "Clear route: ");
    }

    public double getAccuracy() {
        return accuracy;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    /**
     * Unsubscribes the map listener once the list is empty after removal, which stops further
     * fixes from reaching checkTransition.
     */
    public void removeRouteGeofenceListener(RouteGeofenceListener pr){
        routeGeofenceListeners.remove(pr);
        if(routeGeofenceListeners.isEmpty()){
            navigationSystem.removeMapControlEventListener(mapControlEventListener);
        }
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
        Logger.LogD(TAG, "Set accuracy: " + accuracy);
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        Logger.LogD(TAG, "Set enabled: " + enabled);
    }

    /**
     * Reference comparison: passing the same Route object again keeps the current enter/exit
     * state, while any other object resets it to off-route so that its first on-route fix raises
     * an enter event. route must be non-null because its name is logged.
     */
    public void setRoute(Route route){
        if(route != this.routeGeofence){
            isOnRoute = false;
        }
        this.routeGeofence = route;
        Logger.LogD(TAG, "Add route: " + route.getName());
    }

    private class MapControlEventListener implements TelvaVikControl.MapControlEventListener{

        @Override
        public void onDoubleTapOnMap(Point p) {

        }

        @Override
        public void onExtrapolatedPositionChanged(TelvaVikControl.MapCoord mapCoord) {

        }

        @Override
        public void onGpsPositionReceived(Location location, TelvaVikControl.MapCoord mapCoord) {
            // A null route, empty geometry or disabled state drops the fix without touching
            // isOnRoute.
            if(isEnabled && routeGeofence != null && !routeGeofence.getGeometry().isEmpty()) {
                MapCoordinates currentPoint = new MapCoordinates(location.getLatitude(), location.getLongitude());
                checkTransition(currentPoint, routeGeofence.getGeometry(), accuracy, routeGeofence.getName());
            }
        }

        @Override
        public void onLongPressOnMap(Point p) {

        }

        @Override
        public void onMapPress(Point p) {

        }

        @Override
        public void onMapRelease(Point p) {

        }

        @Override
        public void onMovingIteration(TelvaVikControl.MapCoord mapCoord) {

        }

        @Override
        public void onMovingStarted() {

        }

        @Override
        public void onMovingStopped(TelvaVikControl.MapCoord mapCoord) {

        }

        @Override
        public void onPoiSelected(TelvaVikControl.PoiItem poiItem) {

        }

        @Override
        public void onRotatingIteration(float v) {

        }

        @Override
        public void onRotatingStarted() {

        }

        @Override
        public void onRotatingStopped(float v) {

        }

        @Override
        public void onSingleTapOnMap(Point p) {

        }

        @Override
        public void onSnappingChanged(boolean b) {

        }

        @Override
        public void onZoomingIteration(float v) {

        }

        @Override
        public void onZoomingStarted() {

        }

        @Override
        public void onZoomingStopped(float v) {

        }

    }

}
