package com.telvavik.sdk.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceView;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.Place;
import com.telvavik.sdk.common.PlaceType;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import telvavik.TelvaVikControl;

/**
 * MapView is a surface view that displays the map together with a watermark and dispatches taps on
 * map objects, POIs and the map itself to the registered listeners.
 */
public final class MapView extends SurfaceView {
    /**
     * Copy-on-write lists let a listener add or remove listeners while an event is being
     * dispatched; the running loop keeps iterating the old snapshot. Adding the same listener
     * twice makes it get called twice.
     */
    private final List<GeoObjectListener> geoObjectListeners = new CopyOnWriteArrayList<>();
    private final List<PlaceListener> poiListeners = new CopyOnWriteArrayList<>();
    private final List<MapTapListener> mapTapListeners = new CopyOnWriteArrayList<>();
    private final TelvaVikControl.MapControlEventListener mapControlEventListener =
            new MapControlEventListener();
    private final TelvaVikControl.HudEventsListener hudEventsListener =
            new HudEventsListener();
    private final TelvaVikControl.UserItemsOnMapEventListener userItemsOnMapEventListener =
            new UserItemsOnMapEventListener();
    private final TelvaVikControl.RenderingCompletedListener renderingCompletedListener =
            new RenderingCompletedListener();
    private MapManager.MapManagerPrivate mapManager;
    private long currentlyPressedMarkerId = 0;
    private GeoMarkerCluster currentlyPressedCluster = null;
    private MapViewState mapViewState = new MapViewState();

    public MapView(final Context context) {
        super(context);
        init();
    }

