/*
 * Gives an Android map view its control surface: camera moves and animations, conversion between
 * screen and map coordinates, user-drawn map objects, auto-zoom, GPS-follow and display toggles.
 * Every call is forwarded to the NavigationSystem given at construction, to the settings returned
 * by TelvaVikControl.getSettings(), or to native methods declared here. MapManager holds the
 * engine and the active MapView. The inner MapManagerPrivate owns the id-keyed GeoObject registry,
 * the cluster managers, the marker image loader, the alternative-route listeners and the single
 * CameraController and MapProjection, and it is the object handed to views and GeoObjects. Engine
 * camera events reach public listeners through one inner listener, which is registered only while
 * the public list is non-empty. destroy() detaches the view and sets the engine to null, so
 * methods that use the engine must not be called afterwards.
 */
package com.telvavik.sdk.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.MapRectangle;
import com.telvavik.sdk.common.Place;
import com.telvavik.sdk.internal.Converters;
import com.telvavik.sdk.internal.MarkerImageLoader;

import mivono.android.navigationsystem.NavigationSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import telvavik.TelvaVikControl;
import telvavik.TelvaVikControl.MapCoord;
import telvavik.TelvaVikSettings;
import telvavik.internal.CameraMovementListener;

public final class MapManager {

	/**
	 * Final and assigned in the constructor. Its constructor writes the SPEED auto-zoom mode into
	 * the global settings, so building a manager replaces any earlier mode choice.
	 */
	private final MapManagerPrivate mapManagerPrivate;

	/**
	 * Set by the constructor and cleared by destroy(). The marker image callbacks and
	 * setActiveMapView test it for null because they can run after destroy().
	 */
	private NavigationSystem navigationSystem = null;
	/**
	 * Null until setActiveMapView is called. addGeoObjectListener and removeGeoObjectListener
	 * dereference it directly, so a view must be set before they are used.
	 */
	private MapView activeMapView = null;

	/**
	 * Public listeners. Copy-on-write lets the inner listener iterate a snapshot while a listener
	 * adds or removes itself during a callback. The list going from empty to one entry, and back
	 * to empty, decides when innerCameraMovementListener is registered with the engine.
	 */
	private final List<MapView.CameraMovementListener> cameraMovementListeners
	        = new CopyOnWriteArrayList<>();

	/**
	 * The only engine-side camera listener; it fans each engine event out to
	 * cameraMovementListeners. Because it is added only when the public list reaches size 1, the
	 * engine holds it at most once.
	 */
	private final CameraMovementListener innerCameraMovementListener = new TelvaVikControlCameraMovementListener();

	public MapManager (NavigationSystem navigationSystem) {
		this.navigationSystem = navigationSystem;
		this.mapManagerPrivate = new MapManagerPrivate();
	}

	/**
	 * The view is detached and pending image loads are cancelled while the engine reference still
	 * exists. The inner listener is removed only when the public list is non-empty, because that
	 * is exactly when it was registered. The public list itself is left as it is.
	 */
	public void destroy() {
		deactivateMapView();
		mapManagerPrivate.markerImageLoader.cancelImageLoading();
		if (!cameraMovementListeners.isEmpty()) {
			mapManagerPrivate.removeCameraMovementListener(innerCameraMovementListener);
		}
		navigationSystem = null;
	}

	public CameraController getCameraController() {
		return mapManagerPrivate.getCameraController();
	}

	/**
	 * Native entry points used by CameraController, MapManagerPrivate and the offline-map queries
	 * below.
	 */
	private native void StopCameraAnimation();
	private native void AnimateCamera(double centerLat,  double centerLon,
                                      float heading, float tilt, float zoomLevel,
                                      boolean centerHasNotChanged,
                                      boolean headingHasNotChanged,
                                      boolean tiltHasNotChanged,
                                      boolean zoomLevelHasNotChanged,
                                      float durationSeconds,
                                      MapView.CameraAnimationListener listener);

	/**
	 * The four padding ints are passed through from the caller, in left, top, right, bottom order.
	 */
	private native MapRectangle GetMapRectangleForCameraPosition(double centerLat, double centerLon, double heading, double tilt, double zoomLevel, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);
	/**
	 * Bounds are taken as max longitude, max latitude, min longitude, min latitude. The result is
	 * declared as Object and cast to CameraPosition by its caller.
	 */
	private native Object GetCameraPositionForMapRectangle(
			double maxLon, double maxLat, double minLon, double minLat,
			float heading, float tilt,
			int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom,
			float maxZoomLevel
	);

	public void setDensity(float density) {
		navigationSystem.setDensity(density);
	}

	public void setMapRenderSurface(Surface surface, int width, int height) {
		navigationSystem.setMapRenderSurface(surface, width, height);
	}

    /**
     * Same forwarding as MapManagerPrivate.setScreenDpi.
     */
    public void setScreenDpi (Point ptScreenDPI) {
        navigationSystem.setScreenDpi(ptScreenDPI);
    }

	/**
	 * Adding an object that already reports isAddedToMap does nothing. Otherwise the object is
	 * given MapManagerPrivate, through which it reaches the engine and the registry.
	 */
	public void addGeoObject(GeoObject geoObject) {
		if (!geoObject.isAddedToMap()) {
			geoObject.addToMap(mapManagerPrivate);
		}
	}

	/**
	 * Goes through the list in order; objects already on the map, including repeats in the same
	 * list, are skipped by addGeoObject.
	 */
	public void addGeoObjects(List<GeoObject> geoObjects) {
		for (GeoObject o : geoObjects) addGeoObject(o);
	}

	/**
	 * Unlike addGeoObject there is no isAddedToMap check here; the object itself decides what
	 * removal means.
	 */
	public void removeGeoObject(GeoObject geoObject) {
		geoObject.removeFromMap();
	}

	public void removeGeoObjects(List<GeoObject> geoObjects) {
		for (GeoObject o : geoObjects) removeGeoObject(o);
	}

	/**
	 * Removes every registered object from the engine and from the cluster managers, and resets
	 * their ids (see deleteAllItemsOnMap).
	 */
	public void removeAllGeoObjects() {
		mapManagerPrivate.deleteAllItemsOnMap();
	}

