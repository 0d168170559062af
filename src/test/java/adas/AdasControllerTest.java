/*
 * Drives an AdasController end to end under Robolectric. setUp registers a camera and motion
 * sensors. start builds the controller with a recognizer config, wires listeners and a recognizer
 * callback that record into the shared fields, then waits for the recognition surface and the sign
 * sets. Tests feed it GPS speeds through drive, coded frames through showFrame, or
 * linear-acceleration events. They then assert on laneSides, signs, callbacks and harshEvents. The
 * recognizer works on its own RecognizerThread, so each step idles that thread's looper and the
 * main looper, and await polls for results that arrive later.
 */
package adas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.welrenix.Version;

import calverel.core.IdResources;
import calverel.core.LayoutResources;

import com.telvavik.android.dashcamsdk.camera.internal.DefaultOverlayView;
import com.valsaren.components.speed_limits.SpeedLimitSource;

import fenmevex.SignDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

/**
 * The ADAS engine on the stand-in librecognizer, built the way the SDK builds it when the camera
 * is ready, with the test as the camera: it draws frames into the recognition surface the engine
 * hands out. Frames follow the stand-in's rule (stubs/recognizer/librecognizer.c).
 */
@RunWith(RobolectricTestRunner.class)
public class AdasControllerTest {

    /**
     * Frame kinds, written by showFrame as the green value of the second pixel; the third pixel
     * carries a per-kind value such as a sign's speed.
     */
    private static final int SIGN = 1;
    private static final int LANE_LEFT = 2;
    private static final int LANE_RIGHT = 3;
    private static final int TOO_CLOSE = 4;