    public MapView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MapView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapView(final Context context, final AttributeSet attributeSet, final int defStyleAttr, final int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Holds every setting applied through this view, so the settings survive while no map manager
     * is attached and across instance-state save and restore. applyMapViewState replays it onto a
     * newly attached manager.
     */
    private static class MapViewState extends BaseSavedState {
        public static final Parcelable.Creator<MapViewState> CREATOR = new Parcelable.Creator<MapViewState>() {
            public MapViewState createFromParcel(Parcel in) {
                return new MapViewState(in);
            }

            public MapViewState[] newArray(int size) {
                return new MapViewState[size];
            }
        };
        boolean followGpsPosition;
        boolean followGpsDirection;
        boolean gpsPositionShown;
        PointF gpsPositionAnchorOnScreen;
        boolean mapPanningGestureEnabled;
        boolean mapRotationGestureEnabled;
        boolean mapZoomGestureEnabled;
        boolean mapTiltGestureEnabled;
        boolean mapZoomOnTwoFingerTapEnabled;
        boolean mapZoomOnDoubleTapEnabled;
        boolean autoZoomEnabled;
        AutoZoomMode autoZoomMode;
        float minAutoZoomLevel;
        float maxAutoZoomLevel;
        boolean jamsShownOnMap;
        boolean poiShownOnMap;
        float poiScale;
        boolean usersShownOnMap;
        boolean eventsShownOnMap;
        boolean speedCamerasShownOnMap;
        String currentMapScheme;
        DirectionArrowStyle directionArrowStyle;
        CameraPosition cameraPosition;
        PointF watermarkAnchorPoint;
        Point watermarkPositionOffset;

        /**
         * Defaults used before any state is saved. The three constructors set the same defaults
         * and must be kept alike.
         */
        MapViewState() {
            super(EMPTY_STATE);
            followGpsPosition = true;
            followGpsDirection = true;
            gpsPositionShown = true;
            gpsPositionAnchorOnScreen = new PointF(0.5f, 0.5f);
            mapPanningGestureEnabled = true;
            mapRotationGestureEnabled = true;
            mapZoomGestureEnabled = true;
            mapTiltGestureEnabled = true;
            mapZoomOnTwoFingerTapEnabled = true;
            mapZoomOnDoubleTapEnabled = true;
            autoZoomEnabled = true;
            autoZoomMode = AutoZoomMode.DIRECTION;
            // Float.MAX_VALUE marks the auto zoom limit as not set. applyMapViewState then skips
            // the manager call and leaves the manager's own limit in place.
            minAutoZoomLevel = Float.MAX_VALUE;
            maxAutoZoomLevel = Float.MAX_VALUE;
            jamsShownOnMap = true;
            poiShownOnMap = true;
            poiScale = 1f;
            usersShownOnMap = true;
            eventsShownOnMap = true;
            speedCamerasShownOnMap = true;
            watermarkAnchorPoint = null;
            watermarkPositionOffset = null;
        }

        MapViewState(Parcelable superState) {
            super(superState);
            followGpsPosition = true;
            followGpsDirection = true;
            gpsPositionShown = true;
            gpsPositionAnchorOnScreen = new PointF(0.5f, 0.5f);
            mapPanningGestureEnabled = true;
            mapRotationGestureEnabled = true;
            mapZoomGestureEnabled = true;
            mapTiltGestureEnabled = true;
            mapZoomOnTwoFingerTapEnabled = true;
            mapZoomOnDoubleTapEnabled = true;
            autoZoomEnabled = true;
            autoZoomMode = AutoZoomMode.DIRECTION;
            minAutoZoomLevel = Float.MAX_VALUE;
            maxAutoZoomLevel = Float.MAX_VALUE;
            jamsShownOnMap = true;
            poiShownOnMap = true;
            poiScale = 1f;
            usersShownOnMap = true;
            eventsShownOnMap = true;
            speedCamerasShownOnMap = true;
            watermarkAnchorPoint = null;
            watermarkPositionOffset = null;
        }

        protected MapViewState(Parcel parcel) {
            super(parcel);
            followGpsPosition = true;
            followGpsDirection = true;
            gpsPositionShown = true;
            gpsPositionAnchorOnScreen = new PointF(0.5f, 0.5f);
            mapPanningGestureEnabled = true;
            mapRotationGestureEnabled = true;
            mapZoomGestureEnabled = true;
            mapTiltGestureEnabled = true;
            mapZoomOnTwoFingerTapEnabled = true;
            mapZoomOnDoubleTapEnabled = true;
            autoZoomEnabled = true;
            autoZoomMode = AutoZoomMode.DIRECTION;
            minAutoZoomLevel = Float.MAX_VALUE;
            maxAutoZoomLevel = Float.MAX_VALUE;
            jamsShownOnMap = true;
            poiShownOnMap = true;
            poiScale = 1f;
            usersShownOnMap = true;
            eventsShownOnMap = true;
            speedCamerasShownOnMap = true;
            watermarkAnchorPoint = null;
            watermarkPositionOffset = null;
            // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
            // reordering a field on one side only shifts every later value. The defaults set above
            // are all overwritten here.
            followGpsPosition = parcel.readByte() != 0;
            followGpsDirection = parcel.readByte() != 0;
            gpsPositionShown = parcel.readByte() != 0;
            gpsPositionAnchorOnScreen = parcel.readParcelable(PointF.class.getClassLoader());
            mapPanningGestureEnabled = parcel.readByte() != 0;
            mapRotationGestureEnabled = parcel.readByte() != 0;
            mapZoomGestureEnabled = parcel.readByte() != 0;
            mapTiltGestureEnabled = parcel.readByte() != 0;
            mapZoomOnTwoFingerTapEnabled = parcel.readByte() != 0;
            mapZoomOnDoubleTapEnabled = parcel.readByte() != 0;
            autoZoomEnabled = parcel.readByte() != 0;
            // 1 maps to DIRECTION, and every other value, unknown ones included, maps to SPEED.
            // This must stay in step with the mapping in writeToParcel.
            switch (parcel.readInt()) {
                case 0:
                default:
                    autoZoomMode = AutoZoomMode.SPEED;
                    break;
                case 1:
                    autoZoomMode = AutoZoomMode.DIRECTION;
                    break;
            }
            minAutoZoomLevel = parcel.readFloat();
            maxAutoZoomLevel = parcel.readFloat();
            jamsShownOnMap = parcel.readByte() != 0;
            poiShownOnMap = parcel.readByte() != 0;
            poiScale = parcel.readFloat();
            usersShownOnMap = parcel.readByte() != 0;
            eventsShownOnMap = parcel.readByte() != 0;
            speedCamerasShownOnMap = parcel.readByte() != 0;
            currentMapScheme = parcel.readString();
            directionArrowStyle = parcel.readParcelable(DirectionArrowStyle.class.getClassLoader());
            cameraPosition = parcel.readParcelable(CameraPosition.class.getClassLoader());
            watermarkAnchorPoint = parcel.readParcelable(PointF.class.getClassLoader());
            watermarkPositionOffset = parcel.readParcelable(Point.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (followGpsPosition ? 1 : 0));
            out.writeByte((byte) (followGpsDirection ? 1 : 0));
            out.writeByte((byte) (gpsPositionShown ? 1 : 0));
            out.writeParcelable(gpsPositionAnchorOnScreen, flags);
            out.writeByte((byte) (mapPanningGestureEnabled ? 1 : 0));
            out.writeByte((byte) (mapRotationGestureEnabled ? 1 : 0));
            out.writeByte((byte) (mapZoomGestureEnabled ? 1 : 0));
            out.writeByte((byte) (mapTiltGestureEnabled ? 1 : 0));
            out.writeByte((byte) (mapZoomOnTwoFingerTapEnabled ? 1 : 0));
            out.writeByte((byte) (mapZoomOnDoubleTapEnabled ? 1 : 0));
            out.writeByte((byte) (autoZoomEnabled ? 1 : 0));
            final int autoZoomModeInt;
            // The int written here is decoded by the Parcel constructor: DIRECTION becomes 1, and
            // SPEED or any other mode becomes 0.
            switch (autoZoomMode) {
                case DIRECTION:
                    autoZoomModeInt = 1;
                    break;
                case SPEED:
                default:
                    autoZoomModeInt = 0;
                    break;
            }
            out.writeInt(autoZoomModeInt);
            out.writeFloat(minAutoZoomLevel);
            out.writeFloat(maxAutoZoomLevel);
            out.writeByte((byte) (jamsShownOnMap ? 1 : 0));
            out.writeByte((byte) (poiShownOnMap ? 1 : 0));
            out.writeFloat(poiScale);
            out.writeByte((byte) (usersShownOnMap ? 1 : 0));
            out.writeByte((byte) (eventsShownOnMap ? 1 : 0));
            out.writeByte((byte) (speedCamerasShownOnMap ? 1 : 0));
            out.writeString(currentMapScheme);
            out.writeParcelable(directionArrowStyle, flags);
            out.writeParcelable(cameraPosition, flags);
            out.writeParcelable(watermarkAnchorPoint, flags);
            out.writeParcelable(watermarkPositionOffset, flags);
        }


    }

    /**
     * Sends a tap to every POI listener. The return value tells the caller whether to stop the
     * dispatch chain.
     */
    private class PoiListenerHelper {
        private boolean handleTap(Point point, PoiListenerCallback callback) {
            // With no POI listeners the point is never queried and false is returned, so the tap
            // reaches the map tap listeners even over a POI. The same happens when no POI lies at
            // the point.
            if (poiListeners.isEmpty()) {
                return false;
            }

            final List<Place> pois = getPoiAtPointOnScreen(point);

            if (pois.isEmpty()) {
                return false;
            }

            for (final PlaceListener listener : poiListeners) {
                callback.call(listener, pois);
            }

            return true;
        }

        public boolean onDoubleTapOnMap(Point point) {
            return handleTap(point, PlaceListener::onDoubleTap);
        }

        public boolean onLongPressOnMap(Point point) {
            return handleTap(point, PlaceListener::onLongTap);
        }

        public boolean onSingleTapOnMap(Point point) {
            return handleTap(point, PlaceListener::onSingleTap);
        }
    }

    private interface PoiListenerCallback {
        void call(PlaceListener listener, List<Place> places);
    }

    private final PoiListenerHelper poiListenerHelper = new PoiListenerHelper();

    public static abstract class PlaceDetailsCallback extends NativePointerHolder {
        protected PlaceDetailsCallback() {
            // The pointer returned by the native create is handed to NativePointerHolder.
            super(create());
        }

        public abstract void onFinished(PlaceDetailsStatus status, Place details);

        // Called from native code.
        @SuppressWarnings("unused")
        private void onFinished(int status, Place details) {
            // Entry point for native code. status is an index into PlaceDetailsStatus and is
            // converted by fromInt.
            onFinished(PlaceDetailsStatus.fromInt(status), details);
        }

        public native void cancel();

        @Override
        protected native void destroy(long nativePointer);

        private static native long create();
    }

    private interface ClusterRunnable {
        void run(GeoObjectListener listener, GeoMarkerCluster cluster);
    }

    private class MapControlEventListener implements TelvaVikControl.MapControlEventListener {
        /**
         * A cluster with a single item is skipped, so that tap is reported for the marker itself
         * rather than the cluster. Returns the first matching cluster in the manager's order, or
         * null.
         */
        private GeoMarkerCluster getClusterWithMultipleItems(final Point point) {
            for (final GeoMarkerCluster cluster : mapManager.getClustersAtPointOnScreen(point)) {
                if (cluster.getItemCount() > 1) {
                    return cluster;
                }
            }
            return null;
        }

        private boolean tryClusterAction(Point point, ClusterRunnable runnable) {
            final GeoMarkerCluster cluster = getClusterWithMultipleItems(point);
            if (cluster != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    runnable.run(listener, cluster);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onExtrapolatedPositionChanged(TelvaVikControl.MapCoord extrapolatedPosition) {

        }

        @Override
        public void onGpsPositionReceived(Location location, TelvaVikControl.MapCoord extrapolatedPosition) {

        }

        @Override
        public void onMovingIteration(TelvaVikControl.MapCoord newCameraPos) {

        }

        @Override
        public void onMovingStarted() {

        }

        @Override
        public void onMovingStopped(TelvaVikControl.MapCoord newCameraPos) {

        }

        @Override
        public void onPoiSelected(TelvaVikControl.PoiItem poi) {

        }

        @Override
        public void onRotatingIteration(float newAngle) {

        }

        @Override
        public void onRotatingStarted() {

        }

        @Override
        public void onRotatingStopped(float newAngle) {

        }

        @Override
        public void onZoomingIteration(float newZoomLevel) {

        }

        @Override
        public void onZoomingStarted() {

        }

        @Override
        public void onZoomingStopped(float newZoomLevel) {

        }

        @Override
        public void onMapPress(final Point point) {
            // Remembers what was pressed so onMapRelease can send the matching release. A cluster
            // counts only when it holds more than one item; otherwise the marker under the point
            // is looked up, and an id of 0 means no marker.
            currentlyPressedCluster = getClusterWithMultipleItems(point);
            if (currentlyPressedCluster != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectPress(currentlyPressedCluster);
                }
            } else {
                currentlyPressedMarkerId = mapManager.getMarkerIdAtScreenPosition(point, true);
                if (currentlyPressedMarkerId != 0) {
                    final GeoObject pressedObject = mapManager.getGeoObjectById(currentlyPressedMarkerId);
                    if (pressedObject != null) {
                        for (final GeoObjectListener listener : geoObjectListeners) {
                            listener.onGeoObjectPress(pressedObject);
                        }
                    }
                }
            }
        }

        @Override
        public void onMapRelease(final Point point) {
            // The release goes to whatever onMapPress recorded, not to what lies under the release
            // point. Both records are cleared after dispatch, so a release with no preceding press
            // sends nothing.
            if (currentlyPressedCluster != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectRelease(currentlyPressedCluster);
                }
                currentlyPressedCluster = null;
            }

            if (currentlyPressedMarkerId != 0) {
                GeoObject releasedObject = mapManager.getGeoObjectById(currentlyPressedMarkerId);

                if (releasedObject != null) {
                    for (final GeoObjectListener listener : geoObjectListeners) {
                        listener.onGeoObjectRelease(releasedObject);
                    }
                }
                currentlyPressedMarkerId = 0;
            }
        }

        @Override
        public void onSingleTapOnMap(Point point) {
            // Dispatch order, each step ending the chain once handled: the manager's own handling,
            // then a cluster with more than one item, then a marker that resolves to a GeoObject,
            // then POIs (only when POI listeners exist), and finally the plain map tap listeners
            // with the tapped map coordinate.
            if (mapManager.onSingleTapOnMap(point)) {
                return;
            }

            if (tryClusterAction(point, GeoObjectListener::onGeoObjectClick)) {
                return;
            }

            final long markerId = mapManager.getMarkerIdAtScreenPosition(point, true);
            // A marker id whose GeoObject lookup returns null falls through to the POI and map tap
            // handling.
            if (markerId != 0) {
                final GeoObject geoObject = mapManager.getGeoObjectById(markerId);
                if (geoObject != null) {
                    for (final GeoObjectListener listener : geoObjectListeners) {
                        listener.onGeoObjectClick(geoObject);
                    }
                    return;
                }
            }

            if (poiListenerHelper.onSingleTapOnMap(point)) {
                return;
            }

            for (final MapTapListener listener : mapTapListeners) {
                listener.onSingleTap(getProjection().screenPointToMapCoord(point));
            }
        }

        @Override
        public void onDoubleTapOnMap(Point point) {
            // Double taps skip clusters and markers entirely. Only POIs and plain map taps are
            // reported.
            if (poiListenerHelper.onDoubleTapOnMap(point)) {
                return;
            }

            for (final MapTapListener listener : mapTapListeners) {
                listener.onDoubleTap(getProjection().screenPointToMapCoord(point));
            }
        }

        @Override
        public void onLongPressOnMap(Point point) {
            // Same chain as a single tap, except the manager is not asked to consume the event
            // first.
            if (tryClusterAction(point, GeoObjectListener::onGeoObjectLongPress)) {
                return;
            }

            final long markerId = mapManager.getMarkerIdAtScreenPosition(point, true);
            if (markerId != 0) {
                final GeoObject geoObject = mapManager.getGeoObjectById(markerId);
                if (geoObject != null) {
                    for (final GeoObjectListener listener : geoObjectListeners) {
                        listener.onGeoObjectLongPress(geoObject);
                    }
                    return;
                }
            }

            if (poiListenerHelper.onLongPressOnMap(point)) {
                return;
            }

            for (final MapTapListener listener : mapTapListeners) {
                listener.onLongTap(getProjection().screenPointToMapCoord(point));
            }
        }

        @Override
        public void onSnappingChanged(boolean enabled) {

        }
    }

    private class HudEventsListener implements TelvaVikControl.HudEventsListener {

        @Override
        public void onIsReroutingChanged(boolean rerouting) {

        }

        @Override
        public void onIsGpsEnabledChanged(final boolean isGpsEnabled) {

        }

        @Override
        public void onIsNightModeChanged(boolean isNightMode) {

        }

        @Override
        public void onIsSecondaryDisplayConnectedChanged(boolean isSecondaryDisplayConnected) {

        }

        @Override
        public void onCountryIso3CodeChanged(String currentIso3Code) {

        }

        @Override
        public void onNavigationInfoUpdated() {

        }

        @Override
        public void onShouldDrawTrafficOnMapChanged(boolean shouldDrawTrafficOnMap) {

        }
    }

    private class UserItemsOnMapEventListener implements TelvaVikControl.UserItemsOnMapEventListener {
        @Override
        public void onUserItemChanged(final long id) {
            // Ids that don't resolve to a GeoObject are ignored.
            final GeoObject changedGeoObject = mapManager.getGeoObjectById(id);
            if (changedGeoObject != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectChanged(changedGeoObject);
                }
            }
        }
    }

