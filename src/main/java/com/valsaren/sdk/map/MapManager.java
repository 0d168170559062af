package com.valsaren.sdk.map;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.MapRectangle;
import com.valsaren.sdk.internal.Converters;
import com.valsaren.sdk.internal.MarkerImageLoader;

import mivono.android.navigationsystem.NavigationSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evtavo.ValsarenControl;
import evtavo.ValsarenSettings;
import evtavo.internal.CameraMovementListener;

/**
 * MapManager is used for map related operations like adding and removing objects, controlling
 * behaviour of the map etc.
 */
public final class MapManager {
	/* Instance of NavigationSystem */
	private NavigationSystem navigationSystem = null;
	/* Active MapView */
	private MapView activeMapView = null;

	/**
	 * Created once and final. Every view that becomes active receives this same instance.
	 */
	private final MapManagerPrivate mapManagerPrivate;

	public MapManager(NavigationSystem system) {
		navigationSystem = system;
		mapManagerPrivate = new MapManagerPrivate();
	}

	/**
	 * Destroys all maps related objects.
	 */
	public void destroy() {
		// Order matters. The view first drops its MapManagerPrivate, then pending image loads are
		// cancelled, and only then is navigationSystem cleared. After this, every
		// MapManagerPrivate method that calls navigationSystem directly throws
		// NullPointerException.
		deactivateMapView();
		mapManagerPrivate.markerImageLoader.cancelImageLoading();
		navigationSystem = null;
	}

	/**
	 * Checks if offline map of country is stored locally
	 * @param countryId - country id
	 * @return result query
	 */
	public boolean hasOfflineMapOfCountry(String countryId) {
		return HasOfflineMapOfCountry(countryId);
	}

	/**
	 * Checks if offline map of state is stored locally
	 * @param stateId - state id
	 * @return result query
	 */
	public boolean hasOfflineMapOfState(String stateId) {
		return HasOfflineMapOfState(stateId);
	}

	/**
	 * Sets current {@link MapView}.
	 *
	 * @param mapView A new active map view instance.
	 */
	public void setActiveMapView(MapView mapView) {
		// Compared by identity. Passing the current view again does nothing, so it is not detached
		// and re-attached. Passing null only detaches the previous view.
		if (activeMapView != mapView) {
			// The old view must lose its manager before activeMapView is replaced, or it would
			// keep driving this manager.
			deactivateMapView();
			activeMapView = mapView;
			activateMapView();
			// Skipped after destroy(), when navigationSystem is null. The view is still attached
			// to mapManagerPrivate.
			if (navigationSystem != null)
				navigationSystem.setSurfaceView(activeMapView);
		}
	}


	/**
	 * Holds the map operations handed to the active MapView. Settings are fetched through
	 * ValsarenControl.getSettings() on every call, not kept in a field.
	 */
	class MapManagerPrivate {
		/**
		 * new Handler() binds to the Looper of the thread that constructs this MapManager and
		 * throws if that thread has none. Image-load callbacks are delivered on that thread.
		 */
		private final Handler handler = new Handler();
		private final MarkerImageLoader markerImageLoader = new MarkerImageLoader();

		/**
		 * Every new MapManager forces SPEED mode, overwriting any auto zoom mode already held in
		 * the settings returned by ValsarenControl.getSettings().
		 */
		MapManagerPrivate() {
			setAutoZoomMode(AutoZoomMode.SPEED);
		}

		/**
		 * Gets currently set auto zoom mode.
		 *
		 * @return Current auto zoom mode.
		 * @see AutoZoomMode
		 */
		AutoZoomMode getAutoZoomMode() {
			// If both flags are on, SPEED is reported. If neither is on, SPEED is also reported,
			// so the result is never null.
			ValsarenSettings settings = getSettings();
			if (settings.getAutozoomOnSpeed())
				return AutoZoomMode.SPEED;
			else if (settings.getAutozoomAtDirections())
				return AutoZoomMode.DIRECTION;
			return AutoZoomMode.SPEED;
		}

		/**
		 * Checks if automatic map zooming is enabled.
		 *
		 * @return <code>true</code> if auto zoom is enabled.
		 */
		boolean isAutoZoomEnabled() {
			return getSettings().getAutozoomEnabled();
		}

		/**
		 * Set if the automatic map zoom is enabled.
		 *
		 * @param enabled <code>true</code> to enable auto zoom.
		 */
		void setAutoZoomEnabled(boolean enabled) {
			getSettings().setAutozoomEnabled(enabled);
		}

		/**
		 * Gets auto zoom's resume interval value.
		 *
		 * @return Auto zoom resume interval value.
		 */
		float getAutoZoomResumeInterval() {
			return getSettings().getAutozoomResumeInterval();
		}

		/**
		 * Sets auto zoom's resume interval value.
		 *
		 * @param s A new auto zoom's resume interval value.
		 */
		void setAutoZoomResumeInterval(float s) {
			getSettings().setAutozoomResumeInterval(s);
		}