    /**
     * Shared by start's listeners and callback and by the tests; each test gets a fresh instance,
     * so the lists start empty.
     */
    private Context context;
    private Sensor linearAcceleration;
    private AdasController adas;
    private Surface surface;
    private final List<SignDetector.LaneSide> laneSides = new ArrayList<>();
    private final List<SignDetector.SpeedSignInfo> signs = new ArrayList<>();
    private final List<String> callbacks = new ArrayList<>();
    private int harshEvents;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a device's package manager points this at the app's native libraries
        context.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // Gives the CameraManager one camera, id "0", with default characteristics.
        shadowOf(context.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // Kept in a field because the harsh-movement test sends its events from this sensor; the
        // other three types are only registered.
        linearAcceleration = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(linearAcceleration);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    @Test
    public void startReachesTheRecognitionSurfaceAndReportsSignSets() throws Exception {
        File parameters = new File(context.getFilesDir(), "Parameters");
        File staleData = new File(context.getFilesDir(), "Data/s1.xml");
        // The && chain creates Data first so the stale file can be made inside it, and fails the
        // test if any step fails. The test thus starts with a leftover data file and an existing
        // Parameters folder.
        assertTrue(staleData.getParentFile().mkdirs() && staleData.createNewFile() && parameters.mkdirs());

        start(SignDetector.Parameters.build().build());

        assertNotNull(surface);
        assertTrue(surface.isValid());
        assertTrue(callbacks.contains("ready"));
        // Both sign sets are reported, in this order, once start has returned.
        assertEquals(Arrays.asList("eu", "us"), signSetIds());
        // the installed version was unknown, so the stale data went; the assets were synced again
        assertFalse(staleData.exists());
        assertTrue(new File(parameters, "prc_standin.xml").exists());
        // buildAdasConfig's version check stored the available version while building the config.
        assertEquals("1.16.0", context.getSharedPreferences("recognizer", Context.MODE_PRIVATE)
                .getString("recognizer_version", null));
    }

    @Test
    public void versionCheckReportsOnlyAChangeAndStoresTheCurrentVersion() {
        List<String> changes = new ArrayList<>();
        RecognizerVersionChecker.VersionChangeListener listener =
                (installed, available) -> changes.add(installed + " -> " + available);

        // First call: nothing stored, so it reports Version.zero() -> 1.16.0 and stores 1.16.0.
        // Second call: stored equals available, so nothing is reported. After 2.0.1 is stored, the
        // third call reports 2.0.1 -> 1.16.0 and stores 1.16.0 again.
        RecognizerVersionChecker.checkRecognizerVersion(context, listener);
        RecognizerVersionChecker.checkRecognizerVersion(context, listener);
        storeRecognizerVersion("2.0.1");
        RecognizerVersionChecker.checkRecognizerVersion(context, listener);

        assertEquals(Arrays.asList(Version.zero() + " -> 1.16.0", "2.0.1 -> 1.16.0"), changes);
        assertEquals("1.16.0", context.getSharedPreferences("recognizer", Context.MODE_PRIVATE)
                .getString("recognizer_version", null));
    }

    @Test
    public void laneLeavingReachesTheLaneListenerWhileActive() throws Exception {
        start(SignDetector.Parameters.build().setLaneDepartureWarningsMinSpeed(50).build());
        // 20 m/s is 72 km/h, and the feature is expected to be active at this speed with a minimum
        // of 50.
        drive(20f);

        showFrame(LANE_LEFT, 0);
        showFrame(LANE_RIGHT, 0);
        await(() -> laneSides.size() == 2);
        assertEquals(Arrays.asList(SignDetector.LaneSide.LEFT, SignDetector.LaneSide.RIGHT), laneSides);
        // startFeature is reached through the private field and returns the feature's current
        // state.
        assertEquals(ControllerState.ACTIVE, recognizerApi().startFeature(AdasFeature.LANE_DEPARTURE));
    }

    @Test
    public void laneLeavingIsDroppedBelowMinSpeedWhenDisabledOrSuppressed() throws Exception {
        start(SignDetector.Parameters.build().setLaneDepartureWarningsMinSpeed(50).build());

        // 10 m/s is 36 km/h, which leaves the feature IDLE under the minimum of 50.
        drive(10f);
        assertEquals(ControllerState.IDLE, recognizerApi().startFeature(AdasFeature.LANE_DEPARTURE));
        assertNoLaneLeaving();

        drive(20f);
        // Muting is expected to drop lane events even at a speed where the feature is active; it
        // is unmuted again before the next case.
        adas.setMuted(true);
        assertNoLaneLeaving();
        adas.setMuted(false);

        // Disabling the warning moves the feature to OFF rather than IDLE.
        adas.setParameters(adas.getParameters().toBuilder().setLaneDepartureWarningsEnabled(false).build());
        assertNoLaneLeaving();
        assertEquals(ControllerState.OFF, recognizerApi().startFeature(AdasFeature.LANE_DEPARTURE));

        adas.setParameters(adas.getParameters().toBuilder().setLaneDepartureWarningsEnabled(true)
                .setLaneDepartureWarningsLineType(SignDetector.LineType.SOLID_LINES).build());
        // With SOLID_LINES chosen, only one of these two left-lane frames may reach the listener;
        // the assertion below demands exactly one LEFT.
        showFrame(LANE_LEFT, 2);
        showFrame(LANE_LEFT, 1);
        await(() -> !laneSides.isEmpty());
        assertEquals(Arrays.asList(SignDetector.LaneSide.LEFT), laneSides);
    }

    @Test
    public void speedSignReachesTheSignListenersAndTheOverlay() throws Exception {
        start(SignDetector.Parameters.build().build());
        DefaultOverlayView overlay = (DefaultOverlayView) LayoutInflater.from(context)
                .inflate(LayoutResources.video_overlay, new FrameLayout(context), false);
        // This listener feeds the overlay. signs is still expected to fill, so the listener set in
        // start keeps receiving signs too.
        adas.setSpeedSignListener(sign -> overlay.onSpeedLimit(sign.getSpeed(), SpeedLimitSource.ADAS));
        drive(10f);

        showFrame(SIGN, 80);
        await(() -> signs.size() == 1);
        assertEquals("speed_limit_80", signs.get(0).getId());
        assertEquals(80, signs.get(0).getSpeed());
        assertEquals("80", ((TextView) overlay.findViewById(IdResources.view_speed_limit)).getText().toString());
        // onLabels joins its labels with commas, giving this entry for a single label.
        assertTrue(callbacks.contains("labels speed_limit_80"));

        // US signs are in mph: 30 mph is 48 km/h, which the overlay rounds to 5
        adas.setDataPath("USA");
        showFrame(SIGN, 30);
        await(() -> signs.size() == 2);
        // 30 mph × 1.609 = 48.3, truncated to 48 km/h.
        assertEquals(48, signs.get(1).getSpeed());
        assertEquals("50", ((TextView) overlay.findViewById(IdResources.view_speed_limit)).getText().toString());
    }

    @Test
    public void speedSignIsWrittenForTheUploaderOnlyWhileTheFeatureIsOn() throws Exception {
        start(SignDetector.Parameters.build().setSpeedFenmeVexEnabled(false).build());
        drive(10f);
        showFrame(SIGN, 70);
        // The lane frame is a marker. Once its event arrives, the earlier sign frame has been
        // handled, so an empty signs list proves that frame was dropped while the feature was off.
        showFrame(LANE_LEFT, 0);
        await(() -> !laneSides.isEmpty());
        assertTrue(signs.isEmpty());

        adas.setParameters(adas.getParameters().toBuilder().setSpeedFenmeVexEnabled(true).build());
        showFrame(SIGN, 70);
        await(() -> signs.size() == 1);
        // Once enabled, a sign leaves exactly two files in Data. Sorted, they are an
        // s<digits>_<digits>.png image first and an .xml file second.
        String[] results = new File(context.getFilesDir(), "Data").list();
        Arrays.sort(results);
        assertEquals(2, results.length);
        assertTrue(results[0].matches("s\\d+_\\d+\\.png") && results[1].endsWith(".xml"));
    }

    @Test
    public void harshMovementAboveTheThresholdReachesTheListeners() throws Exception {
        start(SignDetector.Parameters.build().build());
        SensorManager sensors = context.getSystemService(SensorManager.class);

        // MEDIUM is 40 m/s^2: |(20, 20, 0)| = 28.3 stays below, |(30, 30, 0)| = 42.4 is above
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(linearAcceleration, new float[] {20, 20, 0}).build());
        assertEquals(0, harshEvents);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(linearAcceleration, new float[] {30, 30, 0}).build());
        assertEquals(1, harshEvents);

