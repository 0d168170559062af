/*
 * Brings a dashcam stack up and down as one app-wide singleton. The stack is a library manager
 * over a data directory, a camera controller, the Valsaren map SDK, and an ADAS controller that
 * reads camera frames. initSdkAsync sets INITIALIZING and posts startInitialization, which builds
 * the library manager, then starts the camera and the Valsaren SDK; the camera's initialized
 * callback builds the ADAS controller. The ADAS surface callback and the Valsaren INITIALIZED
 * callback each set a ready flag and call checkInitializationComplete, and whichever arrives
 * second moves the state to INITIALIZED and starts the recognition tracker. Map, ADAS and
 * speed-sign events flow into DataProvider, which fans them out to DataSource listeners, the
 * camera controller among them. deinitializeSdk releases the components, and the state returns to
 * UNINITIALIZED only when the Valsaren SDK reports it has shut down.
 */
package com.valsaren.android.dashcamsdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.valsaren.android.dashcamsdk.adas.AdasController;
import com.valsaren.android.dashcamsdk.adas.internal.AdasControllerBuilder;
import com.valsaren.android.dashcamsdk.adas.internal.AdasFileUtils;
import com.valsaren.android.dashcamsdk.adas.internal.InternalAdasController;
import com.valsaren.android.dashcamsdk.camera.CameraController;
import com.valsaren.android.dashcamsdk.camera.CameraFrame;
import com.valsaren.android.dashcamsdk.camera.internal.DataSource;
import com.valsaren.android.dashcamsdk.camera.internal.InternalCameraController;
import com.valsaren.android.dashcamsdk.camera.internal.SurfaceType;
import com.valsaren.android.dashcamsdk.internal.CalverelApi;
import com.valsaren.android.dashcamsdk.internal.Logger;
import com.valsaren.android.dashcamsdk.internal.SpeedSignData;
import com.valsaren.android.dashcamsdk.internal.recognition_tracker.RecognitionTracker;
import com.valsaren.android.dashcamsdk.internal.recognition_tracker.TrackerParams;
import com.valsaren.android.dashcamsdk.internal.storage.StorageUtils;
import com.valsaren.android.dashcamsdk.library.LibraryProvider;
import com.valsaren.android.dashcamsdk.library.internal.LibraryEntry;
import com.valsaren.android.dashcamsdk.library.internal.LibraryManager;
import com.valsaren.components.speed_limits.SpeedLimitSource;
import com.valsaren.sdk.Sdk;
import com.valsaren.sdk.internal.PrivateSdk;
import com.valsaren.sdk.routenavigation.RoadClass;
import com.valsaren.vr.RecognitionController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class CalverelSdk {
    /**
     * Read by isSecondaryRoad: a current road class found in this array makes it return false, and
     * any other class, null included, counts as secondary.
     */
    private static final RoadClass[] EXCLUDED_ROAD_CLASSES =
        {
            RoadClass.MOTORWAYS,
            RoadClass.PRIMARY_A_ROADS
        };

    /**
     * Fallback endpoint for buildTrackerParams when no tracker URL has been set. It is assigned in
     * the static block because the URL constructor throws a checked exception.
     */
    private static final URL ROAD_SIGN_URL;
    private static final String TAG = "CalverelSdk";

    static {
        try {
            ROAD_SIGN_URL = new URL("http://signs.example/api/NewRoadSign");
        } catch (MalformedURLException e) {
            // The literal is fixed, so this only turns an impossible parse failure into a
            // class-loading error instead of leaving the constant unassigned.
            throw new ExceptionInInitializerError();
        }
    }

    /**
     * One instance is kept so the same reference can be added in initEvtaVo and removed again in
     * onSdkUninitialized and onSdkInitFailed.
     */
    private final SdkStateListener sdkStateListener = new SdkStateListener();
    /**
     * Copy-on-write lets setState iterate while a listener adds or removes listeners, without a
     * ConcurrentModificationException.
     */
    private List<CalverelStateListener> stateListeners = new CopyOnWriteArrayList<>();

    private Context appContext;
    private CalverelConfig config;
    /**
     * Changed only through setState, which notifies listeners only when the value really changes.
     */
    private CalverelSdkState state = CalverelSdkState.UNINITIALIZED;
    private InternalCameraController cameraController;
    private InternalAdasController adasController;
    private LibraryManager libraryManager;
    private DeviceInfoProvider deviceInfo;
    private InitializationError initializationError;
    private PrivateApi privateApi;
    private RecognitionTracker recognitionTracker;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Kept even before the Valsaren SDK is ready; onSdkInitialized applies a stored value once it
     * is.
     */
    private URL serverUrl;
    /**
     * Null means buildTrackerParams falls back to ROAD_SIGN_URL, while getTrackerUrl reports an
     * empty string.
     */
    private URL trackerUrl;
    /**
     * Set by setHasUnlimitedData; when true, isMeteredAllowed permits uploads without asking the
     * connectivity service.
     */
    private boolean meteredAllowed = false;

    /**
     * Both ready flags are cleared by initSdkAsync and deinitializeWithoutCheck, and
     * checkInitializationComplete needs both to be true.
     */
    private boolean adasReady;
    private boolean valsarenReady;
    /**
     * Set when deinitializeSdk is called during INITIALIZING. It is consumed by
     * startInitialization or checkInitializationComplete, and cleared by failInitialization.
     */
    private boolean deinitRequested;
    private boolean pendingFlag = false;

    /**
     * Passed unchanged as the last argument of TrackerParams.create.
     */
    private int trackingIntervalSec = 10;

    /**
     * System.nanoTime marks taken as each part starts; logInitDuration measures from them.
     */
    private long initStartNanos;
    private long cameraStartNanos;
    private long valsarenStartNanos;
    private long adasStartNanos;
    /**
     * Wall-clock time of the last recording trigger. It starts at 0, so with a real clock the
     * first alert always passes the 10-second gate.
     */
    private long lastRecordingTimeMs;

    private final DataProvider dataProvider = new DataProvider();

    /**
     * Private so that the only instance is the one from getInstance.
     */
    private CalverelSdk() {}

    /**
     * Immutable settings for one initSdkAsync run. The data directory goes to LibraryManager, and
     * a null ADAS config makes initAdasController2 use AdasConfig.createDefault.
     */
    @AutoValue
    public abstract static class CalverelConfig {
        public abstract File getDataDir();
        @Nullable public abstract AdasController.AdasConfig getAdasConfig();

        public static ConfigBuilder builder() {
            return new AutoValue_CalverelSdk_CalverelConfig.Builder();
        }

        @AutoValue.Builder
        public abstract static class ConfigBuilder {
            public abstract ConfigBuilder setDataDir(File dataDir);
            public abstract ConfigBuilder setAdasConfig(AdasController.AdasConfig adasConfig);

            public abstract CalverelConfig build();
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM
     * class-initialization rules make that creation happen once. The lint suppression covers the
     * stored Context, which initSdkAsync sets to the application context.
     */
    private static final class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final CalverelSdk INSTANCE = new CalverelSdk();
    }

    public static CalverelSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registered by onSdkInitialized. It routes map updates into saved device info, the ADAS
     * controller and DataProvider.
     */
    private class MapEventHandler implements MapEventListener {
        @Override
        public void onMapUpdated() {

        }

        @Override
        public void onSpeedLimitChanged(int speed) {
            // Map limits are not final, so a repeat of the last map value is stored but not
            // dispatched again.
            dataProvider.updateSpeedLimit(speed, SpeedLimitSource.MAP, false);
        }

        @Override
        public void onLocationChanged(Location location, Location adasLocation) {
            // Without a separate ADAS location, ADAS receives the same fix as everyone else.
            if (adasLocation == null)
                adasLocation = location;

            // The saved fix is what getBestLocation falls back to when the facade has no current
            // location.
            deviceInfo.saveLocation(location);

            // Null until the camera has initialized and initAdasController2 has run, and again
            // after deinitialization.
            if (adasController != null)
                adasController.updateLocation(adasLocation);

            dataProvider.dispatchLocation(location);
        }

        @Override
        public void onRoadNameChanged(String roadName) {
            dataProvider.dispatchRoadName(roadName);
        }

        @Override
        public void onMapReset() {

        }

        @Override
        public void onTrackerUidChanged(String trackerUid) {
            // An empty uid is not saved, so the earlier saved uid stays available to
            // getDeviceIdentifier. ADAS and data listeners still receive the empty value.
            if (!TextUtils.isEmpty(trackerUid))
                deviceInfo.saveTrackerUid(trackerUid);

            if (adasController != null)
                adasController.setTrackerUid(trackerUid);

            dataProvider.dispatchTrackerUid(trackerUid);
        }
    }

    /**
     * Translates Valsaren SDK state changes into this class's flags and state.
     */
    private class SdkStateListener implements Sdk.StateChangeListener {
        /**
         * Sets valsarenReady before checkInitializationComplete, because that check would return
         * early while the flag is false.
         */
        private void onSdkInitialized() {
            logInitDuration("Valsaren SDK", valsarenStartNanos);

            valsarenReady = true;

            // Applies a server URL that setServerUrl stored before the SDK was ready.
            if (serverUrl != null)
                ValsarenFacade.getInstance().setServerUrl(serverUrl.toString());

            addMapListener(new MapEventHandler());

            ValsarenFacade.getInstance().start();

            // The receiver keeps the tracker's upload permission in step with whether the active
            // network is metered.
            registerConnectivityReceiver();

            checkInitializationComplete();
        }

        /**
         * Leaving UNINITIALIZED to this callback means the calverel state changes only once the
         * Valsaren SDK has actually shut down.
         */
        private void onSdkUninitialized() {
            unregisterConnectivityReceiver();

            // Detached here because each initEvtaVo adds the same listener again.
            ValsarenFacade.getInstance().removeStateListener(sdkStateListener);

            setState(CalverelSdkState.UNINITIALIZED);
        }

        private void onSdkInitFailed() {
            ValsarenFacade.getInstance().removeStateListener(sdkStateListener);

            // Reported as INTERNAL_ERROR; failInitialization also drops any pending deinit
            // request.
            failInitialization(InitializationError.forReason(InitializationError.Reason.INTERNAL_ERROR));
        }

        private void registerConnectivityReceiver() {
            // The null check keeps registration to one receiver; unregistering clears the field so
            // a later run can register again.
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                appContext.registerReceiver(connectivityReceiver, filter);
            }
        }

        private void unregisterConnectivityReceiver() {
            if (connectivityReceiver != null) {
                appContext.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        }

        @Override
        public void onStateChanged(Sdk.State sdkState) {
            Logger.log(TAG, "Valsaren SDK state changed to: " + sdkState);

            // INITIALIZING needs no action because this class is already in INITIALIZING when the
            // Valsaren SDK starts.
            switch (sdkState) {
                case INITIALIZED:
                    onSdkInitialized();
                    break;
                case INITIALIZING:

                    break;
                case UNINITIALIZED:
                    onSdkUninitialized();
                    break;
                case INITIALIZATION_FAILED:
                    onSdkInitFailed();
                    break;
            }
        }
    }

    private class CameraEventHandler implements CameraController.CameraListener {
        @Override
        public void onCameraInitialized() {
            Logger.log(TAG, "CameraControllerListener.onCameraInitialized");

            logInitDuration("Camera", cameraStartNanos);

            // The first camera initialization builds the ADAS controller. If one already exists,
            // the code only re-checks whether initialization can finish.
            if (adasController == null)
                initAdasController2();
            else
                checkInitializationComplete();
        }

        @Override
        public void onError(CameraController.ErrorInfo errorInfo) {
            Logger.log(TAG, "CameraControllerListener.onError");

            // After startup, camera errors are only logged and the state is left unchanged.
            if (state == CalverelSdkState.INITIALIZING)
                failInitialization(InitializationError.forReason(InitializationError.Reason.CAMERA_ERROR));
        }
    }

    private class AdasSurfaceHandler implements InternalAdasController.InternalAdasListener {

        @Override
        public void onFrameWidthChanged(int width) {
            // Keeps the camera output width for the ADAS surface type in step with the frame width
            // ADAS asks for.
            cameraController.setSurfaceWidth(adasController.getSurfaceType(), width);
        }

        @Override
        public void onSurfaceCreated(Surface surface) {
            logInitDuration("ADAS", adasStartNanos);

            // From here the camera feeds frames into the ADAS surface.
            cameraController.addSurface(SurfaceType.ADAS, surface, false);

            // ADAS gets its identity and position before it is marked ready, so it has both by the
            // time initialization finishes.
            updateAdasInputs();

            adasReady = true;

            checkInitializationComplete();
        }

        private void updateAdasInputs() {
            // The live tracker uid is used, or the saved one when the live one is empty.
            adasController.setTrackerUid(getDeviceIdentifier());

            if (getBestLocation() != null)
                adasController.updateLocation(getBestLocation());
        }
    }

    private class AdasFrameHandler implements AdasController.AlertListener {
        @Override
        public void onAlert() {
            // Alerts can arrive while the camera controller is being released, so a null
            // controller or disabled recording simply ignores them.
            if (cameraController == null)
                return;

            if (!cameraController.isRecordingEnabled())
                return;

            // at most one recording request every 10 seconds
            long nowMs = System.currentTimeMillis();
            // Example: a trigger at 100000 ms blocks an alert at 105000 (delta 5000), while an
            // alert at 110000 (delta 10000) triggers again.
            long deltaMs = nowMs - lastRecordingTimeMs;
            if (deltaMs < 10000)
                return;

            cameraController.triggerRecording(true);

            // Updated only after a real trigger, so dropped alerts do not extend the 10-second
            // window.
            lastRecordingTimeMs = nowMs;
        }
    }

    private class AdasSignHandler implements AdasController.DetectionListener {
        @Override
        public void onDetection(AdasController.SignWarning sign) {
            // ADAS detections are final, so every detection is dispatched even when the value
            // repeats.
            dataProvider.updateSpeedLimit(sign.getValue(), SpeedLimitSource.ADAS, true);
        }
    }

    private class AdasEventHandler implements AdasController.CollisionListener {
        @Override
        public void onCollision() {
            // Each collision reaches every DataSource listener as onCollision.
            dataProvider.dispatchEvent();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged(context, intent);
        }
    }

    public interface NetworkStateListener {
        void onMeteredChanged(boolean metered);
    }

    /**
     * Backs CalverelApi. It owns its API listener list and three Valsaren listeners, which are
     * registered in the constructor and removed in release. It also starts and stops the
     * recognition tracker held in the outer field.
     */
    private class PrivateApi implements CalverelApi {

        private final List<CalverelApi.CalverelApiListener> calverelApiListeners = new CopyOnWriteArrayList<>();
        private final PrivateSdk.Listener privateSdkListener = new PrivateSdkHandler();
        private final ValsarenFacade.RoadSignListener roadSignListener = new SpeedSignHandler();
        private final ValsarenFacade.RoadClassListener roadClassListener = new RoadClassHandler();

        private PrivateApi() {
            ValsarenFacade.getInstance().addPrivateSdkListener(privateSdkListener);
            ValsarenFacade.getInstance().addRoadSignListener(roadSignListener);
            ValsarenFacade.getInstance().addRoadClassListener(roadClassListener);
        }

        private class PrivateSdkHandler implements PrivateSdk.Listener {

            @Override
            public void onPublishGpsPositionsFinished(boolean success) {
                for (CalverelApi.CalverelApiListener listener : calverelApiListeners) {
                    listener.onPublishGpsPositionsFinished(success);
                }
            }

            @Override
            public void onMovingStopped() {

            }

            @Override
            public void onTrackerUidUpdated(String trackerUid) {
                // A restart rebuilds TrackerParams from the facade's current values before
                // listeners hear of the new uid.
                restartRecognitionTracker();

                for (CalverelApi.CalverelApiListener listener : calverelApiListeners) {
                    listener.onTrackerUidUpdated(trackerUid);
                }
            }

            @Override
            public void onMovingStarted() {

            }
        }

        private class SpeedSignHandler implements ValsarenFacade.RoadSignListener {

            @Override
            public void onSpeedSignChanged(SpeedSignData sign) {
                dataProvider.dispatchRecognition(sign);
                // A null sign is passed on to listeners and also recorded as speed limit 0 from
                // SPEED_CAMERA. Because it is final, it is always dispatched.
                dataProvider.updateSpeedLimit(sign != null ? sign.getSpeedLimit() : 0, SpeedLimitSource.SPEED_CAMERA, true);

                for (CalverelApi.CalverelApiListener listener : calverelApiListeners) {
                    listener.onSpeedSignChanged(sign);
                }
            }
        }

        private class RoadClassHandler implements ValsarenFacade.RoadClassListener {

            @Override
            public void onRoadClassChanged(RoadClass roadClass) {
                Logger.log(TAG, "onCurrentRoadFunctionalClassChanged: " + roadClass);

                // Keeps the ADAS secondary-road flag in step with every road class change once the
                // controller exists.
                if (CalverelSdk.this.adasController != null)
                    CalverelSdk.this.adasController.setSecondaryRoad(isSecondaryRoad());
            }
        }

        private class TrackerHandler implements RecognitionTracker.TrackerCallback {

            @Override
            public void onStatusChanged(boolean finished, int queueSize, int sentPackages, int sign) {
                for (CalverelApi.CalverelApiListener listener : calverelApiListeners) {
                    listener.onTrackerStatus(finished, queueSize, sentPackages, sign);
                }
            }
        }

        private void startRecognitionTracker(TrackerParams params) {
            // At most one tracker runs: a second start is a no-op, so a change of parameters goes
            // through restartRecognitionTracker.
            if (CalverelSdk.this.recognitionTracker == null) {
                CalverelSdk.this.recognitionTracker = new RecognitionTracker(params);
                CalverelSdk.this.recognitionTracker.setCallback(new TrackerHandler());
                // Upload permission is fixed at start; afterwards onConnectivityChanged and
                // setHasUnlimitedData update it.
                CalverelSdk.this.recognitionTracker.setUploadAllowed(isMeteredAllowed());
                CalverelSdk.this.recognitionTracker.start();
            }
        }

        private void release() {
            // The tracker is stopped first, then the Valsaren listeners are detached.
            stopRecognitionTracker();

            ValsarenFacade.getInstance().removePrivateSdkListener(privateSdkListener);
            ValsarenFacade.getInstance().removeRoadSignListener(roadSignListener);
            ValsarenFacade.getInstance().removeRoadClassListener(roadClassListener);
        }

        private void stopRecognitionTracker() {
            if (CalverelSdk.this.recognitionTracker != null) {
                CalverelSdk.this.recognitionTracker.stop();
                CalverelSdk.this.recognitionTracker = null;
            }
        }

        private void restartRecognitionTracker() {
            stopRecognitionTracker();
            startTrackerIfValid();
        }

        /**
         * Returns null, and only logs a warning, when the SDK is not INITIALIZED or the facade has
         * no device id; startTrackerIfValid then skips the start.
         */
        private TrackerParams buildTrackerParams() {
            if (getState() != CalverelSdkState.INITIALIZED) {
                Logger.warn(TAG, "SDK is not initialized");
                return null;
            }

            if (TextUtils.isEmpty(ValsarenFacade.getInstance().getDeviceId())) {
                Logger.warn(TAG, "Device ID is empty");
                return null;
            }

            URL roadUrl = ROAD_SIGN_URL; // fallback url

            // A tracker URL set through setTrackerUrl replaces the fallback.
            if (CalverelSdk.this.trackerUrl != null)
                roadUrl = CalverelSdk.this.trackerUrl;

            return TrackerParams.create(ValsarenFacade.getInstance().getDeviceId(),
                    privateApi.getClientId(),
                    CalverelSdk.getVersion(),
                    RecognitionController.getVersionName(),
                    CalverelSdk.this.adasController.getAdasInfo().getVersion(),
                    roadUrl,
                    CalverelSdk.this.trackingIntervalSec);
        }

        private void startTrackerIfValid() {
            TrackerParams params = buildTrackerParams();
            if (params != null)
                startRecognitionTracker(params);
            else
                Logger.warn(TAG, "Failed to start recognition tracker due to invalid parameters");
        }

        public SpeedSignData getCurrentSpeedSign() {
            return ValsarenFacade.getInstance().getCurrentSpeedSign();
        }

        @Override
        public void setServerUrl(String roadUrl) throws MalformedURLException {
            // The URL constructor throws MalformedURLException to the caller before any field
            // changes.
            URL url = new URL(roadUrl);

            // already set to same url
            if (url.equals(CalverelSdk.this.serverUrl))
                return;

            // Stored even before the SDK is ready; onSdkInitialized applies it later.
            CalverelSdk.this.serverUrl = url;

            // While valsarenReady is false, only the stored field changes.
            if (valsarenReady)
                ValsarenFacade.getInstance().setServerUrl(roadUrl);
        }

        @Override
        public String getSdkInfo() {
            return ValsarenFacade.getInstance().getSdkInfo();
        }

        @Override
        public void addListener(CalverelApi.CalverelApiListener listener) {
            calverelApiListeners.add(listener);
        }

        @Override
        public void setHasUnlimitedData(boolean hasUnlimitedData) {
            // True makes isMeteredAllowed return true on any network. A running tracker is updated
            // at once, and a later tracker reads the value at start.
            CalverelSdk.this.meteredAllowed = hasUnlimitedData;

            if (CalverelSdk.this.recognitionTracker != null)
                CalverelSdk.this.recognitionTracker.setUploadAllowed(isMeteredAllowed());
        }

        @Override
        public long getRemainingRecordingTime(CameraFrame frame) {
            // Estimates how long recording can continue: free space divided by the entry's size
            // per second. Example: size 60,000,000 over a 60,000 ms duration gives 1,000,000 per
            // second, and 3,000,000,000 free gives 3000. An unknown key gives 0.
            LibraryEntry entry = libraryManager.getEntry(frame.getKey());
            if (entry == null)
                return 0;

            // A zero duration would make the divisor zero, so it returns 0 before dividing.
            if (entry.getDuration() == 0) {
                return 0;
            }

            double fps = entry.getSize() / (entry.getDuration() / 1000.0);
            // A zero size gives a rate of 0, and dividing by it would give infinity, so 0 is
            // returned instead.
            if (fps == 0.0) {
                return 0;
            }

            // Math.round on a double returns a long, matching the return type.
            return Math.round(libraryManager.getFreeSpace() / fps);
        }

        @Override
        public String getClientId() {
            return ValsarenFacade.getInstance().getClientId();
        }

        @Override
        public void setTrackerUrl(String privateApiUrl) throws MalformedURLException {
            URL url = new URL(privateApiUrl);

            // already set to same url
            if (url.equals(CalverelSdk.this.trackerUrl))
                return;

            CalverelSdk.this.trackerUrl = url;

            // Restarting lets the tracker pick up the new URL; before INITIALIZED the restart only
            // stops the tracker and logs a warning.
            restartRecognitionTracker();
        }

        @Override
        public String getTrackerUrl() {
            // Reports only an explicitly set URL; the fallback is never returned here.
            if (CalverelSdk.this.trackerUrl != null)
                return CalverelSdk.this.trackerUrl.toString();

            return "";
        }

        @Override
        public boolean canPublishGpsPositions() {
            return ValsarenFacade.getInstance().canPublishGpsPositions();
        }

        @Override
        public void publishGpsPositions() {
            ValsarenFacade.getInstance().publishGpsPositions();
        }

        @Override
        public void requestUpload() {
            // Without a tracker, or when it refuses the upload, listeners get a finished status
            // with zero counts, so a caller waiting for completion still hears back.
            if (CalverelSdk.this.recognitionTracker == null || !CalverelSdk.this.recognitionTracker.requestUpload()) {
                for (CalverelApi.CalverelApiListener listener : calverelApiListeners) {
                    listener.onTrackerStatus(true, 0, 0, 0);
                }
            }

        }

    }

    /**
     * Hub between event producers and DataSource listeners. It remembers the last speed limit per
     * source and the last timestamp, so unchanged values can be suppressed.
     */
    private final class DataProvider implements DataSource {
        private final List<DataSource.DataSourceListener> listeners = new CopyOnWriteArrayList<>();
        /**
         * One entry per source, overwritten on change. getSpeedLimits hands out this same map, not
         * a copy.
         */
        private Map<SpeedLimitSource, Integer> speedLimits = new HashMap<>();
        private long timestamp;

        private void dispatchSpeedLimit(int speedLimit, SpeedLimitSource source) {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onSpeedLimitChanged(speedLimit, source);
            }
        }

        private void dispatchLocation(Location location) {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        }

        private void dispatchRecognition(SpeedSignData sign) {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onSpeedSignChanged(sign);
            }
        }

        private void dispatchRoadName(String name) {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onRoadNameChanged(name);
            }
        }

        private void dispatchTimestamp(long timestamp) {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onTimestampChanged(timestamp);
            }
        }

        private void dispatchTrackerUid(String uid) {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onTrackerUidChanged(uid);
            }
        }

        private void dispatchEvent() {
            for (DataSource.DataSourceListener listener : listeners) {
                listener.onCollision();
            }
        }

        @Override
        public Location getCurrentLocation() {
            return CalverelSdk.this.getCurrentLocation();
        }

        /**
         * Example: MAP 50 followed by MAP 50 (not final) dispatches once; ADAS 50 twice (final)
         * dispatches twice. A source's first value finds null in the map, so it is always stored
         * and dispatched.
         */
        public void updateSpeedLimit(int speedLimit, SpeedLimitSource source, boolean isFinal) {
            boolean isSameValue = false;

            // store the value if it changed
            if (!Objects.equals(speedLimits.get(source), speedLimit))
                speedLimits.put(source, speedLimit);
            else
                isSameValue = true;

            // dispatch a changed value, or any value marked as final
            if (!isSameValue || isFinal)
                dispatchSpeedLimit(speedLimit, source);
        }

        @Override
        public void updateTimestamp(long timestamp) {
            // The field starts at 0, so an initial update of 0 is not dispatched.
            if (this.timestamp != timestamp) {
                this.timestamp = timestamp;
                dispatchTimestamp(timestamp);
            }
        }

        @Override
        public void addListener(DataSource.DataSourceListener listener) {
            listeners.add(listener);
        }

        @Override
        public String getValsarenUid() {
            return CalverelSdk.this.getValsarenUid();
        }

        @Override
        public void removeListener(DataSource.DataSourceListener listener) {
            listeners.remove(listener);
        }

        @Override
        public SpeedSignData getCurrentSpeedSign() {
            // Goes through privateApi, which initSdkAsync creates.
            return privateApi.getCurrentSpeedSign();
        }

        @Override
        public String getTrackerUid() {
            return CalverelSdk.this.getTrackerUid();
        }

        @Override
        public Map<SpeedLimitSource, Integer> getSpeedLimits() {
            return speedLimits;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Callbacks for map events; onSdkInitialized registers a MapEventHandler through
     * addMapListener.
     */
    public interface MapEventListener {
        void onMapUpdated();
        void onSpeedLimitChanged(int speedLimit);
        void onLocationChanged(Location location, Location speedLocation);
        void onRoadNameChanged(String roadName);
        void onMapReset();
        void onTrackerUidChanged(String uid);
    }

    public interface CalverelStateListener {
        void onCalverelStateChanged(CalverelSdkState state);
    }

    /**
     * Carries why startup failed. failInitialization sets it, and the next initSdkAsync clears it
     * back to null.
     */
    @AutoValue
    public abstract static class InitializationError {
        public abstract Reason getReason();

        public enum Reason {
            FAILED_TO_INITIALIZE_LIBRARY_MANAGER,
            CAMERA_ERROR,
            INTERNAL_ERROR
        }

        public static InitializationError forReason(Reason reason) {
            return new AutoValue_CalverelSdk_InitializationError(reason);
        }
    }

    /**
     * Asks the facade for the current road class and checks it against EXCLUDED_ROAD_CLASSES.
     */
    private boolean isSecondaryRoad() {
        RoadClass current = ValsarenFacade.getInstance().getCurrentRoadClass();
        for (RoadClass excluded : EXCLUDED_ROAD_CLASSES) {
            if (excluded == current)
                return false;
        }

        return true;
    }

    /**
     * Uploads are allowed when the user declared unlimited data, or when the connectivity service
     * says the active network is not metered.
     */
    private boolean isMeteredAllowed() {
        if (meteredAllowed)
            return true;

        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        return !cm.isActiveNetworkMetered();
    }

    /**
     * Called by ConnectivityReceiver on each connectivity broadcast; it only refreshes a running
     * tracker's upload permission.
     */
    private void onConnectivityChanged(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (recognitionTracker != null)
                    recognitionTracker.setUploadAllowed(isMeteredAllowed());
        }
    }

    /**
     * Copies an asset tree recursively. A path whose listing has entries is treated as a directory
     * and descended into under destDir/name; any other path is copied as a file. One buffer is
     * reused for the whole walk.
     */
    private void copyAssets(AssetManager assetManager, File assetFile, File destDir, byte[] buffer) throws IOException {
        // The target directory is created before anything is copied into it, and a failed mkdirs
        // is reported as an IOException.
        if (!destDir.exists()) {
            if (!destDir.mkdirs())
                throw new IOException("Failed to create directory " + destDir);
        }

        String asset = assetFile.getName();
        String[] files = assetManager.list(assetFile.getPath());

        if (files != null && files.length > 0) {
            File f = new File(destDir, asset);
            for (String file : files) {
                File child = new File(assetFile, file);
                copyAssets(assetManager, child, f, buffer);
            }
        }
        else {
            File f = new File(destDir, asset);
            try (InputStream input = assetManager.open(assetFile.getPath())) {
                try (OutputStream output = new FileOutputStream(f)) {
                    int len;
                    while ((len = input.read(buffer)) > 0) {
                        output.write(buffer, 0, len);
                    }
                }
            } catch (FileNotFoundException e) {
                // the asset cannot be opened as a file; skip it
            } catch (IOException e) {
                // A failed copy leaves no partial file behind, and the error still reaches the
                // caller.
                f.delete(); // delete the partially written file
                throw e;
            }
        }
    }

    /**
     * Clearing deinitRequested keeps a deinit request from the failed run from affecting the next
     * initSdkAsync.
     */
    private void failInitialization(InitializationError initializationError) {
        this.deinitRequested = false;
        this.initializationError = initializationError;
        setState(CalverelSdkState.INITIALIZATION_FAILED);
    }

    /**
     * Equal states are ignored, so listeners never see the same state twice in a row.
     */
    private void setState(CalverelSdkState newState) {
        if (state != newState) {
            Logger.log(TAG, "state changed to: " + newState);
            state = newState;

            for (CalverelStateListener listener : stateListeners)
                listener.onCalverelStateChanged(newState);
        }
    }

    private void logInitDuration(String componentName, long startNanos) {
        // Two integer divisions by 1000 turn nanoseconds into whole milliseconds; for example
        // 1,234,567,890 ns is logged as 1234 ms.
        long durationMs = (System.nanoTime() - startNanos) / 1000 / 1000;

        Logger.log(TAG, String.format(Locale.US, "[%s] initialization took %d ms", componentName, durationMs));
    }

    private void unpackAssets(String srcDir, File destDir) throws IOException {
        AssetManager assetManager = appContext.getAssets();
        // One 4096-byte buffer serves every file in the tree.
        byte[] buffer = new byte[4096];
        copyAssets(assetManager, new File(srcDir), destDir, buffer);
    }

    /**
     * Also passed into TrackerParams as this SDK's version.
     */
    public static String getVersion() {
        return "1.1.3.72-37e74ee";
    }

    private void startInitialization() {
        // This runs from a posted Handler message, so deinitializeSdk may already have been called
        // between the post and this call.
        if (deinitRequested) {
            // initialization has been interrupted by deinitializeSdk call
            // in this case, revert the state to UNINITIALIZED and do nothing
            this.deinitRequested = false;
            setState(CalverelSdkState.UNINITIALIZED);
            return;
        }

        initStartNanos = System.nanoTime();

        try {
            // Built first because the camera controller constructor takes it; a failure here stops
            // startup before any component starts.
            initLibraryManager();
        } catch (IOException e) {
            failInitialization(InitializationError.forReason(InitializationError.Reason.FAILED_TO_INITIALIZE_LIBRARY_MANAGER));
            return;
        }

        // The camera and the Valsaren SDK start one after the other, and each reports back through
        // its listener.
        initCameraController();
        initEvtaVo();
    }

    private void initLibraryManager() throws IOException {
        this.libraryManager = new LibraryManager(config.getDataDir());
    }

    private void initCameraController() {
        Logger.log(TAG, "initCameraController");

        cameraStartNanos = System.nanoTime();

        InternalCameraController.CameraSurfaceListener surfaceListener = new InternalCameraController.CameraSurfaceListener() {
            @Override
            public void onSurfaceChanged(Surface surface, int width, int height) {
                ValsarenFacade.getInstance().setSurface(surface, width, height);
            }

            @Override
            public void onSizeChanged(float pos_x, float pos_y) {
                // Both view values are scaled by the same factor before they reach the facade.
                float cellSize = 96.0f;
                ValsarenFacade.getInstance().setViewSize(pos_x * cellSize, pos_y * cellSize);
            }
        };

        cameraController = new InternalCameraController(appContext, libraryManager, surfaceListener);

        // The listener is attached before initialize, so camera callbacks have a target from the
        // start.
        cameraController.setListener(new CameraEventHandler());
        cameraController.initialize();
        cameraController.setDataSource(dataProvider);
    }

    private void initEvtaVo() {
        Logger.log(TAG, "initEvtaVo");

        valsarenStartNanos = System.nanoTime();

        Sdk.ConfigurationSettings.Builder confBuilder = new Sdk.ConfigurationSettings.Builder();

        try {
            // A failed unpack is only logged; the Valsaren SDK still initializes, just without a
            // custom resources path.
            File mapSchemeDir = getFilesDirectory();
            unpackAssets("map_scheme", mapSchemeDir);
            // unpackAssets copies the map_scheme asset directory into the files directory under
            // the same name, which is the path given here.
            confBuilder.setCustomResourcesPath(new File(mapSchemeDir, "map_scheme").getPath());
        } catch (IOException e) {
            Logger.log(TAG, "Failed to unpack map scheme: " + e.getMessage(), e);
        }

        Sdk.ConfigurationSettings settings = confBuilder.build();
        // The state listener is added before initialize, so state changes reported while
        // initializing reach it.
        ValsarenFacade.getInstance().addStateListener(sdkStateListener);
        ValsarenFacade.getInstance().initialize(appContext, settings);
    }

    private void initAdasController2() {
        Logger.log(TAG, "initAdasController()");

        adasStartNanos = System.nanoTime();

        // A missing ADAS config falls back to the default.
        AdasController.AdasConfig adasConfig = (config.getAdasConfig() != null)
                ? config.getAdasConfig()  : AdasController.AdasConfig.createDefault().build();

        adasController =
                new InternalAdasController(appContext,
                        cameraController.getFrameProvider(),
                        createAdasController(),
                        adasConfig,
                        new AdasSurfaceHandler());

        adasController.addAlertListener(new AdasFrameHandler());
        adasController.addDetectionListener(new AdasSignHandler());
        adasController.addCollisionListener(new AdasEventHandler());
    }

    private AdasControllerBuilder createAdasController() {
        File filesDirectory = getFilesDirectory();

        File functionsDirectory = new File(filesDirectory, "Parameters");
        File algorithmsDirectory = new File(filesDirectory, "Data");

        AdasFileUtils.copyAllFiles(appContext, (type, versions) -> {
            // For an unknown type, or when versions compares lower than type, both ADAS
            // directories are deleted; they are recreated below.
            if (type.isUnknown() || versions.compareTo(type) < 0) {
                // remove the ADAS directories; they are created again below
                StorageUtils.deleteRecursively(functionsDirectory);
                StorageUtils.deleteRecursively(algorithmsDirectory);
            }
        });

        // Each directory must exist; if either cannot be created, the method logs a warning and
        // returns null.
        if (!StorageUtils.ensureDirectory(functionsDirectory)) {
            Logger.warn(TAG, "Unable to create directory " + functionsDirectory.getPath());
            return null;
        }

        if (!StorageUtils.ensureDirectory(algorithmsDirectory)) {
            Logger.warn(TAG, "Unable to create directory " + algorithmsDirectory.getPath());
            return null;
        }

        // The built configuration points ADAS at both directories and at the app's native library
        // directory.
        return AdasControllerBuilder.builder()
                .setParametersDir(functionsDirectory)
                .setDataDir(algorithmsDirectory)
                .setNativeLibraryDir(appContext.getApplicationInfo().nativeLibraryDir)
                .build();
    }

    private File getFilesDirectory() {
        return appContext.getFilesDir();
    }

    /**
     * This does not set UNINITIALIZED itself. That state arrives later, when the Valsaren SDK
     * reports UNINITIALIZED through onSdkUninitialized.
     */
    private void deinitializeWithoutCheck() {
        Logger.log(TAG, "deinitializeSdkWithoutStateCheck");

        // Cleared so a request that led here is not acted on twice.
        this.deinitRequested = false;

        this.libraryManager = null;
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        this.adasController = null;
        if (privateApi != null) {
            privateApi.release();
            privateApi = null;
        }

        // Resetting both flags keeps a late callback from completing initialization through
        // checkInitializationComplete.
        this.adasReady = false;
        this.valsarenReady = false;

        Logger.log(TAG, "Deinitializing Valsaren SDK");

        // The shutdown is reported later through SdkStateListener, which sets UNINITIALIZED.
        ValsarenFacade.getInstance().deinitialize();
    }

    private void checkInitializationComplete() {
        Logger.log(TAG, String.format("checkIfInitializationComplete, state: %s, isAdasInitialized: %s, isEvtaVoInitialized: %s", this.getState(), adasReady, valsarenReady));

        // Initialization completes only while INITIALIZING and after both the ADAS surface and the
        // Valsaren SDK have reported ready. They report in either order, so both callbacks call this
        // method and the one that arrives second finishes the work.
        if (getState() != CalverelSdkState.INITIALIZING || !adasReady || !valsarenReady) {
            return;
        }

        // A deinit requested during startup is carried out now that both parts are up, and
        // INITIALIZED is never reported.
        if (deinitRequested) {
            deinitializeWithoutCheck();
        }
        else {
            finishInitialization();
            // The state must be INITIALIZED before startTrackerIfValid, because buildTrackerParams
            // returns null in any other state.
            setState(CalverelSdkState.INITIALIZED);
            privateApi.startTrackerIfValid();
        }
    }

    private void finishInitialization() {
        logInitDuration("Calverel SDK", initStartNanos);

        // Sets the road flag once, covering any road class change that arrived before the ADAS
        // controller existed.
        adasController.setSecondaryRoad(isSecondaryRoad());
    }

    /**
     * Prefers the facade's live tracker uid and falls back to the uid saved by the map handler.
     */
    private String getDeviceIdentifier() {
        String uid = getTrackerUid();
        if (!TextUtils.isEmpty(uid))
            return uid;
        return deviceInfo.getSavedTrackerUid();
    }

    /**
     * Prefers the facade's current location and falls back to the last fix saved by the map
     * handler.
     */
    private Location getBestLocation() {
        Location location = getCurrentLocation();
        if (location != null)
            return location;
        return deviceInfo.getSavedLocation();
    }

    /**
     * Allowed only from UNINITIALIZED or INITIALIZATION_FAILED; any other state throws
     * IllegalStateException. It resets per-run state, releases anything left from a failed run,
     * switches to INITIALIZING and defers the real work to startInitialization.
     */
    public void initSdkAsync(Context context, CalverelConfig config) {
        Logger.log(TAG, "initSdkAsync");

        switch (state) {
            case UNINITIALIZED:
            case INITIALIZATION_FAILED:
                // ok, proceed with initialization
                break;
            default:
                throw new IllegalStateException("initSdkAsync can only be called when current state is CalverelSdkState.UNINITIALIZED or CalverelSdkState.INITIALIZATION_FAILED");
        }

        // The application context is stored, because the singleton outlives the caller's
        // component.
        appContext = context.getApplicationContext();
        this.config = config;
        this.deviceInfo = new DeviceInfoProvider(appContext);
        this.initializationError = null;
        this.adasReady = false;
        this.valsarenReady = false;

        if (privateApi != null)
            privateApi.release();
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        // PrivateApi registers its Valsaren listeners in its constructor, so they are in place
        // before any SDK callback can arrive.
        privateApi = new PrivateApi();

        setState(CalverelSdkState.INITIALIZING);

        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one. The method returns before any component has started.
        new Handler().post(this::startInitialization);
    }

    /**
     * Add listener for Valsaren Map events.
     */
    public void addMapListener(MapEventListener mapListener) {
        // Also used internally by onSdkInitialized to attach MapEventHandler.
        ValsarenFacade.getInstance().addMapListener(mapListener);
    }

    public void addStateListener(CalverelStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(CalverelStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * From INITIALIZED, teardown starts at once. From INITIALIZING, it is deferred through
     * deinitRequested. From UNINITIALIZED or INITIALIZATION_FAILED, it throws. In the first two
     * cases the state becomes UNINITIALIZED only when the Valsaren SDK reports it.
     */
    public void deinitializeSdk() {
        Logger.log(TAG, "deinitializeSdk");

        switch (state) {
            case INITIALIZED:
                deinitializeWithoutCheck();
                break;
            case INITIALIZING:
                this.deinitRequested = true;
                break;
            case UNINITIALIZED:
            case INITIALIZATION_FAILED:
                throw new IllegalStateException("deinitializeSdk can only be called when current state is CalverelSdkState.INITIALIZED or CalverelSdkState.INITIALIZING");
        }
    }

    /**
     * Non-null only after a failed startup and until the next initSdkAsync.
     */
    @Nullable
    public InitializationError getInitializationError() {
        return initializationError;
    }

    public CalverelSdkState getState() {
        return state;
    }

    /**
     * Returns whatever the facade currently reports, which may be null.
     */
    public Location getCurrentLocation() {
        return ValsarenFacade.getInstance().getCurrentLocation();
    }

    public String getValsarenUid() {
        return ValsarenFacade.getInstance().getValsarenUid();
    }

    public String getTrackerUid() {
        return ValsarenFacade.getInstance().getTrackerUid();
    }

    public LibraryProvider getLibraryManager() {
        // Null before the first startup and after deinitialization.
        return libraryManager;
    }

    public CameraController getCameraController() {
        // Null before startup and after release; the controller is created by startInitialization.
        return cameraController;
    }

    public AdasController getAdasController() {
        // Null until the camera has initialized and after deinitialization.
        return adasController;
    }
}