    /**
     * One-shot listener. The view stays at alpha 0 from init or detach until the attached manager
     * reports a completed rendering, then unregisters itself so later frames don't trigger this
     * again.
     */
    private class RenderingCompletedListener implements TelvaVikControl.RenderingCompletedListener {
        @Override
        public void onRenderingCompleted() {
            if (mapManager != null) {
                mapManager.removeRenderingCompletedListener(renderingCompletedListener);
            }

            // setAlpha is posted so it runs on the view's UI thread, whichever thread delivered
            // the callback.
            post(new Runnable() {
                @Override
                public void run() {
                    setAlpha(1f);
                }
            });
        }
    }

    private void applyMapViewState() {
        if (mapManager != null) {
            mapManager.setFollowGpsPosition(mapViewState.followGpsPosition);
            mapManager.setFollowGpsDirection(mapViewState.followGpsDirection);
            mapManager.setGpsPositionShown(mapViewState.gpsPositionShown);
            mapManager.setGpsPositionAnchorOnScreen(mapViewState.gpsPositionAnchorOnScreen);
            mapManager.setMapPanningGestureEnabled(mapViewState.mapPanningGestureEnabled);
            mapManager.setMapRotationGestureEnabled(mapViewState.mapRotationGestureEnabled);
            mapManager.setMapZoomGestureEnabled(mapViewState.mapZoomGestureEnabled);
            mapManager.setTiltGestureEnabled(mapViewState.mapTiltGestureEnabled);
            mapManager.setZoomOnTwoFingerTapEnabled(mapViewState.mapZoomOnTwoFingerTapEnabled);
            mapManager.setZoomOnDoubleTapEnabled(mapViewState.mapZoomOnDoubleTapEnabled);
            mapManager.setAutoZoomMode(mapViewState.autoZoomMode);
            mapManager.setAutoZoomEnabled(mapViewState.autoZoomEnabled);
            // Float.MAX_VALUE means the limit was never set through this view, so the manager
            // keeps its own value. A limit explicitly set to Float.MAX_VALUE is therefore not
            // replayed either.
            if (mapViewState.minAutoZoomLevel != Float.MAX_VALUE) {
                mapManager.setMinAutoZoomLevel(mapViewState.minAutoZoomLevel);
            }
            if (mapViewState.maxAutoZoomLevel != Float.MAX_VALUE) {
                mapManager.setMaxAutoZoomLevel(mapViewState.maxAutoZoomLevel);
            }
            mapManager.setDrawTrafficOnMap(mapViewState.jamsShownOnMap);
            mapManager.setDrawPoiOnMapEnabled(mapViewState.poiShownOnMap);
            mapManager.setPoiScale(mapViewState.poiScale);
            mapManager.setDrawUsersOnMapEnabled(mapViewState.usersShownOnMap);
            mapManager.setDrawEventsOnMapEnabled(mapViewState.eventsShownOnMap);
            mapManager.setDrawSpeedCameraEnabled(mapViewState.speedCamerasShownOnMap);
            if (mapViewState.currentMapScheme != null) {
                mapManager.loadMapScheme(mapViewState.currentMapScheme);
            }
            if (mapViewState.directionArrowStyle != null) {
                mapManager.setDirectionArrowStyle(mapViewState.directionArrowStyle);
            }
            if (mapViewState.cameraPosition != null) {
                mapManager.getCameraController().moveCamera(mapViewState.cameraPosition);
            }
            // The watermark anchor and offset are only replaced when the saved state holds them;
            // otherwise the view's current values stay.
            if (mapViewState.watermarkAnchorPoint != null) {
                watermarkAnchorPoint = mapViewState.watermarkAnchorPoint;
            }
            if (mapViewState.watermarkPositionOffset != null) {
                watermarkPositionOffset = mapViewState.watermarkPositionOffset;
            }
        }
    }