		/**
		 * Get the names of the available map schemes.
		 *
		 * @return the names of available map schemes
		 */
		List<String> getAvailableMapSchemes() {
			// Arrays.asList returns a fixed-size list backed by the array. Calling add or remove
			// on it throws UnsupportedOperationException.
			return Arrays.asList(GetAvailableMapSchemes());
		}

		/**
		 * Gets the GPS position anchor point on screen.
		 * <p>
		 * See {@link #setGpsPositionAnchorOnScreen} to change anchor point.
		 *
		 * @return A {@link PointF} object containing anchor point on screen.
		 */
		public PointF getGpsPositionAnchorOnScreen() {
			// X and Y come from two separate native calls and are read one after the other.
			return new PointF(GetGpsPositionAnchorOnScreenX(), GetGpsPositionAnchorOnScreenY());
		}

		/**
		 * Obtains a Camera position for showing the given map rectangle.
		 *
		 * @param mapRect - map rectangle to show
		 * @param mapViewWidth - map width screen coordinates
		 * @param mapViewHeight - map height screen coordinates
		 * @param paddingInsets - distances from view border the drawn map rect should fit in, may be null
		 * @param minZoom - minimum zoom
		 * @return CameraPosition that contains all values.
		 */
		CameraPosition getCameraPositionForMapRectangle(MapRectangle mapRect, float mapViewWidth, float mapViewHeight, Rect paddingInsets, float minZoom) {
			MapCoordinates tl = mapRect.getTopLeft();
			MapCoordinates br = mapRect.getBottomRight();
			// The native call takes the corners as separate doubles, four padding ints and the
			// view size. A null paddingInsets sends 0 for every side, so the rectangle fits the
			// full view. The untyped native result is cast to CameraPosition, and the cast throws
			// ClassCastException if the object is any other type.
			return (CameraPosition) GetCameraPositionForMapRectangle(tl.getLongitude(), tl.getLatitude(), br.getLongitude(), br.getLatitude(),
				mapViewWidth, mapViewHeight, paddingInsets != null ? paddingInsets.top : 0, paddingInsets != null ? paddingInsets.left : 0,
				paddingInsets != null? paddingInsets.bottom : 0, paddingInsets != null ? paddingInsets.right : 0, minZoom);
		}

		/**
		 * Returns a copy of the current Camera position.
		 * Changes to it won't affect the actual Camera.
		 * To set a new Camera position, pass it to {@link #moveCamera} method.
		 *
		 * @return The current Camera position.
		 * @see #moveCamera(CameraPosition)
		 */
		CameraPosition getCameraPosition() {
			return new CameraPosition.Builder()
				.setTargetLocation(Converters.ConvertMapCoordinates(navigationSystem.getMapCenter()))
				.setHeading(navigationSystem.getMapRotation())
				.setTilt(navigationSystem.getMapPitch())
				.setZoom(navigationSystem.getMapZoom()).build();
		}

		/**
		 * @return current direction arrow style
		 */
		DirectionArrowStyle getDirectionArrowStyle() {
			DirectionArrowStyle directionArrowStyle = new DirectionArrowStyle();
			directionArrowStyle.setFillColor(GetDirectionArrowFillColor());
			directionArrowStyle.setBorderColor(GetDirectionArrowBorderColor());
			directionArrowStyle.setStrokeColor(GetDirectionArrowStrokeColor());
			return directionArrowStyle;
		}

		/**
		 * @return Current map detail level
		 */
		int getMapDetailLevel() {
			return navigationSystem.getMapDetailLevel();
		}

		/**
		 * @return The maximum Map zoom level while automatic zoom level adjustment is on
		 */
		float getMaxAutoZoomLevel() {
			return GetMaxAutoZoomLevel();
		}

		/**
		 * @return Maximum Map zoom level.
		 */
		float getMaxZoomLevel() {
			return navigationSystem.getMaxZoomLevel();
		}

		/**
		 * @return The minimum Map zoom level while automatic zoom level adjustment is on
		 */
		float getMinAutoZoomLevel() {
			return GetMinAutoZoomLevel();
		}

		/**
		 * @return Minimum Map zoom level.
		 */
		float getMinZoomLevel() {
			return navigationSystem.getMinZoomLevel();
		}

		/**
		 * Get current colour value (ARGB format) which used to draw route
		 * by default
		 */
		int getRouteLineColour() {
			return getSettings().getRouteLineColour();
		}

		/**
		 * Return the current screen DPI
		 * @return the screen DPI
		 */
		Point getScreenDpi() {
			return navigationSystem.getScreenDpi();
		}

		/**
		 * Checks if map drawing of Events is enabled.
		 *
		 * @return <code>true</code> if drawing of Events is enabled.
		 */
		boolean getDrawEventsOnMapEnabled() {
			return getSettings().getDrawEventsOnMapEnabled();
		}

