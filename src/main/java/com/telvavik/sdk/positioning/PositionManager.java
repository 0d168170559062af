/*
 * Turns the navigation engine's GPS and map-control callbacks into PositionListener events.
 * startPositionUpdates enables the GPS and the engine's location updates. addPositionListener
 * registers two engine listeners for each caller listener: one for positions and one for GPS
 * status. Engine coordinate and status types are converted through Converters before they reach
 * the caller.
 */
package com.telvavik.sdk.positioning;

import android.graphics.Point;
import android.location.Location;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.internal.Converters;

import mivono.android.navigationsystem.NavigationSystem;
import telvavik.TelvaVikControl;

/**
 * Current position from the device's location provider, as the engine receives and places it.
 * Listeners are called on the SDK thread.
 */
public final class PositionManager {
    private final NavigationSystem navigationSystem;

    public PositionManager(NavigationSystem navigationSystem) {
        this.navigationSystem = navigationSystem;
    }

    /** Turns the GPS on and starts feeding location updates to the engine. */
    public void startPositionUpdates() {
        navigationSystem.enableGps(true);
        navigationSystem.setLocationUpdatesEnabled(true);
    }

    public Location getLastKnownPosition() {
        return navigationSystem.getLastKnownGpsPosition();
    }

    public void addPositionListener(final PositionListener listener) {
        // Each call registers new engine listeners, so adding the same PositionListener twice
        // delivers every event twice.
        navigationSystem.addMapControlEventListener(new MapPositionAdapter(listener));
        navigationSystem.addGpsStatusListener(new TelvaVikControl.GpsStatusListener() {
            @Override
            public void onGpsStatusChanged(TelvaVikControl.GpsStatus newStatus) {
                listener.onGpsStatusChanged(Converters.ConvertGpsStatus(newStatus));
            }
        });
    }

    /** Receives positions and GPS status changes. */
    public interface PositionListener {
        void onExtrapolatedPositionChanged(MapCoordinates coordinates);

        /**
         * location is the raw fix; position is where the engine placed it, or the raw coordinates
         * when the engine gave no placement.
         */
        void onGpsPositionChanged(Location location, Position position);

        void onGpsStatusChanged(GpsStatus status);
    }

    /**
     * Passes on the position events of the engine's map control. A position counts as snapped when
     * the engine placed it elsewhere than the raw fix.
     */
    private static final class MapPositionAdapter implements TelvaVikControl.MapControlEventListener {
        /**
         * The caller's listener; addPositionListener makes a new adapter on each call.
         */
        private final PositionListener listener;

        MapPositionAdapter(PositionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGpsPositionReceived(Location location, TelvaVikControl.MapCoord coord) {
            // With no engine coordinate, the raw fix is reported as an unsnapped position, and the
            // comparison below is never reached with a null coordinate.
            if (coord == null) {
                listener.onGpsPositionChanged(location, new Position(
                        new MapCoordinates(location.getLatitude(), location.getLongitude()), false));
                return;
            }
            // The comparison is exact, so any difference at all counts as snapped. For example, a
            // fix at 52.0000, 13.0000 that the engine places at 52.0001, 13.0000 is snapped, while
            // identical values are not.
            boolean snapped = coord.lat != location.getLatitude() || coord.lon != location.getLongitude();
            // The reported coordinates are the engine's placement, while the Location passed with
            // them stays the raw fix.
            listener.onGpsPositionChanged(location, new Position(Converters.ConvertMapCoordinates(coord), snapped));
        }

        @Override
        public void onExtrapolatedPositionChanged(TelvaVikControl.MapCoord position) {
            // Extrapolated positions come with no Location; only the converted coordinates are
            // passed on.
            listener.onExtrapolatedPositionChanged(Converters.ConvertMapCoordinates(position));
        }

        /**
         * The map-control interface requires every callback to be implemented; only the position
         * callbacks are passed on, and the rest do nothing.
         */
        @Override
        public void onPoiSelected(TelvaVikControl.PoiItem poi) {
        }

        @Override
        public void onMapRelease(Point centerPosOnScreen) {
        }

        @Override
        public void onMapPress(Point touchedPosOnScreen) {
        }

        @Override
        public void onSingleTapOnMap(Point touchedPosOnScreen) {
        }

        @Override
        public void onDoubleTapOnMap(Point touchedPosOnScreen) {
        }

        @Override
        public void onLongPressOnMap(Point touchedPosOnScreen) {
        }

        @Override
        public void onMovingStarted() {
        }

        @Override
        public void onMovingIteration(TelvaVikControl.MapCoord mapCenter) {
        }

        @Override
        public void onMovingStopped(TelvaVikControl.MapCoord mapCenter) {
        }

        @Override
        public void onZoomingStarted() {
        }

        @Override
        public void onZoomingIteration(float zoomValue) {
        }

        @Override
        public void onZoomingStopped(float zoomValue) {
        }

        @Override
        public void onRotatingStarted() {
        }

        @Override
        public void onRotatingIteration(float mapBearing) {
        }

        @Override
        public void onRotatingStopped(float mapBearing) {
        }

        @Override
        public void onSnappingChanged(boolean isSnappedToGps) {
        }
    }
}