    /**
     * Sets positions of the map based on current GPS position.
     *
     * @param followGpsPosition If true enables centering position on current GPS position and sets current GPS position
     *                          directly under anchor on screen.
     */
    public void setFollowGpsPosition(final boolean followGpsPosition) {
        // Setters write the cache first, so the value is kept and replayed by applyMapViewState
        // when no manager is attached yet.
        mapViewState.followGpsPosition = followGpsPosition;
        if (mapManager != null) {
            mapManager.setFollowGpsPosition(followGpsPosition);
        }
    }

    /**
     * Return true if camera is centered on current GPS position, false otherwise.
     *
     * @return True if camera is centered on current GPS position, false otherwise.
     * @see #setFollowGpsPosition(boolean)
     */
    public boolean isFollowGpsPosition() {
        // Getters read from the manager, not from the cached state, and have no null check, so
        // they need an attached manager.
        return mapManager.isFollowGpsPosition();
    }

    /**
     * Sets gps direction usage.
     *
     * @param followGpsDirection If true enables rotating the map according to the current GPS direction.
     */
    public void setFollowGpsDirection(final boolean followGpsDirection) {
        mapViewState.followGpsDirection = followGpsDirection;
        if (mapManager != null) {
            mapManager.setFollowGpsDirection(followGpsDirection);
        }
    }

    /**
     * Return true if map is rotated acoording to current GPS direction, false otherwise.
     *
     * @return True if map is rotated acoording to current GPS direction, false otherwise.
     * @see #setFollowGpsDirection(boolean)
     */
    public boolean isFollowGpsDirection() {
        return mapManager.isFollowGpsDirection();
    }

    /**
     * Sets gps position visibibility.
     *
     * @param gpsPositionShown If true the current GPS position is rendered on the map.
     */
    public void setGpsPositionShown(final boolean gpsPositionShown) {
        mapViewState.gpsPositionShown = gpsPositionShown;
        if (mapManager != null) {
            mapManager.setGpsPositionShown(gpsPositionShown);
        }
    }

    /**
     * Returns visibility of current gps position.
     *
     * @return True if current gps position is visible on map, false otherwise.
     * @see #setGpsPositionShown(boolean)
     */
    public boolean isGpsPositionShown() {
        return mapManager.isGpsPositionShown();
    }

    /**
     * Sets gps position anchor on screen.
     *
     * @param anchor Position that sets screenpoint for alignment.
     */
    public void setGpsPositionAnchorOnScreen(final PointF anchor) {
        mapViewState.gpsPositionAnchorOnScreen = anchor;
        if (mapManager != null) {
            mapManager.setGpsPositionAnchorOnScreen(anchor);
        }
    }

    /**
     * Returns screen coordinates of anchor point where current GPS position is located in.
     *
     * @return Gps position anchor on screen represented as PointF
     * @see #setGpsPositionAnchorOnScreen(PointF)
     */
    public PointF getGpsPositionAnchorOnScreen() {
        return mapManager.getGpsPositionAnchorOnScreen();
    }

    /**
     * Set panning gesture enabled or disabled.
     *
     * @param mapPanningGestureEnabled Enables panning the map by using gestures on screen.
     */

    public void setMapPanningGestureEnabled(final boolean mapPanningGestureEnabled) {
        mapViewState.mapPanningGestureEnabled = mapPanningGestureEnabled;
        if (mapManager != null) {
            mapManager.setMapPanningGestureEnabled(mapPanningGestureEnabled);
        }
    }

    /**
     * Check if panning gesture was enabled.
     *
     * @return Returns true if panning gesture is available, false otherwise.
     * @see #setMapPanningGestureEnabled(boolean)
     */
    public boolean isMapPanningGestureEnabled() {
        return mapManager.isMapPanningGestureEnabled();
    }

    /**
     * Set rotation gesture enabled or disabled.
     *
     * @param mapRotationGestureEnabled Enables rotating the map by using gestures on screen.
     */
    public void setMapRotationGestureEnabled(final boolean mapRotationGestureEnabled) {
        mapViewState.mapRotationGestureEnabled = mapRotationGestureEnabled;
        if (mapManager != null) {
            mapManager.setMapRotationGestureEnabled(mapRotationGestureEnabled);
        }
    }

    /**
     * Check if rotation gesture was enabled.
     *
     * @return Returns true if rotation gesture is available, false otherwise.
     * @see #setMapRotationGestureEnabled(boolean)
     */
    public boolean isMapRotationGestureEnabled() {
        return mapManager.isMapRotationGestureEnabled();
    }

    /**
     * Set zoom gesture enabled or disabled.
     *
     * @param mapZoomGestureEnabled Enables zooming the map by using gestures on screen.
     */
    public void setMapZoomGestureEnabled(final boolean mapZoomGestureEnabled) {
        mapViewState.mapZoomGestureEnabled = mapZoomGestureEnabled;
        if (mapManager != null) {
            mapManager.setMapZoomGestureEnabled(mapZoomGestureEnabled);
        }
    }

    /**
     * Checks if zoom gesture was enabled.
     *
     * @return Returns true if zoom gesture is available, false otherwise.
     * @see #setMapZoomGestureEnabled(boolean)
     */
    public boolean isMapZoomGestureEnabled() {
        return mapManager.isMapZoomGestureEnabled();
    }

