/*
 * Drives the map SDK through the EvtaVoWrapper bridge: initialize with the manifest key and the
 * map_scheme assets copied out to files, start position updates, then feed GPS fixes through the
 * shadow LocationManager. Recording listeners collect positions, road names, countries, speed
 * limits, road classes and cameras, and each assertion runs after runUntil has seen the expected
 * event. The wrapper is a process-wide singleton. Its state listener is added only once per JVM,
 * while the other listeners are added in setUp and removed in tearDown. An initialized wrapper is
 * shut down after each test, so every test starts from UNINITIALIZED.
 */
package calverel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.telvavik.sdk.ApiKeyType;
import com.telvavik.sdk.Sdk;
import com.telvavik.sdk.internal.PrivateSdk;
import com.telvavik.sdk.routenavigation.RoadClass;

import app.welrenix.SpeedCamera;
import app.welrenix.SpeedCameraType2;
import telvavik.LibraryInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map SDK on the libNavigationSystem stand-in, driven through the app's bridge as CalverelSdk
 * drives it: initialize with the manifest key and the unpacked map_scheme folder, start position
 * updates, listen as CalverelSdk's navigation, road class, speed camera and tracker listeners do.
 * Locations come through the shadow LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class EvtaVoWrapperTest {
    /** The wrapper lives for the whole process, like CalverelSdk's, so its state listener is added once. */
    private static final List<Sdk.State> states = new CopyOnWriteArrayList<>();
    /**
     * Static because it has to outlive each test instance; adding the listener again would record
     * every state twice.
     */
    private static boolean stateListenerAdded;

    private Application app;
    private EvtaVoWrapper wrapper;
    /**
     * Fix time in milliseconds; feed adds 1000 per fix.
     */
    private long fixTime = 1_000_000L;
    private final Navigation navigation = new Navigation();
    private final List<RoadClass> roadClasses = new ArrayList<>();
    private final List<SpeedCamera> cameras = new ArrayList<>();
    /**
     * Held in fields, so tearDown removes the same instances that setUp added.
     */
    private final EvtaVoWrapper.RoadClassListener roadClassListener = roadClasses::add;
    private final EvtaVoWrapper.SpeedCameraListener speedCameraListener = cameras::add;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the process start that Robolectric leaves out: the manifest's init provider
        Robolectric.setupContentProvider(LibraryInitProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wrapper = EvtaVoWrapper.getInstance();
        if (!stateListenerAdded) {
            wrapper.addStateChangeListener(states::add);
            stateListenerAdded = true;
        }
        // Cleared on every test, so each one sees only its own states.
        states.clear();
        wrapper.addNavigationDataListener(navigation);
        wrapper.addRoadClassListener(roadClassListener);
        wrapper.addSpeedCameraListener(speedCameraListener);
    }

    @After
    public void tearDown() {
        wrapper.removeNavigationDataListener(navigation);
        wrapper.removeRoadClassListener(roadClassListener);
        wrapper.removeSpeedCameraListener(speedCameraListener);
        // Waits for UNINITIALIZED, so the next test's initialize does not overlap this shutdown.
        if (wrapper.getSdkState() == Sdk.State.INITIALIZED) {
            wrapper.deinitialize();
            runUntil(() -> wrapper.getSdkState() == Sdk.State.UNINITIALIZED);
        }
    }

    @Test
    public void startUpWithTheManifestKeyReachesInitialized() throws Exception {
        start();

        assertEquals(Sdk.State.INITIALIZED, wrapper.getSdkState());
        // Both states, in this order, with nothing before or between them.
        assertEquals(List.of(Sdk.State.INITIALIZING, Sdk.State.INITIALIZED), states);
    }

    @Test
    public void startUpWithoutAnyKeyFailsWithApiKeyNotSpecified() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.telvavik.sdk.API_KEY", "");

        // Both the manifest entry and the key passed in the settings are empty.
        wrapper.initialize(app, settings(""));
        runUntil(() -> wrapper.getSdkState() == Sdk.State.INITIALIZATION_FAILED);

        // CalverelSdk's state listener turns this into its own INITIALIZATION_FAILED
        assertEquals(List.of(Sdk.State.INITIALIZATION_FAILED), states);
        assertEquals(Sdk.InitializationFailureReason.API_KEY_NOT_SPECIFIED,
                Sdk.getInstance().getInitializationFailureReason());
    }

    @Test
    public void devicePositionsReachTheNavigationListener() throws Exception {
        start();

        feed(48.1, 11.505, 90, 12.5f);
        runUntil(() -> !navigation.positions.isEmpty());

        Location position = navigation.positions.get(0);
        // Coordinates must pass through unchanged to within 1e-9 degrees.
        assertEquals(48.1, position.getLatitude(), 1e-9);
        assertEquals(11.505, position.getLongitude(), 1e-9);
        assertEquals(12.5f, position.getSpeed(), 1e-6);
        // the stand-in does not snap to roads, so there is no second, snapped copy
        assertNull(navigation.snappedPositions.get(0));
        // The wrapper also keeps the last position it delivered.
        assertEquals(48.1, wrapper.getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void roadDataOfThePositionReachesItsListeners() throws Exception {
        start();

        feed(48.1, 11.505, 90, 12f);
        runUntil(() -> !navigation.countries.isEmpty());
        // The Harbour Street fix yields a limit of 50, the street name, the country "deu" and the
        // B_ROADS class, each exactly once.
        assertEquals(List.of(50), navigation.speedLimits);
        assertEquals(List.of("Harbour Street"), navigation.streets);
        assertEquals(List.of("deu"), navigation.countries);
        assertEquals(List.of(RoadClass.B_ROADS), roadClasses);

        feed(48.13, 11.5, 0, 30f);
        // Waits on the road class count, since only the second class event shows that the motorway
        // fix was handled.
        runUntil(() -> roadClasses.size() == 2);
        // Limits are appended in the order they arrive: 50, then 120.
        assertEquals(List.of(50, 120), navigation.speedLimits);
        assertEquals("North Motorway", wrapper.getRoadName());
        assertEquals(RoadClass.MOTORWAYS, wrapper.getRoadClass());
        assertEquals("deu", wrapper.getRegionCode());

        feed(47.5, 13.01, 90, 8f);
        runUntil(() -> navigation.countries.size() == 2);
        // Only the second country entry is "aut", so the motorway fix added no country entry: the
        // country had not changed.
        assertEquals("aut", navigation.countries.get(1));
    }

    @Test
    public void offTheMappedRoadsTheRoadDataIsEmpty() throws Exception {
        start();
        feed(48.1, 11.505, 90, 12f);
        runUntil(() -> !navigation.countries.isEmpty());

        feed(40.0, 5.0, 90, 10f);
        runUntil(() -> navigation.countries.size() == 2);

        // Off the map every value drops to its empty form: "" for names, 0 for the limit and
        // UNDEFINED for the class.
        assertEquals("", navigation.countries.get(1));
        assertEquals("", navigation.streets.get(1));
        assertEquals(List.of(50, 0), navigation.speedLimits);
        assertEquals(RoadClass.UNDEFINED, roadClasses.get(1));
    }

    @Test
    public void theCameraAheadWithinTheAlertDistanceReachesTheSpeedCameraListener() throws Exception {
        start();

        // 372 m west of the fixed camera on Harbour Street, driving east
        feed(48.1, 11.505, 90, 12f);
        runUntil(() -> !cameras.isEmpty());

        SpeedCamera camera = cameras.get(0);
        assertEquals("cam-101", camera.getId());
        assertEquals(SpeedCameraType2.FIXED, camera.getType());
        assertEquals(50, camera.getSpeedLimitKmH());
        // Allows 2 m either side of 372.
        assertEquals(372f, camera.getDistanceMeters(), 2f);
        // The wrapper also holds the camera it last announced.
        assertEquals(camera, wrapper.getSpeedCamera());
    }

    @Test
    public void aCameraBehindIsNotAlertedAndAPassedOneIsCleared() throws Exception {
        start();

        // the same spot, driving west: the camera is behind
        feed(48.1, 11.505, 270, 12f);
        // Once the country has arrived, the fix has been handled, so an empty camera list means
        // none was announced.
        runUntil(() -> !navigation.countries.isEmpty());
        assertTrue(cameras.isEmpty());

        feed(48.1, 11.505, 90, 12f);
        runUntil(() -> !cameras.isEmpty());
        // past the camera, still driving east
        feed(48.1, 11.512, 90, 12f);
        runUntil(() -> cameras.size() == 2);
        // Driving past the camera is announced as null, and the wrapper's current camera is
        // cleared as well.
        assertNull(cameras.get(1));
        assertNull(wrapper.getSpeedCamera());
    }

    @Test
    public void publishingGpsPositionsReportsFinishedAndTheTrackerIdsAreSet() throws Exception {
        List<Boolean> finished = new CopyOnWriteArrayList<>();
        PrivateSdk.Listener tracker = new PrivateSdk.Listener() {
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
        };
        // Added before start and removed in finally, so a failing run does not leave it on the
        // shared wrapper.
        wrapper.addPrivateSdkListener(tracker);
        try {
            start();
            wrapper.setTrackerInitUrl("http://localhost/tracker");
            wrapper.publishGpsPositions();
            runUntil(() -> !finished.isEmpty());
        } finally {
            wrapper.removePrivateSdkListener(tracker);
        }

        // Exactly one publish finished, and it succeeded.
        assertEquals(List.of(true), finished);
        assertFalse(wrapper.isPublishing());
        assertFalse(wrapper.getTrackerUid().isEmpty());
        // the results upload waits on this id
        assertFalse(wrapper.getDeviceId().isEmpty());
    }

    @Test
    public void theMiniMapSurfaceAndScreenDpiAreAcceptedAfterStart() throws Exception {
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // Catches uncaught errors from any thread, the SDK thread included; the previous handler
        // is restored in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> failures.add(error));
        try {
            start();
            wrapper.setMapRenderSurface(new Surface(new SurfaceTexture(0)), 256, 256);
            wrapper.setScreenDpi(320f, 320f);
            // the SDK thread still works after taking them
            feed(48.1, 11.505, 90, 12f);
            runUntil(() -> !navigation.positions.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertEquals(List.of(), failures);
        // The SDK thread has to be alive after taking the surface and the DPI values.
        assertTrue(sdkThread().isAlive());
    }

    /** As CalverelSdk.initEvtaVo with the key CaptureService reads from the manifest, then startPositionUpdates. */
    private void start() throws Exception {
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        wrapper.initialize(app, settings(info.metaData.getString("com.telvavik.sdk.API_KEY")));
        // Waits for INITIALIZED before asking for position updates.
        runUntil(() -> wrapper.getSdkState() == Sdk.State.INITIALIZED);
        wrapper.startPositionUpdates();
    }

    /** The map_scheme assets unpacked to files/map_scheme become the engine's resource path. */
    private Sdk.ConfigurationSettings settings(String apiKey) throws Exception {
        // Copies every map_scheme asset out on each call, overwriting earlier copies.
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
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private static HandlerThread sdkThread() {
        // Finds the SDK thread by its name and casts it to HandlerThread; the test fails if no
        // such thread exists.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("EvtaVoThread")) {
                return (HandlerThread) thread;
            }
        }
        throw new AssertionError("no SDK thread");
    }

    /** Lets the SDK thread and the clock run until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // The test fails after 10 s of wall time without the condition holding.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Advances the main looper's clock by 10 ms, then sleeps briefly so the SDK thread can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what CalverelSdk's navigation listener receives. */
    private static final class Navigation implements CalverelSdk.NavigationListener {
        final List<Location> positions = new ArrayList<>();
        final List<Location> snappedPositions = new ArrayList<>();
        final List<Integer> speedLimits = new ArrayList<>();
        final List<String> streets = new ArrayList<>();
        final List<String> countries = new ArrayList<>();

        @Override
        public void onMapReady() {
        }

        @Override
        public void onStreetChanged(String street) {
            streets.add(street);
        }

        @Override
        public void onCountryChanged(String country) {
            countries.add(country);
        }

        @Override
        public void onPositionChanged(Location serviceLocation, Location rawLocation) {
            positions.add(serviceLocation);
            // The second argument is recorded as the snapped copy; the position test expects it to
            // be null.
            snappedPositions.add(rawLocation);
        }

        @Override
        public void onSpeedLimitChanged(int speedLimitKmH) {
            speedLimits.add(speedLimitKmH);
        }

        @Override
        public void onNavigationStopped() {
        }
    }
}
