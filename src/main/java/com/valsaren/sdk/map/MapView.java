package com.valsaren.sdk.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.MapRectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import evtavo.ValsarenControl;

/**
 * A view that displays the map. Provides several ways to customise display of the map.
 */
public final class MapView extends SurfaceView {

    /**
     * Controller to manipulate camera.
     */
    public final class CameraController {
        /**
         * Duration in seconds, used by the overloads that take no duration.
         */
        public static final float DEFAULT_ANIMATION_DURATION = 0.5f;
        /**
         * Add map camera movement listener.
         *
         * @param listener Camera movement listener.
         */
        public void addCameraMovementListener(final CameraMovementListener listener) {
            // Goes through MapView so the single manager subscription is counted correctly.
            MapView.this.addCameraMovementListener(listener);
        }

        /**
         * Start map camera animation with default duration {@value #DEFAULT_ANIMATION_DURATION}
         * second. Result of animation will be to make new camera position passed to this method as
         * a parameter be current position.
         *
         * @param cameraPosition The goal position for animation.
         */
        public void animateCamera(final CameraPosition cameraPosition) {
            // Same as the full overload with 0.5 seconds and no listener.
            CameraController.this.animateCamera(cameraPosition, DEFAULT_ANIMATION_DURATION, null);
        }

        /**
         * Start map camera animation with given \p duration. Result of animation will be to make
         * new \p cameraPosition passed to this method as a parameter be current position.
         *
         * @param cameraPosition map camera position.
         * @param duration       Animation duration in seconds.
         * @param listener       The animation stopped listener can be used to detect animation end.
         *                       Pass <code>null</code> to avoid listener notifications.
         */
        public void animateCamera(final CameraPosition cameraPosition,
                                  final float duration,
                                  final CameraAnimationListener listener) {
            // Starts the animation through the current manager. A null listener means no end
            // notification.
            mapManager.animateCamera(cameraPosition, duration, listener);
        }

        /**
         * Start map camera animation with default duration {@value #DEFAULT_ANIMATION_DURATION}
         * second. Result of animation will be to make new camera position passed to this method as
         * a parameter be current position.
         *
         * @param cameraPosition The goal position for animation.
         * @param listener       The animation stopped listener can be used to detect animation end.
         *                       Pass <code>null</code> to avoid listener notifications.
         */
        public void animateCamera(final CameraPosition cameraPosition,
                                  final CameraAnimationListener listener) {
            // Uses the default 0.5 second duration.
            CameraController.this.animateCamera(cameraPosition, DEFAULT_ANIMATION_DURATION, listener);
        }

        /**
         * Get current position of map camera.
         *
         * @return The map camera position.
         */
        public CameraPosition getCameraPosition() {
            return mapManager.getCameraPosition();
        }

        /**
         * Get camera position if \p mapRectangle will be displayed on the whole MapView.
         *
         * @param mapRectangle       Map rectangle will fit into MapView.
         * @param horizontalPadding  Horizontal padding from both sides, in pixels.
         * @param verticalPadding    Vertical padding from both sides, in pixels.
         * @param pointOfView        Point of view used for projection.
         * @param maximumAllowedZoom Maximum zoom level allowed in calculation of camera position.
         * @return Camera position needed to have camera in the center of \p mapRectangle, with given
         * paddings and zoom limitation.
         */
        public CameraPosition getCameraPositionForMapRectangle(final MapRectangle mapRectangle,
                                                               float horizontalPadding,
                                                               float verticalPadding,
                                                               final Rect pointOfView,
                                                               float maximumAllowedZoom) {
            // Pure delegation: the camera is not moved. Pass the result to moveCamera or
            // animateCamera to apply it.
            return mapManager.getCameraPositionForMapRectangle(mapRectangle, horizontalPadding, verticalPadding, pointOfView, maximumAllowedZoom);
        }

        /**
         * Get camera position if \p mapRectangle will be displayed on the whole MapView.
         *
         * @param mapRectangle      Map rectangle will fit into MapView.
         * @param horizontalPadding Horizontal padding from both sides, in pixels.
         * @param verticalPadding   Vertical padding from both sides, in pixels.
         * @return Camera position needed to have camera in the center of \p mapRectangle, with given
         * paddings.
         */
        public CameraPosition getCameraPositionForMapRectangle(final MapRectangle mapRectangle,
                                                               float horizontalPadding,
                                                               float verticalPadding) {
            // Passes a null point of view and -1.0f as the zoom limit. How those values are read
            // is left to the map manager.
            return this.getCameraPositionForMapRectangle(mapRectangle, horizontalPadding, verticalPadding, null, -1.0f);
        }