    /**
     * Set tilt gesture enabled or disabled.
     *
     * @param mapTiltGestureEnabled Enables tilting the map by using gestures on screen.
     */
    public void setMapTiltGestureEnabled(final boolean mapTiltGestureEnabled) {
        mapViewState.mapTiltGestureEnabled = mapTiltGestureEnabled;
        if (mapManager != null) {
            mapManager.setTiltGestureEnabled(mapTiltGestureEnabled);
        }
    }

    /**
     * Checks if tilt gesture was enabled.
     *
     * @return Returns true if tilt gesture is available, false otherwise.
     * @see #setMapTiltGestureEnabled(boolean)
     */
    public boolean isMapTiltGestureEnabled() {
        return mapManager.isTiltGestureEnabled();
    }

    /**
     * Set zooming the map on two finger tap gesture enabled or disabled.
     *
     * @param mapZoomOnTwoFingerTapEnabled Enables zooming the map by using tap gesture with two fingers on screen.
     */
    public void setMapZoomOnTwoFingerTapEnabled(final boolean mapZoomOnTwoFingerTapEnabled) {
        mapViewState.mapZoomOnTwoFingerTapEnabled = mapZoomOnTwoFingerTapEnabled;
        if (mapManager != null) {
            mapManager.setZoomOnTwoFingerTapEnabled(mapZoomOnTwoFingerTapEnabled);
        }
    }

    /**
     * Checks if two finger tap zoom gesture was enabled.
     *
     * @return Returns true if two finger tap zoom gesture was enable, false otherwise.
     * @see #setMapZoomOnTwoFingerTapEnabled(boolean)
     */
    public boolean isMapZoomOnTwoFingerTapEnabled() {
        return mapManager.isZoomOnTwoFingerTapEnabled();
    }

    /**
     * Set zooming the map on double tap gesture enabled or disabled.
     *
     * @param mapZoomOnDoubleTapEnabled Enables zooming the map by using double tap gesture on screen.
     */
    public void setMapZoomOnDoubleTapEnabled(final boolean mapZoomOnDoubleTapEnabled) {
        mapViewState.mapZoomOnDoubleTapEnabled = mapZoomOnDoubleTapEnabled;
        if (mapManager != null) {
            mapManager.setZoomOnDoubleTapEnabled(mapZoomOnDoubleTapEnabled);
        }
    }

    /**
     * Checks if double tap zoom gesture was enabled.
     *
     * @return Returns true if double tap zoom gesture was enable, false otherwise.
     * @see #setMapZoomOnDoubleTapEnabled(boolean)
     */
    public boolean isMapZoomOnDoubleTapEnabled() {
        return mapManager.isZoomOnDoubleTapEnabled();
    }

    /**
     * Return detail level used in maps.
     */
    public int getDetailLevel() {
        return mapManager.getMapDetailLevel();
    }

    /**
     * Return maximum zoom level used by the map.
     *
     * @return Maximum zoom level that can be set
     */
    public float getMaxZoomLevel() {
        return mapManager.getMaxZoomLevel();
    }

    /**
     * Return minimum zoom level used by the map.
     *
     * @return Minimum zoom level that can be set
     */
    public float getMinZoomLevel() {
        return mapManager.getMinZoomLevel();
    }

    /**
     * Sets the type of automatic zooming.
     *
     * @param autoZoomMode enum
     */
    public void setAutoZoomMode(final AutoZoomMode autoZoomMode) {
        mapViewState.autoZoomMode = autoZoomMode;
        if (mapManager != null) {
            mapManager.setAutoZoomMode(autoZoomMode);
        }
    }

    /**
     * Gets the type of automatic zooming.
     */
    public AutoZoomMode getAutoZoomMode() {
        return mapManager.getAutoZoomMode();
    }

    /**
     * Sets the automatic adjustment of camera zoom.
     *
     * @param autoZoomEnabled If true enables automatic zooming level camera depending on current position.
     */
    public void setAutoZoomEnabled(final boolean autoZoomEnabled) {
        mapViewState.autoZoomEnabled = autoZoomEnabled;
        if (mapManager != null) {
            mapManager.setAutoZoomEnabled(autoZoomEnabled);
        }
    }

    /**
     * Returns whether automatic zoom is enabled.
     *
     * @return True if automatic zoom is enabled, false otherwise.
     * @see #setAutoZoomEnabled(boolean)
     */
    public boolean isAutoZoomEnabled() {
        return mapManager.isAutoZoomEnabled();
    }

    /**
     * Set maximum zoom level used by the map when automatic zoom is on.
     *
     * @param maxAutoZoomLevel Maximum zoom level that can be set when automatic zoom is on
     */
    public void setMaxAutoZoomLevel(final float maxAutoZoomLevel) {
        mapViewState.maxAutoZoomLevel = maxAutoZoomLevel;
        if (mapManager != null) {
            mapManager.setMaxAutoZoomLevel(maxAutoZoomLevel);
        }
    }

    /**
     * Return maximum zoom level used by the map when automatic zoom is on.
     *
     * @return Maximum zoom level that can be set within auto zoom
     */
    public float getMaxAutoZoomLevel() {
        return mapManager.getMaxAutoZoomLevel();
    }

    /**
     * Set minimum zoom level used by the map when automatic zoom is on.
     *
     * @param minAutoZoomLevel Minimum zoom level that can be set when automatic zoom is on
     */
    public void setMinAutoZoomLevel(final float minAutoZoomLevel) {
        mapViewState.minAutoZoomLevel = minAutoZoomLevel;
        if (mapManager != null) {
            mapManager.setMinAutoZoomLevel(minAutoZoomLevel);
        }
    }

    /**
     * Return minimum zoom level used by the map when automatic zoom is on.
     *
     * @return Minimum zoom level that can be set within auto zoom
     */
    public float getMinAutoZoomLevel() {
        return mapManager.getMinAutoZoomLevel();
    }

    /**
     * Sets scene color scheme.
     *
     * @param scheme String represents the scheme of color using during map rendering.
     */
    public void loadMapScheme(final String scheme) {
        mapViewState.currentMapScheme = scheme;

        if (mapManager != null) {
            mapManager.loadMapScheme(scheme);
        }
    }

    /**
     * Returns available map schemes as list of strings.
     *
     * @return String list of available map schemes
     */
    public List<String> getAvailableMapSchemes() {
        return mapManager.getAvailableMapSchemes();
    }

    /**
     * Returns currently loaded map scheme.
     *
     * @return String with name of loaded map scheme
     * @see #getAvailableMapSchemes()
     * @see #loadMapScheme(String)
     */
    public String getCurrentMapScheme() {
        return mapManager.getCurrentMapScheme();
    }

    /**
     * Sets view of jam notifications on map
     *
     * @param jamsShownOnMap If true enables visualization of jams on map otherwise it'll be hide.
     */
    public void setJamsShownOnMap(final boolean jamsShownOnMap) {
        mapViewState.jamsShownOnMap = jamsShownOnMap;
        if (mapManager != null) {
            mapManager.setDrawTrafficOnMap(jamsShownOnMap);
        }
    }

    /**
     * Returns jam visibility
     *
     * @return If true jam notifications are visualized on map otherwise it's hidden.
     */
    public boolean isJamsShownOnMap() {
        return mapManager.getDrawTrafficOnMap();
    }