	/**
	 * The callback is called exactly once, synchronously. Places hit at the point take precedence;
	 * only when none are hit is the map coordinate under the point reported. Example: a tap on
	 * empty map area yields only onResult(MapCoordinates).
	 */
	public void clickOnMap(Point screenPoint, SimpleMapClickCallback callback) {
		List<Place> places = mapManagerPrivate.getPlacesAtPointOnScreen(screenPoint);
		if (!places.isEmpty()) {
			callback.onResult(places);
		} else {
			MapCoordinates coords = mapManagerPrivate.mapProjection.screenPointToMapCoord(screenPoint);
			callback.onResult(coords);
		}
	}

	public void setAutoZoomEnabled(boolean on) {
		mapManagerPrivate.setAutoZoomEnabled(on);
	}

	public boolean isAutoZoomEnabled() {
		return mapManagerPrivate.isAutoZoomEnabled();
	}

	public void setAutoZoomMode(AutoZoomMode mode) {
		mapManagerPrivate.setAutoZoomMode(mode);
	}

	/**
	 * Jams means the traffic layer flag in the global settings. This class has no matching getter.
	 */
	public void setJamsShownOnMap(boolean show) {
		mapManagerPrivate.setDrawTrafficOnMap(show);
	}

	/**
	 * Read from TelvaVikControl.getSettings() rather than from state held in this manager.
	 */
	public boolean isPoiShownOnMap() {
		return mapManagerPrivate.isDrawPoiOnMapEnabled();
	}

	public void setPoiShownOnMap(boolean show) {
		mapManagerPrivate.setDrawPoiOnMapEnabled(show);
	}

	/**
	 * Stored in MapManagerPrivate and invoked from onSingleTapOnMap when a tap hits an alternative
	 * route.
	 */
	public void addAlternativeRouteListener(AlternativeRouteListener listener) {
		mapManagerPrivate.alternativeRouteListeners.add(listener);
	}

	public void removeAlternativeRouteListener(AlternativeRouteListener listener) {
		mapManagerPrivate.alternativeRouteListeners.remove(listener);
	}

	/**
	 * Needs an active map view; see activeMapView.
	 */
	public void addGeoObjectListener(MapView.GeoObjectListener listener) {
		activeMapView.addGeoObjectListener(listener);
	}

	public void removeGeoObjectListener(MapView.GeoObjectListener listener) {
		activeMapView.removeGeoObjectListener(listener);
	}

	public boolean isFollowGpsPosition() {
		return mapManagerPrivate.isFollowGpsPosition();
	}

	public void setFollowGpsPosition(boolean on) {
		mapManagerPrivate.setFollowGpsPosition(on);
	}

	/**
	 * Split into separate x and y native setters; anchorPoint must not be null.
	 */
	public void setGpsPositionAnchor(PointF anchorPoint) {
        mapManagerPrivate.setGpsPositionAnchorOnScreen(anchorPoint);
	}

	public PointF getGpsPositionAnchor() {
		return mapManagerPrivate.getGpsPositionAnchorOnScreen();
	}

	private native String[] GetAvailableMapSchemes();
	private native String GetCurrentMapScheme();
	private native void LoadMapScheme(String key);

	private native float GetMinAutoZoomLevel();
	private native float GetMaxAutoZoomLevel();
	private native float GetPoiScale();

	/**
	 * The anchor is stored natively as two separate floats; the getter reassembles them into a new
	 * PointF.
	 */
	private native float GetGpsPositionAnchorOnScreenX();
	private native float GetGpsPositionAnchorOnScreenY();
	private native void SetGpsPositionAnchorOnScreen(float x, float y);

	private native boolean IsFollowGpsPosition();
	private native void SetFollowGpsPosition(boolean enabled);

	private native boolean IsFollowGpsDirection();
	private native void SetFollowGpsDirection(boolean enabled);

	private native void SetMinAutoZoomLevel(float level);
	private native void SetMaxAutoZoomLevel(float level);
	private native void SetPoiScale(float scale);

	private native Place[] GetPlacesAtPointOnScreen(int x, int y);
	private native int[] GetAlternativeRouteIndicesAtPointOnScreen(int x, int y);

	private native void LoadPlaceDetails(Place place, MapView.PlaceDetailsCallback callback);

	private native void SetDirectionArrowStyle(int fillColor, int borderColor, int strokeColor);
	private native int GetDirectionArrowFillColor();
	private native int GetDirectionArrowBorderColor();
	private native int GetDirectionArrowStrokeColor();

	private native boolean HasOfflineMapOfCountry(String isoCode);
	private native boolean HasOfflineMapOfState(String isoCode);

	/**
	 * Orientation crosses as the int produced by OrientationIn3D.toInt().
	 */
	private native void SetMarkerOrientationIn3D(long id, int orientationIn3d);

	/**
	 * One instance per manager, created by MapManagerPrivate; the private constructor stops other
	 * code from making more. Each camera field can be marked "leave as is": the target by the
	 * KEEP_TARGET_LOCATION_UNCHANGED object, the floats by Float.MAX_VALUE.
	 */
	public final class CameraController {
		private CameraController() {
		}

		/**
		 * Applies the fields at once, with no animation, as separate engine calls in the order
		 * center, rotation, pitch, zoom. The target is compared by reference with the KEEP
		 * constant, so a different object with equal coordinates still moves the center.
		 */
		public void moveCamera(CameraPosition cameraPosition) {
			// Float.MAX_VALUE marks a value that stays unchanged
			if (cameraPosition.getTargetLocation() != CameraPosition.KEEP_TARGET_LOCATION_UNCHANGED)
				navigationSystem.setMapCenter(Converters.ConvertMapCoordinates(cameraPosition.getTargetLocation()), false);
			if (cameraPosition.getHeading() != Float.MAX_VALUE)
				navigationSystem.setMapRotation(cameraPosition.getHeading());
			if (cameraPosition.getTilt() != Float.MAX_VALUE)
				navigationSystem.setMapPitch(cameraPosition.getTilt());
			if (cameraPosition.getZoom() != Float.MAX_VALUE)
				navigationSystem.setMapZoom(cameraPosition.getZoom());
		}

