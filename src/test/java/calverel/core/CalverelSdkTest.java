/*
 * Starts CalverelSdk the way the capture service does and drives it through Robolectric shadows.
 * The shadows supply a registered camera, the motion sensors and GPS fixes from the shadow
 * LocationManager. Every wait goes through runUntil, which pumps the main looper and sleeps
 * briefly so the SDK's own threads can progress. Private collaborators such as the data source,
 * tracker and internal camera API are reached by reflection on fixed field names. The SDK is a
 * process-wide singleton, so tearDown waits until it and the map wrapper are both uninitialized
 * again.
 */
package calverel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;

import androidx.documentfile.provider.DocumentFile;

import adas.AdasController;
import adas.AdasFeature;
import adas.ControllerState;
import adas.RecognizerListener;

import app.camera.OverlayConfiguration;
import app.camera.VideoConfiguration;
import app.camera.VideoRecorder;
import app.welrenix.GpsTracker;
import app.welrenix.SpeedCamera;
import app.welrenix.SpeedCameraType2;

import cameraapi.CameraInternalApi;


import com.telvavik.android.dashcamsdk.camera.internal.CameraControllerImpl;
import com.telvavik.android.dashcamsdk.camera.internal.CameraDataSource;
import com.telvavik.android.dashcamsdk.camera.internal.RecordingHost;
import com.telvavik.sdk.Sdk;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import com.valsaren.components.speed_limits.SpeedLimitSource;

import fenmevex.SignDetector;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import telvavik.LibraryInitProvider;

/**
 * CalverelSdk started as CaptureService starts it, on the map and recognizer stand-ins, with the
 * device played by the shadows: a back camera, the motion sensors, GPS fixes through the shadow
 * LocationManager. Fixture roads: stubs/navigationsystem.
 */