    /**
     * Sets POI visibility
     *
     * @param poiShownOnMap If true POIs are visualized on map otherwise they are hidden.
     */
    public void setPoiShownOnMap(final boolean poiShownOnMap) {
        mapViewState.poiShownOnMap = poiShownOnMap;
        if (mapManager != null) {
            mapManager.setDrawPoiOnMapEnabled(poiShownOnMap);
        }
    }

    /**
     * Returns POI visibility
     *
     * @return If true POIs are visualized on map otherwise they are hidden.
     */
    public boolean isPoiShownOnMap() {
        return mapManager.isDrawPoiOnMapEnabled();
    }

    /**
     * Sets POI scale (default = 1.0)
     *
     * @param scale POI scale
     */
    public void setPoiScale(final float scale) {
        mapViewState.poiScale = scale;
        if (mapManager != null) {
            mapManager.setPoiScale(scale);
        }
    }

    /**
     * Returns the scale of the POIs
     *
     * @return POI scale used during rendering.
     */
    public float getPoiScale() {
        return mapManager.getPoiScale();
    }

    /**
     * Sets users visibility and its notifications
     *
     * @param usersShownOnMap If true users and its notifications are visualized on map otherwise they are hidden.
     */
    public void setUsersShownOnMap(final boolean usersShownOnMap) {
        mapViewState.usersShownOnMap = usersShownOnMap;
        if (mapManager != null) {
            mapManager.setDrawUsersOnMapEnabled(usersShownOnMap);
        }
    }

    /**
     * Returns visibility of users and its notifications.
     *
     * @return If true users and notifications are visualized on map otherwise they are hidden.
     */
    public boolean isUsersShownOnMap() {
        return mapManager.getDrawUsersOnMapEnabled();
    }

    /**
     * Sets view of events on map.
     *
     * @param eventsShownOnMap If true events are shown on map, otherwise they are hidden.
     */
    public void setEventsShownOnMap(final boolean eventsShownOnMap) {
        mapViewState.eventsShownOnMap = eventsShownOnMap;
        if (mapManager != null) {
            mapManager.setDrawEventsOnMapEnabled(eventsShownOnMap);
        }
    }

    /**
     * Returns events visibility.
     *
     * @return Whether event are shown on map.
     */
    public boolean isEventsShownOnMap() {
        return mapManager.getDrawEventsOnMapEnabled();
    }

    /**
     * Sets visibility of speed cameras
     *
     * @param speedCamerasShownOnMap If true speed cameras are shown on map otherwise they are hidden.
     */
    public void setSpeedCamerasShownOnMap(final boolean speedCamerasShownOnMap) {
        mapViewState.speedCamerasShownOnMap = speedCamerasShownOnMap;
        if (mapManager != null) {
            mapManager.setDrawSpeedCameraEnabled(speedCamerasShownOnMap);
        }
    }

    /**
     * Returns whether speed cameras are shown on map.
     *
     * @return whether speed cameras are shown on map.
     */
    public boolean isSpeedCamerasShownOnMap() {
        return mapManager.getDrawSpeedCameraEnabled();
    }

    /**
     * Loads details of the given place and reports them to the callback.
     *
     * @param place place whose details are loaded
     * @param cb    callback receiving the result
     */
    public void loadPlaceDetails(final Place place, final PlaceDetailsCallback cb) {
        mapManager.loadPlaceDetails(place, cb);
    }

    /**
     * Sets style for navigation arrow.
     *
     * @param directionArrowStyle DirectionArrowStyle object with specified markup for arrows.
     */
    public void setDirectionArrowStyle(final DirectionArrowStyle directionArrowStyle) {
        mapViewState.directionArrowStyle = directionArrowStyle;
        if (mapManager != null) {
            mapManager.setDirectionArrowStyle(directionArrowStyle);
        }
    }

    /**
     * Returns navigation arrow style using in map.
     *
     * @return current style for arrow.
     * @see #setDirectionArrowStyle(DirectionArrowStyle)
     */
    public DirectionArrowStyle getDirectionArrowStyle() {
        return mapManager.getDirectionArrowStyle();
    }

    public interface GeoObjectListener {
        void onGeoObjectClick(GeoObject geoObject);

        void onGeoObjectLongPress(GeoObject geoObject);

        void onGeoObjectPress(GeoObject geoObject);

        void onGeoObjectRelease(GeoObject geoObject);

        void onGeoObjectChanged(GeoObject geoObject);
    }

    /**
     * Adds listener for list of objects on map such as markers and polygons
     *
     * @param geoObjectListener listener
     * @see #removeGeoObjectListener(GeoObjectListener)
     */
    public void addGeoObjectListener(final GeoObjectListener geoObjectListener) {
        geoObjectListeners.add(geoObjectListener);
    }

    /**
     * Remove listener for list of objects on map such as markers and polygons
     *
     * @param geoObjectListener listener
     * @see #addGeoObjectListener(GeoObjectListener)
     */
    public void removeGeoObjectListener(final GeoObjectListener geoObjectListener) {
        geoObjectListeners.remove(geoObjectListener);
    }

    /**
     * Stores the camera position that is kept in the view state.
     *
     * @param cameraPosition camera position to store
     */
    void setCameraPositionState(final CameraPosition cameraPosition) {
        // Only the cache is updated. The camera is moved to this position only when
        // applyMapViewState runs.
        mapViewState.cameraPosition = cameraPosition;
    }

    /**
     * Attaches the map manager used for rendering content.
     *
     * @param mapManager current map manager used by the view.
     */
    void setMapManager(final MapManager.MapManagerPrivate mapManager) {
        // Reattaching the same manager returns early, so the listeners below are not registered a
        // second time.
        if (this.mapManager == mapManager) {
            return;
        }
        // Listeners are removed from the previous manager first, so it no longer dispatches into
        // this view.
        if (this.mapManager != null) {
            this.mapManager.removeMapControlEventListener(mapControlEventListener);
            this.mapManager.removeHudEventsListener(hudEventsListener);
            this.mapManager.removeItemsOnMapEventListener(userItemsOnMapEventListener);
            this.mapManager.removeRenderingCompletedListener(renderingCompletedListener);
        }
        this.mapManager = mapManager;

        if (this.mapManager != null) {
            this.mapManager.addMapControlEventListener(mapControlEventListener);
            this.mapManager.addHudEventsListener(hudEventsListener);
            this.mapManager.addItemsOnMapEventListener(userItemsOnMapEventListener);
            // Registering the rendering listener again makes the view set its alpha back to 1
            // after the new manager's first completed rendering.
            this.mapManager.addRenderingCompletedListener(renderingCompletedListener);
            // Apply stored view state
            applyMapViewState();
        } else {
            // With no manager the view is hidden until one is attached and has rendered.
            setAlpha(0);
        }
    }

    /**
     * Adds geo object on map
     *
     * @param object GeoObject which is to added to the map.
     * @see #addGeoObjects(List)
     * @see #removeGeoObject(GeoObject)
     * @see #removeGeoObjects(List)
     * @see #removeAllGeoObjects()
     */
    public void addGeoObject(final GeoObject object) {
        // Adding an object that is already on a map does nothing, so duplicates passed to
        // addGeoObjects are harmless.
        if (!object.isAddedToMap()) {
            object.addToMap(mapManager);
        }
    }