		/**
		 * In seconds; used by the two shorter animateCamera overloads.
		 */
		public static final float DEFAULT_ANIMATION_DURATION = 0.5f;

		public void animateCamera(CameraPosition cameraPosition) {
			animateCamera(cameraPosition, DEFAULT_ANIMATION_DURATION, null);
		}

		public void animateCamera(CameraPosition cameraPosition, MapView.CameraAnimationListener listener) {
			animateCamera(cameraPosition, DEFAULT_ANIMATION_DURATION, listener);
		}

		/**
		 * Unlike moveCamera, all fields reach the native side in one call, with a flag per field.
		 * Fields flagged unchanged are still sent as numbers, for example heading Float.MAX_VALUE
		 * with headingHasNotChanged true. getTargetLocation() must not return null, since its
		 * latitude is read before the flag is computed.
		 */
		public void animateCamera(CameraPosition cameraPosition, float durationSeconds, MapView.CameraAnimationListener listener) {
			MapCoordinates mapCenter = cameraPosition.getTargetLocation();
			AnimateCamera(
					mapCenter.getLatitude(), mapCenter.getLongitude(),
					cameraPosition.getHeading(), cameraPosition.getTilt(), cameraPosition.getZoom(),
					mapCenter == CameraPosition.KEEP_TARGET_LOCATION_UNCHANGED,
					cameraPosition.getHeading() == Float.MAX_VALUE,
					cameraPosition.getTilt() == Float.MAX_VALUE,
					cameraPosition.getZoom() == Float.MAX_VALUE,
					durationSeconds, listener
			);
		}

		public void stopAnimation() {
			StopCameraAnimation();
		}


		/**
		 * Built from four separate engine reads of the current center, rotation, pitch and zoom,
		 * converted to the SDK coordinate type.
		 */
		public CameraPosition getCameraPosition() {
			return new CameraPosition.Builder()
					.setTargetLocation(Converters.ConvertMapCoordinates(navigationSystem.getMapCenter()))
					.setHeading(navigationSystem.getMapRotation())
					.setTilt(navigationSystem.getMapPitch())
					.setZoom(navigationSystem.getMapZoom())
					.build();
		}

		/**
		 * The insets Rect is built from the main window size: left and top 0, right and bottom the
		 * window width and height. The camera fields are handed to the native call unchanged.
		 */
		public MapRectangle getMapRectangleForCameraPosition(CameraPosition cameraPosition) {
            final Size winDim = navigationSystem.getMainWindowSize();
            final Rect contentInsets = new Rect(0, 0, winDim.getWidth(), winDim.getHeight());
            return GetMapRectangleForCameraPosition(
                    cameraPosition.getTargetLocation().getLatitude(),
                    cameraPosition.getTargetLocation().getLongitude(),
                    cameraPosition.getHeading(),
                    cameraPosition.getTilt(),
                    cameraPosition.getZoom(),
                    contentInsets.left,
                    contentInsets.top,
                    contentInsets.right,
                    contentInsets.bottom
            );
		}

		/**
		 * Same as the full overload with no content insets, which gives zero padding, and
		 * Float.MAX_VALUE as the zoom limit.
		 */
		public CameraPosition getCameraPositionForMapRectangle(
													MapRectangle mapRect,
													float maxHeading,
													float maxTilt) {
			return getCameraPositionForMapRectangle(mapRect, maxHeading, maxTilt, null, Float.MAX_VALUE);
		}

		/**
		 * The corners are unpacked into the native max/min order. Example: topLeft (lat 50, lon
		 * 10) and bottomRight (lat 48, lon 12) give maxLon 12, maxLat 50, minLon 10, minLat 48. A
		 * null contentInsets gives 0 on every side. A null native result stays null through the
		 * cast.
		 */
		public CameraPosition getCameraPositionForMapRectangle(
				MapRectangle mapRect,
				float maxHeading,
				float maxTilt,
				Rect contentInsets,
				float maxZoomLevel) {
			MapCoordinates topLeft = mapRect.getTopLeft();
			MapCoordinates bottomRight = mapRect.getBottomRight();
			return (CameraPosition) GetCameraPositionForMapRectangle(
					bottomRight.getLongitude(), topLeft.getLatitude(), topLeft.getLongitude(), bottomRight.getLatitude(),
					maxHeading, maxTilt,
					contentInsets != null ? contentInsets.left : 0,
					contentInsets != null ? contentInsets.top : 0,
					contentInsets != null ? contentInsets.right : 0,
					contentInsets != null ? contentInsets.bottom : 0,
					maxZoomLevel);
		}

		/**
		 * The engine-side listener is registered only when the list has just reached one entry. A
		 * duplicate is stored again, because CopyOnWriteArrayList.add always returns true, and
		 * then gets a callback per copy.
		 */
		public void addCameraMovementListener(MapView.CameraMovementListener listener) {
			if (cameraMovementListeners.add(listener) &&
					cameraMovementListeners.size() == 1 &&
					mapManagerPrivate != null) {
				mapManagerPrivate.addCameraMovementListener(innerCameraMovementListener);
			}
		}

		/**
		 * remove drops only the first matching entry and returns false for an unknown listener.
		 * The engine-side listener is unregistered only once the last public listener is gone.
		 */
		public void removeCameraMovementListener(MapView.CameraMovementListener listener) {
			if (cameraMovementListeners.remove(listener) &&
					cameraMovementListeners.isEmpty() &&
					mapManagerPrivate != null) {
				mapManagerPrivate.removeCameraMovementListener(innerCameraMovementListener);
			}
		}
	}

	/**
	 * Converts between screen pixels and map coordinates through the engine, converting the
	 * coordinate type with Converters in each direction. The single instance lives in
	 * MapManagerPrivate.
	 */
	public class MapProjection {
		public Point mapCoordToScreenPoint(MapCoordinates mapCoord) {
			return navigationSystem.mapCoordToScreenPoint(Converters.ConvertMapCoordinates(mapCoord));
		}

		public MapCoordinates screenPointToMapCoord(Point screenPoint) {
			return Converters.ConvertMapCoordinates(navigationSystem.screenPointToMapCoord(screenPoint));
		}
	}