        /**
         * Set map camera to a new position.
         *
         * @param cameraPosition map camera position.
         */
        public void moveCamera(final CameraPosition cameraPosition) {
            mapManager.moveCamera(cameraPosition);
        }

        /**
         * Remove camera movement listener.
         *
         * @param listener Camera movement listener.
         */
        public void removeCameraMovementListener(final CameraMovementListener listener) {
            // Goes through MapView so the manager subscription is dropped with the last listener.
            MapView.this.removeCameraMovementListener(listener);
        }

        /**
         * Stop current map camera animation.
         */
        public void stopAnimation() {
            // Delegates to the manager; the effect on a pending CameraAnimationListener is up to
            // the manager.
            mapManager.stopCameraAnimation();
        }

        /**
         * Private constructor: the only instance is the one each MapView creates in its
         * constructor.
         */
        private CameraController() {
        }
    }

    /**
     * Listener notified when the map camera moves.
     */
    public interface CameraMovementListener {

        /**
         * Called when the map camera moved.
         *
         * @param reason The reason of the movement.
         */
        void onCameraMoved(CameraMovementReason reason);
    }

    /**
     * Listener notified when a camera animation ends.
     */
    public interface CameraAnimationListener {

        /**
         * Called when the camera animation ended.
         *
         * @param finished Flag passed by the map manager on animation end.
         */
        void onAnimationEnded(boolean finished);
    }

    /**
     * Protocol supported by the view to listen for geo objects interaction.
     */
    public interface GeoObjectListener {

        /**
         * Called when the geo object was clicked.
         *
         * @param geoObject The instance of the associated GeoObject
         */
        void onGeoObjectClick(final GeoObject geoObject);

        /**
         * Called when the geo object was long pressed.
         *
         * @param geoObject The instance of the associated GeoObject
         */
        void onGeoObjectLongPress(final GeoObject geoObject);

        /**
         * Called when a press is detected on the geo object.
         *
         * @param geoObject The instance of the associated GeoObject
         */
        void onGeoObjectPress(final GeoObject geoObject);

        /**
         * Called when a release is detected on the geo object.
         *
         * @param geoObject The instance of the associated GeoObject
         */
        void onGeoObjectRelease(final GeoObject geoObject);
    }

    /**
     * Protocol supported by the view to allow listening taps on the map.
     */
    public interface MapTapListener {

        /**
         * Called when user double-tapped the map.
         *
         * @param mapCoordinates map coordinates.
         */
        void onDoubleTap(MapCoordinates mapCoordinates);

        /**
         * Called when user long-tapped the map.
         *
         * @param mapCoordinates map coordinates.
         */
        void onLongTap(MapCoordinates mapCoordinates);

        /**
         * Called when user tapped the map.
         *
         * @param mapCoordinates map coordinates.
         */
        void onSingleTap(MapCoordinates mapCoordinates);
    }

    /**
     * Class to handle conversion between map coordinates and screen points.
     * The conversions are delegated to the MapManager.
     */
    public class MapProjection {

        /**
         * Translate a screen point to map coordinates.
         *
         * @param screenPoint screen point.
         * @return map coordinates.
         */
        public MapCoordinates mapCoordinatesFromScreenPosition(Point screenPoint) {
            // Delegates to the manager, so a manager must be set before tap listeners convert
            // points.
            return mapManager.screenPointToMapCoord(screenPoint);
        }

        /**
         * Translate map coordinates to a screen point.
         *
         * @param mapCoordinates map coordinates.
         * @return screen point.
         */
        public Point screenPositionFromMapCoordinates(MapCoordinates mapCoordinates) {
            return mapManager.mapCoordToScreenPoint(mapCoordinates);
        }
    }

    /**
     * Every callback is empty. The instance exists only so setMapManager has a HUD listener to add
     * and remove.
     */
    private final class HudEventsListener implements ValsarenControl.HudEventsListener {

        @Override
        public void onCountryIso3CodeChanged(final String s) {
        }

        @Override
        public void onIsGpsEnabledChanged(final boolean b) {
        }

        @Override
        public void onIsNightModeChanged(final boolean b) {
        }

        @Override
        public void onIsReroutingChanged(final boolean b) {
        }

        @Override
        public void onIsSecondaryDisplayConnectedChanged(final boolean b) {
        }

        @Override
        public void onNavigationInfoUpdated() {
        }

        @Override
        public void onShouldDrawTrafficOnMapChanged(final boolean b) {
        }
    }