    /**
     * Adds geo objects list on map.
     *
     * @param objects GeoObjects list which are to added to the map.
     * @see #addGeoObject(GeoObject)
     * @see #removeGeoObjects(List)
     * @see #removeAllGeoObjects()
     * @see #removeGeoObject(GeoObject)
     */
    public void addGeoObjects(final List<GeoObject> objects) {
        for (final GeoObject object : objects) {
            addGeoObject(object);
        }
    }

    /**
     * Removes geo objects list from the map.
     *
     * @param objects GeoObjects list which are to be removed from the map.
     * @see #addGeoObject(GeoObject)
     * @see #addGeoObjects(List)
     * @see #removeAllGeoObjects()
     * @see #removeGeoObject(GeoObject)
     */
    public void removeGeoObjects(final List<GeoObject> objects) {
        for (GeoObject object : objects) {
            removeGeoObject(object);
        }
    }

    /**
     * Removes geo object from the map.
     *
     * @param geoObject GeoObject which is to be removed.
     * @see #addGeoObject(GeoObject)
     * @see #addGeoObjects(List)
     * @see #removeGeoObjects(List)
     * @see #removeAllGeoObjects()
     */
    public void removeGeoObject(final GeoObject geoObject) {
        geoObject.removeFromMap();
    }

    /**
     * Removes all geo objects from the map.
     *
     * @see #addGeoObject(GeoObject)
     * @see #addGeoObjects(List)
     * @see #removeGeoObjects(List)
     */
    public void removeAllGeoObjects() {
        mapManager.deleteAllItemsOnMap();
    }

    private Bitmap watermark;
    private RectF watermarkRect = new RectF();
    private PointF watermarkAnchorPoint = new PointF(0, 1);
    private Point watermarkPositionOffset = new Point();

    private float watermarkScaledWidth = 0;
    private float watermarkScaledHeight = 0;