	/**
	 * Gives the view the private facade so it can call back into the map; a null view is ignored.
	 */
	private void activateMapView() {
		if (activeMapView != null) {
			activeMapView.setMapManager(mapManagerPrivate);
		}
	}

	private void deactivateMapView() {
		if (activeMapView != null) {
			activeMapView.setMapManager(null);
		}
	}

	/**
	 * Passing the current view again does nothing. The old view is detached before the field
	 * changes and the new one is attached afterwards, so only the current view holds this
	 * manager's MapManagerPrivate. A null argument only detaches, and null is then passed to
	 * setSurfaceView. The surface call is skipped after destroy().
	 */
	public void setActiveMapView(MapView mapView) {
		if (activeMapView != mapView) {
			deactivateMapView();
			activeMapView = mapView;
			activateMapView();
			if (navigationSystem != null) {
				navigationSystem.setSurfaceView(activeMapView);
			}
		}
	}

	public void onSurfaceDestroyed() {
		navigationSystem.onSurfaceDestroyed();
	}

	public void loadMapScheme(String key) {
		mapManagerPrivate.loadMapScheme(key);
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the native array; add and remove on it
	 * throw UnsupportedOperationException.
	 */
	public List<String> getAvailableMapSchemes() {
		return mapManagerPrivate.getAvailableMapSchemes();
	}

	public String getCurrentMapScheme() {
		return mapManagerPrivate.getCurrentMapScheme();
	}

	/**
	 * Always returns the same shared instance, not a new one per call.
	 */
	public MapProjection getMapProjection() {
		return mapManagerPrivate.mapProjection;
	}

	public boolean hasOfflineMapOfCountry(String isoCode) {
		return HasOfflineMapOfCountry(isoCode);
	}

	public boolean hasOfflineMapOfState(String isoCode) {
		return HasOfflineMapOfState(isoCode);
	}

	/**
	 * Builds a full CameraPosition and keeps only its target, i.e. the camera's current map
	 * center.
	 */
	public MapCoordinates getCurrentPositionOnMap() {
		return getCameraController().getCameraPosition().getTargetLocation();
	}

	/**
	 * Retrieves information about a country that a specified coordinate lies in.
	 *
	 * @param location A coordinate for which an information about a country shall be retrieved.
	 * @return A value containing an information about a country.
	 */
	public TelvaVikControl.CountryInfo getCountryInfo(TelvaVikControl.MapCoord location) {
		return navigationSystem.getCountryInfo(location);
	}

	/**
	 * Package-level facade handed to MapView and GeoObjects. It holds this manager's registries
	 * and routes each call to the engine, to a native method or to the global settings.
	 */
	class MapManagerPrivate {

		/**
		 * The no-argument Handler binds to the Looper of the thread that builds the manager, and
		 * it throws if that thread has none. It is passed to the image loader for delivering
		 * results.
		 */
		private final Handler handler = new Handler();
		/**
		 * Per-id image loads; single loads are cancelled in deleteItemsOnMap and all of them in
		 * destroy().
		 */
		private final MarkerImageLoader markerImageLoader = new MarkerImageLoader();

		/**
		 * Keyed by engine id. The TreeMap means deleteAllItemsOnMap handles the ids in ascending
		 * order. Removed objects get id -1.
		 */
		private final Map<Long, GeoObject> geoObjects = new TreeMap<>();
		/**
		 * A HashSet, so registering the same cluster manager twice keeps one entry.
		 */
		private final Set<GeoMarkerClusterManager> clusterManagers = new HashSet<>();

		private final List<AlternativeRouteListener> alternativeRouteListeners
				= new CopyOnWriteArrayList<>();

		private final MapProjection mapProjection = new MapProjection();
		private final CameraController cameraController = new CameraController();

		/**
		 * Runs when MapManager is built, so the global settings end up with SPEED auto-zoom at
		 * that point.
		 */
		MapManagerPrivate() {
			final AutoZoomMode DEFAULT_AUTO_ZOOM_MODE = AutoZoomMode.SPEED;

			setAutoZoomMode(DEFAULT_AUTO_ZOOM_MODE);
		}

		void loadMapScheme(String key) {
			LoadMapScheme(key);
		}

		List<String> getAvailableMapSchemes() {
			return Arrays.asList(GetAvailableMapSchemes());
		}

		String getCurrentMapScheme() {
			return GetCurrentMapScheme();
		}

		int getMapDetailLevel() {
			return navigationSystem.getMapDetailLevel();
		}

		float getMinAutoZoomLevel() {
			return GetMinAutoZoomLevel();
		}

		float getMaxAutoZoomLevel() {
			return GetMaxAutoZoomLevel();
		}

		float getMinZoomLevel() {
			return navigationSystem.getMinZoomLevel();
		}

		float getMaxZoomLevel() {
			return navigationSystem.getMaxZoomLevel();
		}

		float getPoiScale() {
			return GetPoiScale();
		}

		boolean isZoomOnTwoFingerTapEnabled() { return navigationSystem.getZoomOnTwoFingerTapEnabled(); }

		boolean isZoomOnDoubleTapEnabled() { return navigationSystem.getZoomOnDoubleTapEnabled(); }

		boolean isMapPanningGestureEnabled() { return navigationSystem.getPanningGestureEnabled(); }

		boolean isMapZoomGestureEnabled() { return navigationSystem.getZoomGestureEnabled(); }

		boolean isTiltGestureEnabled() { return navigationSystem.getTiltGestureEnabled(); }

		boolean isMapRotationGestureEnabled() { return navigationSystem.getRotationGestureEnabled(); }

		/**
		 * These draw flags are read from and written to the global settings, not per-manager
		 * state.
		 */
		boolean getDrawSpeedCameraEnabled() { return getSettings().getDrawSpeedCameraEnabled(); }

		boolean getDrawEventsOnMapEnabled() { return getSettings().getDrawEventsOnMapEnabled(); }

		boolean getDrawTrafficOnMap() { return getSettings().getDrawTrafficOnMap(); }

		boolean getDrawUsersOnMapEnabled() { return getSettings().getDrawUsersOnMapEnabled(); }

		boolean isGpsPositionShown() { return getSettings().getDrawPositionOnMapEnabled(); }

		boolean isFollowGpsDirection() {
			return IsFollowGpsDirection();
		}

		boolean isFollowGpsPosition() {
			return IsFollowGpsPosition();
		}

		void setMinAutoZoomLevel(float level) {
			SetMinAutoZoomLevel(level);
		}

		void setMaxAutoZoomLevel(float level) {
			SetMaxAutoZoomLevel(level);
		}

		void setPoiScale(float _scale) {
			SetPoiScale(_scale);
		}

		void setZoomOnTwoFingerTapEnabled(boolean _on) { navigationSystem.setZoomOnTwoFingerTapEnabled(_on); }

		void setZoomOnDoubleTapEnabled(boolean _on) { navigationSystem.setZoomOnDoubleTapEnabled(_on); }

		void setMapPanningGestureEnabled(boolean _enable) { navigationSystem.setPanningGestureEnabled(_enable); }

		void setMapZoomGestureEnabled(boolean _enable) { navigationSystem.setZoomGestureEnabled(_enable); }

		void setTiltGestureEnabled(boolean _enable) { navigationSystem.setTiltGestureEnabled(_enable); }

		void setMapRotationGestureEnabled(boolean _enable) { navigationSystem.setRotationGestureEnabled(_enable); }

		void setDrawUsersOnMapEnabled(boolean on) { getSettings().setDrawUsersOnMapEnabled(on); }

		void setGpsPositionShown(boolean on) { getSettings().setDrawPositionOnMapEnabled(on); }

		void setDrawTrafficOnMap(boolean on) { getSettings().setDrawTrafficOnMap(on); }

		void setDrawSpeedCameraEnabled(boolean on) { getSettings().setDrawSpeedCameraEnabled(on); }

		void setDrawEventsOnMapEnabled(boolean on) { getSettings().setDrawEventsOnMapEnabled(on); }

		void addHudEventsListener(TelvaVikControl.HudEventsListener listener) {
			navigationSystem.addHudEventsListener(listener);
		}

		void removeHudEventsListener(TelvaVikControl.HudEventsListener listener) {
			navigationSystem.removeHudEventsListener(listener);
		}

		void setScreenDpi(Point ptScreenDPI) {
			navigationSystem.setScreenDpi(ptScreenDPI);
		}

		Point getScreenDpi(){
			return navigationSystem.getScreenDpi();
		}

		void setFollowGpsDirection(boolean on) {
			SetFollowGpsDirection(on);
		}

		void setFollowGpsPosition(boolean on) {
			SetFollowGpsPosition(on);
		}

		/**
		 * anchorPoint must not be null, since both coordinates are read.
		 */
		public void setGpsPositionAnchorOnScreen(PointF anchorPoint) {
			SetGpsPositionAnchorOnScreen(anchorPoint.x, anchorPoint.y);
		}

		public PointF getGpsPositionAnchorOnScreen() {
			return new PointF(GetGpsPositionAnchorOnScreenX(), GetGpsPositionAnchorOnScreenY());
		}

		void addCameraMovementListener(CameraMovementListener l) {
			navigationSystem.addCameraMovementListener(l);
		}

		void removeCameraMovementListener(CameraMovementListener l) {
			navigationSystem.removeCameraMovementListener(l);
		}

		void addMapControlEventListener(TelvaVikControl.MapControlEventListener l) {
			navigationSystem.addMapControlEventListener(l);
		}

		void removeMapControlEventListener(TelvaVikControl.MapControlEventListener l) {
			navigationSystem.removeMapControlEventListener(l);
		}

		void removeRenderingCompletedListener(TelvaVikControl.RenderingCompletedListener l) {
			navigationSystem.removeRenderingCompletedListener(l);
		}

		void addRenderingCompletedListener(TelvaVikControl.RenderingCompletedListener l) {
			navigationSystem.addRenderingCompletedListener(l);
		}

		/**
		 * Precondition: the object must already report isAddedToMap, otherwise
		 * IllegalStateException. A second put with the same id replaces the earlier entry.
		 */
		void registerGeoObject(GeoObject geoObject) {
			if (!geoObject.isAddedToMap()) throw new IllegalStateException("GeoObject was not added to map");
			geoObjects.put(geoObject.getId(), geoObject);
		}

		/**
		 * Returns null for an id that is not registered.
		 */
		GeoObject getGeoObjectById(long id) {
			return geoObjects.get(id);
		}

		void registerClusterManager(GeoMarkerClusterManager clusterManager) {
			clusterManagers.add(clusterManager);
		}

		void unregisterClusterManager(GeoMarkerClusterManager clusterManager) {
			clusterManagers.remove(clusterManager);
		}

		void setMarkerOrientationIn3D(long markerId, OrientationIn3D orientationIn3D) {
			SetMarkerOrientationIn3D(markerId, orientationIn3D.toInt());
		}

		void addItemsOnMapEventListener(TelvaVikControl.UserItemsOnMapEventListener listener) {
			navigationSystem.addItemsOnMapEventListener(listener);
		}

		void removeItemsOnMapEventListener(TelvaVikControl.UserItemsOnMapEventListener listener) {
			navigationSystem.removeItemsOnMapEventListener(listener);
		}

		/**
		 * Only ids in the registry are passed to the engine for deletion. Steps: engine delete
		 * first, then every cluster manager drops all its markers, then every registered object's
		 * id is set to -1, and only then is the registry cleared.
		 */
		void deleteAllItemsOnMap() {
			navigationSystem.deleteItemsOnMap(new ArrayList<Long>(geoObjects.keySet()));
			for (GeoMarkerClusterManager clusterManager : clusterManagers) {
				clusterManager.removeAllGeoMarkers(false);
			}
			for (GeoObject geoObject : geoObjects.values()) {
				geoObject.setId(-1L);
			}
			geoObjects.clear();
		}

		/**
		 * Wrapped in a new ArrayList because deleteItemsOnMap takes an ArrayList.
		 */
		void deleteItemOnMap(long itemId) {
			deleteItemsOnMap(new ArrayList<>(Collections.singletonList(itemId)));
		}

		/**
		 * Each id is deleted in the engine, its pending image load is cancelled and it is dropped
		 * from the registry; ids not in the registry are skipped after the cancel. Non-marker
		 * objects get id -1 at once. Markers keep their ids until every cluster manager has
		 * received them. Example: ids [5, 7], where 5 is a marker and 7 a polygon: 7 gets -1
		 * first, clusters receive marker 5, then 5 gets -1.
		 */
		void deleteItemsOnMap(ArrayList<Long> items) {
			navigationSystem.deleteItemsOnMap(items);
			List<GeoObject> deletedObjects = new ArrayList<>();
			for (Long id : items) {
				markerImageLoader.cancelImageLoading(id);
				GeoObject geoObject = geoObjects.remove(id);
				if (geoObject != null) deletedObjects.add(geoObject);
			}
			List<GeoMarker> deletedMarkers = new ArrayList<>();
			for (GeoObject geoObject : deletedObjects) {
				if (geoObject instanceof GeoMarker) {
					deletedMarkers.add((GeoMarker) geoObject);
				} else {
					geoObject.setId(-1L);
				}
			}
			for (GeoMarkerClusterManager clusterManager : clusterManagers) {
				clusterManager.removeGeoMarkers(deletedMarkers, false);
			}
			for (GeoMarker geoMarker : deletedMarkers) {
				geoMarker.setId(-1L);
			}
		}

		/**
		 * The native array is wrapped as a fixed-size list; an empty array gives an empty list,
		 * which clickOnMap relies on.
		 */
		List<Place> getPlacesAtPointOnScreen(Point ptScreen) {
			return Arrays.asList(GetPlacesAtPointOnScreen(ptScreen.x, ptScreen.y));
		}

		void loadPlaceDetails(Place place, MapView.PlaceDetailsCallback callback) {
			LoadPlaceDetails(place, callback);
		}

		/**
		 * The union over all cluster managers, in a HashSet, so a cluster reported by several
		 * managers appears once and the order is not defined.
		 */
		public Collection<GeoMarkerCluster> getClustersAtPointOnScreen(Point ptScreen) {
			Set<GeoMarkerCluster> resultClusters = new HashSet<>();
			for (GeoMarkerClusterManager clusterManager : clusterManagers) {
				resultClusters.addAll(clusterManager.getClustersAtPoint(ptScreen));
			}
			return resultClusters;
		}

		int[] getAlternativeRouteIndicesAtPointOnScreen(Point ptScreen) {
			return GetAlternativeRouteIndicesAtPointOnScreen(ptScreen.x, ptScreen.y);
		}

		/**
		 * With no route under the point, no listener is called and false is returned. Otherwise
		 * every listener gets the same int array instance in registration order, and true tells
		 * the caller the tap was consumed.
		 */
		boolean onSingleTapOnMap(Point screenPoint) {
			int[] indices = getAlternativeRouteIndicesAtPointOnScreen(screenPoint);
			if (indices.length == 0) return false;
			for (AlternativeRouteListener listener : alternativeRouteListeners) {
				listener.onSingleTap(indices);
			}
			return true;
		}

		long getCircleRadius(long circleId) {
			return navigationSystem.getCircleRadius(circleId);
		}

		/**
		 * Copies the engine's lat and lon into a new SDK coordinate object.
		 */
		MapCoordinates getCircleCenter(long circleId) {
			MapCoord center = navigationSystem.getCircleCenter(circleId);
			return new MapCoordinates(center.lat, center.lon);
		}

		/**
		 * Builds a new list in the engine's vertex order.
		 */
		List<MapCoordinates> getPolygonVertices(long polygonId) {
			MapCoord[] vertices = navigationSystem.getPolygonVertices(polygonId);
			List<MapCoordinates> result = new ArrayList<>();
			for (MapCoord vertex : vertices) result.add(new MapCoordinates(vertex.lat, vertex.lon));
			return result;
		}

		void setPolygonColor(long polygonId, int fillColor) {
			navigationSystem.setPolygonColor(polygonId, fillColor);
		}

		void setPolygonStrokeColor(long polygonId, int strokeColor) {
			navigationSystem.setPolygonStrokeColor(polygonId, strokeColor);
		}

		void setPolygonStrokeWidth(long polygonId, float strokeWidth) {
			navigationSystem.setPolygonStrokeWidth(polygonId, strokeWidth);
		}

		void setPolylineColor(long polylineId, int color) {
			navigationSystem.setPolylineColor(polylineId, color);
		}

		void setPolylineWidth(long polylineId, float width) {
			navigationSystem.setPolylineWidth(polylineId, width);
		}

		public void setPolylineTextureImage(long polylineId, Drawable drawableImage) {
			navigationSystem.setPolylineTextureImage(polylineId, drawableImage);
		}

		/**
		 * The SDK rotation angle is applied as the engine's marker heading, in degrees.
		 */
		void setMarkerRotationAngle(long markerId, float degrees) {
			navigationSystem.setMarkerHeading(markerId, degrees);
		}

		/**
		 * Returns the engine id of the new circle; the center is converted to the engine
		 * coordinate type first.
		 */
		long createCircleOnMap(MapCoordinates center, long radius, int fillColor, int strokeColor, float strokeWidth) {
			MapCoord centerCoord = Converters.ConvertMapCoordinates(center);
			return navigationSystem.createCircleOnMap(centerCoord, radius, fillColor, strokeColor, strokeWidth);
		}

		/**
		 * Points are converted into an array in list order; the engine id of the polyline is
		 * returned.
		 */
		long createPolylineOnMap(int color, float width, List<MapCoordinates> points) {
			MapCoord[] pointCoords = new MapCoord[points.size()];
			for (int i = 0; i < pointCoords.length; ++i) {
				pointCoords[i] = Converters.ConvertMapCoordinates(points.get(i));
			}
			return navigationSystem.createPolylineOnMap(color, width, pointCoords);
		}

		long createPolygonOnMap(int fillColor, int strokeColor, float strokeWidth, List<MapCoordinates> vertices) {
			MapCoord[] vertexCoords = new MapCoord[vertices.size()];
			for (int i = 0; i < vertexCoords.length; ++i) {
				vertexCoords[i] = Converters.ConvertMapCoordinates(vertices.get(i));
			}
			return navigationSystem.createPolygonOnMap(fillColor, strokeColor, strokeWidth, vertexCoords);
		}

		/**
		 * Uses exactly the first four image coordinates, in order. Fewer than four throws
		 * ArrayIndexOutOfBoundsException, and any extra ones are ignored.
		 */
		long createImageOnMap(GeoImage image) {
			final String imagePath = image.getImagePath();
			final MapCoordinates[] imageCoords = image.getCoordinates();
			MapCoord[] mapcoords = new MapCoord[4];
			mapcoords[0] = Converters.ConvertMapCoordinates(imageCoords[0]);
			mapcoords[1] = Converters.ConvertMapCoordinates(imageCoords[1]);
			mapcoords[2] = Converters.ConvertMapCoordinates(imageCoords[2]);
			mapcoords[3] = Converters.ConvertMapCoordinates(imageCoords[3]);
			return navigationSystem.createImageOnMap(imagePath, mapcoords);
		}

		/**
		 * Starts a load through markerImageLoader under the marker id, with handler passed along.
		 * When the callback runs, it drops a null result or the result of a manager already
		 * destroyed. The anchor's x and y are read only then, so changes to that PointF object
		 * made before the load finishes change the anchor used.
		 */
		private void setMarkerImageAsynchronously(final long id, final Drawable image, final PointF anchorPoint) {
			markerImageLoader.loadImage(
					id,
					image,
					new MarkerImageLoader.Callback() {
						@Override
						public void onFinished(NavigationSystem.ImageData result) {
							if (result != null && navigationSystem != null) {
								navigationSystem.setMarkerImage(id, result, anchorPoint.x, anchorPoint.y);
							}
						}
					},
					handler
			);
		}

		/**
		 * The Drawable is applied asynchronously, so the marker may show no image right after this
		 * returns.
		 */
		void setMarkerImage(long markerId, Drawable image, PointF anchorPoint) {
			setMarkerImageAsynchronously(markerId, image, anchorPoint);
		}

		/**
		 * Same flow as the Drawable variant, with the file handed to the loader.
		 */
		private void setMarkerImageAsynchronously(final long id, final File image, final PointF anchorPoint) {
			markerImageLoader.loadImage(
					id,
					image,
					new MarkerImageLoader.Callback() {
						@Override
						public void onFinished(NavigationSystem.ImageData result) {
							if (result != null && navigationSystem != null) {
								navigationSystem.setMarkerImage(id, result, anchorPoint.x, anchorPoint.y);
							}
						}
					},
					handler
			);
		}

		/**
		 * Unlike the Drawable overload and marker creation, this sets the image synchronously from
		 * the file's absolute path, without the loader.
		 */
		void setMarkerImage(long markerId, File image, PointF anchorPoint) {
			navigationSystem.setMarkerImage(markerId, image.getAbsolutePath(), anchorPoint.x, anchorPoint.y);
		}

		/**
		 * Requires an image file or a drawable, otherwise IllegalStateException before any engine
		 * call. The marker is created through createDummyMarkerOnMap with coordinates, rotation
		 * and clickability. Then the image load starts, using the file when both are set, and the
		 * 3D orientation is applied. The id is returned before the image arrives.
		 */
		long createDirectedMarkerOnMap(GeoMarker marker) {
            File imageFile = marker.getImageFile();
            Drawable drawable = marker.getImage();
            if (imageFile == null && drawable == null) {
                throw new IllegalStateException("Either imageFile or image must be set");
            }

            PointF anchorPoint = marker.getAnchorPoint();
            final long markerId
					= navigationSystem.createDummyMarkerOnMap(
					Converters.ConvertMapCoordinates(marker.getCoordinates()),
					marker.getRotationAngle(),
					marker.isClickable());

			if (imageFile != null) {
				setMarkerImageAsynchronously(markerId, imageFile, anchorPoint);
            } else {
				setMarkerImageAsynchronously(markerId, drawable, anchorPoint);
            }
			setMarkerOrientationIn3D(markerId, marker.getOrientationIn3D());

			return markerId;
		}

		/**
		 * The SDK z-index is passed as the engine's z level, unchanged.
		 */
		void setItemOnMapZIndex(long itemId, float zIndex) {
			navigationSystem.setItemOnMapZLevel(itemId, zIndex);
		}

		void setItemOnMapEditable(long itemId, boolean isEditable) {
			navigationSystem.setItemOnMapEditable(itemId, isEditable);
		}

		/**
		 * pointIndex is passed straight to the engine; no range check is made here.
		 */
		void setPolylinePoint(long polylineId, int pointIndex,
				MapCoordinates p) {
			navigationSystem.setPolylinePoint(polylineId, pointIndex, Converters.ConvertMapCoordinates(p));
		}

		void setPolygonPoint(long polygonId, int pointIndex, MapCoordinates p) {
			navigationSystem.setPolygonPoint(polygonId, pointIndex, Converters.ConvertMapCoordinates(p));
		}

		void setItemOnMapClickable(long itemId, boolean isClickable) {
			navigationSystem.setItemOnMapClickable(itemId, isClickable);
		}

		void setMarkerPosition(long markerId, MapCoordinates position) {
			navigationSystem.setMarkerPosition(markerId, Converters.ConvertMapCoordinates(position));
		}

		void setMarkerClickable(long markerId, boolean isClickable) {
			navigationSystem.setMarkerClickable(markerId, isClickable);
		}

		long getMarkerIdAtScreenPosition(Point ptScreen, boolean onlyClickable) {
			return navigationSystem.getMarkerIdAtScreenPosition(ptScreen, onlyClickable);
		}

		void setItemOnMapHidden(long itemId, boolean isHidden) {
			navigationSystem.setItemOnMapHidden(itemId, isHidden);
		}

		boolean isItemOnMapEditable(long itemId) {
			return navigationSystem.isItemOnMapEditable(itemId);
		}

		boolean isItemOnMapClickable(long itemId) {
			return navigationSystem.isItemOnMapClickable(itemId);
		}

		/**
		 * Hole points are converted in list order into one array for the engine.
		 */
		void addHoleToPolygon(long polygonId, List<MapCoordinates> points) {
			MapCoord[] coords = new MapCoord[points.size()];
			for (int i = 0; i < coords.length; ++i) {
				coords[i] = Converters.ConvertMapCoordinates(points.get(i));
			}
			navigationSystem.addHoleToPolygon(polygonId, coords);
		}

		void removeHoleFromPolygon(long polygonId, int holeIndex) {
			navigationSystem.removeHoleFromPolygon(polygonId, holeIndex);
		}

		/**
		 * Points are converted in list order and inserted at pointIndex as a block.
		 */
		void insertPointsToPolygon(long polygonId, int pointIndex, List<MapCoordinates> points) {
			MapCoord[] coords = new MapCoord[points.size()];
			for (int i = 0; i < coords.length; ++i) {
				coords[i] = Converters.ConvertMapCoordinates(points.get(i));
			}
			navigationSystem.insertPointsToPolygon(polygonId, pointIndex, coords);
		}

		void removePointsFromPolygon(long polygonId, int pointIndex, int pointCount) {
			navigationSystem.removePointsFromPolygon(polygonId, pointIndex, pointCount);
		}

		void removePointFromPolygon(long polygonId, int pointIndex) {
			navigationSystem.removePointFromPolygon(polygonId, pointIndex);
		}

		/**
		 * Same conversion as for polygons; the engine receives the whole block for pointIndex.
		 */
		void insertPointsToPolyline(long polylineId, int pointIndex,
				List<MapCoordinates> points) {
			MapCoord[] coords = new MapCoord[points.size()];
			for (int i = 0; i < coords.length; ++i) {
				coords[i] = Converters.ConvertMapCoordinates(points.get(i));
			}
			navigationSystem.insertPointsToPolyline(polylineId, pointIndex, coords);
		}

		void removePointsFromPolyline(long polylineId, int pointIndex, int pointCount) {
			navigationSystem.removePointsFromPolyline(polylineId, pointIndex, pointCount);
		}

		void removePointFromPolyline(long polylineId, int pointIndex) {
			navigationSystem.removePointFromPolyline(polylineId, pointIndex);
		}

		/**
		 * Auto-zoom flags and the resume interval live in the global settings.
		 */
		void setAutoZoomEnabled(boolean on) { getSettings().setAutozoomEnabled(on); }

		boolean isAutoZoomEnabled() { return getSettings().getAutozoomEnabled(); }

		void setAutoZoomResumeInterval(float _resumeSeconds) { getSettings().setAutozoomResumeInterval(_resumeSeconds); }

		float getAutoZoomResumeInterval() { return getSettings().getAutozoomResumeInterval(); }

		/**
		 * The speed flag is checked first, so SPEED wins when both flags are set, and SPEED is
		 * also the fallback when neither is set. Example: onSpeed false and atDirections true
		 * gives DIRECTION.
		 */
		AutoZoomMode getAutoZoomMode() {
			TelvaVikSettings s = getSettings();
			if (s.getAutozoomOnSpeed()) return AutoZoomMode.SPEED;
			if (s.getAutozoomAtDirections()) return AutoZoomMode.DIRECTION;
			return AutoZoomMode.SPEED;
		}

		/**
		 * Each listed case sets both flags so that exactly one is true, which keeps
		 * getAutoZoomMode consistent. A mode not listed leaves the settings unchanged, and a null
		 * mode throws NullPointerException at the switch.
		 */
		void setAutoZoomMode(AutoZoomMode mode) {
			TelvaVikSettings s = getSettings();
			switch (mode) {
				case SPEED:
					s.setAutozoomAtDirections(false);
					s.setAutozoomOnSpeed(true);
					break;
				case DIRECTION:
					s.setAutozoomAtDirections(true);
					s.setAutozoomOnSpeed(false);
					break;
			}
		}

		void setDirectionArrowStyle(DirectionArrowStyle arrowStyle) {
			SetDirectionArrowStyle(arrowStyle.getFillColor(), arrowStyle.getBorderColor(), arrowStyle.getStrokeColor());
		}

		/**
		 * A new object each call, filled from three separate native reads.
		 */
		DirectionArrowStyle getDirectionArrowStyle() {
			DirectionArrowStyle result = new DirectionArrowStyle();
			result.setFillColor(GetDirectionArrowFillColor());
			result.setBorderColor(GetDirectionArrowBorderColor());
			result.setStrokeColor(GetDirectionArrowStrokeColor());
			return result;
		}

		CameraController getCameraController() {
			return cameraController;
		}

		MapProjection getMapProjection() {
			return mapProjection;
		}

		/**
		 * Goes through the static TelvaVikControl accessor rather than a field.
		 */
		TelvaVikSettings getSettings() {
			return TelvaVikControl.getSettings();
		}

		boolean isDrawPoiOnMapEnabled() { return getSettings().getDrawPoiOnMapEnabled(); }

		void setDrawPoiOnMapEnabled(boolean on) { getSettings().setDrawPoiOnMapEnabled(on); }

	}

	/**
	 * Receives the indices of the alternative routes under the tapped point; the array is never
	 * empty when called.
	 */
	public interface AlternativeRouteListener {
		void onSingleTap(int[] alternativeRouteIndices);
	}

	/**
	 * For each clickOnMap call exactly one of the two overloads is invoked.
	 */
	public interface SimpleMapClickCallback {
		void onResult(List<Place> places);
		void onResult(MapCoordinates coordinates);
	}

	/**
	 * First pushes a fresh camera snapshot into the active view, if there is one. Then the
	 * engine's int reason is converted with CameraMovementReason.fromInt, once per public
	 * listener, and the listeners are called in registration order over a snapshot of the list.
	 */
	private class TelvaVikControlCameraMovementListener implements CameraMovementListener {
		@Override
		public void onMapCameraMoved(final int reason) {
			if (activeMapView != null) {
				activeMapView.setCameraPositionState(mapManagerPrivate.getCameraController().getCameraPosition());
			}
			for (MapView.CameraMovementListener l : cameraMovementListeners) {
				l.onCameraMoved(CameraMovementReason.fromInt(reason));
			}
		}
	}
}
