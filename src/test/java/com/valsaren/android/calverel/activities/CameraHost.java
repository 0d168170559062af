package com.valsaren.android.calverel.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.telvavik.android.dashcamsdk.camera.internal.RecordingHost;
import com.telvavik.sdk.Sdk;
import com.valsaren.android.calverel.CalverelApplication;
import com.valsaren.android.calverel.CaptureService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import app.resources2.IdRes;
import app.settings.AppPreferences;
import calverel.core.CalverelSdk;
import calverel.core.InitState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the phone and the system for the camera screen: a landscape device with one back camera,
 * the permissions granted, a library folder with free space, the manifest's content providers,
 * and the part of the system that creates CaptureService, hands its binder to bindService and
 * delivers startService intents to it.
 */
public final class CameraHost {
    public final CalverelApplication app = (CalverelApplication) RuntimeEnvironment.getApplication();
    public final File libraryRoot;
    public ServiceController<CaptureService> service;
    ActivityController<CameraActivity> activity;
    private int startId;
    private Camera describedCamera;

    public CameraHost(File libraryRoot) throws Exception {
        this.libraryRoot = libraryRoot;
        RuntimeEnvironment.setQualifiers("+land");
        // The installer sets the folder of the app's native libraries; here the stand-ins are built there.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);

        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        SensorManager sensors = app.getSystemService(SensorManager.class);
        for (int type : new int[] {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_ROTATION_VECTOR}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        RecordingHost.addBackCamera();

        libraryRoot.mkdirs();
        int blocks = (int) (4L * 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(libraryRoot, blocks * 2, blocks, blocks);
        AppPreferences.getInstance().setVideoLibraryLocation(DocumentFile.fromFile(libraryRoot));
    }

    /** Creates the service as the system would for the screen's bind, then opens the screen. */
    CameraActivity start() {
        service = Robolectric.buildService(CaptureService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, CaptureService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CaptureService.class), binder);
        activity = Robolectric.buildActivity(CameraActivity.class).setup();
        idle();
        return activity.get();
    }

    /** Opens the screen and waits until the SDK is initialised and the controls are enabled. */
    public CameraActivity startReady() throws InterruptedException {
        CameraActivity screen = start();
        waitFor("sdk", () -> CalverelSdk.getInstance().getState() == InitState.INITIALIZED);
        View record = screen.findViewById(IdRes.record_button);
        waitFor("controls", record::isEnabled);
        return screen;
    }

    /**
     * Closes the screen and the service, and waits until the SDK and its map engine are released.
     * The engine reports its release through the main looper, which the next test starts empty: an
     * SDK started there would find the engine still running and never hear from it.
     */
    public void stop() throws Exception {
        if (activity != null && !activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
            Method wrapper = Class.forName("calverel.core.EvtaVoWrapper").getDeclaredMethod("getInstance");
            wrapper.setAccessible(true);
            Method engineState = wrapper.getReturnType().getDeclaredMethod("getSdkState");
            engineState.setAccessible(true);
            Object engine = wrapper.invoke(null);
            waitFor("sdk released", () -> {
                try {
                    return !EnumSet.of(InitState.INITIALIZED, InitState.INITIALIZING).contains(CalverelSdk.getInstance().getState())
                            && !EnumSet.of(Sdk.State.INITIALIZED, Sdk.State.INITIALIZING).contains(engineState.invoke(engine));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** Creates the service as the system would for a startService with no screen open. */
    public void startService() {
        service = Robolectric.buildService(CaptureService.class).create();
        idle();
    }

    /**
     * Runs the main looper task by task, describes the camera as its driver would once it is open,
     * and hands every startService intent to the running service.
     */
    public void idle() {
        runMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service != null && intent.getComponent() != null
                    && CaptureService.class.getName().equals(intent.getComponent().getClassName())) {
                service.get().onStartCommand(intent, 0, ++startId);
            }
        }
        runMainLooper();
    }

    private void runMainLooper() {
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            // The camera may have opened in a looper run of Robolectric's own (activity setup).
            describeOpenedCamera();
            shadowOf(Looper.getMainLooper()).runOneTask();
            describeOpenedCamera();
        }
    }

    /** Video snapshots, which this device reports beside RecordingHost's camera values. */
    private void describeOpenedCamera() {
        try {
            Object controller = CalverelSdk.getInstance().getCameraController();
            if (controller == null) {
                return;
            }
            Field helperField = controller.getClass().getDeclaredField("camera");
            helperField.setAccessible(true);
            Object helper = helperField.get(controller);
            if (helper == null) {
                return;
            }
            Method getCamera = helper.getClass().getMethod("getCamera");
            getCamera.setAccessible(true);
            Camera camera = (Camera) getCamera.invoke(helper);
            if (camera == null || camera == describedCamera) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            params.set("video-snapshot-supported", "true");
            camera.setParameters(params);
            describedCamera = camera;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A callback the SDK holds into the service (its listener fields), to play the SDK's part. */
    @SuppressWarnings("unchecked")
    public <T> T sdkCallback(String field) throws ReflectiveOperationException {
        Field f = CaptureService.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(service.get());
    }

    /** Lets the screen's clock run, e.g. over a two-second warning. */
    void runFor(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idle();
        }
    }

    /** Runs the main looper until the condition holds; the SDK's threads get real time. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            idle();
            Thread.sleep(2);
        }
        idle();
    }
}
