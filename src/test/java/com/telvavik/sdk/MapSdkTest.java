package com.telvavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.SpeedCameraType;
import com.telvavik.sdk.internal.PrivateSdk;
import com.telvavik.sdk.map.CameraPosition;
import com.telvavik.sdk.map.MapView;
import com.telvavik.sdk.navigation.NavigationInfo;
import com.telvavik.sdk.navigation.NavigationManager;
import com.telvavik.sdk.navigation.NearPoiItemAlert;
import com.telvavik.sdk.positioning.GpsStatus;
import com.telvavik.sdk.positioning.Position;
import com.telvavik.sdk.positioning.PositionManager;
import com.telvavik.sdk.routenavigation.RoadClass;

import telvavik.LibraryInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map SDK on the libNavigationSystem stand-in, driven the way the app's bridge
 * (calverel.core.EvtaVoWrapper, for CalverelSdk) drives it: on its own "EvtaVoThread", with the
 * manifest API key and the unpacked map_scheme folder as the engine's resource path, locations
 * fed through the shadow LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSdkTest {
    private Application app;
    private HandlerThread thread;
    private Handler sdkHandler;
    private final List<Sdk.State> states = new CopyOnWriteArrayList<>();
    private final Sdk.StateChangeListener stateListener = states::add;
    private final List<Location> positions = new CopyOnWriteArrayList<>();
    private final List<NavigationInfo> navigationInfos = new CopyOnWriteArrayList<>();
    private long fixTime = 1_000_000L;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the process start that Robolectric leaves out: the manifest's init provider
        Robolectric.setupContentProvider(LibraryInitProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        thread = new HandlerThread("EvtaVoThread");
        thread.start();
        sdkHandler = new Handler(thread.getLooper());
        onSdkThread(() -> {
            Sdk.getInstance().addStateChangeListener(stateListener);
            return null;
        });
    }

    @After
    public void tearDown() {
        onSdkThread(() -> {
            Sdk.getInstance().deinitializeSdk();
            Sdk.getInstance().removeStateChangeListener(stateListener);
            return null;
        });
        thread.quit();
    }

    @Test
    public void startUpWithTheManifestKeyReachesInitialized() throws Exception {
        startSdk(manifestApiKey());

        assertEquals(Sdk.State.INITIALIZED, Sdk.getInstance().getState());
        assertEquals(Sdk.State.INITIALIZING, states.get(0));
    }

    @Test
    public void startUpWithoutAnyKeyFailsWithApiKeyNotSpecified() throws Exception {
        // no key configured and none in the manifest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.telvavik.sdk.API_KEY", "");
        Sdk.ConfigurationSettings settings = settings("");
        onSdkThread(() -> {
            Sdk.getInstance().initSdkAsync(app, settings);
            return null;
        });
        runUntil(() -> states.contains(Sdk.State.INITIALIZATION_FAILED));

        assertEquals(Sdk.InitializationFailureReason.API_KEY_NOT_SPECIFIED,
                Sdk.getInstance().getInitializationFailureReason());
        assertFalse(states.contains(Sdk.State.INITIALIZED));
    }

    @Test
    public void locationsFromTheDeviceReachThePositionListener() throws Exception {
        startSdk(manifestApiKey());

        feed(48.1, 11.505, 90, 12.5f);

        runUntil(() -> !positions.isEmpty());
        Location position = positions.get(0);
        assertEquals(48.1, position.getLatitude(), 1e-9);
        assertEquals(11.505, position.getLongitude(), 1e-9);
        assertEquals(12.5f, position.getSpeed(), 1e-6);
        Location last = onSdkThread(() -> Sdk.getInstance().getPositionManager().getLastKnownPosition());
        assertEquals(48.1, last.getLatitude(), 1e-9);
    }

    @Test
    public void roadDataFollowsThePosition() throws Exception {
        startSdk(manifestApiKey());

        feed(48.1, 11.505, 90, 12f);
        NavigationInfo street = nextNavigationInfo();
        assertEquals("Harbour Street", street.getCurrentRoadInfo().getName());
        assertEquals(RoadClass.B_ROADS, street.getCurrentRoadInfo().getRoadClass());
        assertEquals(50f, street.getSpeedLimit(), 0);
        assertEquals("deu", street.getCountry().getIso3Code());

        feed(48.13, 11.5, 0, 30f);
        NavigationInfo motorway = nextNavigationInfo();
        assertEquals("North Motorway", motorway.getCurrentRoadInfo().getName());
        assertEquals(RoadClass.MOTORWAYS, motorway.getCurrentRoadInfo().getRoadClass());
        assertEquals(120f, motorway.getSpeedLimit(), 0);

        feed(47.5, 13.01, 90, 8f);
        assertEquals("aut", nextNavigationInfo().getCountry().getIso3Code());
    }

    @Test
    public void offTheMappedRoadsNoRoadDataIsReported() throws Exception {
        startSdk(manifestApiKey());

        feed(40.0, 5.0, 90, 10f);
        NavigationInfo info = nextNavigationInfo();

        // EvtaVoWrapper calls equals and toLowerCase on these, so they are empty, never null
        assertEquals("", info.getCurrentRoadInfo().getName());
        assertEquals("", info.getCountry().getIso3Code());
        assertEquals(RoadClass.UNDEFINED, info.getCurrentRoadInfo().getRoadClass());
        assertEquals(0f, info.getSpeedLimit(), 0);
    }

    @Test
    public void theCameraAheadWithinTheAlertDistanceIsAlerted() throws Exception {
        startSdk(manifestApiKey());

        // 372 m west of the fixed camera on Harbour Street, driving east
        feed(48.1, 11.505, 90, 12f);
        nextNavigationInfo();
        NearPoiItemAlert[] alerts = activeAlerts();
        assertEquals(1, alerts.length);
        assertEquals("cam-101", alerts[0].getId());
        assertEquals(SpeedCameraType.FIXED, alerts[0].getCameraInfo().getType());
        assertEquals(50f, alerts[0].getCameraInfo().getSpeedLimitInKmH(), 0);
        assertEquals(372f, alerts[0].getDistanceInMeters(), 2f);
    }

    @Test
    public void camerasBehindOrFarAwayAreNotAlerted() throws Exception {
        startSdk(manifestApiKey());

        // the same spot, driving west: the camera is behind
        feed(48.1, 11.505, 270, 12f);
        nextNavigationInfo();
        assertEquals(0, activeAlerts().length);

        // 2 km before the camera
        feed(48.1, 11.483, 90, 12f);
        nextNavigationInfo();
        assertEquals(0, activeAlerts().length);
    }

    @Test
    public void publishingGpsPositionsReportsFinishedAndTheIdsAreSet() throws Exception {
        startSdk(manifestApiKey());
        List<Boolean> finished = new CopyOnWriteArrayList<>();
        PrivateSdk privateSdk = onSdkThread(() -> {
            PrivateSdk sdk = createPrivateSdk();
            sdk.setTrackerInitializationUrl("http://localhost/tracker");
            sdk.addListener(new PrivateSdk.Listener() {
                @Override
                public void onMovingStarted() {
                }

                @Override
                public void onMovingStopped() {
                }

                @Override
                public void onPublishGpsPositionsFinished(boolean success) {
                    finished.add(success);
                }

                @Override
                public void onTrackerUidUpdated(String trackerUid) {
                }
            });
            sdk.publishGpsPositions();
            return sdk;
        });

        runUntil(() -> !finished.isEmpty());
        assertTrue(finished.get(0));
        assertFalse(onSdkThread(privateSdk::getTrackerUid).isEmpty());
        assertFalse(onSdkThread(() -> Sdk.getInstance().getDeviceId()).isEmpty());
    }

    @Test
    public void theMiniMapSurfaceAndDpiAreAcceptedAfterStart() throws Exception {
        startSdk(manifestApiKey());

        onSdkThread(() -> {
            PrivateSdk privateSdk = createPrivateSdk();
            MapView mapView = privateSdk.createDummyMapView(app);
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
            privateSdk.setMapRenderSurface(new Surface(new SurfaceTexture(0)), 256, 256);
            privateSdk.setScreenDpi(320f, 320f);
            return null;
        });

        assertEquals(Sdk.State.INITIALIZED, Sdk.getInstance().getState());
    }

    /** The key as CaptureService reads it from the manifest meta-data. */
    private String manifestApiKey() throws Exception {
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData.getString("com.telvavik.sdk.API_KEY");
    }

    /** As CalverelSdk.initEvtaVo: the map_scheme assets unpacked to files/map_scheme become the resource path. */
    private Sdk.ConfigurationSettings settings(String apiKey) throws Exception {
        File dir = new File(app.getFilesDir(), "map_scheme");
        dir.mkdirs();
        for (String name : app.getAssets().list("map_scheme")) {
            try (InputStream in = app.getAssets().open("map_scheme/" + name);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                in.transferTo(out);
            }
        }
        return new Sdk.ConfigurationSettings.Builder()
                .setCustomResourcesPath(dir.getPath())
                .setApiKey(ApiKeyType.DEFAULT, apiKey)
                .build();
    }

    /** As EvtaVoWrapper.initialize and its onSdkInitialized: start, then listen to position and navigation. */
    private void startSdk(String apiKey) throws Exception {
        Sdk.ConfigurationSettings settings = settings(apiKey);
        onSdkThread(() -> {
            Sdk.getInstance().initSdkAsync(app, settings);
            return null;
        });
        runUntil(() -> Sdk.getInstance().getState() == Sdk.State.INITIALIZED);
        onSdkThread(() -> {
            NavigationManager navigationManager = Sdk.getInstance().getNavigationManager();
            navigationManager.addNavigationListener(new NavigationManager.NavigationListener() {
                @Override
                public void onCountryChanged() {
                }

                @Override
                public void onNavigationInfoUpdated() {
                    navigationInfos.add(navigationManager.getNavigationInfo());
                }
            });
            PositionManager positionManager = Sdk.getInstance().getPositionManager();
            positionManager.addPositionListener(new PositionManager.PositionListener() {
                @Override
                public void onExtrapolatedPositionChanged(MapCoordinates coordinates) {
                }

                @Override
                public void onGpsPositionChanged(Location location, Position position) {
                    positions.add(location);
                }

                @Override
                public void onGpsStatusChanged(GpsStatus status) {
                }
            });
            positionManager.startPositionUpdates();
            return null;
        });
    }

    private static PrivateSdk createPrivateSdk() throws Exception {
        Constructor<?> constructor = Class.forName("com.telvavik.sdk.internal.PrivateSdkImpl").getDeclaredConstructor();
        constructor.setAccessible(true);
        return (PrivateSdk) constructor.newInstance();
    }

    private NearPoiItemAlert[] activeAlerts() throws Exception {
        return onSdkThread(() -> Sdk.getInstance().getNavigationManager().getSpeedCameraAlerter().getActiveAlerts());
    }

    /** A GPS fix as the device's location service reports it, one second after the previous one. */
    private void feed(double lat, double lon, float bearing, float speed) {
        fixTime += 1000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setBearing(bearing);
        location.setSpeed(speed);
        location.setAccuracy(5f);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        navigationInfos.clear();
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private NavigationInfo nextNavigationInfo() {
        runUntil(() -> !navigationInfos.isEmpty());
        return navigationInfos.get(navigationInfos.size() - 1);
    }

    private <T> T onSdkThread(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        sdkHandler.post(future);
        try {
            while (!future.isDone()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
                Thread.sleep(1);
            }
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the SDK thread and the clock run until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out at uptime " + SystemClock.uptimeMillis());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