    /**
     * Only single, double and long taps are forwarded to MapTapListeners. All other map control
     * callbacks are ignored.
     */
    private final class MapControlEventListener implements ValsarenControl.MapControlEventListener {

        @Override
        public void onDoubleTapOnMap(final Point point) {
            // The screen point is converted once per listener, inside the loop. With no listeners,
            // no conversion happens.
            for (final MapTapListener listener : mapTapListeners) {
                listener.onDoubleTap(getProjection().mapCoordinatesFromScreenPosition(point));
            }
        }

        @Override
        public void onExtrapolatedPositionChanged(final ValsarenControl.MapCoord mapCoord) {
        }

        @Override
        public void onGpsPositionReceived(final Location location,
                                          final ValsarenControl.MapCoord mapCoord) {
        }

        @Override
        public void onLongPressOnMap(final Point point) {
            for (final MapTapListener listener : mapTapListeners) {
                listener.onLongTap(getProjection().mapCoordinatesFromScreenPosition(point));
            }
        }

        @Override
        public void onMovingIteration(final ValsarenControl.MapCoord mapCoord) {
        }

        @Override
        public void onMovingStarted() {
        }

        @Override
        public void onMovingStopped(final ValsarenControl.MapCoord mapCoord) {
        }

        @Override
        public void onPoiSelected(final ValsarenControl.PoiItem poiItem) {
        }

        @Override
        public void onRotatingIteration(final float rotation) {
        }

        @Override
        public void onRotatingStarted() {
        }

        @Override
        public void onRotatingStopped(final float rotation) {
        }

        @Override
        public void onSingleTapOnMap(final Point point) {
            for (final MapTapListener listener : mapTapListeners) {
                listener.onSingleTap(getProjection().mapCoordinatesFromScreenPosition(point));
            }
        }

        @Override
        public void onSnappingChanged(final boolean isSnapped) {
        }

        @Override
        public void onZoomingIteration(final float zoom) {
        }

        @Override
        public void onZoomingStarted() {
        }

        @Override
        public void onZoomingStopped(final float animatedZoomLevel) {
        }
    }

    /**
     * Bridges the manager's camera callback to the public CameraMovementListeners. A single
     * instance is registered at most once per manager.
     */
    private final class ValsarenControlCameraMovementListener implements evtavo.internal.CameraMovementListener {
        @Override
        public void onMapCameraMoved(int reasonCode) {
            // The manager's int reason code is mapped to the public enum for each listener.
            for (final CameraMovementListener listener : cameraMovementListeners) {
                listener.onCameraMoved(CameraMovementReason.fromInt(reasonCode));
            }
        }
    }

    /**
     * Translates the manager's marker ids into the GeoObjects held in geoObjects before notifying
     * listeners.
     */
    private final class UserItemsOnMapEventListener implements ValsarenControl.UserItemsOnMapEventListener {

        @Override
        public void onUserMarkerClicked(final long id) {
            // Marker events whose id was not added through this view are ignored. The same rule
            // applies to the other three marker callbacks.
            final GeoObject geoObject = geoObjects.get(id);
            if (geoObject != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectClick(geoObject);
                }
            }
        }