		/**
		 * Checks if drawing of Speed Cameras is enabled.
		 *
		 * @return <code>true</code> if drawing Speed Cameras is enabled.
		 */
		boolean getDrawSpeedCameraEnabled() {
			return getSettings().getDrawSpeedCameraEnabled();
		}

		/**
		 * Checks if map drawing of Traffic is enabled.
		 *
		 * @return <code>true</code> if drawing of Traffic is enabled.
		 */
		boolean getDrawTrafficOnMap() {
			return getSettings().getDrawTrafficOnMap();
		}

		/**
		 * Checks if drawing of Users on the Map is enabled.
		 *
		 * @return <code>true</code> if drawing of Users is enabled.
		 */
		boolean getDrawUsersOnMapEnabled() {
			return getSettings().getDrawUsersOnMapEnabled();
		}

		/**
		 * Returns settings object used by a map manager.
		 *
		 * @return The object representing an active settings object.
		 */
		ValsarenSettings getSettings() {
			return ValsarenControl.getSettings();
		}

		/**
		 * Checks if drawing POIs on the map is enabled.
		 *
		 * @return <code>true</code> if drawing POIs is enabled.
		 */
		boolean isDrawPoiOnMapEnabled() {
			return getSettings().getDrawPoiOnMapEnabled();
		}

		/**
		 * Returns <code>true</code> if map camera is set to follow
		 * GPS direction. You can disable following by calling
		 * {@link #setFollowGpsDirection(boolean)}.
		 *
		 * @return <code>true</code> if map camera follows GPS direction.
		 */
		boolean isFollowGpsDirection() {
			return IsFollowGpsDirection();
		}

		/**
		 * Returns <code>true</code> if map camera is set to follow
		 * GPS position. You can disable following by calling
		 * {@link #setFollowGpsPosition(boolean)}.
		 *
		 * @return <code>true</code> if map camera follows GPS position.
		 */
		boolean isFollowGpsPosition() {
			return IsFollowGpsPosition();
		}

		/**
		 * Checks if GPS position marker is shown on Map.
		 *
		 * @return The status of the GPS position marker on Map.  <code>true</code> if it is showing.
		 */
		boolean isGpsPositionShown() {
			return getSettings().getDrawPositionOnMapEnabled();
		}

		/**
		 * Returns <code>true</code> if map can be panned (dragged).
		 *
		 * @return <code>true</code> if map panning is enabled.
		 */
		boolean isMapPanningGestureEnabled() {
			return navigationSystem.getPanningGestureEnabled();
		}

		/**
		 * Returns <code>true</code> if map can be rotated by gesture.
		 * @return <code>true</code> if map rotation is enabled.
		 */
		boolean isMapRotationGestureEnabled() {
			return navigationSystem.getRotationGestureEnabled();
		}

		/**
		 * Returns <code>true</code> if map can be zoomed by gesture.
		 *
		 * @return <code>true</code> if map zoom is enabled.
		 */
		boolean isMapZoomGestureEnabled() {
			return navigationSystem.getZoomGestureEnabled();
		}

		/**
		 * Returns <code>true</code> if map can be tilted.
		 * @return <code>true</code> if map tilting is enabled.
		 */
		boolean isTiltGestureEnabled() {
			return navigationSystem.getTiltGestureEnabled();
		}

		/**
		 * Returns <code>true</code> if map can be zoomed
		 * with double tap.
		 * @return <code>true</code> if zoom with double tap is enabled.
		 */
		boolean isZoomOnDoubleTapEnabled() {
			return navigationSystem.getZoomOnDoubleTapEnabled();
		}

		/**
		 * Returns <code>true</code> if map can be zoomed
		 * with two finger tap.
		 * @return <code>true</code> if zoom with two finger tap is enabled.
		 */
		boolean isZoomOnTwoFingerTapEnabled() {
			return navigationSystem.getZoomOnTwoFingerTapEnabled();
		}

		/**
		 * Sets the auto zoom mode.
		 */
		void setAutoZoomMode(AutoZoomMode autoZoomMode) {
			ValsarenSettings settings = getSettings();
			// A null mode throws NullPointerException. Any value other than SPEED or DIRECTION
			// leaves both flags untouched.
			switch (autoZoomMode) {
				case SPEED:
					// Each branch writes both flags, so after this call exactly one of them is on.
					settings.setAutozoomAtDirections(false);
					settings.setAutozoomOnSpeed(true);
					break;
				case DIRECTION:
					settings.setAutozoomAtDirections(true);
					settings.setAutozoomOnSpeed(false);
					break;
			}
		}

		/**
		 * Binds a desired map scheme.
		 * The scheme name should be retrieved from {@link #getAvailableMapSchemes()}.
		 *
		 * @param mapscheme The name of the desired map scheme
		 */
		void loadMapScheme(String mapscheme) {
			LoadMapScheme(mapscheme);
		}

		/**
		 * Returns the name of an active map scheme.
		 * See {@link #getAvailableMapSchemes()}
		 */
		String getCurrentMapScheme() {
			return GetCurrentMapScheme();
		}

