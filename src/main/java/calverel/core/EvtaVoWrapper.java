/*
 * Wraps a singleton map and navigation Sdk behind one process-wide object. initialize starts the
 * Sdk on a dedicated HandlerThread, and the SdkStateListener registered in the constructor reacts
 * to INITIALIZED by building a PrivateSdk through reflection, a hidden map view, and navigation,
 * position and day/night listeners. SDK callbacks become snapshot fields (road, class, speed
 * limit, country, nearest camera, location, tracker ids) and calls to the copy-on-write listener
 * lists, all posted to mainHandler. Methods that post to workHandler (deinitialize,
 * publishGpsPositions, setMapRenderSurface, setScreenDpi, setTrackerInitUrl, startPositionUpdates)
 * need initialize to have run first, because that is where workHandler is created. Surface and DPI
 * values are cached so they can be replayed once the private SDK exists.
 */
package calverel.core;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;

import com.telvavik.sdk.ApiKeyExpiredListener;
import com.telvavik.sdk.ApiKeyType;
import com.telvavik.sdk.Sdk;
import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.SpeedCameraType;
import com.telvavik.sdk.internal.PrivateSdk;
import com.telvavik.sdk.map.CameraPosition;
import com.telvavik.sdk.map.MapView;
import com.telvavik.sdk.navigation.NavigationInfo;
import com.telvavik.sdk.navigation.NavigationManager;
import com.telvavik.sdk.navigation.NearPoiItemAlert;
import com.telvavik.sdk.navigation.TrackRecorder;
import com.telvavik.sdk.positioning.GpsStatus;
import com.telvavik.sdk.positioning.Position;
import com.telvavik.sdk.positioning.PositionManager;
import com.telvavik.sdk.routenavigation.RoadClass;

import app.welrenix.Logger2;
import app.welrenix.SpeedCamera;
import app.welrenix.SpeedCameraType2;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

class EvtaVoWrapper {
    private PointF screenDpi;
    private Context appContext;
    private Handler workHandler;
    private Surface renderSurface;
    private Size surfaceSize;
    private PrivateSdk privateSdk;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, which
     * is the first caller of getInstance. Every listener fan-out and almost every snapshot field
     * write is posted here, so those run in posting order on that one thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Copy-on-write lists let a listener add or remove itself during dispatch without a
     * ConcurrentModificationException, because each iterator walks a snapshot taken when it was
     * created. The lists are raw types, so each dispatch loop casts elements back to the listener
     * interface.
     */
    private final List stateListeners = new CopyOnWriteArrayList();
    private final List navigationDataListeners = new CopyOnWriteArrayList();
    private final List dayNightListeners = new CopyOnWriteArrayList();
    private final List privateSdkListeners = new CopyOnWriteArrayList();
    private final List speedCameraListeners = new CopyOnWriteArrayList();
    private final List roadClassListeners = new CopyOnWriteArrayList();
    /**
     * Only lags the Sdk's own state: initialize sets INITIALIZING directly, and every later value
     * arrives through a runnable posted from onStateChanged.
     */
    private Sdk.State sdkState;
    private String trackerInitUrl;
    private String trackerUid;
    private String deviceId;
    private Location lastLocation;
    private String roadName;
    private RoadClass roadClass;
    /**
     * Holds the NavigationInfo limit truncated by an int cast, so 89.7 is stored as 89.
     */
    private int speedLimit;
    private String countryIso3;
    private SpeedCamera speedCamera;
    /**
     * Becomes true in publishGpsPositions only if a private SDK exists at that moment, and becomes
     * false on mainHandler when onPublishGpsPositionsFinished arrives.
     */
    private boolean publishing;

