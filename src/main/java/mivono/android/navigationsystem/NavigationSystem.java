/*
 * Connects the Java side of an Android map and navigation engine to a native library. Most public
 * methods turn Java arguments such as MapCoord, Drawable and enums into primitives and pass them
 * to a native method, and the On-prefixed methods pass events on to the registered listener
 * collections. The lifecycle is constructor, then start, then pause and resume, then destroy.
 * After a 100 ms delay, start either starts the native thread model directly or installs resources
 * first, and a Handler-driven loop drains native messages while applicationIsRunning is true.
 * Positions from an ILocationProvider reach native code through onLocationUpdated or
 * onNmeaReceived, and onPositionReceived times their arrival to move GpsStatus between NoSignal
 * and On. Static fields hold the newest instance and the application context until destroy clears
 * them.
 */
package mivono.android.navigationsystem;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import com.telvavik.sdk.ApiKeyType;

import mivono.android.navigationsystem.internal.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import telvavik.TelvaVikControl;
import telvavik.TelvaVikException;
import telvavik.TelvaVikPrivateApi;
import telvavik.internal.CameraMovementListener;
import telvavik.speedcameras.NearPoiItemAlerter;

/**
 * The constructor stores the newest object in the static instance field. enableGps,
 * onLocationUpdated and onNmeaReceived check that field before doing anything, and every helper
 * that calls getContext shares the static context field.
 */
public class NavigationSystem extends TelvaVikControl implements SensorEventListener, ILocationHandler, TelvaVikPrivateApi
{
	/**
	 * Holds a direct buffer as produced by bitmapToRgbaBytes: four bytes per pixel in R, G, B, A
	 * order, rows top to bottom, width pixels per row. The constructor keeps the given buffer
	 * rather than copying it, so the same buffer goes to the native marker and texture calls.
	 */
	public static class ImageData
	{
		public final ByteBuffer pixels;
		public final int width;
		public final int height;

		public ImageData(ByteBuffer pixels, int width, int height)
		{
			this.pixels = pixels;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Runs once when the class loads, before any constructor. The library must be loaded before
	 * nativeInit or any other native method can be linked; if loading fails, UnsatisfiedLinkError
	 * is thrown and the class cannot be used.
	 */
	static
	{
		System.loadLibrary("NavigationSystem");
		NavigationSystem.nativeInit();
	}

	/**
	 * Receives the outcome of the resource installation begun by the delayed start step. It keeps
	 * the SdkConfig so that a successful install can call startApplication with the same
	 * configuration.
	 */
	private class InstallationHelperListener implements InstallationHelper.Listener
	{
		private final SdkConfig sdkConfig;

		public InstallationHelperListener(SdkConfig sdkConfig)
		{
			super();

			this.sdkConfig = sdkConfig;
		}

		@Override
		public void onInstallationFailed(File path, ControlInitializationError error)
		{
			// path may be null on failure, so the log falls back to an empty string. Every control
			// listener then gets onControlInitializationFailed, and startApplication is not
			// reached on this path.
			Logger.LogE(String.format("Failed to install application to '%s', error: %s", path != null ? path.getAbsolutePath() : "", error));

			for (final ControlEventListener controlEventListener : NavigationSystem.this.controlEventListeners)
			{
				controlEventListener.onControlInitializationFailed(error);
			}
		}

		@Override
		public void onInstallationSucceeded(File path)
		{
			Logger.LogI(String.format("Application was installed to '%s'", path.getAbsolutePath()));

			// destroy clears isSdkStarted, so a success reported after destroy neither overwrites
			// resourcesPath nor starts the native thread model.
			if (NavigationSystem.isSdkStarted)
			{
				NavigationSystem.this.resourcesPath = path.getAbsolutePath();
				NavigationSystem.this.startApplication(this.sdkConfig);
			}
		}

		@Override
		public void onResourcesPreparationFinished()
		{
			for (final ControlEventListener controlEventListener : NavigationSystem.this.controlEventListeners)
			{
				controlEventListener.onResourcesPreparationFinished();
			}
		}

		@Override
		public void onResourcesPreparationStarted()
		{
			for (final ControlEventListener controlEventListener : NavigationSystem.this.controlEventListeners)
			{
				controlEventListener.onResourcesPreparationStarted();
			}
		}
	}

	/**
	 * touchAction codes that OnMapTouch passes through to OnMapTouchNative.
	 */
	public static final int TOUCH_DOWN = 0x00;
	public static final int TOUCH_UP = 0x01;
	public static final int TOUCH_MOVE = 0x02;
	public static final int TOUCH_CANCEL = 0x03;

	/**
	 * Four-byte direct buffer shared by every createDummyMarkerOnMap call, which passes it with a
	 * width and height of 0; it is allocated once when the class loads.
	 */
	private static final ByteBuffer DUMMY_MARKER_BYTE_BUFFER = ByteBuffer.allocateDirect(4);

	/**
	 * Application context, set by the constructor and cleared by destroy. Afterwards getContext
	 * returns null, which the delayed start step and startApplication check before use.
	 */
	private static Context context;

	private static NavigationSystem instance;

	/**
	 * volatile because the message pump, the GPS callbacks and the installation path all read it.
	 * startApplication sets it true just before the pump starts, and destroy sets it false before
	 * stopThreadModel.
	 */
	private static volatile boolean applicationIsRunning = false;
	/**
	 * Stops start from running twice and destroy from running without start; the installation
	 * listener also reads it to skip startApplication after destroy.
	 */
	private static volatile boolean isSdkStarted = false;

	/**
	 * Update interval handed to every LocationManagerLocationProvider built by
	 * createLocationProvider.
	 */
	private static final int LOCATION_UPDATE_INTERVAL_IN_MSEC = 1000;
	/**
	 * While the status is NoSignal, onPositionReceived needs this many timely positions in a row
	 * before it reports On.
	 */
	private static final int MIN_GPS_POSITIONS_COUNT = 5;
	/**
	 * Delay after the last timely position at which gpsSignalLostRunnable drops the status to
	 * NoSignal.
	 */
	private static final int GPS_SIGNAL_LOSS_TIME_IN_MSEC = 5000;

	/**
	 * Only stored and returned by the voices-volume accessors; 1.0 until changed.
	 */
	private volatile float voicesVolume = 1.0f;

	/**
	 * Screen size in dp, first computed in startApplication from DisplayMetrics.
	 * onConfigurationChanged compares against it so the native resolution is resent only when the
	 * size differs.
	 */
	private int heightDp;
	private int widthDp;
	/**
	 * Last orientation seen by onConfigurationChanged. It starts at 0, which equals
	 * Configuration.ORIENTATION_UNDEFINED, so the first portrait or landscape configuration is
	 * always forwarded.
	 */
	private int orientation;

	/**
	 * Built in the constructor with a reference back to this object. It holds the render surface,
	 * which is checked with HasSurface and set with SetSurface, and it is told when the
	 * application has started.
	 */
	private final MapView mapView;

	private SurfaceView mSurfaceView;
	/**
	 * Set by CheckFixedOrientation during start and null before that, so enableAccelerometer and
	 * disableAccelerometer do nothing until start has run.
	 */
	private SensorManager sensorManager;
	/**
	 * Set only through registerNetwork; destroy unregisters its receiver when one is present.
	 */
	private Network network;

	/**
	 * Created by CheckApplicationVersion in start and nulled in destroy. The nmeaEnabled read in
	 * start and both track-recording getters need it to be non-null.
	 */
	private Bundle metaData;
	private boolean isPaused = false;
	/**
	 * Display density read in start or set through setDensity. It is passed to every native
	 * marker, image and texture call, and onConfigurationChanged uses it to turn dp back into
	 * pixels.
	 */
	private float density;
	/**
	 * Set true at the end of OnControlInitialized and false in destroy. While it is false,
	 * setMapRenderSurface throws and OnPositionReceived ignores positions.
	 */
	private boolean isControlInitialized;

	/**
	 * Kept as passed in. The constructor checks the DEFAULT key, and startApplication reads
	 * DEFAULT and TILES again, sending any missing entry as an empty string.
	 */
	private final Map<ApiKeyType, String> apiKeys;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object. The delayed start steps, the message pump and the GPS loss timer all
	 * run on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Message pump that reschedules itself. While applicationIsRunning is true it drains native
	 * messages and re-posts itself: at once when a message was handled, otherwise after the rest
	 * of a 10 ms slot.
	 */
	private final Runnable processNativeMessagesRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Once destroy clears the flag, the chain ends here without re-posting, even if a run
			// was already queued.
			if (!applicationIsRunning)
			{
				return;
			}

			final long dt0 = System.currentTimeMillis();

			final boolean processed = NavigationSystem.this.processNativeMessages();
			if (processed)
			{
				NavigationSystem.this.handler.post(processNativeMessagesRunnable);
			}
			else
			{
				// Waits out what remains of 10 ms since this run began, clamped at zero. A call
				// that took 3 ms waits 7 ms; one that took 12 ms gives 10 - 12 = -2, so it is
				// re-posted with a 0 ms delay.
				final long sleepTimeInMsec = Math.max(0, 10 - (System.currentTimeMillis() - dt0));
				NavigationSystem.this.handler.postDelayed(processNativeMessagesRunnable, sleepTimeInMsec);
			}
		}
	};

	/**
	 * Turns a plain message into a thrown and caught exception, so that Logger.OnException
	 * receives a throwable that carries the message text.
	 */
	private static class ExceptionOccurredInProcessMessageException extends Exception
	{
		public ExceptionOccurredInProcessMessageException(String msg)
		{
			super(msg);
		}
	}

	@Override
	public native void setUserDataPath(String path);

	/**
	 * Starts empty. It becomes the installation directory in the constructor when one exists, the
	 * user's path through setResourcePath, or the installed path reported by
	 * InstallationHelperListener.
	 */
	private String resourcesPath = "";
	/**
	 * When true, the delayed start step calls startApplication directly and skips
	 * InstallationHelper.
	 */
	private boolean resourcesPathSetByUser = false;

	/**
	 * Loaded in the constructor. start reads the saved offline-mode flag from it, and destroy
	 * saves it after stopping a running thread model.
	 */
	private ApplicationPreferences applicationPreferences;

	/**
	 * Chooses the input path for positions. While true, onLocationUpdated forwards nothing, and
	 * positions reach native code only as raw sentences through onNmeaReceived.
	 */
	private boolean nmeaEnabled = false;

	/**
	 * CopyOnWriteArrayList lets a listener add or remove listeners inside a callback without
	 * ConcurrentModificationException; each loop walks the list as it was when the loop began.
	 */
	private final List<ControlEventListener> controlEventListeners = new CopyOnWriteArrayList<ControlEventListener>();

	/**
	 * The HashSet collections ignore duplicate registrations. A listener must not add or remove
	 * listeners of its own kind from inside a callback, because the loop iterating that set would
	 * then throw ConcurrentModificationException.
	 */
	private Set<RouteEventsListener> routeEventsListeners = new HashSet<RouteEventsListener>();

	private final List<MapControlEventListener> mapControlEventListeners = new CopyOnWriteArrayList<MapControlEventListener>();

	/**
	 * Native camera notifications are switched on when this set goes from empty to one entry and
	 * off when it becomes empty again.
	 */
	private Set<CameraMovementListener> cameraMovementListeners = new HashSet<CameraMovementListener>();

	private Set<ObjectsAheadDetectorEventListener> objectsAheadDetectorEventListeners = new HashSet<ObjectsAheadDetectorEventListener>();

	private Set<NotificationManagerEventListener> notificationManagerEventListeners = new HashSet<NotificationManagerEventListener>();

	private Set<UserItemsOnMapEventListener> userItemsOnMapEventListeners = new HashSet<UserItemsOnMapEventListener>();

	private Set<OnRouteEventListener> onRouteEventListeners = new HashSet<OnRouteEventListener>();

	private Set<HudEventsListener> hudEventsListeners = new HashSet<HudEventsListener>();

	private Set<TrafficJamOnRouteEventListener> trafficJamOnRouteEventListeners = new HashSet<TrafficJamOnRouteEventListener>();

	/**
	 * Native rendering-completed notifications are switched on at every add, and after every
	 * remove they are set from whether the list is empty.
	 */
	private List<RenderingCompletedListener> renderingCompletedListeners = new CopyOnWriteArrayList<RenderingCompletedListener>();

	private Set<AudioEventListener> audioEventListeners = new HashSet<AudioEventListener>();

	private Set<PoiEventListener> poiEventListeners = new HashSet<PoiEventListener>();

	private SoundPlayer soundPlayer;

	/**
	 * Notified by setGpsStatus, and only when the status actually changes.
	 */
	private Set<GpsStatusListener> gpsStatusListeners = new HashSet<GpsStatusListener>();

	/**
	 * Last fix built by OnPositionReceived; null until the control is initialized and a position
	 * arrives.
	 */
	private Location gpsPosition;
	/**
	 * Set by OnPositionChanged before its listeners run.
	 */
	private MapCoord extrapolatedPosition;
	/**
	 * Read back from the native current position each time OnPositionReceived accepts a fix.
	 */
	private MapCoord snappedPosition;

	/**
	 * Set by enableGps and cleared by disableGps and destroy. startApplication starts location
	 * updates only when this flag and locationUpdatesEnabled are both true.
	 */
	private boolean gpsShouldBeEnabled = false;

	/**
	 * Passed to createLocationProvider; the currentLocationProviderType field below starts at
	 * LOCATION_MANAGER.
	 */
	private enum LocationProviderType
	{
		GOOGLE_LOCATION_SERVICES,
		LOCATION_MANAGER,
	}

	/**
	 * Created and registered in start, rebuilt by setNmeaEnabled and nulled in destroy.
	 * disableGps, getLastKnownGpsPosition and setLocationUpdatesEnabled all use it, so start must
	 * have run first.
	 */
	private ILocationProvider locationProvider;
	private LocationProviderType currentLocationProviderType = LocationProviderType.LOCATION_MANAGER;

	/**
	 * Moves between Off, NoSignal and On through setGpsStatus. The exception is enableGps, which
	 * writes NoSignal directly without notifying listeners.
	 */
	private GpsStatus gpsStatus = GpsStatus.NoSignal;