		/**
		 * Converts the geographical coordinate to on-screen point.
		 *
		 * @param mapCoord Geographical coordinate to convert.
		 * @return Screen point corresponding to provided geographical coordinate.
		 * The screen point lies on a plane of a screen.
		 */
		Point mapCoordToScreenPoint(MapCoordinates mapCoord) {
			return navigationSystem.mapCoordToScreenPoint(Converters.ConvertMapCoordinates(mapCoord));
		}

		/**
		 * Moves camera to its desired values.
		 * A target location equal to {@link CameraPosition#KEEP_TARGET_LOCATION_UNCHANGED}
		 * or a heading, tilt or zoom equal to <code>Float.MAX_VALUE</code> stays unchanged.
		 *
		 * @param worldCameraPosition The target Camera position.
		 * @see #setFollowGpsDirection(boolean)
		 * @see #setFollowGpsPosition(boolean)
		 */
		void moveCamera(CameraPosition worldCameraPosition) {
			// Compared by reference. Only the KEEP_TARGET_LOCATION_UNCHANGED instance itself skips
			// the move; a separate MapCoordinates with equal values still moves the centre.
			if (worldCameraPosition.getTargetLocation() != CameraPosition.KEEP_TARGET_LOCATION_UNCHANGED) {
				navigationSystem.setMapCenter(Converters.ConvertMapCoordinates(worldCameraPosition.getTargetLocation()), false);
			}
			// Float.MAX_VALUE marks "leave unchanged". Any other value, including 0, is applied.
			// Centre, rotation, pitch and zoom are set by separate calls in that order.
			if (worldCameraPosition.getHeading() != Float.MAX_VALUE) {
				navigationSystem.setMapRotation(worldCameraPosition.getHeading());
			}
			if (worldCameraPosition.getTilt() != Float.MAX_VALUE) {
				navigationSystem.setMapPitch(worldCameraPosition.getTilt());
			}
			if (worldCameraPosition.getZoom() != Float.MAX_VALUE) {
				navigationSystem.setMapZoom(worldCameraPosition.getZoom());
			}
		}

		/**
		 * Set the default route color.
		 * @param colour ARGB format
		 */
		void setRouteLineColour(int colour){
			getSettings().setRouteLineColour(colour);
		}

		/**
		 * Sets customized style of direction arrow
		 * @param arrowStyle DirectionArrowStyle object which created with your selected colors
		 *                   or taken from another theme.
		 */
		void setDirectionArrowStyle(DirectionArrowStyle arrowStyle) {
			SetDirectionArrowStyle(arrowStyle.getFillColor(), arrowStyle.getBorderColor(), arrowStyle.getStrokeColor());
		}

		/**
		 * Set the screen DPI for the app
		 * @param screenDpi the screen DPI
		 */
		void setScreenDpi(Point screenDpi) {
			navigationSystem.setScreenDpi(screenDpi);
		}

		/**
		 * Enables/disables drawing Events on the map.
		 *
		 * @param drawEventsOnMapEnabled Enabled or disabled
		 */
		void setDrawEventsOnMapEnabled(boolean drawEventsOnMapEnabled) {
			getSettings().setDrawEventsOnMapEnabled(drawEventsOnMapEnabled);
		}

		/**
		 * Enables/disables drawing Speed Cameras on map.
		 *
		 * @param drawSpeedCamerasOnMapEnabled enabled or disabled
		 */
		void setDrawSpeedCameraEnabled(boolean drawSpeedCamerasOnMapEnabled) {
			getSettings().setDrawSpeedCameraEnabled(drawSpeedCamerasOnMapEnabled);
		}

		/**
		 * Enables/disables drawing of Traffic on the map.
		 *
		 * @param drawTrafficOnMapEnabled Enabled or disabled.
		 */
		void setDrawTrafficOnMap(boolean drawTrafficOnMapEnabled) {
			getSettings().setDrawTrafficOnMap(drawTrafficOnMapEnabled);
		}

		/**
		 * Enables/disables drawing Users on the map.
		 *
		 * @param drawUsersOnMapEnabled enabled or disabled
		 */
		void setDrawUsersOnMapEnabled(boolean drawUsersOnMapEnabled) {
			getSettings().setDrawUsersOnMapEnabled(drawUsersOnMapEnabled);
		}

		/**
		 * Enables/disables drawing POI's on Map.
		 *
		 * @param drawPoiOnMapEnabled <code>true</code> to enable rendering POI's
		 */
		void setDrawPoiOnMapEnabled(boolean drawPoiOnMapEnabled) {
			getSettings().setDrawPoiOnMapEnabled(drawPoiOnMapEnabled);
		}

		/**
		 * Enables/disables map panning (dragging)
		 *
		 * @param panningGestureEnabled enable panning
		 */
		void setMapPanningGestureEnabled(boolean panningGestureEnabled) {
			navigationSystem.setPanningGestureEnabled(panningGestureEnabled);
		}