    /**
     * The defaults make the string getters return "" and getRoadClass return UNDEFINED until the
     * first INITIALIZED snapshot. lastLocation and speedCamera stay null until then. The state
     * listener is registered once here, so every Sdk state change reaches this single instance.
     */
    private EvtaVoWrapper()
    {
        this.sdkState = Sdk.State.UNINITIALIZED;
        this.trackerInitUrl = "";
        this.trackerUid = "";
        this.deviceId = "";
        this.roadName = "";
        this.roadClass = RoadClass.UNDEFINED;
        this.countryIso3 = "";
        Sdk.getInstance().addStateChangeListener(new EvtaVoWrapper.SdkStateListener());
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first call, so the constructor and
     * its listener registration run exactly once, thread-safely, at first use.
     */
    static EvtaVoWrapper getInstance() {
        return EvtaVoWrapper.InstanceHolder.INSTANCE;
    }
    void addApiKeyExpiredListener(ApiKeyExpiredListener listener)
    {
        // Forwarded straight to the Sdk on the caller's thread, not through workHandler.
        Sdk.getInstance().addApiKeyExpiredListener(listener);
    }

    void addNavigationDataListener(CalverelSdk.NavigationListener navigationListener) {
        this.navigationDataListeners.add(navigationListener);
    }

    void removeNavigationDataListener(CalverelSdk.NavigationListener navigationListener) {
        this.navigationDataListeners.remove(navigationListener);
    }

    void addPrivateSdkListener(PrivateSdk.Listener privateSdkListener) {
        this.privateSdkListeners.add(privateSdkListener);
    }

    void removePrivateSdkListener(PrivateSdk.Listener privateSdkListener) {
        this.privateSdkListeners.remove(privateSdkListener);
    }

    void addRoadClassListener(EvtaVoWrapper.RoadClassListener roadClassListener) {
        this.roadClassListeners.add(roadClassListener);
    }

    void removeRoadClassListener(EvtaVoWrapper.RoadClassListener roadClassListener) {
        this.roadClassListeners.remove(roadClassListener);
    }

    void addSpeedCameraListener(EvtaVoWrapper.SpeedCameraListener speedCameraListener) {
        this.speedCameraListeners.add(speedCameraListener);
    }

    void removeSpeedCameraListener(EvtaVoWrapper.SpeedCameraListener speedCameraListener) {
        this.speedCameraListeners.remove(speedCameraListener);
    }

    void addStateChangeListener(Sdk.StateChangeListener listener) {
        this.stateListeners.add(listener);
    }

    /**
     * Posted to the work thread, so it runs after any initSdkAsync call queued before it. If the
     * Sdk then reports UNINITIALIZED, the state listener drops privateSdk, and the posted state
     * update reopens the guard in initialize.
     */
    void deinitialize() {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                Sdk.getInstance().deinitializeSdk();
            }
        });
    }

    /**
     * Like the other snapshot getters below, this returns a field written inside a runnable on
     * mainHandler, so a reader on that thread sees values from one update at a time.
     */
    SpeedCamera getSpeedCamera() {
        return this.speedCamera;
    }

    /**
     * Returns the lower-cased ISO 3166 alpha-3 country code, so "DEU" becomes "deu". It stays ""
     * until the first snapshot.
     */
    String getRegionCode() {
        return this.countryIso3;
    }

    Location getLastLocation() {
        return this.lastLocation;
    }

    RoadClass getRoadClass() {
        return this.roadClass;
    }

    String getRoadName() {
        return this.roadName;
    }

    String getDeviceId() {
        return this.deviceId;
    }

    Sdk.State getSdkState() {
        return this.sdkState;
    }

    /**
     * setTrackerInitUrl sets this immediately on the caller's thread. The INITIALIZED snapshot
     * later overwrites it with the value the private SDK reports.
     */
    String getTrackerInitUrl() {
        return this.trackerInitUrl;
    }

    String getTrackerUid() {
        return this.trackerUid;
    }

    /**
     * Calls made while the state is INITIALIZING or INITIALIZED are ignored. From UNINITIALIZED or
     * any other state it proceeds. The HandlerThread is created only once and reused for later
     * re-initializations. Posting initSdkAsync keeps SDK startup off the caller's thread. The
     * application context is kept rather than the passed one, so no Activity is retained, and
     * configureDummyMapView uses it later.
     */
    void initialize(final Context context, final Sdk.ConfigurationSettings settings) {
        if (!(this.sdkState == Sdk.State.INITIALIZING || this.sdkState == Sdk.State.INITIALIZED)) {
            this.sdkState = Sdk.State.INITIALIZING;
            if (this.workHandler == null) {
                HandlerThread handlerThread = new HandlerThread("EvtaVoThread");
                handlerThread.start();
                this.workHandler = new Handler(handlerThread.getLooper());
            }
            this.workHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger2.warn("EvtaVoWrapper", "Initializing Valsaren SDK version " + Sdk.getVersion());
                    Sdk.getInstance().initSdkAsync(context, settings);
                }
            });
            this.appContext = context.getApplicationContext();
        }
    }

    boolean isPublishing() {
        return this.publishing;
    }

    /**
     * The flag is set on the caller's thread, so isPublishing is true before the work thread runs.
     * If privateSdk is null at call time, the flag stays false, and the posted runnable does
     * nothing unless a private SDK appears before it runs.
     */
    void publishGpsPositions() {
        if (this.privateSdk != null) {
            this.publishing = true;
        }
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the work thread because an UNINITIALIZED transition can clear
                // privateSdk between posting and running.
                if (privateSdk != null) {
                    privateSdk.publishGpsPositions();
                }
            }
        });
    }

    void removeApiKeyExpiredListener(ApiKeyExpiredListener listener) {
        Sdk.getInstance().removeApiKeyExpiredListener(listener);
    }

    /**
     * Only the key type is logged, not the key. Note that Sdk.setApiKey takes the type first.
     */
    void setApiKey(String key, ApiKeyType type) {
        Logger2.warn("EvtaVoWrapper", "setApiKey type: " + type);
        Sdk.getInstance().setApiKey(type, key);
    }

    /**
     * The surface and size are cached on the work thread so that initializePrivateSdk can replay
     * them if the private SDK is built later. They are applied at once only when the private SDK
     * exists and the mirrored sdkState already reads INITIALIZED.
     */
    void setMapRenderSurface(final Surface surface, final int width, final int height) {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                renderSurface = surface;
                surfaceSize = new Size(width, height);
                Logger2.debug("EvtaVoWrapper", "setMapRenderSurface. sdkState: " + sdkState);
                if (privateSdk != null && sdkState == Sdk.State.INITIALIZED) {
                    privateSdk.setMapRenderSurface(surface, width, height);
                }
            }
        });
    }

    /**
     * Cached for replay in the same way as the render surface. Unlike setMapRenderSurface, it is
     * forwarded whenever privateSdk exists, regardless of sdkState.
     */
    void setScreenDpi(final float x, final float y) {
        this.workHandler.post(new Runnable() {

            public void run() {
                screenDpi = new PointF(x, y);

                if (privateSdk != null) {
                    privateSdk.setScreenDpi(x, y);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and goes straight to the Sdk's navigation manager,
     * without a null check.
     */
    void setTrackRecordingDirectory(String directory) {
        Sdk.getInstance().getNavigationManager().getTrackRecorder().setDirectoryPath(directory);
    }

    /**
     * The field updates immediately so the getter reflects the call. The private SDK receives the
     * URL only if it exists when the runnable runs.
     */
    void setTrackerInitUrl(final String url) {
        this.trackerInitUrl = url;
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (privateSdk != null) {
                    privateSdk.setTrackerInitializationUrl(url);
                }
            }
        });
    }

    void startPositionUpdates() {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                PositionManager positionManager = Sdk.getInstance().getPositionManager();
                // The position manager is null-checked because this may run before the Sdk has
                // finished initializing.
                if (positionManager != null) {
                    positionManager.startPositionUpdates();
                }
            }
        });
    }

    /**
     * The isRecording guard makes repeated start calls harmless.
     */
    void startTrackRecording() {
        TrackRecorder trackRecorder = Sdk.getInstance().getNavigationManager().getTrackRecorder();
        if (!trackRecorder.isRecording()) {
            trackRecorder.start();
        }
    }

    /**
     * Only an active recording is stopped and then saved. Calling this while not recording neither
     * stops nor saves anything.
     */
    void stopTrackRecording() {
        TrackRecorder trackRecorder = Sdk.getInstance().getNavigationManager().getTrackRecorder();
        if (trackRecorder.isRecording()) {
            trackRecorder.stop();
            trackRecorder.saveCurrentTrack();
        }
    }

    /**
     * Maps each Sdk camera type to the app enum of the same name. Values not listed fall back to
     * UNKNOWN, and a null type throws NullPointerException from the switch.
     */
    private static SpeedCameraType2 toSpeedCameraKind(SpeedCameraType type) {
        switch(type) {
        case UNKNOWN: return SpeedCameraType2.UNKNOWN;
        case FIXED: return SpeedCameraType2.FIXED;
        case MOBILE: return SpeedCameraType2.MOBILE;
        case RED_LIGHT: return SpeedCameraType2.RED_LIGHT;
        case RED_LIGHT_SPEED: return SpeedCameraType2.RED_LIGHT_SPEED;
        case AVERAGE: return SpeedCameraType2.AVERAGE;
        default: return SpeedCameraType2.UNKNOWN;
        }
    }
    /**
     * Does a linear scan for the smallest distance. Because the comparison is a strict <, ties
     * keep the earlier alert: distances 320, 150, 150 select the second alert. An empty alert
     * array gives null. The speed limit is rounded to the nearest km/h, so 49.6 becomes 50.
     */
    private SpeedCamera findNearestSpeedCamera() {
        NearPoiItemAlert nearestAlert = null;
        NearPoiItemAlert[] alerts = Sdk.getInstance().getNavigationManager().getSpeedCameraAlerter().getActiveAlerts();
        for (NearPoiItemAlert alert : alerts) {
            if (nearestAlert == null || alert.getDistanceInMeters() < nearestAlert.getDistanceInMeters()) {
                nearestAlert = alert;
            }
        }
        if (nearestAlert == null) {
            return null;
        }
        NearPoiItemAlert.CameraInfo cameraInfo = nearestAlert.getCameraInfo();
        return SpeedCamera.create(nearestAlert.getId(), toSpeedCameraKind(cameraInfo.getType()), Math.round(cameraInfo.getSpeedLimitInKmH()), nearestAlert.getDistanceInMeters());
    }

    /**
     * Called on mainHandler, and only when the road class differs from the one last delivered.
     */
    interface RoadClassListener {
        void onRoadClassChanged(RoadClass roadClass);
    }

    /**
     * Receives null when the nearest active camera disappears.
     */
    interface SpeedCameraListener {
        void onSpeedCameraChanged(SpeedCamera speedCamera);
    }

    /**
     * Registered in onSdkInitialized. Each day/night change is posted to mainHandler before
     * dayNightListeners is examined.
     */
    private class DayNightListener implements Sdk.DayNightChangeListener {
        DayNightListener() {
        }

        public void onDayNightChanged(final boolean isDayTime) {
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    Iterator dayNightIterator = EvtaVoWrapper.this.dayNightListeners.iterator();
                    if (dayNightIterator.hasNext()) {
                        // no listener can be registered in this list, so reaching here is an error
                        dayNightIterator.next();
                        throw null;
                    }
                }
            });
        }
    }
    /**
     * Abstract with a private constructor, so it is never instantiated. It exists only so INSTANCE
     * is created lazily.
     */
    private static abstract class InstanceHolder {
        private static final EvtaVoWrapper INSTANCE = new EvtaVoWrapper();

        private InstanceHolder() {
        }
    }

    /**
     * Attached in initializePrivateSdk only when the Sdk reads INITIALIZED. Each callback logs on
     * the calling thread and then re-dispatches on mainHandler.
     */
    private class PrivateSdkListener implements PrivateSdk.Listener {
        PrivateSdkListener() {
        }

        /**
         * Within the posted runnable, navigation listeners receive onMapReady before the private
         * SDK listeners receive onMovingStarted.
         */
        public void onMovingStarted() {
            Logger2.warn("PrivateSdkListener", "onMovingStarted");
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    Iterator navigationDataIterator = EvtaVoWrapper.this.navigationDataListeners.iterator();
                    CalverelSdk.NavigationListener navigationListener;

                    while(navigationDataIterator.hasNext()) {
                        navigationListener = (CalverelSdk.NavigationListener)navigationDataIterator.next();
                        navigationListener.onMapReady();
                    }

                    Iterator privateSdkIterator = EvtaVoWrapper.this.privateSdkListeners.iterator();
                    while(privateSdkIterator.hasNext()) {
                        PrivateSdk.Listener privateSdkListener = (PrivateSdk.Listener)privateSdkIterator.next();
                        privateSdkListener.onMovingStarted();
                    }
                }
            });
        }

        /**
         * A stop in movement is reported to navigation listeners as onNavigationStopped, before
         * the private SDK listeners are told.
         */
        public void onMovingStopped() {
            Logger2.warn("PrivateSdkListener", "onMovingStopped");
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    Iterator navigationDataIterator = EvtaVoWrapper.this.navigationDataListeners.iterator();

                    while (navigationDataIterator.hasNext()) {
                        CalverelSdk.NavigationListener navigationListener = (CalverelSdk.NavigationListener) navigationDataIterator.next();
                        navigationListener.onNavigationStopped();
                    }

                    Iterator privateSdkIterator = EvtaVoWrapper.this.privateSdkListeners.iterator();
                    while (privateSdkIterator.hasNext()) {
                        PrivateSdk.Listener privateSdkListener = (PrivateSdk.Listener) privateSdkIterator.next();
                        privateSdkListener.onMovingStopped();
                    }
                }
            });
        }

        public void onPublishGpsPositionsFinished(final boolean success) {
            Logger2.warn("PrivateSdkListener", "onPublishGpsPositionsFinished " + success);
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    // The flag is cleared before the fan-out, so a listener that checks
                    // isPublishing sees false and can start another publish.
                    EvtaVoWrapper.this.publishing = false;
                    Iterator privateSdkIterator = EvtaVoWrapper.this.privateSdkListeners.iterator();
                    while(privateSdkIterator.hasNext()) {
                        PrivateSdk.Listener privateSdkListener = (PrivateSdk.Listener)privateSdkIterator.next();
                        privateSdkListener.onPublishGpsPositionsFinished(success);
                    }
                }
            });
        }

        public void onTrackerUidUpdated(final String trackerUid) {
            Logger2.warn("PrivateSdkListener", "onTrackerUidUpdated " + trackerUid);
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    // The uid is stored before listeners are called, so getTrackerUid inside a
                    // listener already returns the new value.
                    EvtaVoWrapper.this.trackerUid = trackerUid;
                    Iterator privateSdkIterator = EvtaVoWrapper.this.privateSdkListeners.iterator();
                    while(privateSdkIterator.hasNext()) {
                        PrivateSdk.Listener privateSdkListener = (PrivateSdk.Listener)privateSdkIterator.next();
                        privateSdkListener.onTrackerUidUpdated(trackerUid);
                    }
                }
            });
        }
    }

    /**
     * Only raw GPS updates are used. The extrapolated-position and GPS-status callbacks are left
     * empty.
     */
    private class GpsPositionListener implements PositionManager.PositionListener {
        GpsPositionListener() {
        }

        public void onExtrapolatedPositionChanged(MapCoordinates coords) {
        }
        /**
         * When the position is snapped, the raw Location is copied and only its latitude and
         * longitude are replaced with the snapped coordinates. The copy keeps time, speed and
         * bearing from the raw fix. lastLocation prefers the snapped copy. Listeners get both the
         * raw location and the snapped one, which is null when not snapped.
         */
        public void onGpsPositionChanged(final Location location, final Position position) {
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    Location snappedLocation = null;
                    if (position.isSnapped()) {
                        snappedLocation = new Location(location);
                        snappedLocation.setLatitude(position.coordinates().getLatitude());
                        snappedLocation.setLongitude(position.coordinates().getLongitude());
                    }
                    EvtaVoWrapper.this.lastLocation = snappedLocation != null ? snappedLocation : location;

                    Iterator navigationDataIterator = EvtaVoWrapper.this.navigationDataListeners.iterator();
                    while(navigationDataIterator.hasNext()) {
                        CalverelSdk.NavigationListener navigationListener = (CalverelSdk.NavigationListener)navigationDataIterator.next();
                        navigationListener.onPositionChanged(location, snappedLocation);
                    }
                }
            });
        }

        public void onGpsStatusChanged(GpsStatus arg0) {
        }
    }

    /**
     * Keeps its own last-delivered values on the callback thread, so change detection does not
     * depend on when mainHandler runs. These start as null or 0, and the INITIALIZED snapshot does
     * not seed them. On the first update, street and country events therefore fire for any
     * non-null value. The speed-limit event fires only if the limit is not 0, the camera event
     * only for a non-null camera, and the class event only if it is not UNDEFINED.
     */
    private class NavigationUpdateListener implements NavigationManager.NavigationListener {

        private RoadClass lastRoadClass = RoadClass.UNDEFINED;
        private int lastSpeedLimit;
        private String lastRoadName;
        private String lastCountryIso3;
        private SpeedCamera lastSpeedCamera;

        NavigationUpdateListener() {
        }

        public void onCountryChanged() {
        }

        /**
         * All values are read once on the callback thread. The snapshot write is posted before any
         * change event, and mainHandler runs posts in order, so every listener already sees the
         * new values through the getters.
         */
        public void onNavigationInfoUpdated() {
            NavigationManager navigationManager = Sdk.getInstance().getNavigationManager();
            if (navigationManager != null) {
                NavigationInfo navigationInfo = navigationManager.getNavigationInfo();

                SpeedCamera speedCamera = findNearestSpeedCamera();
                String roadName = navigationInfo.getCurrentRoadInfo().getName();
                RoadClass roadType = navigationInfo.getCurrentRoadInfo().getRoadClass();
                // Locale.ROOT keeps lower-casing independent of the device locale, for example the
                // Turkish dotted and dotless i.
                String iso3Code = navigationInfo.getCountry().getIso3Code().toLowerCase(Locale.ROOT);
                // The int cast truncates toward zero, so 89.7 becomes 89, matching the snapshot
                // field.
                final int speedLimit = (int)navigationInfo.getSpeedLimit();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EvtaVoWrapper.this.roadName = roadName;
                        EvtaVoWrapper.this.roadClass = roadType;
                        EvtaVoWrapper.this.speedLimit = speedLimit;
                        EvtaVoWrapper.this.speedCamera = speedCamera;
                        EvtaVoWrapper.this.countryIso3 = iso3Code;
                    }
                });
                if (speedLimit != this.lastSpeedLimit) {
                    this.lastSpeedLimit = speedLimit;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            Iterator navigationDataIterator = EvtaVoWrapper.this.navigationDataListeners.iterator();
                            while (navigationDataIterator.hasNext()) {
                                CalverelSdk.NavigationListener navigationListener = (CalverelSdk.NavigationListener) navigationDataIterator.next();
                                navigationListener.onSpeedLimitChanged(speedLimit);
                            }
                        }
                    });
                }

                // Objects.equals accepts null on either side, so a camera appearing or
                // disappearing counts as a change. Otherwise the comparison relies on
                // SpeedCamera.equals.
                if (!Objects.equals(this.lastSpeedCamera, speedCamera)) {
                    this.lastSpeedCamera = speedCamera;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            Iterator speedCameraIterator = EvtaVoWrapper.this.speedCameraListeners.iterator();
                            while (speedCameraIterator.hasNext()) {
                                SpeedCameraListener speedCameraListener = (SpeedCameraListener) speedCameraIterator.next();
                                speedCameraListener.onSpeedCameraChanged(speedCamera);
                            }
                        }
                    });
                }
                // lastRoadName starts as null, so the first update always reports the street.
                if (!roadName.equals(this.lastRoadName)) {
                    this.lastRoadName = roadName;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            Iterator navigationDataIterator = EvtaVoWrapper.this.navigationDataListeners.iterator();
                            while (navigationDataIterator.hasNext()) {
                                CalverelSdk.NavigationListener navigationListener = (CalverelSdk.NavigationListener) navigationDataIterator.next();
                                navigationListener.onStreetChanged(roadName);
                            }
                        }
                    });
                }
                // Enum constants are compared by identity.
                if (roadType != this.lastRoadClass) {
                    this.lastRoadClass = roadType;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            Iterator roadClassIterator = EvtaVoWrapper.this.roadClassListeners.iterator();
                            while (roadClassIterator.hasNext()) {
                                RoadClassListener roadClassListener = (RoadClassListener) roadClassIterator.next();
                                roadClassListener.onRoadClassChanged(roadType);
                            }
                        }
                    });
                }
                // TextUtils.equals treats two nulls as equal and otherwise compares the content of
                // the strings.
                if (!TextUtils.equals(this.lastCountryIso3, iso3Code)) {
                    this.lastCountryIso3 = iso3Code;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            Iterator navigationDataIterator = EvtaVoWrapper.this.navigationDataListeners.iterator();
                            while (navigationDataIterator.hasNext()) {
                                CalverelSdk.NavigationListener navigationListener = (CalverelSdk.NavigationListener) navigationDataIterator.next();
                                navigationListener.onCountryChanged(iso3Code);
                            }
                        }
                    });
                }
            }
        }

    }
    /**
     * Registered once in the constructor. Its side effects run on the thread that delivers the
     * state change, before the state itself is posted to mainHandler.
     */
    private class SdkStateListener implements Sdk.StateChangeListener {
        SdkStateListener() {
        }

        /**
         * Builds a map view with no overlays that follows the GPS position and direction, uses
         * zoom 12 and tilt 0, and has auto-zoom off. It needs privateSdk and appContext.
         * privateSdk is assigned in initializePrivateSdk before that method's early return, so it
         * is non-null here whenever this is reached after initializePrivateSdk returns.
         */
        private void configureDummyMapView() {
            MapView mapView = privateSdk.createDummyMapView(appContext);
            mapView.setFollowGpsPosition(true);
            mapView.setFollowGpsDirection(true);
            mapView.setJamsShownOnMap(false);
            mapView.setUsersShownOnMap(false);
            mapView.setEventsShownOnMap(false);
            mapView.setPoiShownOnMap(false);
            mapView.setSpeedCamerasShownOnMap(false);
            mapView.loadMapScheme("Calverel@2x");
            mapView.getCameraController().moveCamera(new CameraPosition.Builder().setZoom(12.0f).setTilt(0.0f).build());
            mapView.setAutoZoomEnabled(false);
        }
        /**
         * Builds the private SDK and, only when the map SDK reads INITIALIZED, replays the
         * surface and DPI cached by setMapRenderSurface and setScreenDpi and attaches the moving
         * and publishing callbacks. Any reflection failure is rethrown as IllegalStateException
         * without the original cause.
         */
        private void initializePrivateSdk() {
            // the implementation class is internal, so it is created through its non-public constructor
            try {
                Constructor constructor = Class.forName("com.telvavik.sdk.internal.PrivateSdkImpl").getDeclaredConstructor(new Class[0]);
                constructor.setAccessible(true);
                privateSdk = (PrivateSdk) constructor.newInstance(new Object[0]);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot access the SDK");
            }
            Logger2.debug("EvtaVoWrapper", "initializePrivateSdk. sdkState: " + sdkState);
            // This checks the Sdk's live state rather than the wrapper's sdkState. The wrapper's
            // copy still holds the previous value, because onStateChanged posts its update only
            // after onSdkInitialized returns. That is also why the log line above shows the old
            // state.
            if (Sdk.getInstance().getState() != Sdk.State.INITIALIZED) {
                Logger2.debug("EvtaVoWrapper", "initializePrivateSdk. sdkState IS NOT INITIALIZED. return");
                return;
            }
            if (renderSurface != null && surfaceSize != null) {
                privateSdk.setMapRenderSurface(renderSurface, surfaceSize.getWidth(), surfaceSize.getHeight());
            }
            if (screenDpi != null) {
                privateSdk.setScreenDpi(screenDpi.x, screenDpi.y);
            }
            privateSdk.addListener(new PrivateSdkListener());
        }

        /**
         * Later work-thread runnables see null and skip their private SDK calls. The cached
         * surface and DPI are kept for the next initialization.
         */
        private void clearPrivateSdk() {
            privateSdk = null;
        }

        /**
         * The private SDK is built first because the dummy map view and the tracker reads need it.
         * The listeners are added before the initial snapshot is read. All values are then
         * collected on this thread and published to the fields in a single post.
         */
        private void onSdkInitialized()
        {
            initializePrivateSdk();
            configureDummyMapView();

            NavigationManager navigationManager = Sdk.getInstance().getNavigationManager();
            PositionManager positionManager = Sdk.getInstance().getPositionManager();
            Sdk.getInstance().addDayNightChangeListener(new DayNightListener());

            navigationManager.addNavigationListener(new NavigationUpdateListener());
            positionManager.addPositionListener(new GpsPositionListener());

            NavigationInfo navigationInfo = navigationManager.getNavigationInfo();
            final String trackerInitUrl = privateSdk.getTrackerInitializationUrl();
            final String trackerUid = privateSdk.getTrackerUid();
            final String deviceId = Sdk.getInstance().getDeviceId();
            final Location lastLocation = positionManager.getLastKnownPosition();
            final String roadName = navigationInfo.getCurrentRoadInfo().getName();
            final RoadClass roadClass = navigationInfo.getCurrentRoadInfo().getRoadClass();
            final int speedLimit = (int)navigationInfo.getSpeedLimit();
            final String iso3Code = navigationInfo.getCountry().getIso3Code().toLowerCase(Locale.ROOT);
            final SpeedCamera speedCamera = findNearestSpeedCamera();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EvtaVoWrapper.this.trackerInitUrl = trackerInitUrl;
                    EvtaVoWrapper.this.trackerUid = trackerUid;
                    EvtaVoWrapper.this.deviceId = deviceId;
                    EvtaVoWrapper.this.lastLocation = lastLocation;
                    EvtaVoWrapper.this.roadName = roadName;
                    EvtaVoWrapper.this.roadClass = roadClass;
                    EvtaVoWrapper.this.speedLimit = speedLimit;
                    EvtaVoWrapper.this.countryIso3 = iso3Code;
                    EvtaVoWrapper.this.speedCamera = speedCamera;
                }
            });
        }

        /**
         * A state other than UNINITIALIZED or INITIALIZED has no side effect here. It only updates
         * sdkState and is forwarded. For INITIALIZED, the snapshot post from onSdkInitialized is
         * queued ahead of this one, so state listeners that see INITIALIZED can already read the
         * filled-in getters.
         */
        public void onStateChanged(final Sdk.State state)
        {
            switch (state) {
                case UNINITIALIZED:
                    clearPrivateSdk();
                    break;
                case INITIALIZED:
                    onSdkInitialized();
                    break;
            }
            EvtaVoWrapper.this.mainHandler.post(new Runnable() {
                public void run() {
                    // This overwrites the INITIALIZING value that initialize set directly, which
                    // keeps the initialize guard in step with the Sdk.
                    sdkState = state;
                    Iterator navigationDataIterator = stateListeners.iterator();

                    while(navigationDataIterator.hasNext()) {
                        Sdk.StateChangeListener stateChangeListener = (Sdk.StateChangeListener)navigationDataIterator.next();
                        stateChangeListener.onStateChanged(state);
                    }

                }
            });
        }
    }
}