    private void init() {
        setSaveEnabled(true);
        // Hidden until the first completed rendering; see RenderingCompletedListener.
        setAlpha(0);

        try {
            final AssetManager assets = getContext().getAssets();
            final InputStream stream = assets.open("watermark_valsaren.png");
            watermark = BitmapFactory.decodeStream(stream);
            // SurfaceView skips onDraw by default. Without this call the watermark would never be
            // drawn.
            setWillNotDraw(false);
            stream.close();
        } catch (final IOException exception) {
            // A missing watermark asset makes every constructor throw. A stream that can't be
            // decoded leaves watermark null, and onLayout and onDraw then skip the watermark.
            throw new RuntimeException(exception);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable base = super.onSaveInstanceState();
        // The super state is wrapped so that View's own state is restored through getSuperState.
        // Object fields such as the points and the camera position are shared with the live cache,
        // not copied.
        final MapViewState state = new MapViewState(base);

        state.followGpsPosition = mapViewState.followGpsPosition;
        state.followGpsDirection = mapViewState.followGpsDirection;
        state.gpsPositionShown = mapViewState.gpsPositionShown;
        state.gpsPositionAnchorOnScreen = mapViewState.gpsPositionAnchorOnScreen;
        state.mapPanningGestureEnabled = mapViewState.mapPanningGestureEnabled;
        state.mapRotationGestureEnabled = mapViewState.mapRotationGestureEnabled;
        state.mapZoomGestureEnabled = mapViewState.mapZoomGestureEnabled;
        state.mapTiltGestureEnabled = mapViewState.mapTiltGestureEnabled;
        state.mapZoomOnTwoFingerTapEnabled = mapViewState.mapZoomOnTwoFingerTapEnabled;
        state.mapZoomOnDoubleTapEnabled = mapViewState.mapZoomOnDoubleTapEnabled;
        state.autoZoomMode = mapViewState.autoZoomMode;
        state.autoZoomEnabled = mapViewState.autoZoomEnabled;
        state.minAutoZoomLevel = mapViewState.minAutoZoomLevel;
        state.maxAutoZoomLevel = mapViewState.maxAutoZoomLevel;
        state.jamsShownOnMap = mapViewState.jamsShownOnMap;
        state.poiShownOnMap = mapViewState.poiShownOnMap;
        state.poiScale = mapViewState.poiScale;
        state.usersShownOnMap = mapViewState.usersShownOnMap;
        state.eventsShownOnMap = mapViewState.eventsShownOnMap;
        state.speedCamerasShownOnMap = mapViewState.speedCamerasShownOnMap;
        state.currentMapScheme = mapViewState.currentMapScheme;
        state.directionArrowStyle = mapViewState.directionArrowStyle;
        state.cameraPosition = mapViewState.cameraPosition;
        state.watermarkAnchorPoint = mapViewState.watermarkAnchorPoint;
        state.watermarkPositionOffset = mapViewState.watermarkPositionOffset;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState. The restored object replaces
        // the cache and is applied at once if a manager is attached, otherwise on the next
        // setMapManager.
        final MapViewState mapViewState = (MapViewState) state;
        super.onRestoreInstanceState(mapViewState.getSuperState());
        this.mapViewState = mapViewState;
        applyMapViewState();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The scaled size and the default offset are only recomputed when the layout bounds
        // change.
        if (!changed || watermark == null) {
            return;
        }

        final float density = getResources().getDisplayMetrics().density;
        // The bitmap's pixel size is multiplied by the display density, which treats the image as
        // measured in dp.
        watermarkScaledWidth = watermark.getWidth() * density;
        watermarkScaledHeight = watermark.getHeight() * density;

        // An offset of (0, 0) counts as unset and is replaced by a default that puts the watermark
        // 8 dp from the left edge and 4 dp above the bottom edge. For example, at density 2 a 50 x
        // 20 bitmap becomes 100 x 40 px, the offset becomes (66, -28) and the rectangle runs from
        // (16, -48) to (116, -8). With the default anchor (0, 1) it then sits 16 px from the left
        // and 8 px above the bottom. An explicit zero offset is overwritten on the next changed
        // layout.
        if (watermarkPositionOffset.x == 0 && watermarkPositionOffset.y == 0) {
            watermarkPositionOffset.set((int) (8 * density + watermarkScaledWidth / 2),
                    -(int) (4 * density + watermarkScaledHeight / 2));
        }

        // The rectangle is centered on the offset, relative to the anchor point. onDraw translates
        // to the anchor before drawing.
        watermarkRect.set(watermarkPositionOffset.x - watermarkScaledWidth / 2,
                watermarkPositionOffset.y - watermarkScaledHeight / 2,
                watermarkPositionOffset.x + watermarkScaledWidth / 2,
                watermarkPositionOffset.y + watermarkScaledHeight / 2);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (watermark != null && !watermarkRect.isEmpty()) {
            // The anchor is a fraction of the view size: (0, 1) is the bottom-left corner and (1,
            // 0) the top-right.
            canvas.translate(watermarkAnchorPoint.x * getWidth(), watermarkAnchorPoint.y * getHeight());
            canvas.drawBitmap(watermark, null, watermarkRect, null);
        }
    }

    /**
     * Sets anchor point position for watermark using relative values:
     * <p><span style="border-radius: 3px; padding: .2em 0.6em; font-size: 75%; font-weight: bold; line-height: 1; color: #fff; vertical-align: baseline; background-color: #f0ad4e;">Note</span>
     * This method does not expect absolute pixel values!
     * </p>
     *
     * @param watermarkAnchorPoint watermark anchor point on screen ([0;1] range expected); attached to [0; 1] initially.
     */
    public void setWatermarkAnchorPoint(final PointF watermarkAnchorPoint) {
        // Stored by reference in both the field and the state. onDraw reads it without a check, so
        // it must not be null.
        this.watermarkAnchorPoint = watermarkAnchorPoint;
        mapViewState.watermarkAnchorPoint = watermarkAnchorPoint;
        invalidate();
    }

    /**
     * Returns watermark anchor point position.
     *
     * @return Coordinates of the watermark anchor point as a relative (percentage) value.
     */
    public PointF getWatermarkAnchorPoint() {
        return watermarkAnchorPoint;
    }

    /**
     * Sets watermark position from anchor point on screen.
     * <p><span style="border-radius: 3px; padding: .2em 0.6em; font-size: 75%; font-weight: bold; line-height: 1; color: #fff; vertical-align: baseline; background-color: #f0ad4e;">Note</span>
     * This method uses real-scale dp values.
     * </p>
     *
     * @param offset watermark position offset in relation to the anchor point; initially offset = [(8 * density + watermarkScaledWidth / 2), -(4 * density + watermarkScaledHeight / 2)]
     * @see #setWatermarkAnchorPoint(PointF)
     */
    public void setWatermarkPositionOffset(final Point offset) {
        final float density = getResources().getDisplayMetrics().density;
        // The dp offset is converted to pixels and truncated; for example (10, -5) at density 1.5
        // gives (15, -7). The point is changed in place and the same object is stored in the
        // state, so the two always agree. The rectangle moves at once, around the scaled size of
        // the last layout; before the first layout it stays empty until onLayout sizes it.
        watermarkPositionOffset.set((int) (offset.x * density), (int) (offset.y * density));
        mapViewState.watermarkPositionOffset = watermarkPositionOffset;
        watermarkRect.set(watermarkPositionOffset.x - watermarkScaledWidth / 2,
                watermarkPositionOffset.y - watermarkScaledHeight / 2,
                watermarkPositionOffset.x + watermarkScaledWidth / 2,
                watermarkPositionOffset.y + watermarkScaledHeight / 2);
        invalidate();
    }

    /**
     * Returns dimensions of image used as a watermark.
     *
     * @return dimensions of the watermark image in pixels
     */
    public Size getWatermarkSize() {
        if (watermark != null) {
            // Raw bitmap size in pixels, not the density-scaled size used for drawing. Returns (0,
            // 0) when the asset could not be decoded.
            return new Size(watermark.getWidth(), watermark.getHeight());
        }
        return new Size(0, 0);
    }

    /**
     * Returns currently used watermark position offset from the watermark anchor point.
     *
     * @return coordinates of the watermark position offset expressed in absolute pixel values.
     * @see #setWatermarkPositionOffset(Point)
     */
    public Point getWatermarkPositionOffset() {
        return watermarkPositionOffset;
    }

    /**
     * Returns object used to control the view camera..
     *
     * @return object {@link MapManager.CameraController CameraController} used to control the view camera.
     */
    public MapManager.CameraController getCameraController() {
        return mapManager.getCameraController();
    }

    /**
     * Returns the object used to translate screen points into map coordinates using {@link MapCoordinates MapCoordinates}.
     *
     * @return object {@link MapManager.MapProjection MapProjection} used to translate UI elements coordinates into map coordinates.
     */
    public MapManager.MapProjection getProjection() {
        return mapManager.getMapProjection();
    }

    /**
     * Creates new {@link GeoMarkerClusterManager GeoMarkerClusterManager} object for creating clusters on map.
     *
     * @return returns {@link GeoMarkerClusterManager GeoMarkerClusterManager} object which can be used to create new clusters.
     */
    public GeoMarkerClusterManager createMarkerClusterManager() {
        return new GeoMarkerClusterManager(mapManager);
    }

    public interface PlaceListener {
        /**
         * Fires when was short tap detected on entity
         *
         * @param pois stubs of POIs that exist at tapped position.
         */
        void onSingleTap(List<Place> pois);

        /**
         * Fires when was double tap detected on entity
         *
         * @param pois stubs of POIs that exist at tapped position.
         */
        void onDoubleTap(List<Place> pois);

        /**
         * Fires when was long tap detected on entity
         *
         * @param pois stubs of POIs that exist at tapped position.
         */
        void onLongTap(List<Place> pois);
    }

    public interface MapTapListener {
        /**
         * Fires when was short tap detected on entity
         *
         * @param position MapCoord of press
         */
        void onSingleTap(MapCoordinates position);

        /**
         * Fires when was long tap detected on entity
         *
         * @param position MapCoord of press
         */
        void onLongTap(MapCoordinates position);

        /**
         * Fires when was double tap detected on entity
         *
         * @param position MapCoord of press
         */
        void onDoubleTap(MapCoordinates position);
    }

    public void addPoiListener(final PlaceListener listener) {
        poiListeners.add(listener);
    }

    public void removePoiListener(final PlaceListener listener) {
        poiListeners.remove(listener);
    }

    /**
     * Returns list of POIs that are rendered at specific position on screen.
     */
    private List<Place> getPoiAtPointOnScreen(final Point pointOnScreen) {
        final List<Place> poiStubs = mapManager.getPlacesAtPointOnScreen(pointOnScreen);

        final List<Place> places = new ArrayList<>();

        for (final Place place : poiStubs) {
            // Only entries of type POI are kept. Other place types at the point are dropped, and
            // the result may be empty.
            if (place.getType() == PlaceType.POI) {
                places.add(place);
            }
        }

        return places;
    }

    public void addMapTapListener(final MapTapListener listener) {
        mapTapListeners.add(listener);
    }

    public void removeMapTapListener(final MapTapListener listener) {
        mapTapListeners.remove(listener);
    }

    public interface CameraMovementListener {
        /**
         * Fires on each camera movement including those which are caused by gestures and motion updates
         *
         * @param reason The reason of camera motion.
         */
        void onCameraMoved(CameraMovementReason reason);
    }

    public interface CameraAnimationListener {
        /**
         * Fires when camera animations have ended.
         *
         * @param isFinished Whether the animation has finished.
         */
        void onAnimationEnded(boolean isFinished);
    }

    public enum PlaceDetailsStatus {
        Success,
        Unauthorized,
        NetworkError,
        ServerError,
        UnknownError;

        private static final PlaceDetailsStatus[] VALUES = values();

        public static PlaceDetailsStatus fromInt(final int value) {
            try {
                // The int comes from native code and is used as an index into declaration order (0
                // is Success, 4 is UnknownError), so reordering the constants changes its meaning.
                // Any value outside 0 to 4, negative ones included, becomes an
                // IllegalArgumentException carrying the value.
                return VALUES[value];
            } catch (final IndexOutOfBoundsException e) {
                throw new IllegalArgumentException(String.valueOf(value));
            }
        }
    }
}