		/**
		 * Enables/disables map rotation by gesture
		 *
		 * @param rotationGestureEnabled enable rotation
		 */
		void setMapRotationGestureEnabled(boolean rotationGestureEnabled) {
			navigationSystem.setRotationGestureEnabled(rotationGestureEnabled);
		}

		/**
		 * Enables/disables map zoom by gesture
		 *
		 * @param zoomGestureEnabled enable zoom gesture
		 */
		void setMapZoomGestureEnabled(boolean zoomGestureEnabled) {
			navigationSystem.setZoomGestureEnabled(zoomGestureEnabled);
		}

		/**
		 * Enables/disables the map tilting by gesture.
		 * @param tiltGesture enable tilting
		 */
		void setTiltGestureEnabled(boolean tiltGesture) {
			navigationSystem.setTiltGestureEnabled(tiltGesture);
		}

		/**
		 * Enables/disables map zoom with double tap
		 *
		 * @param zoomOnDoubleTap enable zoom with double tap
		 */
		void setZoomOnDoubleTapEnabled(boolean zoomOnDoubleTap) {
			navigationSystem.setZoomOnDoubleTapEnabled(zoomOnDoubleTap);
		}

		/**
		 * Enables/disables map zoom with two finger tap
		 *
		 * @param zoomOnTwoFingerTap enable zoom with two finger tap
		 */
		void setZoomOnTwoFingerTapEnabled(boolean zoomOnTwoFingerTap) {
			navigationSystem.setZoomOnTwoFingerTapEnabled(zoomOnTwoFingerTap);
		}

		/**
		 * Set the maximum Map zoom level while automatic zoom level adjustment is on
		 *
		 * @param value the maximum zoom level
		 */
		void setMaxAutoZoomLevel(float value){
			SetMaxAutoZoomLevel(value);
		}

		/**
		 * Set the minimum Map zoom level while automatic zoom level adjustment is on
		 *
		 * @param value the minimum zoom level
		 */
		void setMinAutoZoomLevel(float value){
			SetMinAutoZoomLevel(value);
		}

		/**
		 * Enables/disables showing the GPS position marker on the map.
		 *
		 * @param showGpsPosition enable showing GPS position
		 */
		void setGpsPositionShown(boolean showGpsPosition) {
			getSettings().setDrawPositionOnMapEnabled(showGpsPosition);
		}

		/**
		 * Sets the GPS position anchor point on screen.
		 * <p>
		 * See {@link #getGpsPositionAnchorOnScreen()} to get current anchor pos.
		 */
		public void setGpsPositionAnchorOnScreen(PointF gpsPositionAnchorOnScreen) {
			// A null anchor throws NullPointerException before the native call.
			SetGpsPositionAnchorOnScreen(gpsPositionAnchorOnScreen.x, gpsPositionAnchorOnScreen.y);
		}

		/**
		 * Enables map camera following of GPS direction.
		 *
		 * @param followGuideDirection Enables or disables following GPS direction
		 * @see #setFollowGpsPosition(boolean)
		 * @see #isFollowGpsDirection()
		 * @see #moveCamera(CameraPosition)
		 */
		void setFollowGpsDirection(boolean followGuideDirection) {
			SetFollowGpsDirection(followGuideDirection);
		}

		/**
		 * Enables map camera following of GPS position.
		 *
		 * @param followGuidePosition Enables or disables following GPS position
		 * @see #isFollowGpsPosition()
		 * @see #moveCamera(CameraPosition)
		 * @see #setFollowGpsDirection(boolean)
		 */
		void setFollowGpsPosition(boolean followGuidePosition) {
			SetFollowGpsPosition(followGuidePosition);
		}

		/**
		 * Hide or display on-map item.
		 *
		 * @param itemId      Id of the item.
		 * @param hiddenState TRUE - hide item, FALSE - display item.
		 */
		void setItemOnMapHidden(long itemId, boolean hiddenState) {
			navigationSystem.setItemOnMapHidden(itemId, hiddenState);
		}

		/**
		 * Sets z-index of on-map item.
		 *
		 * @param itemId Id of the item.
		 * @param zIndex Z-index value to set.
		 */
		void setItemOnMapZIndex(long itemId, float zIndex) {
			// The zIndex value is passed as the item's Z level.
			navigationSystem.setItemOnMapZLevel(itemId, zIndex);
		}

		/**
		 * Sets the new position of marker on map.
		 *
		 * @param id - id of marker
		 * @param coord - new coordinates of marker
		 */
		void setMarkerPosition(long id, MapCoordinates coord) {
			navigationSystem.setMarkerPosition(id, Converters.ConvertMapCoordinates(coord));
		}

		void setMarkerOrientationIn3D(long id, OrientationIn3D orientationIn3D){
			// The native side takes the orientation as the int from toInt().
			SetMarkerOrientationIn3D(id, orientationIn3D.toInt());
		}