	/**
	 * Count of back-to-back positions, each within 2000 ms of the one before, received while
	 * NoSignal. It resets when the status changes, when a position is late, and when the loss
	 * timer fires.
	 */
	private int consecutiveGoodPositionsCount;

	/**
	 * Loss timer. It is posted 5000 ms after each timely position and cancelled by the next one,
	 * so it only runs when positions stop arriving for that long.
	 */
	private Runnable gpsSignalLostRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Logger.LogI("[GPS] gpsSignalLostRunnable");
			NavigationSystem.this.setGpsStatus(GpsStatus.NoSignal);
			NavigationSystem.this.consecutiveGoodPositionsCount = 0;
		}
	};

	/**
	 * Mirrors the value last sent to native SetGpsEnabled. It is false by default, so provider
	 * updates do not start until setLocationUpdatesEnabled(true) is called.
	 */
	private boolean locationUpdatesEnabled;

	/**
	 * Read by the process-wide ProxySelector on every select call, so a change affects later
	 * connections without installing the selector again.
	 */
	private boolean isOfflineMode = false;

	/**
	 * Wall-clock time of the previous position seen by onPositionReceived. It starts at 0, so the
	 * very first position always counts as late.
	 */
	private long lastGpsUpdateTimeMillis;

	/**
	 * Single callback, replaced by setTextGuidanceCallback, that receives the text native code
	 * asks to have spoken.
	 */
	private GuidanceCallback guidanceEventListener;

	/**
	 * Passed as the last argument of every MakeRoute call.
	 */
	private boolean ignoreAlternativesForShortRoutes = true;

	/**
	 * Boxed so that null means no choice has been made yet: startApplication fills it from the SDK
	 * config only if setGpsTrackingEnabled has not been called.
	 */
	private Boolean isGpsTrackingEnabled;

	/**
	 * Receive and transmit byte counters for this app's UID, captured in start and returned by the
	 * getters as a baseline.
	 */
	private long initialUidRxBytes = 0;
	private long initialUidTxBytes = 0;

	/**
	 * Zooming start
	 */
	public native void MapControlStartZooming(final float percentageOfWidth, final float percentageOfHeight, final float touchDistance, final double timeStamp);

	/**
	 * Rotation start
	 */
	public native void MapControlStartRotation(final float percentageOfWidth, final float percentageOfHeight, final float touchDistance, final double timeStamp);

	/**
	 * Two touches pan start
	 */
	public native void MapControlStartTwoTouchesPan(final float percentageOfWidth, final float percentageOfHeight, final double timeStamp);

	/**
	 * Updating zooming
	 */
	public native void MapControlUpdateZooming(final float touchDistance, final float xMiddle, final float yMiddle, final double timeStamp);

	/**
	 * Updating rotation
	 */
	public native void MapControlUpdateRotation(final float touchAngle, final float percentageOfWidth, final float percentageOfHeight, final double timeStamp);

	/**
	 * Updating two touches pan
	 */
	public native void MapControlUpdateTwoTouchesPan(final float touchMoveOnY, final float touchMoveOnX, final double timeStamp);

	/**
	 * Stopping zooming
	 */
	public native void MapControlStopZooming(final float touchDistance, final float xMiddle, final float yMiddle, final double timeStamp);

	/**
	 * Rotation stop
	 */
	public native void MapControlStopRotation(final float touchAngle, final float percentageOfWidth, final float percentageOfHeight, final double timeStamp);

	/**
	 * Two touches pan stop
	 */
	public native void MapControlStopTwoTouchesPan(final float touchMoveOnY, final float touchMoveOnX, final double timeStamp);

	/**
	 * Notifies the native code about the touch event
	 * 
	 * @param percentageOfWidth
	 *            - Percentage of the X position on the map view (value is 0..1)
	 * @param percentageOfHeight
	 *            - Percentage of the Y position on the map view (value is 0..1)
	 * @param touchAction
	 *            - One of the TOUCH_* constants
	 * @param timeStamp 
	 */
	private native void OnMapTouchNative(final float percentageOfWidth, final float percentageOfHeight, final double timeStamp, final int touchAction);

	/**
	 * Forwards the touch unchanged. For example, a touch at x = 540 px in a 1080 px wide view
	 * arrives as 0.5.
	 */
	public void OnMapTouch(final float percentageOfWidth, final float percentageOfHeight, final double timeStamp, final int touchAction)
	{
		this.OnMapTouchNative(percentageOfWidth, percentageOfHeight, timeStamp, touchAction);
	}

	public void NotificationManagerOnCloseObtaVexAlert()
	{
		for (final NotificationManagerEventListener listener : this.notificationManagerEventListeners)
		{
			listener.onCloseObtaVexAlert();
		}
	}

	public void NotificationManagerOnNewObtaVexAlert(float distance, int obtaVexType)
	{
		for (final NotificationManagerEventListener listener : this.notificationManagerEventListeners)
		{
			listener.onNewObtaVexAlert(distance, ObtaVexType.FromInt(obtaVexType));
		}
	}

	public void ObjectsAheadDetectorOnObstacleDetected(String obstacleName, float distance)
	{
		for (final ObjectsAheadDetectorEventListener listener : this.objectsAheadDetectorEventListeners)
		{
			listener.onObstacleAhead(obstacleName, distance);
		}
	}

	void ObjectsAheadDetectorOnObstaclePassed()
	{
		for (final ObjectsAheadDetectorEventListener listener : this.objectsAheadDetectorEventListeners)
		{
			listener.onObstaclePassed();
		}
	}

	/**
	 * OnTrafficJamBitmapCreated() Called from native code
	 * 
	 * @param bitmapPixelColors
	 * @param width
	 * @param height
	 */
	public void OnTrafficJamBitmapCreated(int[] bitmapPixelColors, int width, int height)
	{
		// The int array holds one ARGB colour per pixel in row order and needs at least width *
		// height entries. The single Bitmap built from it goes to every listener, so a listener
		// that modifies or recycles it affects the others.
		Bitmap bitmap = Bitmap.createBitmap(bitmapPixelColors, width, height, Bitmap.Config.ARGB_8888);
		for (final TrafficJamOnRouteEventListener listener : this.trafficJamOnRouteEventListeners)
		{
			listener.onBitmapUpdated(bitmap);
		}
	}

	/**
	 * Converts given drawable to RGBA byte array.
	 * Drawable should have correct intrinsic width and height, if not, exception will be thrown.
	 * 
	 * @param drawable
	 *            - Drawable which need to convert
	 */
	public static ImageData drawableToRgbaBytes(Drawable drawable)
	{
		// Passes no cancellation flag, so the conversion always runs to the end and never returns
		// null.
		return drawableToRgbaBytes(drawable, null);
	}

	/**
	 * Converts given drawable to RGBA byte array.
	 * Drawable should have correct intrinsic width and height, if not, exception will be thrown.
	 * 
	 * @param drawable
	 *            - Drawable which need to convert
	 */
	public static ImageData drawableToRgbaBytes(Drawable drawable, final AtomicBoolean isCancelled)
	{
		// Intrinsic size is the drawable's own pixel size. A ColorDrawable, for instance, reports
		// -1, and the check below turns that into an IllegalArgumentException instead of a bitmap
		// with no pixels.
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
		{
			throw new IllegalArgumentException("The intrinsic width and height of the image must be positive");
		}

		Logger.LogD("[NavigationSystem.drawableToRgbaBytes]", String.format("Size: %dx%d", width, height));

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must be set before draw, or the drawable paints into whatever bounds it held
		// before; here it fills the whole width by height bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);

		// bitmapToRgbaBytes checks the flag before each pixel and returns null once it is set.
		return NavigationSystem.bitmapToRgbaBytes(bitmap, isCancelled);
	}

	/**
	 * OnDirectionUpdated() Called from native code
	 * 
	 * @param directionType
	 * @param distanceToDirectionPoint
	 * @param turnAngle
	 * @param streetName
	 * @param timeDirectionPoint
	 * @param speed 
	 */
	public void OnDirectionUpdated(final int directionType, final int nextDirectionType, final int distanceToDirectionPoint,
			final int distanceToDestination, final int turnAngle, final String streetName, final float altitude, final float speed,
			float timeToDestination, final long timeDirectionPoint)
	{
		// Direction codes are mapped with DirectionType.FromInt inside the loop; all other values,
		// including the long timeDirectionPoint, go to listeners unchanged.
		for (final OnRouteEventListener listener : this.onRouteEventListeners)
		{
			listener.onDirectionUpdated(DirectionType.FromInt(directionType), DirectionType.FromInt(nextDirectionType), distanceToDirectionPoint,
					distanceToDestination, turnAngle, streetName, altitude, speed, timeToDestination, timeDirectionPoint);
		}
	}

	public void OnArrivalPointReached(final boolean isArrivalPoint)
	{
		for (final OnRouteEventListener listener : this.onRouteEventListeners)
		{
			listener.onArrivalPointReached(isArrivalPoint);
		}
	}

	public void OnWaypointPassed()
	{
		for (final OnRouteEventListener listener : this.onRouteEventListeners)
		{
			listener.onWaypointPassed();
		}
	}

	public void OnDirectionListAvailable()
	{
		for (final OnRouteEventListener listener : this.onRouteEventListeners)
		{
			// getDirectionList queries native code again for each listener, so every listener gets
			// its own fetch rather than one shared result.
			listener.onDirectionListCreated(this.getDirectionList());
		}
	}

	public void OnDemoRouteFinished()
	{
		for (final OnRouteEventListener listener : this.onRouteEventListeners)
		{
			listener.onDemoRouteFinished();
		}
	}

	public void OnDemoRouteStarted()
	{
		for (final OnRouteEventListener listener : this.onRouteEventListeners)
		{
			listener.onDemoRouteStarted();
		}
	}

	public void OnReroutingByTrafficSucceeded(boolean isSucceeded, int timeGain, int distanceGain)
	{
		for (final RouteEventsListener listener : this.routeEventsListeners)
		{
			listener.onReroutingByTrafficSucceeded(isSucceeded, timeGain, distanceGain);
		}
	}

	public void OnRouteCalculationStarted(int reason)
	{
		for (final RouteEventsListener listener : this.routeEventsListeners)
		{
			listener.onRouteCalculationStarted(RouteCalculationReason.FromInt(reason));
		}
	}

	public void OnRouteCalculationStatusUpdated(int status, int reason, int progress, boolean isFinished, int[] routeIndices)
	{
		for (final RouteEventsListener listener : this.routeEventsListeners)
		{
			listener.onRouteCalculationStatusUpdated(RouteCalculationStatus.FromInt(status), RouteCalculationReason.FromInt(reason), progress,
					isFinished, routeIndices);
		}
	}

	public void OnRouteCleared()
	{
		for (final RouteEventsListener listener : this.routeEventsListeners)
		{
			listener.onRouteCleared();
		}
	}

	public void OnUserItemChanged(long itemId)
	{
		for (final UserItemsOnMapEventListener listener : this.userItemsOnMapEventListeners)
		{
			listener.onUserItemChanged(itemId);
		}
	}

	private native Object GetMapControlCenter();

	private native void SetTrafficJamOnRouteBitmapSize(int width, int height, int scale);

	private native void SetTrafficJamOnRouteEventListener(boolean addOrRemove);

	private native void SetHasRenderingCompletedListener(boolean addOrRemove);

	private native void SetHasCameraMovementListener(boolean addOrRemove);

	private native float GetMapControlZoom();

	private native int GetMapControlDetailLevel();

	private native float GetMapControlRotation();

	private native float GetMapControlPitch();

	private native void SetTiltGestureEnabled(boolean enabled);

	private native void SetMapControlPitch(float pitch);

	private native void SetMapControlRotation(float rotation);

	private native void SetMapControlZoom(float zoom);

	private native void SetMapControlZoomAroundPoint(float zoom, float x, float y);

	private native void SetMapControlRotationAroundPoint(float rotation, float x, float y);

	private native boolean IsMapViewSnappedToGps();

	private native void SetSnapToGps(boolean snapToGps);

	private native void SetMapControlCenter(double lon, double lat);

	private native boolean IsMapCurrentlyIn3D();

	private native boolean IsMapControlViewMode3D();

	private native void SetMapControlViewMode3D(boolean isViewMode3D);

	private void MapControlOnZoomingStarted()
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onZoomingStarted();
		}
	}

	private void MapControlOnZoomingIteration(float zoomFactor)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onZoomingIteration(zoomFactor);
		}
	}

	private void MapControlOnZoomingStopped(float zoomFactor)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onZoomingStopped(zoomFactor);
		}
	}

	private void MapControlOnRotatingStarted()
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onRotatingStarted();
		}
	}

	private void MapControlOnRotatingEnded(float rotationAngle)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onRotatingStopped(rotationAngle);
		}
	}

	private void MapControlOnRotatingIteration(float rotationAngle)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onRotatingIteration(rotationAngle);
		}
	}

	private void MapControlOnDraggingStarted()
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onMovingStarted();
		}
	}

	/**
	 * Native code reports the position as separate lon and lat doubles, which are wrapped in a new
	 * MapCoord for each listener.
	 */
	private void MapControlOnDraggingFinished(double lon, double lat)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onMovingStopped(new MapCoord(lon, lat));
		}
	}

	private void MapControlMapMoved(double lon, double lat)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onMovingIteration(new MapCoord(lon, lat));
		}
	}

	public void OnIsReroutingChanged(boolean isRerouting)
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onIsReroutingChanged(isRerouting);
		}
	}

	public void OnSnapToGps(boolean snapToGps)
	{
		for (final MapControlEventListener listener : this.mapControlEventListeners)
		{
			listener.onSnappingChanged(snapToGps);
		}
	}

	public void OnShouldDrawTrafficOnMapChanged(boolean shouldDrawTraffic)
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onShouldDrawTrafficOnMapChanged(shouldDrawTraffic);
		}
	}

	public void OnIsNightModeChanged(boolean isNightMode)
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onIsNightModeChanged(isNightMode);
		}
	}

	private native void SetGuidanceOutput(int guidanceOutput);

	private native int GetGuidanceOutput();

	public void OnIsGpsEnabledChanged(boolean isGpsEnabled)
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onIsGpsEnabledChanged(isGpsEnabled);
		}
	}

	public void OnIsSecondaryDisplayConnectedChanged(boolean isSecondaryDisplayConnected)
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onIsSecondaryDisplayConnectedChanged(isSecondaryDisplayConnected);
		}
	}

	public void OnCountryIso3CodeChanged(String countryIso3Code)
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onCountryIso3CodeChanged(countryIso3Code);
		}
	}

	public void OnNavigationInfoUpdated()
	{
		for (final HudEventsListener listener : this.hudEventsListeners)
		{
			listener.onNavigationInfoUpdated();
		}
	}

	/**
	 * Marks the app as in the foreground and turns tilt off in MapView and native code before any
	 * listener runs. isControlInitialized is set only after the loop, so a listener that calls
	 * setMapRenderSurface from onControlInitialized still gets IllegalStateException.
	 */
	public void OnControlInitialized()
	{
		this.setIsInForeground(true);
		this.setTiltGestureEnabled(false);

		for (final ControlEventListener controlEventListener : this.controlEventListeners)
		{
			controlEventListener.onControlInitialized();
		}

		this.isControlInitialized = true;
	}

	private native void SetExternalResourcePath(String resourcePath);

	public void SendPrononceTextEvent(String text)
	{
		// Copied to a local so that a setTextGuidanceCallback(null) between the null check and the
		// call cannot cause a NullPointerException.
		final GuidanceCallback guidanceEventListener = this.guidanceEventListener;
		if (guidanceEventListener != null)
		{
			guidanceEventListener.prononceText(text);
		}
	}

	private native void StopMapInertiaNative();

	public void StopMapInertia()
	{
		this.StopMapInertiaNative();
	}

	/**
	 * Throws TelvaVikException when the DEFAULT API key is missing or empty. Only the
	 * application context goes into the static field, so no activity is held past its life. The
	 * resources path defaults to the installation directory and can still be changed with
	 * setResourcePath until the application runs.
	 */
	public NavigationSystem(Context _context, Map<ApiKeyType, String> _apiKeys)
	{
		super();

		// _apiKeys must be non-null. A rejected key throws before any static field is written, so
		// a failed construction leaves the previous instance and context in place.
		if (TextUtils.isEmpty(_apiKeys.get(ApiKeyType.DEFAULT)))
		{
			throw new TelvaVikException("API key is not set");
		}

		// The newest object replaces any earlier one in both static fields, whether or not the
		// earlier one was destroyed.
		NavigationSystem.instance = this;
		NavigationSystem.context = _context.getApplicationContext();
		this.apiKeys = _apiKeys;

		this.mapView = new MapView(this);

		Logger.init(NavigationSystem.context);

		applicationPreferences = new ApplicationPreferences(context);
		applicationPreferences.load();
		// The directory depends on the storage choice kept in preferences, which is why load runs
		// first; a null result leaves resourcesPath empty.
		File defaultResourcesDir = InstallationHelper.getApplicationInstallationDirectory(context, applicationPreferences.applicationInstallationStorage);
		if (defaultResourcesDir != null)
		{
			resourcesPath = defaultResourcesDir.getAbsolutePath();
		}

		// Hands this object to native code; destroy later passes null in its place.
		setNavigationSystemObject(this);
	}

	public ApplicationPreferences GetApplicationPreferences()
	{
		return this.applicationPreferences;
	}

	/**
	 * Treats the display as fixed-orientation unless the device lists a TYPE_ORIENTATION sensor; a
	 * missing SensorManager also counts as fixed. It also stores sensorManager, which the
	 * accelerometer methods need.
	 */
	private void CheckFixedOrientation()
	{
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		boolean isFixedOrientation = true;
		if (sensorManager != null)
		{
			List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
			for (int i = 0; i < deviceSensors.size(); i++)
			{
				if (deviceSensors.get(i).getType() == Sensor.TYPE_ORIENTATION)
				{
					isFixedOrientation = false;
					break;
				}
			}
		}
		setDisplayFixedOrientationEnabled(isFixedOrientation);
		Logger.LogI("setDisplayFixedOrientationEnabled: " + isFixedOrientation);
	}

	private native void setAccelerometerData(float x, float y, float z);

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Only three-axis accelerometer readings are forwarded; other sensor types, or a values
		// array of another length, are dropped.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			float[] values = event.values;
			if (values.length == 3)
			{
				setAccelerometerData(values[0], values[1], values[2]);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Sends versionName and versionCode to native code and makes sure metaData is a non-null
	 * Bundle whether or not the package lookup fails; start reads metaData right after calling
	 * this.
	 */
	private void CheckApplicationVersion()
	{
		try
		{
			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			String version = pInfo.versionName;
			String buildVersion = String.valueOf(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode);

			setApplicationVersion(version, buildVersion);

			this.metaData = new Bundle();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.LogE("NameNotFoundException while getting application version. " + e.toString());
		}
		finally
		{
			// Runs after both the success path and the NameNotFoundException path, so metaData is
			// never null between start and destroy.
			if (this.metaData == null)
			{
				this.metaData = new Bundle();
			}
		}
	}

	private native void setApplicationVersion(String appVersion, String appBuild);

	/**
	 * Throws and catches at once so that the logger receives an exception built here, holding the
	 * message passed in.
	 */
	public void onExceptionOccurredInProcessMessage(final String exceptionMessage)
	{
		try
		{
			throw new ExceptionOccurredInProcessMessageException(exceptionMessage);
		}
		catch (Exception e)
		{
			Logger.OnException(e);
		}
	}

	private void setUpProxySelector()
	{
		// Replaces the default ProxySelector for the whole process, so every connection in the app
		// that consults the default selector is affected, not only those made by this class.
		ProxySelector.setDefault(new ProxySelector()
		{
			private ArrayList<Proxy> noProxyList = new ArrayList<Proxy>();
			private ArrayList<Proxy> offlineModeProxyList = new ArrayList<Proxy>();
			{
				// The instance initializer fills both lists once. select returns these same list
				// objects on every call, so callers must not change them.
				noProxyList.add(Proxy.NO_PROXY);
				offlineModeProxyList.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 0)));
				offlineModeProxyList.add(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 0)));
			}

			// This method is called if a proxy connection fails unexpectedly.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
			{
			}

			// In offline mode all connections are routed to unreachable local proxies
			@Override
			public List<Proxy> select(URI uri)
			{
				if (NavigationSystem.this.isOfflineMode)
					return offlineModeProxyList;
				else
					return noProxyList;
			}
		});
	}

	/**
	 * Sends screen, culture, device, OS and key data to native code, then starts the thread model,
	 * the message pump and, if wanted, location updates. Reached from the delayed start step or
	 * from a successful installation.
	 */
	private void startApplication(final SdkConfig sdkConfig)
	{
		Logger.LogI("startApplication()");

		final Context ctx = getContext();
		if (ctx == null)
		{
			return;
		}

		// A repeated call stops the running thread model before starting a new one;
		// applicationIsRunning stays true across the restart.
		if (applicationIsRunning)
		{
			stopThreadModel();
		}

		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		// dp is pixels divided by density, truncated: a 1080 x 1920 screen at density 3.0 gives
		// 360 x 640 dp, the values onConfigurationChanged later compares against.
		heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
		widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

		setDeviceScreenResolution(displayMetrics.widthPixels, displayMetrics.heightPixels);

		passCurrentCultureToNativeCode();
		passDeviceNameToNativeCode();
		passOsVersionToNativeCode();

		// sdkConfig.lt supplies the default only when nothing is stored yet, so a value from
		// setGpsTrackingEnabled survives restarts of the thread model.
		if (this.isGpsTrackingEnabled == null)
		{
			this.isGpsTrackingEnabled = sdkConfig.lt;
		}

		final String defaultApiKey = this.apiKeys.get(ApiKeyType.DEFAULT);
		final String tileApiKey = this.apiKeys.get(ApiKeyType.TILES);

		// Missing keys are sent as empty strings rather than null.
		startThreadModel(defaultApiKey == null ? "" : defaultApiKey, tileApiKey == null ? "" : tileApiKey, sdkConfig.isOnlineSdk,
				this.isGpsTrackingEnabled, sdkConfig.usePreinstalledPoiCategories, sdkConfig.isPoiCategorySynchronizationEnabled);

		mapView.OnApplicationStarted();

		// Set before the pump starts, because processNativeMessagesRunnable returns at once while
		// this flag is false.
		applicationIsRunning = true;

		startProcessingNativeMessages();

		// Updates start here only if enableGps and setLocationUpdatesEnabled(true) both ran
		// earlier and the provider is not already delivering updates.
		if (this.gpsShouldBeEnabled && this.locationUpdatesEnabled && !this.locationProvider.areLocationUpdatesStarted())
		{
			this.locationProvider.startLocationUpdates();
		}

		Logger.LogI("startApplication() finished");
	}

	private native void setMainDisplayDpi(float dpiX, float dpiY);

	public native void setIsInForeground(final boolean isInForeground);

	private void passCurrentCultureToNativeCode()
	{
		Culture priorityCulture = Culture.getCurrentCulture();
		setCurrentCulture(priorityCulture.getName());
	}

	private void passDeviceNameToNativeCode()
	{
		// A null model name is not sent at all.
		String deviceName = Build.MODEL;
		if (deviceName == null)
			return;
		setDeviceName(deviceName);
	}

	private void passOsVersionToNativeCode()
	{
		String osVersion = Build.VERSION.RELEASE;
		setOsVersion(osVersion);
	}

	private void passScreenDpiToNativeCode()
	{
		float Density = getContext().getResources().getDisplayMetrics().density;
		// 96 dpi scaled by density: at density 2.75 both axes become 264 dpi.
		setMainDisplayDpi(96.0f * Density, 96.0f * Density);
	}

	private native void setIsGpsTrackingEnabled(boolean isEnabled);

	private native void setCurrentCulture(String culture);

	private native void setDeviceName(String deviceName);

	private native void setDeviceScreenResolution(int width, int height);

	private native void setOsVersion(final String osVersion);

	private void setRenderSurface(SurfaceView surfaceView)
	{
		mapView.SetSurface(surfaceView);
	}

	public void hideStatusBar()
	{
	}

	public void showStatusBar()
	{
	}

	public void minimizeApplication()
	{
	}

	private void setTTSVoice(String voice)
	{
	}

	public void enableLandscapeOrientation()
	{
	}

	public void disableLandscapeOrientation()
	{
	}

	public void pronounceText(String ttsString, String langCode, final float speed, final boolean looseFocus, final boolean waitTillFinished)
	{
	}

	public native void onResumeHandler();

	public native void onPauseHandler();

	public void playAudio(byte[] audioData, float volume, int sampleRate, int channels, int encoding, boolean preempt, boolean allowContinue)
	{
		// soundPlayer exists only between start and destroy.
		this.soundPlayer.playAudio(audioData, volume, sampleRate, channels, encoding, preempt, allowContinue);
	}

	/**
	 * Low power turns GPS off through disableGps. High power goes through enableGps, which resets
	 * the status to NoSignal and restarts updates when they are allowed.
	 */
	private void switchPowerMode(boolean isPowerSavingMode)
	{
		Logger.LogI("switchEnergyMode() called, lowPower: " + isPowerSavingMode);

		if (isPowerSavingMode)
			this.disableGps();
		else
			this.enableGps(false);
	}

	public void switchToHighPowerMode()
	{
		Logger.LogI("switchToHighPowerMode() called");
		this.switchPowerMode(false);
	}

	public void switchToLowPowerMode()
	{
		Logger.LogI("switchToLowPowerMode() called");
		this.switchPowerMode(true);
	}

	private native void SetPanningGestureEnabled(boolean enabled);

	private native void SetRotationGestureEnabled(boolean enabled);

	private native void SetZoomGestureEnabled(boolean enabled);

	private native void SetZoomOnDoubleTapEnabled(boolean enabled);

	private native void SetZoomOnTwoFingerTapEnabled(boolean enabled);

	private native boolean GetPanningGestureEnabled();

	private native boolean GetRotationGestureEnabled();

	private native boolean GetZoomGestureEnabled();

	private native boolean GetZoomOnDoubleTapEnabled();

	private native boolean GetZoomOnTwoFingerTapEnabled();

	private native boolean GetTiltGestureEnabled();

	public boolean getPanningGestureEnabled()
	{
		return GetPanningGestureEnabled();
	}

	public void setPanningGestureEnabled(boolean enabled)
	{
		SetPanningGestureEnabled(enabled);
	}

	public boolean getRotationGestureEnabled()
	{
		return GetRotationGestureEnabled();
	}

	public void setRotationGestureEnabled(boolean enabled)
	{
		SetRotationGestureEnabled(enabled);
	}

	public boolean getZoomGestureEnabled()
	{
		return GetZoomGestureEnabled();
	}

	public void setZoomGestureEnabled(boolean enabled)
	{
		SetZoomGestureEnabled(enabled);
	}

	public boolean getZoomOnDoubleTapEnabled()
	{
		return GetZoomOnDoubleTapEnabled();
	}

	public void setZoomOnDoubleTapEnabled(boolean enabled)
	{
		SetZoomOnDoubleTapEnabled(enabled);
	}

	public boolean getZoomOnTwoFingerTapEnabled()
	{
		return GetZoomOnTwoFingerTapEnabled();
	}

	public void setZoomOnTwoFingerTapEnabled(boolean enabled)
	{
		SetZoomOnTwoFingerTapEnabled(enabled);
	}

	public boolean getTiltGestureEnabled()
	{
		return GetTiltGestureEnabled();
	}

	/**
	 * Applies the flag to MapView and to native code; the getter reads back only the native value.
	 */
	public void setTiltGestureEnabled(boolean enabled)
	{
		this.mapView.SetTiltGestureEnabled(enabled);
		SetTiltGestureEnabled(enabled);
	}

	public void OnPoiCategoriesUpdated()
	{
		for (final PoiEventListener pois : this.poiEventListeners)
		{
			pois.onPoiCategoriesUpdated();
		}
	}

	public void OnStartAudioPlaying(boolean isTts)
	{
		for (final AudioEventListener listener : this.audioEventListeners)
		{
			listener.onStartPlaying(isTts);
		}
	}

	public void OnFinishAudioPlaying(boolean isTts)
	{
		for (final AudioEventListener listener : this.audioEventListeners)
		{
			listener.onFinishPlaying(isTts);
		}
	}

	private void OnSdkSettingsUpdated()
	{
		for (final ControlEventListener controlEventListener : this.controlEventListeners)
		{
			controlEventListener.onSettingsUpdated();
		}
	}

	/**
	 * Uses the sensorManager created by CheckFixedOrientation and registers at normal delay;
	 * readings arrive in onSensorChanged.
	 */
	public void enableAccelerometer()
	{
		if (sensorManager != null)
		{
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void disableAccelerometer()
	{
		if (sensorManager != null)
		{
			// Removes this listener from every sensor it was registered for.
			sensorManager.unregisterListener(this);
		}
	}

	private native void setBundleId(String bundleId);

	private native void ReverseLookup(Object callback, double lon, double lat, int radius);

	private native void StartAddressLookup(Object callback, String queryString, double lon, double lat, String languageTag);

	private native void StartPoiLookup(Object callback, final String queryString, final int[] categoryIds, double centerLon, double centerLat,
			double radius, final int maxCount);

	private native void nativeStartPoiSearch(Object callback, final String queryString, double centerLon, double centerLat, int selectedRadiusId,
			int limit, double radius);

	private native void nativeStartPoiSearchAlongTheRoute(Object callback, final String queryString, int selectedRadiusId, int limit, double radius);

	private native void GetFullPoiInfo(Object poiItem, Object callback);

	public native Object GetNearestPoiItemAtPoint(int x, int y);

	public native void initializeOpenGL();

	public native void onSurfaceCreated(Object surface);

	public native void pauseGraphics();

	public native void resumeGraphics();

	public native void onSurfaceDestroyed();

	public native void setMainWindowSize(int width, int height);

	public native Size getMainWindowSize();

	public native void setJavaThreadName();

	/**
	 * Requires OnControlInitialized to have run. The window size is sent first; then a non-null
	 * surface is announced as created and a null one as destroyed.
	 */
	public void setMapRenderSurface(Surface surface, int width, int height)
	{
		if (!this.isControlInitialized)
		{
			throw new IllegalStateException("SDK is not initialized");
		}

		this.setMainWindowSize(width, height);

		if (surface != null)
		{
			this.onSurfaceCreated(surface);
		}
		else
		{
			this.onSurfaceDestroyed();
		}
	}

	public SurfaceView getSurfaceView()
	{
		return this.mSurfaceView;
	}

	/**
	 * Kept for getSurfaceView and handed to MapView. start adds a new SurfaceView only when
	 * MapView has no surface yet.
	 */
	public void setSurfaceView(SurfaceView surfaceView)
	{
		this.mSurfaceView = surfaceView;
		this.setRenderSurface(surfaceView);
	}

	// Scheme list
	@Override
	public native String[] getAvailableMapSchemes();

	@Override
	public native void loadMapScheme(String schemeName);

	@Override
	public native String getCurrentMapScheme();

	@Override
	public native void reloadColorScheme();

	/**
	 * The function returns the battery capacity as a fraction
	 */
	public float getBatteryLevel()
	{
		// registerReceiver with a null receiver registers nothing and returns the current sticky
		// ACTION_BATTERY_CHANGED intent. A level of 45 on a scale of 100 gives 0.45. Any
		// exception, such as a null intent, is logged and -1 is returned.
		try
		{
			final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			final Intent batteryStatus = getContext().registerReceiver(null, ifilter);
			final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			return ((float) level / (float) scale);
		}
		catch (final Exception e)
		{
			Logger.OnException(e);
		}
		return -1;
	}

	@Override
	public native String getUniqueID();

	public native String getTextToSpeechLocale();

	@Override
	public native String[] getSupportedTextToSpeechLocales();

	@Override
	public native void setTextToSpeechLocale(String textToSpeechLocale);

	public native void askTTSVoicesUpdate();

	// Google api key
	@Override
	public native String getGoogleApiKey();

	// Downloaded products path
	@Override
	public native String getDownloadedProductsPath();

	@Override
	public native void setDownloadedProductsPath(String downloadedProductsPath);

	@Override
	public native void setUrlForTrafficServer(String url);

	// Path to folder where to search vocalizations
	@Override
	public void setVoicePacksPath(String path)
	{
		this.SetVoicePacksPath(path);
	}

	private native void SetVoicePacksPath(String path);

	public native void setDefaultMapSchemeId(String defaultMapSchemeId);

	public native void setSnappingGpsPositionToRoadsEnabled(boolean snapping);

	public native boolean isSnappingGpsPositionToRoadsEnabled();

	public native void setGpsExtrapolationEnabled(boolean gpsExtrapolationEnabled);

	public native boolean isGpsExtrapolationEnabled();

	private native void setMapUpdateTestModeEnabled(boolean isMapUpdateTestModeEnabled);

	@Override
	public native boolean isMapUpdateTestModeEnabled();

	/**
	 * Does nothing if already started. Java-side setup runs now; native setup is deferred by 100
	 * ms and thread naming by 5000 ms on the handler, so start returns before native code is
	 * initialized. isMapUpdateTestModeEnabled is captured for the delayed step.
	 */
	@Override
	public void start(final boolean isMapUpdateTestModeEnabled)
	{
		if (isSdkStarted)
			return;

		isSdkStarted = true;

		// Without a caller-supplied surface, MapView gets a SurfaceView built from the application
		// context.
		if (!this.mapView.HasSurface())
		{
			this.mapView.SetSurface(new SurfaceView(getContext()));
		}

		// Baseline counters for the getInitialUid getters, taken once per start.
		this.initialUidRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		this.initialUidTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());

		this.setUpProxySelector();
		// Restores the saved offline flag, false when nothing was stored; the selector installed
		// just above reads it on each connection.
		this.setOfflineModeEnabled(this.applicationPreferences.getBoolean("isOfflineModeEnabled", false));

		Logger.LogI("start");
		Logger.LogI("api level: " + Build.VERSION.SDK_INT);

		this.density = getContext().getResources().getDisplayMetrics().density;

		if (context == null)
		{
			Logger.LogI("[NavigationSystem] Calling nativeInit");
			nativeInit();
		}

		SystemNotificationHelper.setApplicationContext(getContext());

		// CheckApplicationVersion must run before metaData is read a few lines below, and
		// CheckFixedOrientation creates the sensorManager used by the accelerometer methods.
		CheckApplicationVersion();
		CheckFixedOrientation();

		this.nmeaEnabled = this.metaData.getBoolean("nmeaEnabled");
		Logger.LogI("Using raw NMEA data: " + (this.nmeaEnabled ? "yes" : "no"));

		this.soundPlayer = new SoundPlayer(this);

		// Created only after nmeaEnabled is known, because createLocationProvider passes that flag
		// to the provider.
		this.locationProvider = this.createLocationProvider(this.currentLocationProviderType);
		this.locationProvider.registerLocationHandler(this);

		// The native part is initialized after a short delay
		this.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.LogI("delayed creation");

				// Returns if destroy has already cleared the static context.
				if (NavigationSystem.getContext() == null)
				{
					return;
				}

				NavigationSystem.this.setBundleId(NavigationSystem.getContext().getPackageName());
				NavigationSystem.this.passScreenDpiToNativeCode();
				NavigationSystem.this.setMapUpdateTestModeEnabled(isMapUpdateTestModeEnabled);

				// Read from the app's resources; online mode, POI settings and the tracking
				// default used in startApplication all come from it.
				final SdkConfig sdkConfig = SdkConfigReader.readConfig(NavigationSystem.getContext().getResources());

				Logger.LogD("NavigationSystem. start. buildConfig: sdk2GenericOnline, isOnlineSdk: " + sdkConfig.isOnlineSdk
						+ ", resourcesPathSetByUser: " + NavigationSystem.this.resourcesPathSetByUser);

				// A user-set resources path is used as given. Otherwise InstallationHelper
				// prepares resources, and its listener calls startApplication only on success.
				if (NavigationSystem.this.resourcesPathSetByUser)
				{
					NavigationSystem.this.startApplication(sdkConfig);
					return;
				}

				InstallationHelper.OnStart(NavigationSystem.getContext(), sdkConfig, NavigationSystem.this.applicationPreferences,
						new InstallationHelperListener(sdkConfig));
			}
		}, 100);

		this.handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				NavigationSystem.this.setJavaThreadName();
			}
		}, 5000);
	}

	@Override
	public void destroy()
	{
		if (!isSdkStarted)
			return;

		Logger.LogI("destroy");

		// With this cleared, a later startApplication will not start location updates until
		// enableGps runs again.
		this.gpsShouldBeEnabled = false;

		if (this.locationProvider != null)
		{
			this.locationProvider.stopLocationUpdates();
			this.locationProvider = null;
		}

		if (applicationIsRunning)
		{
			Logger.LogI("Stopping the thread model");

			// Cleared before stopThreadModel so that any pump run still queued returns at once.
			applicationIsRunning = false;
			stopThreadModel();
			// Preferences are saved only when the thread model was running.
			this.applicationPreferences.save();
		}

		disableAccelerometer();

		// soundPlayer was created in start, which the isSdkStarted guard above proves has run.
		this.soundPlayer.destroy();
		this.soundPlayer = null;

		if (network != null)
		{
			network.unregisterReceiver(getContext());
		}
		// Drops every pending runnable on this handler: the message pump, the delayed start and
		// thread-naming steps, and the GPS loss timer.
		this.handler.removeCallbacksAndMessages(null);

		this.metaData = null;

		// From here on getContext and getInstance return null, which the GPS handlers and the
		// delayed start step check.
		NavigationSystem.context = null;
		NavigationSystem.instance = null;
		NavigationSystem.isSdkStarted = false;

		setNavigationSystemObject(null);

		this.isControlInitialized = false;

		Logger.LogI("destroy finished");
	}

	private native void setNavigationSystemObject(Object navigationSystemObject);

	/**
	 * Called when rendering is completed
	 */
	private void OnRenderingCompleted()
	{
		for (final RenderingCompletedListener renderingCompletedListener : this.renderingCompletedListeners)
		{
			renderingCompletedListener.onRenderingCompleted();
		}
	}

	/**
	 * Allowed only while the thread model is not running. The path is used as given, and the next
	 * start skips InstallationHelper.
	 */
	@Override
	public void setResourcePath(String path)
	{
		if (applicationIsRunning)
		{
			throw new TelvaVikException("Can't change resources path after start!");
		}

		this.resourcesPath = path;
		this.resourcesPathSetByUser = true;
	}

	/**
	 * Same restriction as setResourcePath, but the value goes straight to native code instead of
	 * being kept here.
	 */
	@Override
	public void setExternalResourcePath(String path)
	{
		if (applicationIsRunning)
		{
			throw new TelvaVikException("Can't change external resources path after start!");
		}

		this.SetExternalResourcePath(path);
	}

	public String getResourcesPath()
	{
		return this.resourcesPath;
	}

	@Override
	public int getMapDetailLevel()
	{
		return this.GetMapControlDetailLevel();
	}

	public boolean hasLocationQuery()
	{
		return false;
	}

	/**
	 * Resolution is resent only when the dp size changes, using the density read in start: 411 x
	 * 731 dp at density 2.625 gives 1078 x 1918 px after truncation. Orientation is resent only on
	 * change, with square folded into undefined.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		int heightDp = newConfig.screenHeightDp;
		int widthDp = newConfig.screenWidthDp;
		if (this.heightDp != heightDp || this.widthDp != widthDp)
		{
			this.heightDp = heightDp;
			this.widthDp = widthDp;
			setDeviceScreenResolution((int) (this.widthDp * this.density), (int) (this.heightDp * this.density));
		}

		if (newConfig.orientation != this.orientation)
		{
			this.orientation = newConfig.orientation;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				Logger.LogI("Landscape orientation");
				setDisplayOrientation(Configuration.ORIENTATION_LANDSCAPE);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				Logger.LogI("Portrait orientation");
				setDisplayOrientation(Configuration.ORIENTATION_PORTRAIT);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_SQUARE || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
			{
				Logger.LogI("Undefined orientation");
				setDisplayOrientation(Configuration.ORIENTATION_UNDEFINED);
			}
		}
	}

	private native void setDisplayOrientation(int orientation);

	private native void startThreadModel(String apiKey, String tileApiKey, boolean isOnlineSdk, boolean isGpsTrackingEnabled,
			boolean usePreinstalledPoiCategories, boolean isPoiCategorySynchronizationEnabled);

	private native void stopThreadModel();

	private native void setDisplayFixedOrientationEnabled(boolean isEnabled);

	private native void gpsEnabled();

	private native void gpsDisabled();

	private native void gpsFailed();

	private native void onVolumeChanged(float volume);

	private native boolean processNativeMessages();

	@Override
	public native boolean isOfflineTrackingEnabled();

	@Override
	public native void setOfflineTrackingEnabled(boolean isEnabled);

	private static native void nativeInit();

	private native void AddHoleToPolygon(long polygonId, MapCoord[] holeCoords);

	private native void CancelRouteCalculation();

	private native long CreateCircleOnMap(double lon, double lat, long compassRadius, int color, int strokeColor, float strokeWidth);

	private native long CreateDirectedMarkerOnMap(String imagePathFromSource, float density, double lon, double lat, float x, float y, float alpha,
			boolean centerOnRoute);

	private native long CreateDirectedMarkerOnMapFromByteBuffer(ByteBuffer pixels, int width, int height, float density, double lon, double lat, float x,
			float y, float alpha, boolean centerOnRoute);

	private native long CreateImageOnMap(String imagePathFromSource, float density, Object[] polygon);

	private native long CreateLineOnMap(int color, float width, Object[] polygon);

	private native long CreateMarkerOnMap(String imagePathFromSource, float density, double lon, double lat, float x, float y, boolean centerOnRoute);

	private native long CreateMarkerOnMapFromByteBuffer(ByteBuffer pixels, int width, int height, float density, double lon, double lat, float x, float y,
			boolean centerOnRoute);

	private native long CreatePolygonOnMap(int fillColor, int strokeColor, float strokeWidth, Object[] polygon);

	private native long CreateTexturedLineOnMap(String imagePathFromSource, float density, float width, Object[] polygon);

	private native void DeleteItemsOnMap(long[] itemIds);

	private native void FitBounds(double minLon, double minLat, double maxLon, double maxLat, int left, int top, int right, int bottom,
			boolean isAnimated, float animationSpeed, Object listener);

	private native String FormatDistance(double meters, int units, String formatLocaleTag, int formatWidth);

	private native String FormatSpeed(double metersPerSecond, int units, String formatLocaleTag, int formatWidth);

	private native FormattedTimePeriod FormatTimePeriodForPronouncing(double timeInSeconds, String formatLocaleTag, boolean includeSeconds);

	private native Object GetAddressAtLocation(double lon, double lat);

	private native MapCoord GetCircleCenter(long circleId);

	private native long GetCircleRadius(long circleId);

	private native int GetCountryDistanceUnits(String lowercaseCountryIso3Code);

	private native Object GetCountryIso3Code(double lon, double lat);

	private native int GetCountrySpeedUnits(String lowercaseCountryIso3Code);

	private native Object GetCurrentPosition();

	private native Object GetMapControlGpsPosition();

	private native float GetMaxZoomLevel();

	private native float GetMinZoomLevel();

	private native NavigationInfo GetNavigationInfo();

	private native Object GetPoiItemsAtLocation(double lon, double lat, double radius);

	private native Object GetPoiItemsAtScreenPosition(int x, int y);

	private native int GetPolygonVertexCount(long polygonId);

	private native MapCoord[] GetPolygonVertices(long polygonId);

	private native Object GetPositionOnMap(float x, float y);

	private native Object GetPositionOnScreen(double lon, double lat);

	private native int GetRouteCalculationStatus();

	private native Object GetRouteDirectionList();

	private native Object GetRouteInfo(int index);

	private native Object GetRouteNumberScheme(int numberSchemeType);

	private native int GetScreenDpiX();

	private native int GetScreenDpiY();

	private native long GetUserMarkerIdAtLocation(double lon, double lat, double maxDistance, boolean directedMarkerOnly);

	private native long GetUserMarkerIdAtScreenPosition(int x, int y, boolean directedMarkerOnly);

	private native int GetUserPolylineSize(long polylineId);

	private native void InsertPointsToPolygon(long polygonId, int pointsIndex, MapCoord[] arrayOfPoints);

	private native void InsertPointsToPolyline(long polylineId, int pointsIndex, MapCoord[] arrayOfPoints);

	private native boolean IsCountryMapLoaded(String lowercaseCountryIso3Code, String lowercaseStateAbbreviation);

	@Override
	public native boolean isDemoRouteActive();

	private native boolean IsRightHandTraffic(String lowercaseCountryIso3Code);

	private native boolean IsUserItemClickable(long itemId);

	private native boolean IsUserItemEditable(long itemId);

	private native void MakeRoute(Object[] routePoints, boolean setDestinationPointOnly, boolean addIntermediatePoints, boolean calculateAsNewRouteLeg,
			int travelMode, boolean ignoreAlternativesForShortRoutes);

	private native void RemoveHoleFromPolygon(long polygonId, int holeIndex);

	private native void RemovePointsFromPolygon(long polygonId, int index, int pointsCount);

	private native void RemovePointsFromPolyline(long polylineId, int index, int pointsCount);

	private native void SetCurrentPosition(double lon, double lat);

	private native void SetGpsEnabled(boolean isEnabled);

	private native void SetMapState(float zoom, float rotation, double lon, double lat, float pitch);

	private native void SetMarkerHeading(long markerId, float rotation);

	private native long SetMarkerPosition(long markerId, double lon, double lat);

	private native void SetPolygonPoint(long polygonId, int vertexIndex, double lat, double lon);

	private native void SetPolylinePoint(long polylineId, int vertexIndex, double lat, double lon);

	private native void SetUserItemClickable(long itemId, boolean clickable);

	private native void SetUserItemColor(long itemId, int color);

	private native void SetUserItemEditable(long itemId, boolean editable);

	private native void SetUserItemHidden(long itemId, boolean hidden);

	private native void SetUserItemStrokeColor(long itemId, int strokeColor);

	private native void SetUserItemStrokeWidth(long itemId, float strokeWidth);

	private native void SetUserItemZLevel(long itemId, float zLevel);

	private native void SetUserMarkerClickable(long markerId, boolean clickable);

	private native void SetUserMarkerImage(long markerId, String imageName, float density, float xRatio, float yRatio);

	private native void SetUserMarkerImageFromByteBuffer(long markerId, ByteBuffer pixels, int width, int height, float density, float xRatio,
			float yRatio);

	private native void SetUserPolylineWidth(long polylineId, float lineWidth);

	private native Object SnapPositionToRoad(double lon, double lat, float bearing, float maxBearingDeviation, int positionType);

	private native String nativeGetAdvertisementKey(int adBannerType);

	@Override
	public native NearPoiItemAlerter getSpeedCameraAlerter();

	@Override
	public native double getDistanceToObtaVexAlert();

	// Camera movement
	private void OnMapCameraMoved(int cameraStatus)
	{
		for (CameraMovementListener listener : this.cameraMovementListeners)
		{
			listener.onMapCameraMoved(cameraStatus);
		}
	}

	@Override
	public void addAudioEventListener(final AudioEventListener audioEventListener)
	{
		this.audioEventListeners.add(audioEventListener);
	}

	public void addCameraMovementListener(CameraMovementListener cameraMovementListener)
	{
		// add returns false for a listener already present, so native code is told to start camera
		// notifications only when the first distinct listener arrives.
		if (this.cameraMovementListeners.add(cameraMovementListener) && this.cameraMovementListeners.size() == 1)
		{
			SetHasCameraMovementListener(true);
		}
	}

	@Override
	public void addControlEventListener(final ControlEventListener controlEventListener)
	{
		this.controlEventListeners.add(controlEventListener);
	}

	@Override
	public void addGpsStatusListener(final GpsStatusListener gpsStatusListener)
	{
		this.gpsStatusListeners.add(gpsStatusListener);
	}

	public void addHoleToPolygon(long polygonId, MapCoord[] holeCoords)
	{
		AddHoleToPolygon(polygonId, holeCoords);
	}

	@Override
	public void addHudEventsListener(final HudEventsListener hudEventsListener)
	{
		this.hudEventsListeners.add(hudEventsListener);
	}

	@Override
	public void addItemsOnMapEventListener(final UserItemsOnMapEventListener userItemsOnMapEventListener)
	{
		this.userItemsOnMapEventListeners.add(userItemsOnMapEventListener);
	}

	@Override
	public void addMapControlEventListener(MapControlEventListener mapControlEventListener)
	{
		this.mapControlEventListeners.add(mapControlEventListener);
	}

	@Override
	public void addNotificationManagerEventListener(final NotificationManagerEventListener notificationManagerEventListener)
	{
		this.notificationManagerEventListeners.add(notificationManagerEventListener);
	}

	@Override
	public void addObjectsAheadDetectorEventListener(final ObjectsAheadDetectorEventListener objectsAheadDetectorEventListener)
	{
		this.objectsAheadDetectorEventListeners.add(objectsAheadDetectorEventListener);
	}

	@Override
	public void addOnRouteEventListener(final OnRouteEventListener onRouteEventListener)
	{
		this.onRouteEventListeners.add(onRouteEventListener);
	}

	@Override
	public void addPoiEventListener(final PoiEventListener poiEventListener)
	{
		this.poiEventListeners.add(poiEventListener);
	}

	@Override
	public void addRenderingCompletedListener(final RenderingCompletedListener renderingCompletedListener)
	{
		this.renderingCompletedListeners.add(renderingCompletedListener);
		// Sent on every add, even when listeners were already registered.
		this.SetHasRenderingCompletedListener(true);
	}

	@Override
	public void addRouteEventsListener(final RouteEventsListener routeEventsListener)
	{
		this.routeEventsListeners.add(routeEventsListener);
	}

	@Override
	public void addTrafficJamOnRouteEventListener(final TrafficJamOnRouteEventListener trafficJamOnRouteEventListener)
	{
		this.trafficJamOnRouteEventListeners.add(trafficJamOnRouteEventListener);
		this.SetTrafficJamOnRouteEventListener(true);
	}

	@Override
	public native void enableRerouting(boolean isEnabled);

	@Override
	public native boolean isReroutingEnabled();

	@Override
	public native void applyRoute(int alternativeRouteIndex);

	@Override
	public void cancelRouteCalculation()
	{
		this.CancelRouteCalculation();
	}

	@Override
	public native void clearAlternativeRoutes();

	@Override
	public native void clearMapCacheOnDisk();

	public long createCircleOnMap(final MapCoord coords, final long compassRadius, int color, int strokeColor, float strokeWidth)
	{
		return this.CreateCircleOnMap(coords.lon, coords.lat, compassRadius, color, strokeColor, strokeWidth);
	}

	/**
	 * Creates a directed marker with no visible image: the shared four-byte buffer, a 0 x 0 size
	 * and a 0, 0 anchor.
	 */
	public long createDummyMarkerOnMap(final MapCoord coords, final float alpha, boolean centerOnRoute)
	{
		return this.CreateDirectedMarkerOnMapFromByteBuffer(DUMMY_MARKER_BYTE_BUFFER, 0, 0, this.density, coords.lon, coords.lat, 0, 0, alpha, centerOnRoute);
	}

	@Override
	public long createDirectedMarkerOnMap(Drawable drawable, MapCoord coords, float xRatio, float yRatio, float alpha, boolean centerOnRoute)
	{
		// Returns 0 without creating a marker when the conversion yields null. A drawable without
		// a positive intrinsic size throws IllegalArgumentException from drawableToRgbaBytes
		// instead.
		final ImageData imageData = drawableToRgbaBytes(drawable);
		if (imageData == null)
		{
			return 0;
		}
		return this.CreateDirectedMarkerOnMapFromByteBuffer(imageData.pixels, imageData.width, imageData.height, this.density, coords.lon, coords.lat,
				xRatio, yRatio, alpha, centerOnRoute);
	}

	@Override
	public long createDirectedMarkerOnMap(String imageName, MapCoord coords, float xRatio, float yRatio, float alpha, boolean centerOnRoute)
	{
		return this.CreateDirectedMarkerOnMap(imageName, this.density, coords.lon, coords.lat, xRatio, yRatio, alpha, centerOnRoute);
	}

	@Override
	public long createImageOnMap(String imageName, MapCoord[] coords)
	{
		return this.CreateImageOnMap(imageName, this.density, coords);
	}

	@Override
	public long createMarkerOnMap(Drawable drawable, MapCoord coords, float xRatio, float yRatio, boolean centerOnRoute)
	{
		final ImageData imageData = drawableToRgbaBytes(drawable);
		if (imageData == null)
		{
			return 0;
		}
		return this.CreateMarkerOnMapFromByteBuffer(imageData.pixels, imageData.width, imageData.height, this.density, coords.lon, coords.lat, xRatio,
				yRatio, centerOnRoute);
	}

	@Override
	public long createMarkerOnMap(String imageName, MapCoord coords, float xRatio, float yRatio, boolean centerOnRoute)
	{
		return this.CreateMarkerOnMap(imageName, this.density, coords.lon, coords.lat, xRatio, yRatio, centerOnRoute);
	}

	public long createPolygonOnMap(int fillColor, int strokeColor, float strokeWidth, MapCoord[] polygonPoints)
	{
		return this.CreatePolygonOnMap(fillColor, strokeColor, strokeWidth, polygonPoints);
	}

	@Override
	public long createPolylineOnMap(int color, float width, MapCoord[] lineCoords)
	{
		return this.CreateLineOnMap(color, width, lineCoords);
	}

	@Override
	public long createTexturedPolylineOnMap(String imageName, float width, MapCoord[] lineCoords)
	{
		return this.CreateTexturedLineOnMap(imageName, this.density, width, lineCoords);
	}

	@Override
	public void deleteItemsOnMap(long[] itemsId)
	{
		// A null or empty array is skipped without calling native code.
		if (itemsId != null && itemsId.length > 0)
		{
			DeleteItemsOnMap(itemsId);
		}
	}

	/**
	 * Needs a location provider, so start must have run. The status becomes Off through
	 * setGpsStatus, which notifies listeners and cancels the loss timer.
	 */
	public void disableGps()
	{
		Logger.LogI("[GPS] disableGps");

		this.gpsShouldBeEnabled = false;

		this.locationProvider.stopLocationUpdates();

		this.setGpsStatus(GpsStatus.Off);
	}

	// The flag is ignored, GPS is always enabled
	public void enableGps(boolean enabled)
	{
		this.enableGps();
	}

	/**
	 * Needs a live static instance. The status is reset to NoSignal directly, so
	 * GpsStatusListeners are not told of this change. The count and the loss timer are cleared, so
	 * On must again be earned from five timely positions.
	 */
	private void enableGps()
	{
		Logger.LogI("[GPS] enableGps");

		final NavigationSystem instance = getInstance();
		if (instance == null)
		{
			Logger.LogW("[GPS] enableGps: instance is null");
			return;
		}

		this.gpsShouldBeEnabled = true;

		this.gpsStatus = GpsStatus.NoSignal;
		this.consecutiveGoodPositionsCount = 0;

		this.handler.removeCallbacks(this.gpsSignalLostRunnable);

		// Updates start only if setLocationUpdatesEnabled(true) was called; otherwise they start
		// later from that method or from startApplication.
		if (this.locationUpdatesEnabled && !this.locationProvider.areLocationUpdatesStarted())
		{
			this.locationProvider.startLocationUpdates();
		}
	}

	@Override
	public void fitBounds(MapRectangle bounds, Rect padding, boolean isAnimated, float animationSpeed, MapAnimationFinishedListener listener)
	{
		this.FitBounds(bounds.minLon, bounds.minLat, bounds.maxLon, bounds.maxLat, padding.left, padding.top, padding.right, padding.bottom,
				isAnimated, animationSpeed, listener);
	}

	@Override
	public native MapRectangle getAlternativeRouteBounds(int alternativeIndex);

	/**
	 * Every path returns a LocationManagerLocationProvider with the 1000 ms interval and the
	 * current nmeaEnabled flag.
	 */
	private ILocationProvider createLocationProvider(LocationProviderType locationProviderType)
	{
		Logger.LogI(String.format("[GPS] createLocationProvider, type: %s, nmeaEnabled: %s", locationProviderType, this.nmeaEnabled));

		if (this.nmeaEnabled)
		{
			return new LocationManagerLocationProvider(getContext(), LOCATION_UPDATE_INTERVAL_IN_MSEC, this.nmeaEnabled);
		}

		switch (locationProviderType)
		{
		case GOOGLE_LOCATION_SERVICES:
		case LOCATION_MANAGER:
			return new LocationManagerLocationProvider(getContext(), LOCATION_UPDATE_INTERVAL_IN_MSEC, this.nmeaEnabled);
		default:
			return new LocationManagerLocationProvider(getContext(), LOCATION_UPDATE_INTERVAL_IN_MSEC, this.nmeaEnabled);
		}
	}

	@Override
	public native MapRectangle getBounds(MapCoord[] coords);

	@Override
	public native MapRectangle getBoundsOfTheRestOfTheRoute();

	public MapCoord getCircleCenter(long circleId)
	{
		return this.GetCircleCenter(circleId);
	}

	public long getCircleRadius(final long circleId)
	{
		return this.GetCircleRadius(circleId);
	}

	@Override
	public CountryInfo getCountryInfo(String countryIso3Code)
	{
		// Three native lookups keyed by the same ISO3 code; speed and distance units arrive as
		// integers and are mapped with FromInt.
		return new CountryInfo(countryIso3Code, CountrySpeedUnits.FromInt(this.GetCountrySpeedUnits(countryIso3Code)),
				CountryDistanceUnits.FromInt(this.GetCountryDistanceUnits(countryIso3Code)), this.IsRightHandTraffic(countryIso3Code));
	}

	@Override
	public CountryInfo getCountryInfo(MapCoord coords)
	{
		// An empty country code from the native lookup yields a default CountryInfo instead of
		// per-country data.
		final Pair<String, String> countryAndStateCode = this.getCountryAndStateCode(coords);
		if (!countryAndStateCode.first.isEmpty())
		{
			return this.getCountryInfo(countryAndStateCode.first);
		}
		return new CountryInfo();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Pair<String, String> getCountryAndStateCode(MapCoord coords)
	{
		// Native code returns a Pair of country ISO3 code and state code, which is cast here
		// without a check.
		return (Pair<String, String>) this.GetCountryIso3Code(coords.lon, coords.lat);
	}

	public Location getCurrentGpsPosition()
	{
		return this.gpsPosition;
	}

	@Override
	public MapCoord getCurrentPosition()
	{
		return (MapCoord) this.GetCurrentPosition();
	}

	@Override
	public native int getCurrentRouteIndex();

	public float getDensity()
	{
		return this.density;
	}

	public MapCoord getExtrapolatedPosition()
	{
		return this.extrapolatedPosition;
	}

	@Override
	public GpsStatus getGpsStatus()
	{
		return this.gpsStatus;
	}

	public long getInitialUidRxBytes()
	{
		return initialUidRxBytes;
	}

	public long getInitialUidTxBytes()
	{
		return initialUidTxBytes;
	}

	public Location getLastKnownGpsPosition()
	{
		// Needs the location provider created in start.
		return this.locationProvider.getLastKnownLocation();
	}

	public float getMapPitch()
	{
		return GetMapControlPitch();
	}

	public float getMaxZoomLevel()
	{
		return this.GetMaxZoomLevel();
	}

	public float getMinZoomLevel()
	{
		return this.GetMinZoomLevel();
	}

	/**
	 * The function returns the music volume from 0 to 1
	 */
	public float getMusicVolume()
	{
		return getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public float getMusicVolumeLevel()
	{
		return getMusicVolume();
	}

	public void setMusicVolume(float volume)
	{
		setStreamVolume(AudioManager.STREAM_MUSIC, volume);
	}

	public void setMusicVolumeLevel(float volume)
	{
		setMusicVolume(volume);
	}

	@Override
	public NavigationInfo getNavigationInfo()
	{
		return this.GetNavigationInfo();
	}

	public int getPolygonVertexCount(final long polygonId)
	{
		return this.GetPolygonVertexCount(polygonId);
	}

	public MapCoord[] getPolygonVertices(final long polygonId)
	{
		return this.GetPolygonVertices(polygonId);
	}

	@Override
	public int getPolylineSize(long polylineId)
	{
		return this.GetUserPolylineSize(polylineId);
	}

	/**
	 * The function returns whether the battery is charging or full
	 */
	public boolean getPowerConnectionState()
	{
		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		final Intent batteryStatus = getContext().registerReceiver(null, intentFilter);
		final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Both charging and full count as powered; the intent is the current sticky battery
		// broadcast.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	public Point getScreenDpi()
	{
		return new Point(this.GetScreenDpiX(), this.GetScreenDpiY());
	}

	public MapCoord getSnappedPosition()
	{
		return this.snappedPosition;
	}

	/**
	 * The function returns the sound level of the media from 0 to 1
	 *
	 * @param streamType
	 *            - Get the volume of the specified stream, one of
	 *            STREAM_VOICE_CALL, STREAM_SYSTEM, STREAM_RING, STREAM_MUSIC,
	 *            or STREAM_ALARM
	 */
	public float getStreamVolume(int streamType)
	{
		// Current index divided by the stream's maximum: index 7 of a maximum of 15 gives about
		// 0.467.
		final AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = (float) audioManager.getStreamMaxVolume(streamType);
		float volume = (float) audioManager.getStreamVolume(streamType);
		volume = volume / maxVolume;
		return volume;
	}

	/**
	 * Sets the sound level of the given stream, the volume is from 0 to 1
	 */
	public void setStreamVolume(int streamType, float volume)
	{
		final AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		// Volume is scaled by the maximum and rounded: 0.5 with a maximum of 15 gives
		// Math.round(7.5) = 8. Flags of 0 request no volume UI or sound with the change.
		audioManager.setStreamVolume(streamType, Math.round(volume * audioManager.getStreamMaxVolume(streamType)), 0);
	}

	/**
	 * Starts POI lookup, results are passed to the callback
	 *
	 * @param callback
	 *            - Callback function
	 * @param queryString
	 *            - Search string
	 * @param coords
	 *            - Center of request
	 * @param radius
	 *            - Radius of request
	 */
	@Override
	public void startPoiLookup(final PoiLookupCallback callback, final String queryString, final int[] categoryIds, final MapCoord coords,
			final double radius, final int maxCount)
	{
		if (callback == null)
		{
			throw new TelvaVikException("POI lookup callback is null!");
		}
		this.StartPoiLookup(callback, queryString, categoryIds, coords.lon, coords.lat, radius, maxCount);
	}

	@Override
	public void startAddressLookup(final AddressLookupCallback callback, final String queryString, final MapCoord coords)
	{
		if (callback == null)
		{
			throw new TelvaVikException("Address lookup callback is null!");
		}

		// Builds a language tag from the default locale: English in the US gives en-US, and a
		// locale with no country gives just en.
		final Locale deviceLocale = Locale.getDefault();
		String currentLang = deviceLocale.getLanguage();
		String regionCode = deviceLocale.getCountry();
		String localeTag = currentLang;
		if (!TextUtils.isEmpty(regionCode))
		{
			localeTag = currentLang + "-" + regionCode;
		}

		this.StartAddressLookup(callback, queryString, coords.lon, coords.lat, localeTag);
	}

	@Override
	public void startReverseLookup(final ReverseLookupCallback callback, final MapCoord coords, final int radius)
	{
		if (callback == null)
		{
			throw new TelvaVikException("Reverse lookup callback is null!");
		}
		this.ReverseLookup(callback, coords.lon, coords.lat, radius);
	}

	@Override
	public void startPoiSearch(
		final PrivatePoiLookupCallback callback,
		final String queryString,
		final MapCoord coords,
		final PoiGroup group,
		final int maxCount,
		final double radius)
	{
		if (callback == null)
		{
			throw new TelvaVikException("POI search callback is null!");
		}
		this.nativeStartPoiSearch(callback, queryString, coords.lon, coords.lat, group.ToInt(), maxCount, radius);
	}

	@Override
	public void startPoiSearchAlongTheRoute(
		final PrivatePoiLookupCallback callback,
		final String queryString,
		final PoiGroup group,
		final int maxCount,
		final double radius)
	{
		if (callback == null)
		{
			throw new TelvaVikException("POI search callback is null!");
		}
		// A search along the route needs an existing route, which the native isRouteCreated check
		// confirms before the search starts.
		if (!isRouteCreated())
		{
			throw new TelvaVikException("Route is not exist, can't start search along the route!");
		}
		this.nativeStartPoiSearchAlongTheRoute(callback, queryString, group.ToInt(), maxCount, radius);
	}

	@Override
	public void getFullPoiInfo(final PoiItem poiItem, final FullPoiInfoCallback callback)
	{
		if (callback == null)
		{
			throw new TelvaVikException("Full POI info callback is null!");
		}
		this.GetFullPoiInfo(poiItem, callback);
	}

	@Override
	public void setCurrentPosition(MapCoord coords)
	{
		this.SetCurrentPosition(coords.lon, coords.lat);
	}

	public void setDensity(float density)
	{
		this.density = density;
	}

	@Override
	public MapCoord screenPointToMapCoord(final Point screenPoint)
	{
		return (MapCoord) this.GetPositionOnMap(screenPoint.x, screenPoint.y);
	}

	@Override
	public Point mapCoordToScreenPoint(final MapCoord coords)
	{
		return (Point) this.GetPositionOnScreen(coords.lon, coords.lat);
	}

	@Override
	public PoiItemsArray getPoiItemsAtLocation(final MapCoord location, final double radiusInMeters)
	{
		return (PoiItemsArray)this.GetPoiItemsAtLocation(location.lon, location.lat, radiusInMeters);
	}

	@Override
	public PoiItemsArray getPoiItemsAtScreenPosition(final Point screenPoint)
	{
		return (PoiItemsArray) this.GetPoiItemsAtScreenPosition(screenPoint.x, screenPoint.y);
	}

	@Override
	public RouteCalculationStatus getRouteCalculationStatus()
	{
		return RouteCalculationStatus.FromInt(this.GetRouteCalculationStatus());
	}

	@Override
	public RouteInfo getRouteInfo(final int routeIndex)
	{
		return (RouteInfo) this.GetRouteInfo(routeIndex);
	}

	@Override
	public DirectionList getDirectionList()
	{
		return (DirectionList) this.GetRouteDirectionList();
	}

	@Override
	public native MapCoord getRouteMarkerLocationOnTheRestOfTheRoute();

	@Override
	public RouteNumberScheme getRouteNumberScheme(final RouteNumberSchemeType numberSchemeType)
	{
		return (RouteNumberScheme) this.GetRouteNumberScheme(numberSchemeType.ToInt());
	}

	@Override
	public native MapCoord[] getRoutePolyline(int i);

	@Override
	public native int getRoutesCount();

	@Override
	public void makeRoute(final MapCoord[] lineCoords)
	{
		if (lineCoords != null)
		{
			// setDestinationPointOnly is true here and false in every makeRouteFromGpsPosition
			// variant. Travel mode 3 is used whenever no routeType is given, and a null array is
			// skipped without a call.
			this.MakeRoute(lineCoords, true, false, false, 3, this.ignoreAlternativesForShortRoutes);
		}
	}

	@Override
	public MapCoord getMapCenter()
	{
		return (MapCoord) this.GetMapControlCenter();
	}

	@Override
	public float getMapRotation()
	{
		return GetMapControlRotation();
	}

	@Override
	public float getMapZoom()
	{
		return GetMapControlZoom();
	}

	@Override
	public boolean isMapViewSnappedToGps()
	{
		return this.IsMapViewSnappedToGps();
	}

	@Override
	public void setSnapToGps(final boolean snapToGps)
	{
		this.SetSnapToGps(snapToGps);
	}

	public void setMapPitch(float pitch)
	{
		this.SetMapControlPitch(pitch);
	}

	@Override
	public void setMapRotation(final float rotation)
	{
		this.SetMapControlRotation(rotation);
	}

	@Override
	public void setMapZoom(float zoom)
	{
		this.SetMapControlZoom(zoom);
	}

	@Override
	public void setMapZoomAroundPoint(float zoom, Point focusPoint)
	{
		this.SetMapControlZoomAroundPoint(zoom, focusPoint.x, focusPoint.y);
	}

	@Override
	public void setMapRotationAroundPoint(float rotation, Point focusPoint)
	{
		this.SetMapControlRotationAroundPoint(rotation, focusPoint.x, focusPoint.y);
	}

	@Override
	public void setMapState(float zoom, float rotation, MapCoord center, float pitch)
	{
		this.SetMapState(zoom, rotation, center.lon, center.lat, pitch);
	}

	@Override
	public void setMapCenter(final MapCoord coord)
	{
		// The one-argument form always turns GPS snapping off before moving the center.
		this.setMapCenter(coord, true);
	}

	public void setMapCenter(final MapCoord coord, final boolean disableSnapToGps)
	{
		if (disableSnapToGps)
		{
			this.SetSnapToGps(false);
		}
		this.SetMapControlCenter(coord.lon, coord.lat);
	}

	@Override
	public void setMarkerHeading(final long id, final float rotation)
	{
		this.SetMarkerHeading(id, rotation);
	}

	@Override
	public void setMarkerPosition(final long id, final MapCoord coord)
	{
		this.SetMarkerPosition(id, coord.lon, coord.lat);
	}

	@Override
	public void setMapViewMode3D(final boolean is3DMode)
	{
		this.SetMapControlViewMode3D(is3DMode);
	}

	@Override
	public boolean isMapViewMode3D()
	{
		return this.IsMapControlViewMode3D();
	}

	private native void SetScreenDpi(int x, int y);

	@Override
	public boolean isMapCurrentlyIn3D()
	{
		return this.IsMapCurrentlyIn3D();
	}

	public void setScreenDpi(final Point dpi)
	{
		this.SetScreenDpi(dpi.x, dpi.y);
	}

	@Override
	public void shareMyRide(
		final int interval,
		final String name,
		final boolean isPublic,
		final int temperature,
		final MapCoord[] coordinates,
		final ShareMyRideListener listener)
	{
		if (listener == null)
		{
			throw new TelvaVikException("Share my ride listener is null!");
		}
		// Only the listener is checked for null; the other values go to native code as given.
		this.nativeShareMyRide(interval, name, isPublic, temperature, coordinates, listener);
	}

	private native void nativeShareMyRide(
		final int interval,
		final String name,
		final boolean isPublic,
		final int temperature,
		final MapCoord[] coordinates,
		final Object listener);

	@Override
	public native void startDemoRoute();

	@Override
	public native void stopDemoRoute();

	@Override
	public native void selectRoute(int routeId);

	@Override
	public native void skipRoute();

	@Override
	public native void clearRoute();

	@Override
	public native boolean isRouteCreated();

	@Override
	public native void setDrawAlternativeRoutesEnabled(boolean enabled);

	@Override
	public native boolean isDrivingBuddyEnabled();

	@Override
	public native void setDrawRouteEnabled(boolean isEnabled);

	@Override
	public native void setSkipRouteByTrafficTime(float seconds);

	@Override
	public native void setSkipRouteByTrafficLength(float meters);

	@Override
	public native MapRectangle getRouteBounds();

	@Override
	public native void setGpsFilterEnabled(boolean enabled);

	@Override
	public native boolean isGpsFilterEnabled();

	@Override
	public void setGpsTrackingEnabled(boolean isEnabled)
	{
		// Kept for the next startApplication and, while the thread model runs, also sent to native
		// code at once.
		this.isGpsTrackingEnabled = isEnabled;

		if (applicationIsRunning)
		{
			setIsGpsTrackingEnabled(isEnabled);
		}
	}

	@Override
	public native void saveCurrentTrack();

	/**
	 * Valid only between start and destroy, while metaData exists.
	 */
	public boolean isGpsTrackRecordingAlwaysOn()
	{
		return this.metaData.getBoolean("gpsTrackRecordingAlwaysOn");
	}

	public boolean isGpsTrackRecordingEnabled()
	{
		return this.metaData.getBoolean("gpsTrackRecordingEnabled");
	}

	/**
	 * A provider coming back moves Off to NoSignal, never straight to On; On still has to be
	 * earned by timely positions.
	 */
	@Override
	public void onLocationProviderEnabled()
	{
		Logger.LogI("[GPS] onLocationProviderEnabled");

		if (this.gpsStatus == GpsStatus.Off)
		{
			this.setGpsStatus(GpsStatus.NoSignal);
		}

		gpsEnabled();
	}

	@Override
	public void onLocationProviderDisabled()
	{
		Logger.LogI("[GPS] onLocationProviderDisabled");

		// Disabled and failed providers both set the status to Off, then tell native code through
		// different calls.
		this.setGpsStatus(GpsStatus.Off);

		gpsDisabled();
	}

	@Override
	public void onLocationProviderFailed()
	{
		Logger.LogI("[GPS] onLocationProviderFailed");

		this.setGpsStatus(GpsStatus.Off);

		gpsFailed();
	}

	@Override
	public void onLocationUpdated(final Location position)
	{
		final NavigationSystem instance = getInstance();
		if (instance == null)
		{
			Logger.LogW("[GPS] onLocationUpdated: instance is null");
			return;
		}

		// With NMEA on, this Location is dropped and positions arrive through onNmeaReceived
		// instead. Before the thread model runs, only the signal-status tracking sees the
		// position.
		if (!this.nmeaEnabled)
		{
			if (applicationIsRunning)
			{
				this.setLocation(position);
			}
			else
			{
				this.onPositionReceived();
			}
		}
	}

	private native void receivePosition(
		final double longitude,
		final double latitude,
		final float directionInDegrees,
		final float speed,
		final float accuracy,
		final long timeInMilliseconds,
		final double altitude);

	private native void receiveRawPosition(String nmeaString);

	@Override
	public void onNmeaReceived(final long timeInMs, final String nmea)
	{
		final NavigationSystem instance = getInstance();
		if (instance == null)
		{
			Logger.LogW("[GPS] onNmeaReceived: instance is null");
			return;
		}

		Logger.LogI("[GPS] onNmeaReceived, data: " + nmea);
		// The raw sentence reaches native code only while the thread model runs, but signal
		// tracking counts it either way.
		if (applicationIsRunning)
		{
			this.receiveRawPosition(nmea);
		}
		this.onPositionReceived();
	}

	@Override
	public void setLocation(final Location location)
	{
		Logger.LogI("[GPS] setLocation " + location.toString());

		// A Location without bearing or speed sends -1 in that slot; accuracy, time and altitude
		// are sent as read.
		this.receivePosition(location.getLongitude(), location.getLatitude(), location.hasBearing() ? location.getBearing() : -1.0f,
				location.hasSpeed() ? location.getSpeed() : -1.0f, location.getAccuracy(), location.getTime(), location.getAltitude());

		this.onPositionReceived();
	}

	/**
	 * Positions are ignored until the control is initialized. The time arrives in seconds and is
	 * multiplied by 1000 for Location.setTime, so 12 s becomes 12000 ms. The snapped position is
	 * read back from native code before listeners are told.
	 */
	private void OnPositionReceived(double latitude, double longitude, float bearing, float speed, long timeInSeconds, float accuracy, float altitude)
	{
		Logger.LogI(String.format("OnPositionReceived: (%s, %s), isControlInitialized: %s", latitude, longitude, this.isControlInitialized));

		if (this.isControlInitialized)
		{
			this.gpsPosition = new Location("gps");
			this.gpsPosition.setLatitude(latitude);
			this.gpsPosition.setLongitude(longitude);
			this.gpsPosition.setBearing(bearing);
			this.gpsPosition.setSpeed(speed);
			this.gpsPosition.setTime(timeInSeconds * 1000L);
			this.gpsPosition.setAccuracy(accuracy);
			this.gpsPosition.setAltitude(altitude);

			this.snappedPosition = this.getCurrentPosition();

			for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
			{
				mapControlEventListener.onGpsPositionReceived(this.gpsPosition, this.snappedPosition);
			}
		}
	}

	/**
	 * Tracks signal quality from arrival times alone. With fixes every second after a long pause,
	 * the first counts as late and zeroes the count, the second to sixth raise it from 1 to 5, and
	 * the sixth switches NoSignal to On. While the status is Off, the method returns without
	 * recording the time.
	 */
	private void onPositionReceived()
	{
		Logger.LogI("[GPS] onPositionReceived, gpsStatus: " + this.gpsStatus);

		if (this.gpsStatus == GpsStatus.Off)
		{
			return;
		}

		final long newGpsUpdateTimeMillis = System.currentTimeMillis();
		// A gap under 2000 ms between positions counts as continuous signal.
		if (newGpsUpdateTimeMillis - this.lastGpsUpdateTimeMillis < 2000)
		{
			this.handler.removeCallbacks(this.gpsSignalLostRunnable);

			if (this.gpsStatus == GpsStatus.NoSignal)
			{
				++this.consecutiveGoodPositionsCount;
				if (this.consecutiveGoodPositionsCount >= MIN_GPS_POSITIONS_COUNT)
				{
					this.setGpsStatus(GpsStatus.On);
				}
			}

			// Posted after any setGpsStatus call, which cancels the timer, so the loss timer is
			// always re-armed for 5000 ms after this position.
			this.handler.postDelayed(this.gpsSignalLostRunnable, GPS_SIGNAL_LOSS_TIME_IN_MSEC);
		}
		else
		{
			Logger.LogI("[GPS] GPS position came too late");

			// A late position leaves the status and any pending loss timer as they were; only the
			// count restarts.
			this.consecutiveGoodPositionsCount = 0;
		}

		// Recorded on both paths, so the next gap is measured from this position.
		this.lastGpsUpdateTimeMillis = newGpsUpdateTimeMillis;
	}

	/**
	 * Acts only on a real change: it resets the good-position count, cancels the loss timer and
	 * then notifies each GPS status listener with the new value.
	 */
	private void setGpsStatus(GpsStatus status)
	{
		if (status != this.gpsStatus)
		{
			this.gpsStatus = status;

			this.consecutiveGoodPositionsCount = 0;

			this.handler.removeCallbacks(this.gpsSignalLostRunnable);

			for (final GpsStatusListener gpsStatusListener : this.gpsStatusListeners)
			{
				gpsStatusListener.onGpsStatusChanged(this.gpsStatus);
			}
		}
	}

	public native void redraw();

	@Override
	public String formatDistance(final double meters, final DistanceUnits units, final String formatLocaleTag, final UnitFormatWidth formatWidth)
	{
		return FormatDistance(meters, units.ToInt(), formatLocaleTag, formatWidth.ToInt());
	}

	@Override
	public String formatSpeed(final double metersPerSecond, final SpeedUnits units, final String formatLocaleTag, final UnitFormatWidth formatWidth)
	{
		return FormatSpeed(metersPerSecond, units.ToInt(), formatLocaleTag, formatWidth.ToInt());
	}

	@Override
	public FormattedTimePeriod formatTimePeriodForPronouncing(final double timeInSeconds, final String formatLocaleTag, final boolean includeSeconds)
	{
		return FormatTimePeriodForPronouncing(timeInSeconds, formatLocaleTag, includeSeconds);
	}

	@Override
	public native boolean doesCountryUseMetricSystem(String countryCode);

	@Override
	public void setGuidanceOutput(final GuidanceOutput guidanceOutput)
	{
		this.SetGuidanceOutput(guidanceOutput.ToInt());
	}

	public GuidanceOutput getGuidanceOutput()
	{
		return GuidanceOutput.FromInt(GetGuidanceOutput());
	}

	@Override
	public Address getAddressAtLocation(final MapCoord location)
	{
		return (Address) this.GetAddressAtLocation(location.lon, location.lat);
	}

	@Override
	public String getAdvertisementKey(final AdBannerType adBannerType)
	{
		return this.nativeGetAdvertisementKey(adBannerType.ToInt());
	}

	@Override
	public native void makeScreenshot(ScreenshotCallback screenshotCallback);

	@Override
	public void setTextGuidanceCallback(final GuidanceCallback eventCallback)
	{
		this.guidanceEventListener = eventCallback;
	}

	@Override
	public void setMarkerClickable(long markerId, boolean clickable)
	{
		SetUserMarkerClickable(markerId, clickable);
	}

	@Override
	public void setMarkerImage(long markerId, Drawable drawable, float xRatio, float yRatio)
	{
		final ImageData imageData = drawableToRgbaBytes(drawable);
		if (imageData == null)
		{
			return;
		}
		this.SetUserMarkerImageFromByteBuffer(markerId, imageData.pixels, imageData.width, imageData.height, this.density, xRatio, yRatio);
	}

	public void setMarkerImage(long markerId, ImageData imageData, float xRatio, float yRatio)
	{
		this.SetUserMarkerImageFromByteBuffer(markerId, imageData.pixels, imageData.width, imageData.height, this.density, xRatio, yRatio);
	}

	@Override
	public void setMarkerImage(long markerId, String imageName, float xRatio, float yRatio)
	{
		SetUserMarkerImage(markerId, imageName, this.density, xRatio, yRatio);
	}

	@Override
	public void setIgnoreAlternativesForShortRoutes(boolean flag)
	{
		this.ignoreAlternativesForShortRoutes = flag;
	}

	@Override
	public void makeRouteFromGpsPosition(final MapCoord[] lineCoords)
	{
		if (lineCoords != null)
		{
			this.MakeRoute(lineCoords, false, false, false, 3, this.ignoreAlternativesForShortRoutes);
		}
	}

	@Override
	public void makeRouteFromGpsPosition(final MapCoord[] lineCoords, final int routeType)
	{
		if (lineCoords != null)
		{
			this.MakeRoute(lineCoords, false, false, false, routeType, this.ignoreAlternativesForShortRoutes);
		}
	}

	@Override
	public void makeRouteFromGpsPosition(final MapCoord[] lineCoords, final boolean addIntermediatePoints)
	{
		if (lineCoords != null)
		{
			this.MakeRoute(lineCoords, false, addIntermediatePoints, false, 3, this.ignoreAlternativesForShortRoutes);
		}
	}

	@Override
	public void makeRouteFromGpsPosition(final MapCoord[] lineCoords, final int routeType, final boolean addIntermediatePoints)
	{
		if (lineCoords != null)
		{
			this.MakeRoute(lineCoords, false, addIntermediatePoints, false, routeType, this.ignoreAlternativesForShortRoutes);
		}
	}

	@Override
	public void addRoutesFromGpsPosition(final MapCoord[] lineCoords, final int routeType)
	{
		if (lineCoords != null)
		{
			this.MakeRoute(lineCoords, false, false, true, routeType, this.ignoreAlternativesForShortRoutes);
		}
	}

	public String getRandomUUID()
	{
		return UUID.randomUUID().toString();
	}

	public String getLocationQuery()
	{
		return "";
	}

	public void removeHoleFromPolygon(long polygonId, int holeIndex)
	{
		RemoveHoleFromPolygon(polygonId, holeIndex);
	}

	@Override
	public void removeItemsOnMapEventListener(final UserItemsOnMapEventListener userItemsOnMapEventListener)
	{
		this.userItemsOnMapEventListeners.remove(userItemsOnMapEventListener);
	}

	@Override
	public void removeAudioEventListener(final AudioEventListener audioEventListener)
	{
		this.audioEventListeners.remove(audioEventListener);
	}

	public void removeCameraMovementListener(CameraMovementListener cameraMovementListener)
	{
		if (this.cameraMovementListeners.remove(cameraMovementListener) && this.cameraMovementListeners.isEmpty())
		{
			SetHasCameraMovementListener(false);
		}
	}

	@Override
	public void removeControlEventListener(final ControlEventListener controlEventListener)
	{
		this.controlEventListeners.remove(controlEventListener);
	}

	@Override
	public void removeGpsStatusListener(final GpsStatusListener gpsStatusListener)
	{
		this.gpsStatusListeners.remove(gpsStatusListener);
	}

	@Override
	public void removeHudEventsListener(final HudEventsListener hudEventsListener)
	{
		this.hudEventsListeners.remove(hudEventsListener);
	}

	@Override
	public void removeMapControlEventListener(MapControlEventListener mapControlEventListener)
	{
		this.mapControlEventListeners.remove(mapControlEventListener);
	}

	@Override
	public void removeNotificationManagerEventListener(final NotificationManagerEventListener notificationManagerEventListener)
	{
		this.notificationManagerEventListeners.remove(notificationManagerEventListener);
	}

	@Override
	public void removeObjectsAheadDetectorEventListener(final ObjectsAheadDetectorEventListener objectsAheadDetectorEventListener)
	{
		this.objectsAheadDetectorEventListeners.remove(objectsAheadDetectorEventListener);
	}

	@Override
	public void removeOnRouteEventListener(final OnRouteEventListener onRouteEventListener)
	{
		this.onRouteEventListeners.remove(onRouteEventListener);
	}

	@Override
	public void removePoiEventListener(final PoiEventListener poiEventListener)
	{
		this.poiEventListeners.remove(poiEventListener);
	}

	public void removePointFromPolygon(long polygonId, int vertexIndex)
	{
		RemovePointsFromPolygon(polygonId, vertexIndex, 1);
	}

	public void removePointsFromPolygon(long polygonId, int index, int pointsCount)
	{
		RemovePointsFromPolygon(polygonId, index, pointsCount);
	}

	@Override
	public void removePointsFromPolyline(long polylineId, int index, int pointsCount)
	{
		RemovePointsFromPolyline(polylineId, index, pointsCount);
	}

	@Override
	public void removeRenderingCompletedListener(final RenderingCompletedListener renderingCompletedListener)
	{
		this.renderingCompletedListeners.remove(renderingCompletedListener);
		this.SetHasRenderingCompletedListener(!this.renderingCompletedListeners.isEmpty());
	}

	@Override
	public void removeRouteEventsListener(final RouteEventsListener routeEventsListener)
	{
		this.routeEventsListeners.remove(routeEventsListener);
	}

	@Override
	public void removeTrafficJamOnRouteEventListener(final TrafficJamOnRouteEventListener trafficJamOnRouteEventListener)
	{
		this.trafficJamOnRouteEventListeners.remove(trafficJamOnRouteEventListener);
		this.SetTrafficJamOnRouteEventListener(!this.trafficJamOnRouteEventListeners.isEmpty());
	}

	public void insertPointsToPolygon(long polygonId, int pointsIndex, MapCoord[] arrayOfPoints)
	{
		if (arrayOfPoints != null && arrayOfPoints.length > 0)
		{
			InsertPointsToPolygon(polygonId, pointsIndex, arrayOfPoints);
		}
	}

	@Override
	public void insertPointsToPolyline(long polylineId, int pointsIndex, MapCoord[] arrayOfPoints)
	{
		if (arrayOfPoints != null && arrayOfPoints.length > 0)
		{
			InsertPointsToPolyline(polylineId, pointsIndex, arrayOfPoints);
		}
	}

	@Override
	public boolean isCountryMapLoaded(String countryIso3Code, String stateAbbreviation)
	{
		return this.IsCountryMapLoaded(countryIso3Code, stateAbbreviation == null ? "" : stateAbbreviation);
	}

	public boolean isItemOnMapClickable(long itemId)
	{
		return this.IsUserItemClickable(itemId);
	}

	public boolean isItemOnMapEditable(long itemId)
	{
		return this.IsUserItemEditable(itemId);
	}

	public void setItemOnMapClickable(long itemId, boolean clickable)
	{
		SetUserItemClickable(itemId, clickable);
	}

	public void setItemOnMapEditable(long itemId, boolean editable)
	{
		SetUserItemEditable(itemId, editable);
	}

	public void setItemOnMapHidden(long itemId, boolean hidden)
	{
		SetUserItemHidden(itemId, hidden);
	}

	@Override
	public void setItemOnMapZLevel(long itemId, float zLevel)
	{
		SetUserItemZLevel(itemId, zLevel);
	}

	@Override
	public boolean isNmeaEnabled()
	{
		return this.nmeaEnabled;
	}

	@Override
	public void setNmeaEnabled(boolean nmeaEnabled)
	{
		Logger.LogI("[GPS] setNmeaEnabled " + String.valueOf(nmeaEnabled));

		// Acts only on an actual change. After start, the provider is rebuilt with the new flag:
		// GPS is disabled if wanted, the old provider is stopped, a new one is registered, and
		// enableGps runs in every case, so GPS ends up wanted even if it was off before.
		if (this.nmeaEnabled != nmeaEnabled)
		{
			this.nmeaEnabled = nmeaEnabled;

			if (isSdkStarted)
			{
				if (this.gpsShouldBeEnabled)
				{
					this.disableGps();
				}
				this.locationProvider.stopLocationUpdates();
				this.locationProvider = this.createLocationProvider(this.currentLocationProviderType);
				this.locationProvider.registerLocationHandler(this);
				this.enableGps();
			}
		}
	}

	@Override
	public boolean isPaused()
	{
		return this.isPaused;
	}

	/**
	 * Graphics pause first and then the pump stops; resume runs in the reverse order. The native
	 * thread model is not stopped here.
	 */
	@Override
	public void pause()
	{
		this.pauseGraphics();
		this.stopProcessingNativeMessages();
		this.isPaused = true;
	}

	public void registerNetwork(final Network network)
	{
		this.network = network;
		// The receiver is registered against the application context; destroy unregisters it.
		this.network.registerReceiver(getContext());
	}

	@Override
	public void resume()
	{
		this.isPaused = false;
		this.startProcessingNativeMessages();
		this.resumeGraphics();
	}

	/**
	 * Removing first means at most one pump chain is ever queued, even when resume is called twice
	 * in a row.
	 */
	private void startProcessingNativeMessages()
	{
		this.handler.removeCallbacks(this.processNativeMessagesRunnable);
		this.handler.post(this.processNativeMessagesRunnable);
	}

	private void stopProcessingNativeMessages()
	{
		this.handler.removeCallbacks(this.processNativeMessagesRunnable);
	}

	public float getVoicesVolumeLevel()
	{
		return this.voicesVolume;
	}

	public void setVoicesVolumeLevel(float value)
	{
		this.voicesVolume = value;
	}

	public void setPolygonColor(long polygonId, int color)
	{
		SetUserItemColor(polygonId, color);
	}

	public void setPolygonPoint(long polygonId, int vertexIndex, MapCoord coords)
	{
		// This native call takes latitude before longitude, unlike most calls here, which pass lon
		// then lat.
		SetPolygonPoint(polygonId, vertexIndex, coords.lat, coords.lon);
	}

	@Override
	public long getMarkerIdAtLocation(MapCoord coords, double maxDistance, boolean directedMarkerOnly)
	{
		return GetUserMarkerIdAtLocation(coords.lon, coords.lat, maxDistance, directedMarkerOnly);
	}

	@Override
	public long getMarkerIdAtScreenPosition(Point point, boolean directedMarkerOnly)
	{
		return GetUserMarkerIdAtScreenPosition(point.x, point.y, directedMarkerOnly);
	}

	public void setPolygonStrokeColor(long polygonId, int strokeColor)
	{
		SetUserItemStrokeColor(polygonId, strokeColor);
	}

	public void setPolylineColor(long polylineId, int color)
	{
		SetUserItemColor(polylineId, color);
	}

	@Override
	public void setPolylinePoint(final long polylineId, final int vertexIndex, final MapCoord coords)
	{
		SetPolylinePoint(polylineId, vertexIndex, coords.lat, coords.lon);
	}

	private native void RemovePolylineTexture(long polylineId);

	private native void SetPolylineTexture(long polylineId, ByteBuffer texturePixels, int width, int height, float density);

	/**
	 * A null drawable removes the texture. Otherwise the drawable is converted to RGBA and sent
	 * with the current density, and nothing is sent if the conversion yields null.
	 */
	public void setPolylineTextureImage(final long polylineId, final Drawable drawable)
	{
		if (drawable == null)
		{
			this.RemovePolylineTexture(polylineId);
		}
		else
		{
			final ImageData imageData = drawableToRgbaBytes(drawable);
			if (imageData == null)
			{
				return;
			}
			this.SetPolylineTexture(polylineId, imageData.pixels, imageData.width, imageData.height, this.density);
		}
	}

	public void setPolylineWidth(long polylineId, float lineWidth)
	{
		SetUserPolylineWidth(polylineId, lineWidth);
	}

	public void setPolygonStrokeWidth(long polygonId, float strokeWidth)
	{
		SetUserItemStrokeWidth(polygonId, strokeWidth);
	}

	@Override
	public void setTrafficJamOnRouteBitmapSize(int width, int height, int scale)
	{
		this.SetTrafficJamOnRouteBitmapSize(width, height, scale);
	}

	@Override
	public SnappingResult snapPositionToRoad(final MapCoord coords, final float bearing, final float maxBearingDeviation, final SnappingType snappingType)
	{
		return (SnappingResult) this.SnapPositionToRoad(coords.lon, coords.lat, bearing, maxBearingDeviation, snappingType.ToInt());
	}

	@Override
	public native boolean isSnappingDebugEnabled();

	@Override
	public native void setSnappingDebugEnabled(boolean isEnabled);

	@Override
	public native void setApplicationVendorId(String vendorId);

	@Override
	public native void throwNativeException(String message);

	public static String toTitleCase(String string)
	{
		// Upper-cases the first character after each space character and leaves all others as they
		// are: "new york mcDONALD" becomes "New York McDONALD". Character.isSpaceChar does not
		// count a tab, so "a<tab>b" becomes "A<tab>b".
		StringBuilder builder = new StringBuilder();
		boolean isNextTitleCase = true;
		for (char currentChar : string.toCharArray())
		{
			if (Character.isSpaceChar(currentChar))
			{
				isNextTitleCase = true;
			}
			else if (isNextTitleCase)
			{
				currentChar = Character.toTitleCase(currentChar);
				isNextTitleCase = false;
			}
			builder.append(currentChar);
		}

		return builder.toString();
	}

	public void OnSingleTapOnMap(final Point point)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onSingleTapOnMap(point);
		}
	}

	public void OnDoubleTapOnMap(final Point point)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onDoubleTapOnMap(point);
		}
	}

	public void OnLongPressOnMap(final Point point)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onLongPressOnMap(point);
		}
	}

	public void OnMapPress(final Point point)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onMapPress(point);
		}
	}

	public void OnMapRelease(final Point point)
	{
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onMapRelease(point);
		}
	}

	public void OnPositionChanged(double longitude, double latitude)
	{
		// Stored before listeners are notified, so getExtrapolatedPosition already returns the new
		// value inside their callbacks.
		this.extrapolatedPosition = new MapCoord(longitude, latitude);
		for (final MapControlEventListener mapControlEventListener : this.mapControlEventListeners)
		{
			mapControlEventListener.onExtrapolatedPositionChanged(this.extrapolatedPosition);
		}
	}

	@Override
	public void setLocationUpdatesEnabled(boolean locationUpdatesEnabled)
	{
		Logger.LogI("[GPS] setLocationUpdatesEnabled: " + locationUpdatesEnabled);

		// Acts only on change. Turning updates on also starts the provider if it is not running;
		// turning them off only informs native code and leaves provider updates running.
		if (this.locationUpdatesEnabled != locationUpdatesEnabled)
		{
			this.locationUpdatesEnabled = locationUpdatesEnabled;

			this.SetGpsEnabled(locationUpdatesEnabled);

			// Needs the location provider created in start.
			if (locationUpdatesEnabled && !this.locationProvider.areLocationUpdatesStarted())
			{
				this.locationProvider.startLocationUpdates();
			}
		}
	}

	public void setOfflineModeEnabled(boolean isOfflineModeEnabled)
	{
		Logger.LogI("[NavigationSystem] setOfflineModeEnabled " + String.valueOf(isOfflineModeEnabled));

		this.isOfflineMode = isOfflineModeEnabled;
	}

	public TelvaVikPrivateApi getPrivateApi()
	{
		return this;
	}

	public void onPoiSelected(PoiItem poiItem)
	{
		for (MapControlEventListener listener : this.mapControlEventListeners)
		{
			listener.onPoiSelected(poiItem);
		}
	}

	public native boolean isDrawAlternativeRoutesEnabled();

	/**
	 * Compares three-letter codes, so Locale("en") and Locale("eng") match. getISO3Language and
	 * getISO3Country throw MissingResourceException when no three-letter code exists.
	 */
	public static boolean areLocalesEqual(Locale locale1, Locale locale2)
	{
		return locale1.getISO3Language().equals(locale2.getISO3Language()) &&
				locale1.getISO3Country().equals(locale2.getISO3Country()) &&
				locale1.getVariant().equals(locale2.getVariant());
	}

	/**
	 * Copies the bitmap's ARGB ints and writes one int per pixel in row order into a new direct
	 * buffer. It returns null as soon as isCancelled becomes true, and the partly filled buffer is
	 * then discarded.
	 */
	public static ImageData bitmapToRgbaBytes(final Bitmap bitmap, final AtomicBoolean isCancelled)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int totalSize = Util.getBitmapByteCount(bitmap);

		// The int array is sized from Util's byte count at four bytes per int; getPixels fills
		// width * height entries with a stride of width.
		final int[] pixels = new int[totalSize / 4];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		final ByteBuffer bbuf = ByteBuffer.allocateDirect(totalSize);
		for (int y = 0; y < height; ++y)
		{
			for (int x = 0; x < width; ++x)
			{
				if (isCancelled != null && isCancelled.get())
				{
					return null;
				}

				// ARGB -> RGBA
				final int pixel = pixels[y * width + x];
				// Moves alpha from the top byte to the bottom: 0x80FF0000, a half-transparent red,
				// becomes 0xFF000080. putInt in the buffer's default big-endian order writes that
				// as the bytes FF 00 00 80, that is R, G, B, A.
				final int rgba = ((pixel >> 24) & 0xff) | ((pixel << 8) & ~0xff);
				bbuf.putInt(rgba);
			}
		}

		// The buffer's position is left at its end after the puts.
		return new ImageData(bbuf, width, height);
	}

	public static Context getContext()
	{
		return context;
	}

	public static NavigationSystem getInstance()
	{
		return instance;
	}

	/**
	 * Splits on hyphens: "pt-BR" gives language pt and country BR, a third part becomes the
	 * variant, and any later parts are dropped.
	 */
	public static Locale buildLocale(final String desciptor)
	{
		final String[] components = desciptor.split("-");
		final String language = components.length >= 1 ? components[0] : "";
		final String country = components.length >= 2 ? components[1] : "";
		final String variant = components.length >= 3 ? components[2] : "";
		return new Locale(language, country, variant);
	}

	public static void sleep(int wait)
	{
		try
		{
			// An InterruptedException ends the wait early and is discarded, and the method then
			// returns normally.
			Thread.sleep(wait);
		}
		catch (InterruptedException e)
		{
		}
	}
}