        @Override
        public void onUserMarkerLongPress(final long id) {
            final GeoObject geoObject = geoObjects.get(id);
            if (geoObject != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectLongPress(geoObject);
                }
            }
        }

        @Override
        public void onUserMarkerPressed(final long id) {
            final GeoObject geoObject = geoObjects.get(id);
            if (geoObject != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectPress(geoObject);
                }
            }
        }

        @Override
        public void onUserMarkerUnpressed(final long id) {
            final GeoObject geoObject = geoObjects.get(id);
            if (geoObject != null) {
                for (final GeoObjectListener listener : geoObjectListeners) {
                    listener.onGeoObjectRelease(geoObject);
                }
            }
        }
    }

    /**
     * Created once per view and handed out by getCameraController, so callers always get the same
     * controller.
     */
    private final CameraController cameraController;
    private final List<CameraMovementListener> cameraMovementListeners;
    private final List<GeoObjectListener> geoObjectListeners;
    private final Map<Long, GeoObject> geoObjects;
    private final ValsarenControl.HudEventsListener hudEventsListener;
    private final List<MapTapListener> mapTapListeners;
    private final ValsarenControl.MapControlEventListener mapControlEventListener;
    /**
     * Not final: it is null until setMapManager runs and can be swapped later. Every method that
     * delegates to it needs a manager to be set first, or it throws NullPointerException.
     */
    private MapManager.MapManagerPrivate mapManager;
    /**
     * A single projection instance, reused for every tap conversion.
     */
    private final MapProjection mapProjection;
    private final evtavo.internal.CameraMovementListener innerCameraMovementListener;
    private final ValsarenControl.UserItemsOnMapEventListener userItemsOnMapEventListener;

    /**
     * Create MapView instance with standard set of parameters.
     *
     * @param context The Context where the system can access information about the Application
     *                Environment.
     * @param attrs   The AttributeSet an XML attribute collection describing the MapView.
     */
    public MapView(final Context context,
                   final AttributeSet attrs) {
        // All four constructors initialise the same fields. A new final field must be set in each
        // of them, or that constructor will not compile.
        super(context, attrs);
        // Copy-on-write lists let a listener add or remove listeners during dispatch without
        // ConcurrentModificationException. The running loop still sees the snapshot taken when it
        // started.
        this.geoObjectListeners = new CopyOnWriteArrayList<>();
        this.mapTapListeners = new CopyOnWriteArrayList<>();
        // Keyed by geo object id. removeAllGeoObjects hands these ids to the manager in ascending
        // order.
        this.geoObjects = new TreeMap<>();
        this.cameraController = new CameraController();
        this.mapProjection = new MapProjection();
        this.mapControlEventListener = new MapControlEventListener();
        this.hudEventsListener = new HudEventsListener();
        this.userItemsOnMapEventListener = new UserItemsOnMapEventListener();
        this.innerCameraMovementListener = new ValsarenControlCameraMovementListener();
        this.cameraMovementListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Create MapView instance with default set of parameters.
     *
     * @param context The Context where the system can access information about the Application
     *                Environment.
     */
    public MapView(final Context context) {
        super(context);
        this.geoObjectListeners = new CopyOnWriteArrayList<>();
        this.mapTapListeners = new CopyOnWriteArrayList<>();
        this.geoObjects = new TreeMap<>();
        this.cameraController = new CameraController();
        this.mapProjection = new MapProjection();
        this.mapControlEventListener = new MapControlEventListener();
        this.hudEventsListener = new HudEventsListener();
        this.userItemsOnMapEventListener = new UserItemsOnMapEventListener();
        this.innerCameraMovementListener = new ValsarenControlCameraMovementListener();
        this.cameraMovementListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Create MapView instance with a default style attribute.
     *
     * @param context  The Context where the system can access information about the Application
     *                 Environment.
     * @param attrs    The AttributeSet an XML attribute collection describing the MapView.
     * @param defStyle The default set style to apply to the map.
     */
    public MapView(final Context context,
                   final AttributeSet attrs,
                   final int defStyle) {
        super(context, attrs, defStyle);
        this.geoObjectListeners = new CopyOnWriteArrayList<>();
        this.mapTapListeners = new CopyOnWriteArrayList<>();
        this.geoObjects = new TreeMap<>();
        this.cameraController = new CameraController();
        this.mapProjection = new MapProjection();
        this.mapControlEventListener = new MapControlEventListener();
        this.hudEventsListener = new HudEventsListener();
        this.userItemsOnMapEventListener = new UserItemsOnMapEventListener();
        this.innerCameraMovementListener = new ValsarenControlCameraMovementListener();
        this.cameraMovementListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Create MapView instance with specific set of parameters.
     *
     * @param context   The Context where the system can access information about the Application
     *                  Environment.
     * @param attrs     The AttributeSet an XML attribute collection describing the MapView.
     * @param defStyle  The default set style to apply to the map.
     * @param styleRess The resource id of the default style.
     */
    @TargetApi(21)
    public MapView(final Context context,
                   final AttributeSet attrs,
                   final int defStyle,
                   final int styleRess) {
        // The four-argument SurfaceView constructor exists only from API 21, hence @TargetApi(21).
        super(context, attrs, defStyle, styleRess);
        this.geoObjectListeners = new CopyOnWriteArrayList<>();
        this.mapTapListeners = new CopyOnWriteArrayList<>();
        this.geoObjects = new TreeMap<>();
        this.cameraController = new CameraController();
        this.mapProjection = new MapProjection();
        this.mapControlEventListener = new MapControlEventListener();
        this.hudEventsListener = new HudEventsListener();
        this.userItemsOnMapEventListener = new UserItemsOnMapEventListener();
        this.innerCameraMovementListener = new ValsarenControlCameraMovementListener();
        this.cameraMovementListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Add map camera movement listener.
     *
     * @param listener Camera movement listener.
     */
    private void addCameraMovementListener(final CameraMovementListener listener) {
        // CopyOnWriteArrayList.add always returns true, so the same listener can be added twice
        // and is then called twice per move. The inner listener is registered with the manager
        // only when the list goes from 0 to 1 entry, so one manager subscription serves all public
        // listeners. If no manager is set yet, setMapManager registers it later because the list
        // is non-empty.
        if (cameraMovementListeners.add(listener)) {
            if (cameraMovementListeners.size() == 1 && mapManager != null) {
                mapManager.addCameraMovementListener(innerCameraMovementListener);
            }
        }
    }

    /**
     * Remove camera movement listener.
     *
     * @param listener Camera movement listener.
     */
    private void removeCameraMovementListener(final CameraMovementListener listener) {
        // remove drops a single occurrence, so a listener added twice must be removed twice. The
        // inner listener is unregistered only when the last entry leaves, which mirrors the 0-to-1
        // rule in addCameraMovementListener.
        if (cameraMovementListeners.remove(listener)) {
            if (cameraMovementListeners.isEmpty() && mapManager != null) {
                mapManager.removeCameraMovementListener(innerCameraMovementListener);
            }
        }
    }

    /**
     * Add a geo object to the map.
     *
     * @param geoObject The geo object
     */
    public void addGeoObject(final GeoObject geoObject) {
        // The object's own added flag decides, so adding an object twice is a no-op. An object
        // already added through another MapView is skipped here as well and is not tracked by this
        // view. It is registered with the manager before it is stored under its id.
        if (!geoObject.isAddedToMap()) {
            geoObject.addToMap(mapManager);
            geoObjects.put(geoObject.getId(), geoObject);
        }
    }

    /**
     * Register a listener to the map to track geo objects interaction.
     *
     * @param geoObjectListener The geo object listener
     */
    public void addGeoObjectListener(final GeoObjectListener geoObjectListener) {
        // Duplicates are allowed, and a listener added twice is notified twice per event.
        geoObjectListeners.add(geoObjectListener);
    }

    /**
     * Add several geo objects to the map.
     *
     * @param geoObjects The list of geo objects
     */
    public void addGeoObjects(final List<GeoObject> geoObjects) {
        // Each object goes through addGeoObject, so objects already added are skipped one by one.
        for (final GeoObject geoObject : geoObjects) {
            addGeoObject(geoObject);
        }
    }

    /**
     * Register a listener to the map to track taps.
     *
     * @param mapTapListener The map tap listener.
     */
    public void addMapTapListener(final MapTapListener mapTapListener) {
        // Duplicates are allowed, and a listener added twice is notified twice per tap.
        mapTapListeners.add(mapTapListener);
    }

    /**
     * Get map auto zoom mode.
     *
     * @return Map auto zoom mode.
     */
    public AutoZoomMode getAutoZoomMode() {
        // Reads straight from the manager, with no cached copy in the view.
        return mapManager.getAutoZoomMode();
    }

    /**
     * Get all map schemes available to the MapView.
     *
     * @return Available map schemes.
     */
    public List<String> getAvailableMapSchemes() {
        return mapManager.getAvailableMapSchemes();
    }

    /**
     * Camera controller to manipulate camera.
     * <p/>
     * The CameraController can be used to get the current camera position, to move the camera
     * and to animate it smoothly to a new CameraPosition. An optional CameraAnimationListener
     * can be provided to be notified when the animation ends.
     *
     * @return The camera controller.
     */
    public CameraController getCameraController() {
        // Returns the same instance on every call.
        return cameraController;
    }

    /**
     * Get current map scheme.
     *
     * @return Current map scheme.
     */
    public String getCurrentMapScheme() {
        return mapManager.getCurrentMapScheme();
    }

    /**
     * Get map detail level.
     *
     * @return Currently selected detail level.
     */
    public int getDetailLevel() {
        return mapManager.getMapDetailLevel();
    }

    /**
     * Get direction arrow style used for 3D mode rendering.
     *
     * @return arrow style.
     */
    public DirectionArrowStyle getDirectionArrowStyle() {
        return mapManager.getDirectionArrowStyle();
    }

    /**
     * Get current anchor point of GPS position icon on screen.
     *
     * @return Screen point for GPS position icon.
     */
    public PointF getGpsPositionAnchorOnScreen() {
        return mapManager.getGpsPositionAnchorOnScreen();
    }

    /**
     * Get max zoom level for Auto Zoom Mode.
     *
     * @return max zoom level for Auto Zoom Mode.
     */
    public float getMaxAutoZoomLevel() {
        return mapManager.getMaxAutoZoomLevel();
    }

    /**
     * Get maximum zoom level allowed for MapView.
     *
     * @return max zoom level limit.
     */
    public float getMaxZoomLevel() {
        return mapManager.getMaxZoomLevel();
    }

    /**
     * Get min zoom level for Auto Zoom Mode.
     *
     * @return min zoom level for Auto Zoom Mode.
     */
    public float getMinAutoZoomLevel() {
        return mapManager.getMinAutoZoomLevel();
    }

    /**
     * Get minimum zoom level allowed for MapView.
     *
     * @return min zoom level limit.
     */
    public float getMinZoomLevel() {
        return mapManager.getMinZoomLevel();
    }

    /**
     * Get MapProjection instance.
     *
     * @return MapProjection instance.
     */
    public MapProjection getProjection() {
        // Returns the same instance on every call.
        return mapProjection;
    }

    /**
     * Get route line color.
     *
     * @return route line color.
     */
    public int getRouteLineColor() {
        return mapManager.getRouteLineColour();
    }

    /**
     * Check whether auto zoom is enabled.
     *
     * @return Is map auto zoom enabled.
     */
    public boolean isAutoZoomEnabled() {
        return mapManager.isAutoZoomEnabled();
    }

    /**
     * Check if events are shown on map.
     *
     * @return TRUE if map events are shown on map.
     */
    public boolean isEventsShownOnMap() {
        return mapManager.getDrawEventsOnMapEnabled();
    }

    /**
     * Check if map is orientated to follow GPS direction.
     *
     * @return TRUE if map is orientated to follow GPS direction.
     */
    public boolean isFollowGpsDirection() {
        return mapManager.isFollowGpsDirection();
    }

    /**
     * Check if centre of map is following GPS position.
     *
     * @return TRUE if centre of map is following GPS position.
     */
    public boolean isFollowGpsPosition() {
        return mapManager.isFollowGpsPosition();
    }

    /**
     * Check if GPS position icon is displayed on the map.
     *
     * @return TRUE if GPS position icon is displayed on the map.
     */
    public boolean isGpsPositionShown() {
        return mapManager.isGpsPositionShown();
    }

    /**
     * Check if traffic is shown on map.
     *
     * @return TRUE if traffic is shown on map.
     */
    public boolean isJamsShownOnMap() {
        return mapManager.getDrawTrafficOnMap();
    }

    /**
     * Check whether the panning gesture is NOT disabled.
     *
     * @return <code>true</code> if panning gesture is NOT disabled, <code>false</code> the
     * otherwise.
     */
    public boolean isMapPanningGestureEnabled() {
        return mapManager.isMapPanningGestureEnabled();
    }

    /**
     * Check whether the rotation gesture is NOT disabled.
     *
     * @return <code>true</code> if rotation gesture is NOT disabled, <code>false</code> the
     * otherwise.
     */
    public boolean isMapRotationGestureEnabled() {
        return mapManager.isMapRotationGestureEnabled();
    }

    /**
     * Check whether the tilt gesture is NOT disabled.
     *
     * @return <code>true</code> if the tilt gesture is NOT disabled, <code>false</code> the
     * otherwise.
     * @see #setMapTiltGestureEnabled(boolean)
     */
    public boolean isMapTiltGestureEnabled() {
        return mapManager.isTiltGestureEnabled();
    }

    /**
     * Check whether the zooming gesture is NOT disabled.
     *
     * @return <code>true</code> if zooming gesture is NOT disabled, <code>false</code> the
     * otherwise.
     */
    public boolean isMapZoomGestureEnabled() {
        return mapManager.isMapZoomGestureEnabled();
    }

    /**
     * Check if double tap produced zoom in.
     *
     * @return TRUE if zoom on double tap is NOT disabled.
     */
    public boolean isMapZoomOnDoubleTapEnabled() {
        return mapManager.isZoomOnDoubleTapEnabled();
    }

    /**
     * Check if 2-finger tap produced zoom out.
     *
     * @return TRUE if zoom on 2-finger tap is NOT disabled.
     */
    public boolean isMapZoomOnTwoFingerTapEnabled() {
        return mapManager.isZoomOnTwoFingerTapEnabled();
    }

    /**
     * Check if POI is shown on map.
     *
     * @return TRUE if POI is shown on map.
     */
    public boolean isPoiShownOnMap() {
        return mapManager.isDrawPoiOnMapEnabled();
    }

    /**
     * Check if speed cameras are shown on map.
     *
     * @return TRUE if speed cameras are shown on map.
     */
    public boolean isSpeedCamerasShownOnMap() {
        return mapManager.getDrawSpeedCameraEnabled();
    }

    /**
     * Check if users are shown on map.
     *
     * @return TRUE if users are shown on map.
     */
    public boolean isUsersShownOnMap() {
        return mapManager.getDrawUsersOnMapEnabled();
    }

    /**
     * Loads the scheme by name through the manager.
     */
    public void loadMapScheme(final String name) {
        mapManager.loadMapScheme(name);
    }

    /**
     * Remove all geo objects from the map.
     */
    public void removeAllGeoObjects() {
        // Copy the objects into a list first, because the map is emptied by clear() right after.
        // Each object is removed through its own removeFromMap, so it can be added again later.
        final List<GeoObject> addedGeoObjects = new ArrayList<>(geoObjects.values());
        for (final GeoObject geoObject : addedGeoObjects) {
            geoObject.removeFromMap();
        }
        geoObjects.clear();
    }

    /**
     * Remove a geo object from the map.
     *
     * @param geoObject The geo object
     */
    public void removeGeoObject(final GeoObject geoObject) {
        // This runs whether or not the object was added through this view. Removing an id that is
        // not in the map leaves the map unchanged.
        geoObject.removeFromMap();
        geoObjects.remove(geoObject.getId());
    }

    /**
     * Unregister from the map a listener to track geo objects interaction.
     *
     * @param geoObjectListener The geo object listener
     */
    public void removeGeoObjectListener(final GeoObjectListener geoObjectListener) {
        // Removes a single occurrence of the listener.
        geoObjectListeners.remove(geoObjectListener);
    }

    /**
     * Remove several geo objects from the map.
     *
     * @param geoObjects The list of geo objects to remove
     */
    public void removeGeoObjects(final List<GeoObject> geoObjects) {
        // Each object goes through removeGeoObject, so removeFromMap is called on every one.
        for (final GeoObject geoObject : geoObjects) {
            removeGeoObject(geoObject);
        }
    }

    /**
     * Unregister from the map a listener to track taps.
     *
     * @param mapTapListener The map tap listener.
     */
    public void removeMapTapListener(final MapTapListener mapTapListener) {
        // Removes a single occurrence of the listener.
        mapTapListeners.remove(mapTapListener);
    }

    /**
     * Enable/disable auto zoom.
     *
     * @param autoZoomEnabled Is map auto zoom enabled.
     */
    public void setAutoZoomEnabled(final boolean autoZoomEnabled) {
        // Settings go to the manager directly; the view keeps no copy, so values set before a
        // manager exists cannot be stored.
        mapManager.setAutoZoomEnabled(autoZoomEnabled);
    }

    /**
     * Set map auto zoom mode.
     *
     * @param mode Map auto zoom mode.
     */
    public void setAutoZoomMode(final AutoZoomMode mode) {
        mapManager.setAutoZoomMode(mode);
    }

    /**
     * Set direction arrow style used for 3D mode rendering.
     *
     * @param style arrow style.
     */
    public void setDirectionArrowStyle(final DirectionArrowStyle style) {
        mapManager.setDirectionArrowStyle(style);
    }

    /**
     * Show or hide events on map.
     */
    public void setEventsShownOnMap(final boolean shown) {
        mapManager.setDrawEventsOnMapEnabled(shown);
    }

    public void setFollowGpsDirection(final boolean followGpsDirection) {
        mapManager.setFollowGpsDirection(followGpsDirection);
    }

    public void setFollowGpsPosition(final boolean followGpsPosition) {
        mapManager.setFollowGpsPosition(followGpsPosition);
    }

    /**
     * Set current anchor point of GPS position icon on screen.
     *
     * @param screenPoint Screen point for GPS position icon.
     */
    public void setGpsPositionAnchorOnScreen(final PointF screenPoint) {
        // The anchor is given in screen coordinates, as returned by getGpsPositionAnchorOnScreen.
        mapManager.setGpsPositionAnchorOnScreen(screenPoint);
    }

    /**
     * Show or hide GPS position icon on the map.
     */
    public void setGpsPositionShown(final boolean gpsPositionShown) {
        mapManager.setGpsPositionShown(gpsPositionShown);
    }

    /**
     * Show or hide traffic on map.
     */
    public void setJamsShownOnMap(final boolean shown) {
        mapManager.setDrawTrafficOnMap(shown);
    }

    /**
     * Passing the manager already set returns early, so its listeners are not detached and
     * re-added. Passing null detaches everything and leaves the view with no manager.
     */
    void setMapManager(final MapManager.MapManagerPrivate mapManager) {
        if (this.mapManager == mapManager) {
            return;
        }
        // Detach all four listeners from the old manager before replacing it, so it stops
        // delivering taps, marker events and camera moves to this view. The camera listener is
        // removed even if it was never added.
        if (this.mapManager != null) {
            this.mapManager.removeMapControlEventListener(mapControlEventListener);
            this.mapManager.removeHudEventsListener(hudEventsListener);
            this.mapManager.removeItemsOnMapEventListener(userItemsOnMapEventListener);
            this.mapManager.removeCameraMovementListener(innerCameraMovementListener);
        }
        this.mapManager = mapManager;
        if (this.mapManager != null) {
            this.mapManager.addMapControlEventListener(mapControlEventListener);
            this.mapManager.addHudEventsListener(hudEventsListener);
            this.mapManager.addItemsOnMapEventListener(userItemsOnMapEventListener);
            // Keep the rule that the inner camera listener is attached only while at least one
            // public camera listener exists. Without this check, listeners added before any
            // manager was set would never receive events.
            if (!cameraMovementListeners.isEmpty()) {
                this.mapManager.addCameraMovementListener(innerCameraMovementListener);
            }
        }
    }

    /**
     * Enable/disable the panning gesture.
     *
     * @param mapPanningGestureEnabled The enabled/disabled.
     */
    public void setMapPanningGestureEnabled(final boolean mapPanningGestureEnabled) {
        mapManager.setMapPanningGestureEnabled(mapPanningGestureEnabled);
    }

    /**
     * Enable/disable the rotating gesture.
     *
     * @param mapRotationGestureEnabled The enabled/disabled.
     */
    public void setMapRotationGestureEnabled(final boolean mapRotationGestureEnabled) {
        mapManager.setMapRotationGestureEnabled(mapRotationGestureEnabled);
    }

    /**
     * Set a new tilt gesture state (enabled/disabled).
     *
     * @param mapTiltGestureEnabled
     * @see #isMapTiltGestureEnabled()
     */
    public void setMapTiltGestureEnabled(final boolean mapTiltGestureEnabled) {
        mapManager.setTiltGestureEnabled(mapTiltGestureEnabled);
    }

    /**
     * Enable/disable the zooming gesture.
     *
     * @param mapZoomGestureEnabled The enable/disable. If it is enabled, the zoom in/out is
     *                              received when two finger pinched in/out.
     */
    public void setMapZoomGestureEnabled(final boolean mapZoomGestureEnabled) {
        mapManager.setMapZoomGestureEnabled(mapZoomGestureEnabled);
    }

    /**
     * Enable/disable zoom in on double tap.
     *
     * @param mapZoomOnDoubleTapEnabled
     */
    public void setMapZoomOnDoubleTapEnabled(final boolean mapZoomOnDoubleTapEnabled) {
        mapManager.setZoomOnDoubleTapEnabled(mapZoomOnDoubleTapEnabled);
    }

    /**
     * Enable/disable zoom out on two finger tap.
     *
     * @param mapZoomOnTwoFingerTapEnabled
     */
    public void setMapZoomOnTwoFingerTapEnabled(final boolean mapZoomOnTwoFingerTapEnabled) {
        mapManager.setZoomOnTwoFingerTapEnabled(mapZoomOnTwoFingerTapEnabled);
    }

    /**
     * Set max zoom level for Auto Zoom Mode.
     *
     * @param maxZoomLevel max zoom level for Auto Zoom Mode.
     */
    public void setMaxAutoZoomLevel(final float maxZoomLevel) {
        mapManager.setMaxAutoZoomLevel(maxZoomLevel);
    }

    /**
     * Set min zoom level for Auto Zoom Mode.
     *
     * @param minZoomLevel min zoom level for Auto Zoom Mode.
     */
    public void setMinAutoZoomLevel(final float minZoomLevel) {
        mapManager.setMinAutoZoomLevel(minZoomLevel);
    }

    /**
     * Show or hide POI on map.
     */
    public void setPoiShownOnMap(final boolean shown) {
        mapManager.setDrawPoiOnMapEnabled(shown);
    }

    /**
     * Set route line color.
     *
     * @param color Route line color.
     */
    public void setRouteLineColor(final int color) {
        mapManager.setRouteLineColour(color);
    }

    /**
     * Show or hide speed cameras on map.
     */
    public void setSpeedCamerasShownOnMap(final boolean shown) {
        mapManager.setDrawSpeedCameraEnabled(shown);
    }

    /**
     * Show or hide users on map.
     */
    public void setUsersShownOnMap(final boolean shown) {
        mapManager.setDrawUsersOnMapEnabled(shown);
    }
}