		/**
		 * Sets whether the click/tap event will be triggered for the marker.
		 *
		 * @param id - id of marker
		 * @param clickable - set markers clickability state
		 */
		void setMarkerClickable(long id, boolean clickable) {
			navigationSystem.setMarkerClickable(id, clickable);
		}

		/**
		 * Sets rotation angle of marker on the map.
		 *
		 * @param markerId - identifier of marker on map.
		 * @param rotation - new rotation of marker.
		 */
		void setMarkerRotationAngle(long markerId, float rotation) {
			// The rotation is stored as the marker's heading.
			navigationSystem.setMarkerHeading(markerId, rotation);
		}

		/**
		 * @param lineId     - identifier of polyline.
		 * @param colorValue - New line color.
		 */
		void setPolylineColor(long lineId, int colorValue) {
			navigationSystem.setPolylineColor(lineId, colorValue);
		}

		/**
		 * @param lineId       - identifier of polyline.
		 * @param widthInMeter - New line width in meters.
		 */
		void setPolylineWidth(long lineId, float widthInMeter) {
			navigationSystem.setPolylineWidth(lineId, widthInMeter);
		}

		/**
		 * Stops currently run camera animation (if any).
		 *
		 * @see #animateCamera
		 */
		void stopCameraAnimation() {
			StopCameraAnimation();
		}

		/**
		 * Creates marker on the map.
		 *
		 * @param marker Marker object to be added.
		 * @return Id of the added marker.
		 * This id can be used to edit or remove such marker.
		 */
		long createDirectedMarkerOnMap(GeoMarker marker) {
			File imagePath = marker.getImagePath();
			Drawable image = marker.getImage();
			// Checked before the marker is created, so a marker with no image source is never left
			// on the map.
			if (imagePath == null && image == null) {
				throw new IllegalStateException("Either imagePath or image must be set");
			}

			final PointF anchorPoint = marker.getAnchorPoint();
			// The marker is created without an image so its id can be returned at once. The image
			// is attached later through the handler, so the caller may briefly see the marker
			// without its icon.
			long markerId = navigationSystem.createDummyMarkerOnMap(
					Converters.ConvertMapCoordinates(marker.getCoordinates()), marker.getRotationAngle(), marker.isClickable());
			// When both imagePath and image are set, imagePath wins and the Drawable is ignored.
			if (imagePath != null) {
				setMarkerImageAsynchronously(markerId, imagePath, anchorPoint);
			} else {
				setMarkerImageAsynchronously(markerId, image, anchorPoint);
			}
			return markerId;
		}

		/**
		 * Sets marker image.
		 *
		 * @param markerId A marker identifier.
		 * @param image A new marker's icon.
		 * @param anchorPoint Anchor point of the image.
		 */
		void setMarkerImage(long markerId, final Drawable image, final PointF anchorPoint) {
			// Returns before the image is applied. The marker changes only when the loader calls
			// back on the handler.
			setMarkerImageAsynchronously(markerId, image, anchorPoint);
		}

		/**
		 * Sets marker image.
		 *
		 * @param markerId A marker identifier.
		 * @param imagePath A new marker's icon file path.
		 * @param anchorPoint Anchor point of the image.
		 */
		void setMarkerImage(long markerId, File imagePath, PointF anchorPoint) {
			// Unlike the Drawable overload, this sets the image synchronously from the file's
			// absolute path, with no MarkerImageLoader step. A null imagePath or anchorPoint
			// throws NullPointerException.
			navigationSystem.setMarkerImage(markerId, imagePath.getAbsolutePath(), anchorPoint.x, anchorPoint.y);
		}

		private void setMarkerImageAsynchronously(final long markerId, Drawable image, final PointF anchorPoint) {
			markerImageLoader.loadImage(markerId, image, new MarkerImageLoader.Callback() {
				@Override
				public void onFinished(NavigationSystem.ImageData imageData) {
					// Runs on the handler's thread after the load finishes, possibly after
					// destroy() has cleared navigationSystem. The null check keeps a late callback
					// from throwing. A null imageData is skipped, so the marker keeps the image it
					// already has.
					if (imageData != null && navigationSystem != null) {
						navigationSystem.setMarkerImage(markerId, imageData, anchorPoint.x, anchorPoint.y);
					}
				}
			}, handler);
		}

		private void setMarkerImageAsynchronously(final long markerId, File image, final PointF anchorPoint) {
			markerImageLoader.loadImage(markerId, image, new MarkerImageLoader.Callback() {
				@Override
				public void onFinished(NavigationSystem.ImageData imageData) {
					// Same guard as the Drawable overload. A late or empty result must not reach a
					// destroyed NavigationSystem.
					if (imageData != null && navigationSystem != null) {
						navigationSystem.setMarkerImage(markerId, imageData, anchorPoint.x, anchorPoint.y);
					}
				}
			}, handler);
		}