        // HIGH sensitivity lowers the threshold under 28.3, so the same (20, 20, 0) event now
        // counts, taking harshEvents from 1 to 2.
        adas.setParameters(adas.getParameters().toBuilder()
                .setAccelerometerSensitivity(SignDetector.Sensitivity.HIGH).build());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(linearAcceleration, new float[] {20, 20, 0}).build());
        assertEquals(2, harshEvents);
    }

    @Test
    public void vehicleTooCloseReachesTheRecognizerCallbacks() throws Exception {
        start(SignDetector.Parameters.build().build());

        // The recognizer is expected to report a TOO_CLOSE frame through onVehicleTooClose, which
        // records "too close".
        showFrame(TOO_CLOSE, 0);
        await(() -> callbacks.contains("too close"));
    }

    @Test
    public void releaseEndsTheRecognizerThreadAndFreesItsSurface() throws Exception {
        // Taken before start, so recognizer threads still alive from earlier tests are not
        // counted; exactly one new thread must appear.
        List<Thread> before = recognizerThreads();
        start(SignDetector.Parameters.build().build());
        List<Thread> started = recognizerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());

        adas.release();
        // After release, both the thread and the surface it handed out must end.
        await(() -> !started.get(0).isAlive() && !surface.isValid());
    }

    private static List<Thread> recognizerThreads() {
        List<Thread> threads = new ArrayList<>();
        // getAllStackTraces covers every live thread in the JVM; only live RecognizerThreads are
        // kept.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof RecognizerThread && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** As CalverelSdk.initAdasController builds it (that class is not in the build yet). */
    private void start(SignDetector.Parameters params) throws Exception {
        // 64×48 is the recognition frame size. The callback keeps the surface the engine hands
        // out, which showFrame draws into; the frame-rate limit is ignored.
        adas = new AdasController(context, new Size(64, 48), buildAdasConfig(context), params,
                new AdasController.ControllerCallback() {
                    @Override
                    public void setSurface(Surface s) {
                        surface = s;
                    }

                    @Override
                    public void setFpsLimit(int fpsLimit) {
                    }
                });
        adas.addListener(() -> harshEvents++);
        adas.setLaneDepartureListener(laneSides::add);
        adas.setSpeedSignListener(signs::add);
        // Records only readiness, labels and too-close events; frame, distance and feature-state
        // reports are ignored.
        recognizerApi().addCallback(new RecognizerListener.Callback() {
            @Override
            public void onReady() {
                callbacks.add("ready");
            }

            @Override
            public void onLabels(String[] labels) {
                callbacks.add("labels " + String.join(",", labels));
            }

            @Override
            public void onFrame(RecognizerThread.FrameResult frame) {
            }

            @Override
            public void onDistance(double speed) {
            }

            @Override
            public void onFeatureState(AdasFeature feature, ControllerState state) {
            }

            @Override
            public void onVehicleTooClose() {
                callbacks.add("too close");
            }
        });
        // Returns only once the surface exists and the sign sets have loaded, so tests may draw
        // frames and read sign sets right away.
        await(() -> surface != null && !signSetIds().isEmpty());
    }

    /** As CalverelSdk.buildAdasConfig builds it. */
    private static RecognizerConfig buildAdasConfig(Context context) {
        final File parametersDirectory = new File(context.getFilesDir(), "Parameters");
        final File dataDirectory = new File(context.getFilesDir(), "Data");
        // Keeps both folders only when the installed version is known and not newer than the
        // available one. An unknown install, as on a first run, or an installed 2.0.1 against an
        // available 1.16.0 (compareTo < 0) wipes them.
        RecognizerVersionChecker.checkRecognizerVersion(context, (installed, available) -> {
            if (!installed.isUnknown() && available.compareTo(installed) >= 0) {
                return;
            }
            deleteDirectory(parametersDirectory);
            deleteDirectory(dataDirectory);
        });
        // The folders are recreated whether or not they were wiped, so the config always points at
        // existing directories.
        assertTrue(parametersDirectory.isDirectory() || parametersDirectory.mkdirs());
        assertTrue(dataDirectory.isDirectory() || dataDirectory.mkdirs());
        return RecognizerConfig.builder()
                .setRecognizersDirectory(parametersDirectory)
                .setDataDirectory(dataDirectory)
                .setNativeLibraryDirectory(context.getApplicationInfo().nativeLibraryDir)
                .build();
    }

    private static void deleteDirectory(File directory) {
        // listFiles returns null for a plain file, so recursion stops there and delete removes the
        // file itself. Children go before their parent, because a directory must be empty to
        // delete.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        directory.delete();
    }

    private void storeRecognizerVersion(String version) {
        // commit writes synchronously, so the next version check reads the stored value.
        context.getSharedPreferences("recognizer", Context.MODE_PRIVATE).edit()
                .putString("recognizer_version", version).commit();
    }

    /** The service reaches the recognizer controls through this field (CaptureService does so too). */
    private RecognizerListener recognizerApi() throws Exception {
        // Looked up by name, so renaming the privateApi field breaks every test that calls
        // recognizerApi.
        java.lang.reflect.Field field = AdasController.class.getDeclaredField("privateApi");
        field.setAccessible(true);
        return (RecognizerListener) field.get(adas);
    }

    private List<String> signSetIds() {
        List<String> ids = new ArrayList<>();
        for (SignDetector.SignSetInfo info : adas.getSignSets()) {
            ids.add(info.getId());
        }
        return ids;
    }

    /** A location fix as the map SDK passes it on, at the given speed in m/s. */
    private void drive(float metresPerSecond) throws Exception {
        // Only the speed matters to these tests; the position is fixed and the time is now.
        Location location = new Location("gps");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setSpeed(metresPerSecond);
        location.setTime(System.currentTimeMillis());
        adas.setLocation(location);
        // Idling the loopers makes the controller apply the new speed before the next frame
        // arrives.
        idleRecognizer();
    }

    /** Lane frames that must give nothing, then a lane frame while the feature is on. */
    private void assertNoLaneLeaving() throws Exception {
        int before = callbacks.size();
        showFrame(LANE_LEFT, 0);
        // The TOO_CLOSE frame is a marker. When its callback lengthens callbacks, the lane frame
        // before it has been handled, and laneSides must still be empty.
        showFrame(TOO_CLOSE, 0);
        await(() -> callbacks.size() > before);
        assertTrue(laneSides.isEmpty());
    }

    /** Draws one camera frame into the recognition surface and lets the recognizer handle it. */
    private void showFrame(int kind, int value) throws Exception {
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        // Row 0 gets three one-pixel squares whose green channels hold the fixed value 0x5A, then
        // kind, then value; showFrame(SIGN, 80) writes 0x5A, 1, 80. The rest of the frame is dark
        // gray.
        int[] greens = {0x5A, kind, value};
        for (int x = 0; x < greens.length; x++) {
            paint.setColor(Color.rgb(0, greens[x], 0));
            canvas.drawRect(x, 0, x + 1, 1, paint);
        }
        // Posting queues the frame to the surface's consumer; idling then lets the recognizer
        // thread handle it.
        surface.unlockCanvasAndPost(canvas);
        idleRecognizer();
    }

    private void idleRecognizer() throws Exception {
        for (Thread thread : recognizerThreads()) {
            // RecognizerThread must be a HandlerThread for this cast; each recognizer looper runs
            // its queued messages before the main looper runs what they posted.
            shadowOf(((HandlerThread) thread).getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls up to 3000 × 10 ms = 30 s, idling the main looper each time so callbacks posted
        // there run. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