@RunWith(RobolectricTestRunner.class)
public class CalverelSdkTest {
    /**
     * Holds the storage root that each start creates; the folder is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private Sensor linearAcceleration;
    private CalverelSdk sdk;
    /**
     * Filled from whatever thread the SDK reports state on, hence the copy-on-write list.
     */
    private final List<InitState> states = new CopyOnWriteArrayList<>();
    /**
     * A single instance, so tearDown removes exactly the listener that setUp added.
     */
    private final CalverelSdk.StateListener stateListener = states::add;
    /**
     * Fix time in milliseconds; feed adds 1000 per fix, so successive fixes are strictly ordered.
     */
    private long fixTime = 1_000_000L;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric does not start manifest content providers, so the library's init provider is
        // set up by hand.
        Robolectric.setupContentProvider(LibraryInitProvider.class);
        // Points native library loading at the test JVM's own library path.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // Location and camera permissions are granted up front, so the SDK's permission checks
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registers camera "0" with default characteristics in the shadow CameraManager.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Kept in a field because shake() has to send events from the same sensor instance the SDK
        // registered on.
        linearAcceleration = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(linearAcceleration);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        RecordingHost.addBackCamera();
        sdk = CalverelSdk.getInstance();
        sdk.addStateListener(stateListener);
    }

    @After
    public void tearDown() {
        sdk.removeStateListener(stateListener);
        // Only a started SDK is shut down; waiting until both layers reach UNINITIALIZED keeps the
        // next test's start from overlapping a pending shutdown.
        if (sdk.getState() == InitState.INITIALIZED) {
            sdk.deinitializeSdk();
            runUntil(() -> sdk.getState() == InitState.UNINITIALIZED
                    && EvtaVoWrapper.getInstance().getSdkState() == Sdk.State.UNINITIALIZED);
        }
    }

    @Test
    public void anEmptyManifestKeyFailsWithApiKeyNotSpecifiedAndTheSdkReportsIt() throws Exception {
        // The live metadata bundle of the package; later getApplicationInfo calls see edits to it,
        // so the original key is saved here for the retry.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String key = metaData.getString("com.telvavik.sdk.API_KEY");
        metaData.putString("com.telvavik.sdk.API_KEY", "");

        start();
        runUntil(() -> sdk.getState() == InitState.INITIALIZATION_FAILED);

        // Exactly these two states, with no INITIALIZED between them.
        assertEquals(List.of(InitState.INITIALIZING, InitState.INITIALIZATION_FAILED), states);
        // CalverelSdk reports a generic INTERNAL_ERROR, while the map SDK keeps the specific
        // reason.
        assertEquals(CalverelSdk.SdkError.SdkErrorType.INTERNAL_ERROR, sdk.getInitError().getErrorType());
        assertEquals(Sdk.InitializationFailureReason.API_KEY_NOT_SPECIFIED,
                Sdk.getInstance().getInitializationFailureReason());

        // Once the camera and ADAS the failed attempt started have settled, a retry with the key comes up.
        long settled = System.nanoTime() + 2_000_000_000L;
        // A fixed 2 s of wall time, with the looper pumped throughout.
        runUntil(() -> System.nanoTime() > settled);
        // start() reads the key from the metadata each time, so restoring it here is what the
        // retry picks up.
        metaData.putString("com.telvavik.sdk.API_KEY", key);
        start();
        runUntil(() -> sdk.getState() == InitState.INITIALIZED);
    }

    @Test
    public void roadDataSafetyCamerasAndHarshMovementReachTheirListeners() throws Exception {
        start();
        runUntil(() -> sdk.getState() == InitState.INITIALIZED);
        // Listeners are called from SDK threads, so both lists are copy-on-write.
        List<String> data = new CopyOnWriteArrayList<>();
        dataSource().addListener(new DataListener(data));
        List<SpeedCamera> cameras = new CopyOnWriteArrayList<>();
        tracker().addTrackerListener(new CameraAlerts(cameras));

        // Harbour Street, a B road, driving east 372 m before its fixed camera
        feed(48.1, 11.505, 90, 12f);
        // The region code and the camera arrive separately, so the wait covers both before
        // anything is asserted.
        runUntil(() -> data.contains("address deu") && !cameras.isEmpty());
        assertTrue(data.contains("limit 50 MAP"));
        assertTrue(data.contains("street Harbour Street"));
        assertEquals("Harbour Street", dataSource().getRoadName());
        // The first camera recorded is the one ahead on Harbour Street: id cam-101, fixed, with a
        // 50 km/h limit.
        assertEquals("cam-101", cameras.get(0).getId());
        assertEquals(SpeedCameraType2.FIXED, cameras.get(0).getType());
        assertEquals(50, cameras.get(0).getSpeedLimitKmH());

        // lane departure warnings sound on the motorway; back on the B road they are muted and the
        // feature idles above its speed
        feed(48.13, 11.5, 0, 30f);
        runUntil(() -> data.contains("limit 120 MAP"));
        assertTrue(data.contains("street North Motorway"));
        // Each poll calls startFeature again and reads back the state it returns.
        runUntil(() -> laneDeparture() == ControllerState.ACTIVE);
        feed(48.1, 11.505, 90, 12f);
        runUntil(() -> laneDeparture() == ControllerState.IDLE);

        // a harsh movement locks the current video, at most once per 10 s
        VideoRecorder recorder = sdk.getCameraController();
        recorder.startPreview(new Surface(new SurfaceTexture(0)), 24);
        // 640×480 video in 60 s fragments with the default overlay.
        recorder.startRecording(VideoConfiguration.createDefault().setVideoSize(new Size(640, 480))
                .setFragmentDuration(60).setOverlayConfiguration(OverlayConfiguration.createDefault().build()).build());
        runUntil(recorder::isRecording);
        File media = new File(tmp.getRoot(), "ValsarenCalverel/media");
        // Waits until the first fragment file shows up in the media folder.
        runUntil(() -> media.list() != null && media.list().length == 1);
        String name = media.list()[0];
        // The auto-locked name inserts .alck before .mp4, e.g. a.mp4 becomes a.alck.mp4.
        File autoLocked = new File(media, name.replace(".mp4", ".alck.mp4"));

        shake();
        // Checked without waiting, so the rename is expected to happen while the sensor event is
        // being dispatched.
        assertTrue(autoLocked.exists());
        // unlocked with the lock button, the video stays so on another jolt within 10 s
        assertEquals(LibraryItemLockState.UNLOCKED, internalApi().toggleVideoLock());
        shake();
        // The plain name exists again: the second jolt, within 10 s of the first, did not lock the
        // video again.
        assertTrue(new File(media, name).exists());
        recorder.stopRecording();
    }

    @Test
    public void theUploadBatchSizeSplitsTheSignResultsIntoRequests() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two responses are queued, one for each request the test expects.
        server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        server.enqueue(new MockResponse().setBody("{\"status\":0}"));
        server.start();
        start();
        runUntil(() -> sdk.getState() == InitState.INITIALIZED);
        // Uploads need the device id, so the test waits for it before writing results.
        runUntil(() -> !TextUtils.isEmpty(EvtaVoWrapper.getInstance().getDeviceId()));
        // The ADAS data directory, where sign results are stored as xml and png pairs.
        File results = ((AdasController) sdk.getAdasController()).getConfig().getDataDirectory();
        for (String id : new String[] {"s1", "s2", "s3"}) {
            Files.write(new File(results, id + ".xml").toPath(), "<result/>".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(results, id + ".png").toPath(), new byte[] {1, 2, 3});
        }

        // As CaptureService sets the tracker up: the debug screen's batch size, uploads on any network.
        tracker().setUpdateIntervalSec(2);
        tracker().setTrackerServerUrl(server.url("/r").toString());
        tracker().setDebugMode(true);
        // Each uploaded result's xml is deleted, so all three being gone means all three were
        // sent.
        runUntil(() -> !new File(results, "s1.xml").exists() && !new File(results, "s2.xml").exists()
                && !new File(results, "s3.xml").exists());

        // Three results went out in two requests, so the batch size split them; one request per
        // result would make three.
        assertEquals(2, server.getRequestCount());
        server.shutdown();
    }

    /** As CaptureService.initCalverelSdk: the manifest key, the library folder, the ADAS settings. */
    private void start() throws Exception {
        File root = new File(tmp.getRoot(), "ValsarenCalverel");
        assertTrue(root.isDirectory() || root.mkdirs());
        // Number of blocks in 1 GiB (2^30 / BLOCK_SIZE); the root is registered with 2 GiB in
        // total, 1 GiB free and 1 GiB available.
        int blocks = (int) ((1L << 30) / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(root, blocks * 2, blocks, blocks);
        // The key is read afresh on every call, so edits to the metadata take effect on the next
        // start.
        String key = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.telvavik.sdk.API_KEY");
        CalverelSdk.SdkConfig config = CalverelSdk.SdkConfig.newBuilder()
                .setStorageSettings(DocumentFile.fromFile(root))
                .setAdasSettings(SignDetector.Parameters.build().setLaneDepartureWarningsMinSpeed(10).build())
                .setApiKey(key)
                .build();
        // Returns at once; callers wait for the state with runUntil.
        sdk.initSdkAsync(app, config);
    }

    /** A jolt above the default sensitivity, as the linear acceleration sensor reports it. */
    private void shake() {
        // Sent straight to the registered listeners on the test thread; 30 on both x and y gives a
        // magnitude of about 42.4.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(linearAcceleration, new float[] {30, 30, 0}).build());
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
        // Derived from the same millisecond time, e.g. 1 001 000 ms becomes 1 001 000 000 000 ns.
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** The overlay's data source, which the SDK hands to the camera. */
    private CameraDataSource dataSource() throws Exception {
        return (CameraDataSource) field(CalverelSdk.class, sdk, "cameraListener");
    }

    /** As CaptureService.getRecognitionApi reaches it. */
    private GpsTracker tracker() throws Exception {
        return (GpsTracker) field(CalverelSdk.class, sdk, "privateApi");
    }

    /** As CaptureService.getCameraInternalApi reaches it. */
    private CameraInternalApi internalApi() throws Exception {
        return (CameraInternalApi) field(CameraControllerImpl.class, sdk.getCameraController(), "privateApi");
    }

    /** The lane departure state as CaptureService's recognizer API (getCameraSdkApi) reports it. */
    private ControllerState laneDeparture() {
        // BooleanSupplier cannot throw checked exceptions, so reflective failures are rethrown as
        // AssertionError for use inside runUntil.
        try {
            RecognizerListener api = (RecognizerListener) field(AdasController.class, sdk.getAdasController(), "privateApi");
            return api.startFeature(AdasFeature.LANE_DEPARTURE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Class<?> owner, Object target, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Lets the SDK's threads and the main looper's clock run until the condition holds. */
    private void runUntil(BooleanSupplier condition) {
        // The test fails if the condition does not hold within 30 s of real time.
        long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                fail("timed out");
            }
            // Advances the main looper's clock by 10 ms so posted and delayed main-thread work
            // runs; the short sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what the overlay hears from the data source. */
    private static final class DataListener implements CameraDataSource.CameraDataListener {
        private final List<String> data;

        DataListener(List<String> data) {
            this.data = data;
        }

        /**
         * Ignored here; the test reads cameras from the tracker's listener instead.
         */
        @Override
        public void onSpeedCamera(SpeedCamera sample) {
        }

        @Override
        public void onRoadName(String deviceName) {
            data.add("street " + deviceName);
        }

        @Override
        public void onRegionCode(String address) {
            data.add("address " + address);
        }

        @Override
        public void onTimestamp(long timestamp) {
        }

        @Override
        public void onSpeedLimit(int speedLimit, SpeedLimitSource source) {
            // Recorded as, for example, "limit 50 MAP", the form the test searches for.
            data.add("limit " + speedLimit + " " + source);
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    }

    /** Records the safety cameras the tracker announces. */
    private static final class CameraAlerts implements GpsTracker.TrackerListener {
        private final List<SpeedCamera> cameras;

        CameraAlerts(List<SpeedCamera> cameras) {
            this.cameras = cameras;
        }

        @Override
        public void onTrackerUidUpdated(String uid) {
        }

        @Override
        public void onPublishGpsPositionsFinished(boolean success) {
        }

        @Override
        public void onSpeedCameraAdded(SpeedCamera camera) {
            // Null announcements are skipped, so a non-empty list means a real camera was
            // announced.
            if (camera != null) {
                cameras.add(camera);
            }
        }

        @Override
        public void onStatisticsChanged(boolean active, int serverCameras, int loadedCameras, int trackedPositions,
                int cameraEvents, int speedEvents) {
        }
    }
}