		/**
		 * Creates polyline on the map.
		 *
		 * @param colorValue Color of polyline. color value format is 0xAARRGGBB (A=Alpha, R=Red, G=Green, and B=Blue).
		 * @param widthInMeter Width of polyline in meters
		 * @param pointsList Points list of polyline
		 * @return Id of the added polyline.
		 * This id can be used to edit or remove such polyline.
		 */
		long createPolylineOnMap(int colorValue, float widthInMeter, List<MapCoordinates> pointsList) {
			// Keeps the list's order. An empty list becomes a zero-length array, which is still
			// passed on.
			ValsarenControl.MapCoord[] points = new ValsarenControl.MapCoord[pointsList.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = Converters.ConvertMapCoordinates(pointsList.get(i));
			}
			return navigationSystem.createPolylineOnMap(colorValue, widthInMeter, points);
		}

		/**
		 * @param polylineId - identifier of polyline.
		 * @param pointIndex - index of point in polyline.
		 * @param pointList  - lat and lon coordinates of points to push.
		 */
		void insertPointsToPolyline(long polylineId, int pointIndex, List<MapCoordinates> pointList) {
			// Converted in list order. The points are inserted at pointIndex as one batch.
			ValsarenControl.MapCoord[] points = new ValsarenControl.MapCoord[pointList.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = Converters.ConvertMapCoordinates(pointList.get(i));
			}
			navigationSystem.insertPointsToPolyline(polylineId, pointIndex, points);
		}

		/**
		 * @param polylineId - identifier of polyline.
		 * @param pointIndex - index of point in polyline.
		 */
		void removePointFromPolyline(long polylineId, int pointIndex) {
			navigationSystem.removePointFromPolyline(polylineId, pointIndex);
		}

		/**
		 * Removes points from polyline.
		 *
		 * @param polylineId - identifier of polyline.
		 * @param startIndex - index of start point.
		 * @param numPoints  - number of points to remove.
		 */
		void removePointsFromPolyline(long polylineId, int startIndex, int numPoints) {
			navigationSystem.removePointsFromPolyline(polylineId, startIndex, numPoints);
		}

		/**
		 * Convert screen point to geographical coordinate.
		 *
		 * @param screenPoint Point on screen.
		 * @return Map coordinate.
		 */
		MapCoordinates screenPointToMapCoord(Point screenPoint) {
			return Converters.ConvertMapCoordinates(navigationSystem.screenPointToMapCoord(screenPoint));
		}

		/**
		 * Delete item created with polyline or marker.
		 *
		 * @param itemId Id of the item.
		 */
		void deleteItemOnMap(long itemId) {
			navigationSystem.deleteItemOnMap(itemId);
			// Cancels any load still pending for this id. Without it, a finished load would call
			// setMarkerImage on an item that no longer exists.
			markerImageLoader.cancelImageLoading(itemId);
		}

		/**
		 * Delete items created with polylines or markers.
		 *
		 * @param itemsId Ids of the items to delete.
		 */
		void deleteItemsOnMap(ArrayList<Long> itemsId) {
			navigationSystem.deleteItemsOnMap(itemsId);
			// Each id's pending image load is cancelled after the batch delete, for the same
			// reason as in deleteItemOnMap.
			for (Long id : itemsId) {
				markerImageLoader.cancelImageLoading(id);
			}
		}

		void addItemsOnMapEventListener(ValsarenControl.UserItemsOnMapEventListener listener) {
			navigationSystem.addItemsOnMapEventListener(listener);
		}

		void removeItemsOnMapEventListener(ValsarenControl.UserItemsOnMapEventListener listener) {
			navigationSystem.removeItemsOnMapEventListener(listener);
		}

		void addHudEventsListener(ValsarenControl.HudEventsListener listener) {
			navigationSystem.addHudEventsListener(listener);
		}

		void removeHudEventsListener(ValsarenControl.HudEventsListener listener) {
			navigationSystem.removeHudEventsListener(listener);
		}

		void addMapControlEventListener(ValsarenControl.MapControlEventListener listener) {
			navigationSystem.addMapControlEventListener(listener);
		}

		void removeMapControlEventListener(ValsarenControl.MapControlEventListener listener) {
			navigationSystem.removeMapControlEventListener(listener);
		}

		/**
		 * Adds camera movement event listener.
		 *
		 * @param cameraMovementListener - camera movement event listener to add.
		 */
		void addCameraMovementListener(CameraMovementListener cameraMovementListener) {
			navigationSystem.addCameraMovementListener(cameraMovementListener);
		}

		/**
		 * Removes camera movement event listener.
		 *
		 * @param cameraMovementListener - camera movement event listener to remove.
		 */
		void removeCameraMovementListener(CameraMovementListener cameraMovementListener) {
			navigationSystem.removeCameraMovementListener(cameraMovementListener);
		}

		/**
		 * Starts an animation that will move Camera to a
		 * <code>worldCameraPosition</code> position within
		 * <code>animationTime</code> time frame.
		 *
		 * @param worldCameraPosition     Target Camera position.
		 * @param animationTime Animation time interval in sec.
		 * @param listener The listener of the animation.
		 * @see CameraMovementListener
		 */
		void animateCamera(CameraPosition worldCameraPosition, float animationTime, final MapView.CameraAnimationListener listener) {
			// The target is read even when it is the keep-unchanged sentinel, because its latitude
			// and longitude are always passed. freezeLocation then tells the native side to ignore
			// them. A null target throws NullPointerException.
			final MapCoordinates target = worldCameraPosition.getTargetLocation();
			// Uses the same sentinels as moveCamera. Each freeze flag is true exactly when the
			// matching value is the sentinel, and zoom travels as distanceScale.
			AnimateCamera(target.getLatitude(), target.getLongitude(),
					worldCameraPosition.getHeading(), worldCameraPosition.getTilt(), worldCameraPosition.getZoom(),
					target == CameraPosition.KEEP_TARGET_LOCATION_UNCHANGED,
					worldCameraPosition.getHeading() == Float.MAX_VALUE,
					worldCameraPosition.getTilt() == Float.MAX_VALUE,
					worldCameraPosition.getZoom() == Float.MAX_VALUE,
					animationTime,
					listener);
		}

	}




	/**
	 * Null-safe, so a null active view simply gets nothing attached.
	 */
	private void activateMapView() {
		if (activeMapView != null)
			activeMapView.setMapManager(mapManagerPrivate);
	}

	/**
	 * Clears the manager on the view so it can no longer reach this MapManager's operations.
	 */
	private void deactivateMapView() {
		if (activeMapView != null)
			activeMapView.setMapManager(null);
	}

	private native boolean HasOfflineMapOfCountry(String str);
	private native boolean HasOfflineMapOfState(String str);

	// Returns list of loaded map scheme names
	private native String [] GetAvailableMapSchemes();

	// Loads a new map scheme, scheme name can be retrieved from GetAvailableMapSchemes
	private native void LoadMapScheme(String schemeName);

	// Returns current color of FILL of the direction arrow
	private native int GetDirectionArrowFillColor();

	// Returns current color of BORDER of the direction arrow
	private native int GetDirectionArrowBorderColor();

	// Returns current color of STROKE of the direction arrow
	private native int GetDirectionArrowStrokeColor();

	// Returns the name of current active map scheme
	private native String GetCurrentMapScheme();

	// Returns current position of the GPS marker on the screen
	private native float GetGpsPositionAnchorOnScreenX();
	private native float GetGpsPositionAnchorOnScreenY();

	/**
	 * Returns an untyped object that the caller casts to CameraPosition. Padding comes in the
	 * order top, left, bottom, right.
	 */
	public native Object GetCameraPositionForMapRectangle(
		double lonTopLeft, double latTopLeft, double lonBottomRight, double latBottomRight,
		float screenWidth, float screenHeight, int paddingTop, int paddingLeft, int paddingBottom, int paddingRight, float minZoom);

	// Returns the maximum map zoom level while automatic zoom level adjustment is on
	private native float GetMaxAutoZoomLevel();

	// Returns the minimum map zoom level while automatic zoom level adjustment is on
	private native float GetMinAutoZoomLevel();

	// Returns is follow GPS position on
	private native boolean IsFollowGpsPosition();

	// Returns is follow GPS direction on
	private native boolean IsFollowGpsDirection();

	/**
	 * orientation is the int produced by OrientationIn3D.toInt().
	 */
	private native void SetMarkerOrientationIn3D(long id, int orientation);

	// Sets the style of direction arrow
	private native void SetDirectionArrowStyle(int fillColor, int borderColor, int strokeColor);

	// Sets the anchor position of the gps position marker on the screen
	private native void SetGpsPositionAnchorOnScreen(float _x, float _y);

	// Sets the maximum map zoom level while automatic zoom level adjustment is on
	private native void SetMaxAutoZoomLevel(float maxZoomLevel);

	// Sets the minimum map zoom level while automatic zoom level adjustment is on
	private native void SetMinAutoZoomLevel(float minZoomLevel);

	// Sets/removes GPS position following
	private native void SetFollowGpsPosition(boolean aFollow);

	// Sets/removes GPS direction following
	private native void SetFollowGpsDirection(boolean aFollow);

	// Stops map animation
	private native void StopCameraAnimation();

	// Performs map animation
	private native void AnimateCamera(
		// Map coordinates of camera target
		double lat, double lon,
		// Camera frame parameters to animate
		float heading, float tilt, float distanceScale,
		// Flags indicating if respective coordinates of camera frame
		// remain unchanged.
		boolean freezeLocation, boolean freezeHeading, boolean freezeTilt,
		boolean freezeDistanceScale,
		// The animation time in sec
		float animationTime,
		// Listener to receive notification on animation events.
		MapView.CameraAnimationListener listener);

}
