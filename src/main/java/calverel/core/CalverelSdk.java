/*
 * Coordinates one dashcam session made of a video library, a camera controller, a sign-recognition
 * (ADAS) controller and the navigation SDK reached through EvtaVoWrapper, and reports one
 * InitState to StateListeners. initSdkAsync moves to INITIALIZING and posts
 * startSdkInitialization, which builds the library, starts the camera and begins the API key and
 * navigation SDK startup. Camera readiness creates the ADAS controller, whose surface callback
 * sets adasInitialized, while the navigation SDK's INITIALIZED callback sets valsarenInitialized.
 * Whichever of these two paths finishes second reaches INITIALIZED through checkInitComplete,
 * which then starts the recognition tracker. A deinit requested during INITIALIZING is held in
 * pendingDeinit and carried out at the next checkpoint.
 */
package calverel.core;

import app.library.VideoLibrary;
import library.LibraryApi;
import files.FileUtils;
import com.valsaren.android.dashcamsdk.camera.internal.SurfaceType;
import androidx.documentfile.provider.DocumentFile;
import adas.AdasController;
import adas.RecognizerConfig;
import adas.RecognizerVersionChecker;
import app.camera.VideoRecorder;
import app.welrenix.GpsTracker;
import app.welrenix.Logger2;
import app.welrenix.SpeedCamera;
import fenmevex.SignDetector;
import com.telvavik.android.dashcamsdk.camera.internal.CameraControllerImpl;
import com.telvavik.android.dashcamsdk.camera.internal.CameraDataSource;
import com.telvavik.android.dashcamsdk.internal.recognition_tracker.RecognitionTracker;
import com.telvavik.android.dashcamsdk.internal.recognition_tracker.TrackerParameters;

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

import com.valsaren.components.speed_limits.SpeedLimitSource;
import com.valsaren.vr.RecognitionController;
import com.telvavik.sdk.ApiCredentials;
import com.telvavik.sdk.ApiKeyExpiredListener;
import com.telvavik.sdk.ApiKeyType;
import com.telvavik.sdk.ObtainApiKeyWithCredentialsListener;
import com.telvavik.sdk.Sdk;
import com.telvavik.sdk.internal.PrivateSdk;
import com.telvavik.sdk.routenavigation.RoadClass;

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
    private static final String TAG = "CalverelSdk";

    /**
     * Default server for the recognition tracker, used by createTrackerConfig whenever trackerUrl
     * has not been set.
     */
    private static final URL signsUrl;
    /**
     * Road classes for which isRoadClassAllowed returns false; that boolean is what gets passed to
     * adasController.setMuted.
     */
    private static final RoadClass[] restrictedRoadClasses;

    /**
     * Registered with EvtaVoWrapper in the constructor and never removed, so it follows the
     * navigation SDK state for the life of the singleton.
     */
    private final SdkStateListener stateListener = new SdkStateListener();
    /**
     * Copy-on-write so setState can iterate while a listener adds or removes itself inside its
     * callback; duplicates are kept, so a listener added twice is notified twice.
     */
    private List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Exists only between startTracker and stopTracker, which runs no earlier than INITIALIZED, so
     * every other user checks it for null first.
     */
    private RecognitionTracker recognitionTracker;

    /**
     * Both flags must be true for checkInitComplete to finish; initSdkAsync and deinitializeNow
     * reset them to false.
     */
    private boolean adasInitialized;
    private boolean valsarenInitialized;

    private Context context;
    /**
     * System.nanoTime bases passed to logInitTime, one per subsystem plus the whole SDK.
     */
    private long startTime;

    private long cameraInitStartTime;
    private long valsarenInitStartTime;
    private long adasInitStartTime;

    private InitState state = InitState.UNINITIALIZED;

    /**
     * Set by setDebugMode; feeds isMeteredRecognitionBlocked and so the tracker's running flag.
     */
    private boolean trackingPaused = false;
    private boolean adasStarted = false;
    /**
     * Both go into TrackerParameters; changing the interval through setUpdateIntervalSec restarts
     * the tracker so the new value takes effect.
     */
    private int trackerMinCount = 10;
    private int trackerIntervalSeconds = 20;
    /**
     * The SdkConfig given to initSdkAsync; read later for the API key, credentials, storage
     * settings and ADAS settings.
     */
    private SdkConfig credentialsProvider;
    /**
     * Persists the last position and country so ADAS inputs have a fallback when the navigation
     * SDK has none yet.
     */
    private SettingsStore locationStore;
    private CameraControllerImpl cameraController;
    private AdasController adasController;
    private PrivateApiImpl privateApi;

    private SdkError initError;
    private VideoLibrary dataStore;
    /**
     * Holds one API key per ApiKeyType; an empty string is stored on expiry so the next startup
     * requests a new key.
     */
    private EncryptedPreferences apiKeyStore;
    private long lastSpeedCheckMillis;
    /**
     * trackerInitUrl set before the navigation SDK is ready is pushed in handleInitialized; set
     * afterwards it is pushed at once.
     */
    private URL trackerUrl;
    private URL trackerInitUrl;

    /**
     * Non-null exactly while the receiver is registered, which keeps registration and
     * unregistration to one each.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * True when deinitializeSdk was called during INITIALIZING; startSdkInitialization or
     * checkInitComplete act on it, and failInitialization clears it.
     */
    private boolean pendingDeinit;

    /**
     * Single final instances so the same object that was added can later be removed.
     */
    private final CameraListener cameraListener = new CameraListener();
    private final NavigationListener navigationEventListener = new NavigationEventListener();

    /**
     * Applied to each new AdasController and to the running one; publishingEnabled feeds
     * isRecognitionSuppressed.
     */
    private boolean adasEnabled = false;
    private boolean publishingEnabled = false;

    /**
     * Registered only when credentials exist (see handleInitialized), because requestApiKey throws
     * without them.
     */
    private final ApiKeyExpiredListener apiKeyExpiredListener = new ApiKeyExpiredListener() {
        @Override
        public void onApiKeyExpired(ApiKeyType apiKeyType) {
            Logger2.debug(TAG, "onApiKeyExpired. type: " +
                    apiKeyType);

            // The stored key is cleared before the new request, so a later startup with no
            // configured key reads an empty key and requests again instead of reusing the expired
            // one.
            apiKeyStore.saveStoredApiKey("", apiKeyType);


            requestApiKey(apiKeyType);
        }
    };

    static {
        try {
            // A malformed constant turns into ExceptionInInitializerError, so the class fails to
            // load rather than running with a null URL.
            signsUrl = new URL("https://signs.vendor.example/api/NewRoadSign");
        }
        catch (MalformedURLException e) {
            throw new ExceptionInInitializerError();
        }

        restrictedRoadClasses = new RoadClass[] {
                RoadClass.MOTORWAYS,
                RoadClass.PRIMARY_A_ROADS
        };
    }

    /**
     * Only SingletonHolder calls this, so the state listener is registered once per class loader.
     */
    private CalverelSdk() {
        Logger2.debug(TAG, "CalverelSdk <constructor>");
        EvtaVoWrapper.getInstance().addStateChangeListener(stateListener);
    }

    /**
     * Converts elapsed nanoseconds to whole milliseconds by two integer divisions; for example
     * 2,500,000,000 ns logs as 2500 ms.
     */
    private void logInitTime(final String name, long startTime) {
        final long millis = (System.nanoTime() - startTime) / 1000 / 1000;
        Logger2.debug(TAG, String.format(Locale.US, "[%s] initialization took %d ms", name, millis));
    }

    /**
     * Asynchronous: on success the key is stored under apiKeyType and handed to initEvtaVo, whose
     * outcome arrives later through SdkStateListener.
     */
    private void requestApiKey(final ApiKeyType apiKeyType) {
        Logger2.debug(TAG, "obtainingApiKey type: " + apiKeyType);

        final ApiCredentials credentials = credentialsProvider.getCredentials();

        // Callers request a key only when credentials exist.
        if (credentials == null) {
            throw new RuntimeException("API credentials must be set to initialize the SDK");
        }

        // The request always names ApiKeyType.DEFAULT; apiKeyType only chooses where the result is
        // stored and which type initEvtaVo sets.
        Sdk.obtainApiKey(ApiKeyType.DEFAULT, credentials, new ObtainApiKeyWithCredentialsListener() {
            @Override
            public void onApiKeyObtained(String valsarenApiKey) {
                Logger2.debug(TAG, "onApiKeyObtained: " + apiKeyType);

                apiKeyStore.saveStoredApiKey(valsarenApiKey, apiKeyType);

                initEvtaVo(valsarenApiKey, apiKeyType);
            }

            @Override
            public void onObtainApiKeyFailed(int errorCode, String errorMessage) {

                Logger2.info(TAG, "onObtainApiKeyFailed: " + apiKeyType + ", errorCode: " + errorCode
                        + ", errorMessage: " + errorMessage);

                // A failure for any other type is only logged and leaves the state unchanged.
                if (apiKeyType == ApiKeyType.DEFAULT) {

                    // failInitialization does not check the current state, so a failed DEFAULT
                    // request after INITIALIZED also moves the state to INITIALIZATION_FAILED.
                    failInitialization(SdkError.fromErrorType(SdkError.SdkErrorType.INTERNAL_ERROR));
                }
            }
        });
    }

    /**
     * Registration lives in EvtaVoWrapper; this class keeps no list of navigation listeners.
     */
    public void addNavigationListener(NavigationListener listener) {
        EvtaVoWrapper.getInstance().addNavigationDataListener(listener);
    }

    /**
     * Removes one occurrence only, matching the duplicates that addStateListener allows.
     */
    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public void setMapLanguage(String language) {
        EvtaVoWrapper.getInstance().setTrackRecordingDirectory(language);
    }

    /**
     * Runs only from checkInitComplete, where adasController exists, and sets ADAS muting from the
     * road class current at that moment.
     */
    private void onSdkInitialized() {
        logInitTime("Calverel SDK", startTime);

        adasController.setMuted(isRoadClassAllowed());
    }

    private void failInitialization(SdkError error) {
        // A failed attempt is released by the next initSdkAsync, not here, where the camera or
        // ADAS may still be starting; any pending deinit is dropped.
        pendingDeinit = false;
        // getInitError returns this until the next initSdkAsync clears it.
        this.initError = error;

        setState(InitState.INITIALIZATION_FAILED);
    }

    public void startValsaren() {
        EvtaVoWrapper.getInstance().startTrackRecording();
    }

    public void stopValsaren() {
        EvtaVoWrapper.getInstance().stopTrackRecording();
    }

    public void removeNavigationListener(NavigationListener listener) {
        EvtaVoWrapper.getInstance().removeNavigationDataListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Notifies only on a real change, so repeated failures produce one callback; listeners run
     * synchronously on the calling thread before this returns.
     */
    private void setState(InitState next) {
        if (state != next) {
            Logger2.debug(TAG, "[[[ setState, state changed to: " + next + " ]]]");

            state = next;

            for (StateListener listener: stateListeners) {
                listener.onStateChanged(next);
            }
        }
    }

    /**
     * Compares the current road class to each restricted one by identity; a null road class
     * matches none and yields true.
     */
    private boolean isRoadClassAllowed() {
        final RoadClass roadClass = EvtaVoWrapper.getInstance().getRoadClass();

        for (RoadClass restricted: restrictedRoadClasses) {
            if (restricted == roadClass) {
                return false;
            }
        }

        return true;
    }

    /**
     * From INITIALIZED teardown happens now; from INITIALIZING it is deferred; from UNINITIALIZED
     * or INITIALIZATION_FAILED the call throws.
     */
    public void deinitializeSdk() {
        Logger2.debug(TAG, "deinitializeSdk");

        switch (state) {
            case UNINITIALIZED:
            case INITIALIZATION_FAILED:
                throw new IllegalStateException(
                        "deinitializeSdk can only be called when current state is " +
                                "CalverelSdkState.INITIALIZED or CalverelSdkState.INITIALIZING");
            case INITIALIZING:
                // startSdkInitialization acts on this if it has not run yet, otherwise
                // checkInitComplete does once both subsystems are ready.
                pendingDeinit = true; break;
            case INITIALIZED:
                deinitializeNow(); break;
        }
    }

    /**
     * Both getters return null before the parts are built and after releaseParts.
     */
    public SignDetector getAdasController() {
        return adasController;
    }

    public VideoRecorder getCameraController() {
        return cameraController;
    }

    public String getRegion() {
        return EvtaVoWrapper.getInstance().getRegionCode();
    }

    public Location getLastLocation() {
        return EvtaVoWrapper.getInstance().getLastLocation();
    }

    public String getRoadName() {
        return EvtaVoWrapper.getInstance().getRoadName();
    }

    /**
     * If the navigation SDK is already INITIALIZED, as after a key refresh, only the key is
     * replaced; otherwise the map scheme is unpacked, settings are built and initialization
     * starts, with the outcome reported to SdkStateListener.
     */
    private void initEvtaVo(String apiKey, ApiKeyType apiKeyType) {
        if (EvtaVoWrapper.getInstance().getSdkState() == Sdk.State.INITIALIZED) {
            Logger2.warn(TAG, "initEvtaVo. setApiKey. type: " + apiKeyType);

            EvtaVoWrapper.getInstance().setApiKey(apiKey, apiKeyType);
        } else {
            valsarenInitStartTime = System.nanoTime();

            final Sdk.ConfigurationSettings.Builder builder = new Sdk.ConfigurationSettings.Builder();

            try {
                final File dir = context.getFilesDir();
                // The map_scheme asset tree is copied into the files directory on every startup;
                // if that fails the error is logged and startup goes on without a custom resources
                // path.
                unpackMapScheme("map_scheme", dir);

                builder.setCustomResourcesPath(new File(dir, "map_scheme").getPath());
            } catch (IOException error) {
                Logger2.error(TAG, "Failed to unpack map scheme: " + error.getMessage(), error);
            }

            builder.setApiKey(apiKeyType, apiKey);

            final Sdk.ConfigurationSettings settings = builder.build();

            Logger2.warn(TAG, "initEvtaVo. initSdkAsync. type: " + apiKeyType);
            EvtaVoWrapper.getInstance().initialize(context, settings);
        }
    }

    public SdkError getInitError() {
        return initError;
    }

    public LibraryApi getDataStore() {
        return dataStore;
    }

    public InitState getState() {
        return state;
    }

    /**
     * Allowed only from UNINITIALIZED or INITIALIZATION_FAILED; it resets the per-attempt fields,
     * releases what an earlier attempt built, and creates a PrivateApiImpl whose constructor
     * subscribes to the wrapper.
     */
    public void initSdkAsync(
            Context context,
            SdkConfig config) {

        Logger2.debug(TAG, "initSdkAsync");

        switch (state) {
            case INITIALIZING:
            case INITIALIZED:
                throw new IllegalStateException(
                        "initSdkAsync can only be called when current state is " +
                                "CalverelSdkState.UNINITIALIZED or CalverelSdkState.INITIALIZATION_FAILED");
        }

        // Only the application context is kept, so the singleton does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.credentialsProvider = config;
        this.locationStore = new SettingsStore(this.context);
        this.apiKeyStore = new EncryptedPreferences(this.context);
        this.initError = null;
        this.adasInitialized = false;
        this.valsarenInitialized = false;

        // The parts a failed attempt created are released before new ones are made.
        releaseParts();
        privateApi = new PrivateApiImpl();

        setState(InitState.INITIALIZING);

        // Posting means listeners see INITIALIZING before any part is built, and a deinit or
        // failure before the post runs is noticed by startSdkInitialization; the no-argument
        // Handler uses the calling thread's Looper, so that thread needs one.
        new Handler().post(() -> startSdkInitialization());
    }

    /**
     * Order matters: the library comes first because the camera controller takes dataStore, then
     * the camera, then the key and navigation SDK, after which the camera and navigation paths
     * proceed independently.
     */
    private void startSdkInitialization() {
        if (getState() != InitState.INITIALIZING) {
            // the operation was canceled or failed
            return;
        }

        // A deinit requested before this ran means the library, camera and navigation SDK are
        // never started; the state just returns to UNINITIALIZED.
        if (pendingDeinit) {
            pendingDeinit = false;

            setState(InitState.UNINITIALIZED);
        } else {
            startTime = System.nanoTime();

            try {
                // A library failure ends the attempt here, so neither the camera nor the
                // navigation SDK is started.
                initLibraryManager();
            } catch (IOException error) {
                failInitialization(SdkError.fromErrorType(
                        SdkError.SdkErrorType.FAILED_TO_INITIALIZE_LIBRARY_MANAGER));

                return;
            }

            initCameraController();

            Logger2.debug(TAG, "Calling initEvtaVo from startSdkInitialization");
            startEvtaVo(ApiKeyType.DEFAULT);
        }
    }

    /**
     * An asset path with children is treated as a directory and recreated under targetDirectory, a
     * path without children as a file; for example asset map_scheme containing a/b.png ends up as
     * files/map_scheme/a/b.png, with one buffer reused throughout.
     */
    private void copyAssetsRecursive(AssetManager manager, File asset, File targetDirectory, byte[] buffer) throws IOException {
        // Every level creates its own target directory, including the one that will hold a
        // directory asset's children.
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Failed to create directory " + targetDirectory);
        }

        final String name = asset.getName();

        String[] files = manager.list(asset.getPath());

        if (files != null && files.length > 0) {
            final File directory = new File(targetDirectory, name);

            for (String file: files) {
                copyAssetsRecursive(manager, new File(asset, file), directory, buffer);
            }
        } else {
            final File outputFile = new File(targetDirectory, name);

            // A FileNotFoundException from either open is swallowed, so that entry is skipped; any
            // other IOException deletes the partial file and is rethrown to unpackMapScheme.
            try (InputStream input = manager.open(asset.getPath())) {
                try (OutputStream output = new FileOutputStream(outputFile)) {

                    int bytesRead;

                    // read returns -1 at end of stream, and the loop also stops on a zero-length
                    // read.
                    while ((bytesRead = input.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                }
            } catch (FileNotFoundException ignored) {
            } catch (IOException error) {
                outputFile.delete();
                throw error;
            }
        }
    }

    private void unpackMapScheme(String assetPath, File directory) throws IOException {
        final AssetManager assets = context.getAssets();
        // One 4096-byte buffer serves every file in the tree, so no per-file allocation is made.
        final byte[] buffer = new byte[4096];

        copyAssetsRecursive(assets, new File(assetPath), directory, buffer);
    }

    private void startEvtaVo(ApiKeyType apiKeyType) {
        Logger2.debug(TAG, "startEvtaVo. type: " + apiKeyType);

        // Key precedence: the configured key, then the stored key for this type. Only an empty
        // result triggers a network request, and only with credentials; without them the empty key
        // goes to the map SDK, which falls back to the manifest key or fails with
        // API_KEY_NOT_SPECIFIED.
        String apiKey = credentialsProvider.getApiKey();

        if (apiKey == null) {
            apiKey = apiKeyStore.getStoredApiKey(apiKeyType);
        }

        if (apiKey.isEmpty() && credentialsProvider.getCredentials() != null) {
            requestApiKey(apiKeyType);
        } else {
            initEvtaVo(apiKey, apiKeyType);
        }
    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization rules make
     * that creation happen once across threads.
     */
    public static CalverelSdk getInstance() {
        return SingletonHolder.instance;
    }

    private File getFilesDirectory() {
        return context.getFilesDir();
    }

    /**
     * Prefers the navigation SDK's live location and falls back to the persisted one; the result
     * can still be null when neither exists.
     */
    private Location getBestLocation() {
        final Location location = getLastLocation();

        if (location != null) {
            return location;
        }

        return locationStore.getLastKnownPosition();
    }

    public static String getSdkVersion() {
        return "1.2.3.242-3f34672";
    }

    private boolean isNetworkMetered() {
        final ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return manager.isActiveNetworkMetered();
    }

    /**
     * True when tracking is paused or the active network is not metered; for example unpaused on
     * unmetered Wi-Fi gives true, unpaused on a metered network gives false. The result is passed
     * to the tracker's setRunning.
     */
    private boolean isMeteredRecognitionBlocked() {
        return trackingPaused || !isNetworkMetered();
    }

    /**
     * True when publishing is enabled or isMeteredRecognitionBlocked is true; the result is passed
     * to the tracker's setIncludeFullFrame.
     */
    private boolean isRecognitionSuppressed() {
        return publishingEnabled || isMeteredRecognitionBlocked();
    }

    /**
     * Maps navigation SDK states onto this class's state; any state other than the three handled
     * is ignored.
     */
    private class SdkStateListener implements Sdk.StateChangeListener {

        @Override
        public void onStateChanged(Sdk.State newState) {
            Logger2.debug(TAG, "Valsaren SDK state changed to: " + newState);

            switch (newState) {
                case UNINITIALIZED:
                    handleUninitialized();
                    break;
                case INITIALIZATION_FAILED:
                    handleInitFailed();
                    break;
                case INITIALIZED:
                    handleInitialized();
                    break;
            }
        }

        /**
         * Acts only during INITIALIZING, so a navigation SDK that finishes after the attempt
         * failed or was dropped is left alone. checkInitComplete runs before the expiry listener
         * is added, so INITIALIZED may already have fired when that listener is registered.
         */
        private void handleInitialized() {
            logInitTime("Valsaren SDK", valsarenInitStartTime);

            if (getState() == InitState.INITIALIZING) {
                valsarenInitialized = true;

                // Pushes a tracker init URL that was set before the navigation SDK could accept
                // it.
                if (trackerInitUrl != null) {
                    EvtaVoWrapper.getInstance().setTrackerInitUrl(trackerInitUrl.toString());
                }

                addNavigationListener(navigationEventListener);

                EvtaVoWrapper.getInstance().startPositionUpdates();
                registerConnectivityReceiver();

                checkInitComplete();

                if (credentialsProvider.getCredentials() != null) {
                    initApiKeyExpiredListener();
                }
            }
        }

        /**
         * If this class is still INITIALIZING, the navigation SDK went away mid-attempt and
         * startup is retried; if it is INITIALIZED or failed nothing happens; only when it is
         * already UNINITIALIZED is the receiver removed.
         */
        private void handleUninitialized() {
            if (getState() != InitState.UNINITIALIZED) {
                // Valsaren SDK has been deinitialized when we were trying to initialize it.
                // Initialize again.

                if (getState() == InitState.INITIALIZING) {
                    Logger2.debug(TAG, "Calling initEvtaVo from onDeinitialized");

                    startEvtaVo(ApiKeyType.DEFAULT);
                }
            } else {
                unregisterConnectivityReceiver();
                setState(InitState.UNINITIALIZED);
            }
        }

        /**
         * Failures reported outside INITIALIZING do not change the state.
         */
        private void handleInitFailed() {
            if (state != InitState.INITIALIZING) {
                return;
            }

            failInitialization(SdkError.fromErrorType(SdkError.SdkErrorType.INTERNAL_ERROR));
        }

        private void registerConnectivityReceiver() {
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver while
                // system connectivity broadcasts still arrive.
                context.registerReceiver(connectivityReceiver, intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            }
        }

        private void unregisterConnectivityReceiver() {
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);

                connectivityReceiver = null;
            }
        }
    }

    /**
     * The first ready callback creates the ADAS controller; later ones only recheck completion.
     * Camera errors change the state only during INITIALIZING.
     */
    private class CameraControllerListener implements VideoRecorder.StatusListener {

        @Override
        public void onCameraReady() {
            Logger2.debug(TAG, "CameraControllerListener.onCameraInitialized");

            logInitTime("Camera", cameraInitStartTime);

            if (adasController == null) {
                initAdasController();
            } else {
                checkInitComplete();
            }
        }

        @Override
        public void onError(VideoRecorder.ErrorInfo error) {
            Logger2.debug(TAG, "CameraControllerListener.onError");

            if (state == InitState.INITIALIZING) {
                failInitialization(SdkError.fromErrorType(SdkError.SdkErrorType.CAMERA_ERROR));
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged(context, intent);
        }
    }

    /**
     * Recomputes ADAS muting on every road class change once the ADAS controller exists; earlier
     * changes are covered by onSdkInitialized.
     */
    private class RoadClassHandler implements EvtaVoWrapper.RoadClassListener {

        @Override
        public void onRoadClassChanged(RoadClass roadClass) {
            Logger2.debug(TAG, "onCurrentRoadFunctionalClassChanged: " + roadClass);

            if (adasController != null) {
                adasController.setMuted(isRoadClassAllowed());
            }
        }
    }

    /**
     * The data source handed to the camera controller: it answers queries from the navigation
     * wrapper, caches the last timestamp and one speed limit per source, and fans navigation
     * events out to its listeners.
     */
    private class CameraListener implements CameraDataSource {
        private final List<CameraDataListener> listeners = new CopyOnWriteArrayList<>();

        /**
         * Holds the last limit per source; getExtras returns this map itself, so callers see later
         * updates.
         */
        private Map<SpeedLimitSource, Integer> speedLimits = new HashMap<>();
        private long lastTimestamp;

        @Override
        public String getRoadName() {
            return CalverelSdk.this.getRoadName();
        }

        @Override
        public long getTimestamp() {
            return lastTimestamp;
        }

        @Override
        public SpeedCamera getSpeedCamera() {
            return privateApi.getCurrentPosition();
        }

        @Override
        public void addListener(CameraDataListener listener) {
            listeners.add(listener);
        }

        /**
         * Listeners are told only when the timestamp actually changes.
         */
        @Override
        public void setTimestamp(long timestamp) {
            if (lastTimestamp != timestamp) {
                lastTimestamp = timestamp;

                notifyTimestamp(timestamp);
            }
        }

        @Override
        public String getRegionCode() {
            return getRegion();
        }

        @Override
        public void removeListener(CameraDataListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Map getExtras() {
            return speedLimits;
        }

        @Override
        public Location getLocation() {
            return getLastLocation();
        }

        private void notifyPosition(SpeedCamera speedCamera) {
            for (final CameraDataListener listener: listeners) {
                listener.onSpeedCamera(speedCamera);
            }
        }

        private void notifyCountryChanged(String country) {
            for (final CameraDataListener listener : listeners) {
                listener.onRegionCode(country);
            }
        }

        private void notifyStreetChanged(String roadName) {
            for (final CameraDataListener listener : listeners) {
                listener.onRoadName(roadName);
            }
        }

        private void notifyLocation(Location rawLocation) {
            for (final CameraDataListener listener : listeners) {
                listener.onLocationChanged(rawLocation);
            }
        }

        private void notifySpeedLimit(
                int speedLimitKmH,
                SpeedLimitSource source) {

            for (final CameraDataListener listener: listeners) {
                listener.onSpeedLimit(speedLimitKmH, source);
            }
        }

        private void notifyTimestamp(long timestamp) {
            for (final CameraDataListener listener: listeners) {
                listener.onTimestamp(timestamp);
            }
        }

        /**
         * A changed limit is stored and always reported; an unchanged one is reported only when
         * the flag is set. For example MAP reporting 50 twice with false notifies once, while ADAS
         * detecting 50 twice with true notifies twice. A source with no entry compares unequal, so
         * its first value is stored.
         */
        public void updateSpeedLimit(
                int speedLimit,
                SpeedLimitSource source,
                boolean notifyEvenIfLimitIsNotChanged) {

            final Integer oldSpeedLimit = speedLimits.get(source);

            if (!Objects.equals(oldSpeedLimit, speedLimit)) {
                speedLimits.put(source, Integer.valueOf(speedLimit));
            } else if (!notifyEvenIfLimitIsNotChanged) {
                return;
            }

            notifySpeedLimit(speedLimit, source);
        }
    }

    /**
     * setSurface is the ADAS ready signal: it attaches the surface to the camera, feeds region and
     * location, then marks ADAS ready and checks completion.
     */
    private class AdasListener implements AdasController.ControllerCallback {

        @Override
        public void setSurface(Surface surface) {
            logInitTime("ADAS", adasInitStartTime);

            cameraController.attachSurfaceForMode(SurfaceType.ADAS, surface, false);

            updateAdasInputs();

            adasInitialized = true;
            checkInitComplete();
        }

        @Override
        public void setFpsLimit(int fpsLimit) {
            // The limit is applied to the ADAS controller's own surface on the camera controller.
            cameraController.setSurfaceFpsLimit(adasController.getSurface(), fpsLimit);
        }

        /**
         * The region comes from the navigation SDK or the persisted country; location is set only
         * when one is known.
         */
        private void updateAdasInputs() {
            adasController.setDataPath(getMapRegion());

            if (getBestLocation() != null) {
                adasController.setLocation(getBestLocation());
            }
        }
    }

    /**
     * Each detected sign is reported even when its speed matches the last one, with ADAS as the
     * source.
     */
    private class SpeedLimitListener implements SignDetector.SpeedSignListener {

        @Override
        public void onSpeedSignDetected(SignDetector.SpeedSignInfo speedSignInfo) {
            cameraListener.updateSpeedLimit(
                    speedSignInfo.getSpeed(), SpeedLimitSource.ADAS, true);
        }
    }

    private class SpeedCheckListener implements SignDetector.Listener {

        @Override
        public void onEvent() {
            // Events without a recording camera are dropped and do not move lastSpeedCheckMillis.
            if (cameraController == null || !cameraController.isRecording()) {
                return;
            }

            final long currentTimeMillis = System.currentTimeMillis();

            // The files are locked at most once per 10000 ms. For example, events at 0 s, 4 s and
            // 11 s lock at 0 s and 11 s. Because lastSpeedCheckMillis starts at 0, the first
            // event always locks.
            if (currentTimeMillis - lastSpeedCheckMillis >= 10000L) {
                cameraController.lockFiles(true);
                lastSpeedCheckMillis = currentTimeMillis;
            }
        }
    }

    /**
     * One instance per initialization attempt, created in initSdkAsync and released in
     * releaseParts; its constructor subscribes to the wrapper and it owns the recognition tracker,
     * restarting it when its parameters change.
     */
    private class PrivateApiImpl implements GpsTracker {

        private final List<TrackerListener> listeners = new CopyOnWriteArrayList<>();
        private final PrivateSdk.Listener sdkListener = new PrivateSdkListener();
        private final EvtaVoWrapper.SpeedCameraListener positionListener = new PositionListener();
        private final EvtaVoWrapper.RoadClassListener roadClassListener = new RoadClassHandler();

        private PrivateApiImpl() {
            EvtaVoWrapper.getInstance().addPrivateSdkListener(sdkListener);
            EvtaVoWrapper.getInstance().addSpeedCameraListener(positionListener);
            EvtaVoWrapper.getInstance().addRoadClassListener(roadClassListener);
        }

        @Override
        public int getUpdateIntervalSec() {
            return trackerIntervalSeconds;
        }

        /**
         * Rejects zero and negative values before any change; an unchanged value causes no
         * restart.
         */
        @Override
        public void setUpdateIntervalSec(int seconds) {
            if (seconds <= 0) {
                throw new IllegalArgumentException("The value must be > 0");
            }

            if (trackerIntervalSeconds != seconds) {
                trackerIntervalSeconds = seconds;

                restartTracker();
            }
        }

        @Override
        public boolean isPublishingGpsPositions() {
            return EvtaVoWrapper.getInstance().isPublishing();
        }

        @Override
        public void publishGpsPositions() {
            EvtaVoWrapper.getInstance().publishGpsPositions();
        }

        /**
         * Does not stop the tracker; when there is no tracker or it has nothing to upload,
         * listeners get a finished report with every count zero, otherwise progress comes through
         * RecognitionProgressListener.
         */
        @Override
        public void stopTracking() {
            if (recognitionTracker == null || !recognitionTracker.uploadExistingResults()) {
                for (final TrackerListener listener: listeners) {
                    listener.onStatisticsChanged(true, 0, 0, 0, 0, 0);
                }
            }
        }

        @Override
        public String getTrackerUid() {
            return EvtaVoWrapper.getInstance().getTrackerUid();
        }

        @Override
        public void removeTrackerListener(TrackerListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void addTrackerListener(TrackerListener listener) {
            listeners.add(listener);
        }

        /**
         * Returns an empty string when unset, although the tracker then uses signsUrl.
         */
        @Override
        public String getServerUrl() {
            if (trackerUrl != null) {
                return trackerUrl.toString();
            } else {
                return "";
            }
        }

        /**
         * The URL is parsed before anything changes, so a malformed value leaves the old URL and
         * tracker in place; an equal URL causes no restart.
         */
        @Override
        public void setTrackerServerUrl(String url) throws MalformedURLException {
            final URL valueUrl = new URL(url);

            if (!valueUrl.equals(trackerUrl)) {
                trackerUrl = valueUrl;

                restartTracker();
            }
        }

        @Override
        public String getTrackerInitializationUrl() {
            return EvtaVoWrapper.getInstance().getTrackerInitUrl();
        }

        /**
         * The value is only stored until the navigation SDK is initialized; handleInitialized
         * pushes it then.
         */
        @Override
        public void setTrackerInitializationUrl(String url) throws MalformedURLException {
            final URL valueUrl = new URL(url);

            if (!valueUrl.equals(trackerInitUrl)) {
                trackerInitUrl = valueUrl;

                if (valsarenInitialized) {
                    EvtaVoWrapper.getInstance().setTrackerInitUrl(url);
                }
            }
        }

        /**
         * Stored for later trackers and applied now to a running one through
         * isRecognitionSuppressed.
         */
        @Override
        public void setTrackingEnabled(boolean enabled) {
            publishingEnabled = enabled;

            if (recognitionTracker != null) {
                recognitionTracker.setIncludeFullFrame(isRecognitionSuppressed());
            }
        }

        /**
         * Stored for the next AdasController and applied now to an existing one.
         */
        @Override
        public void setLoggingEnabled(boolean enabled) {
            adasEnabled = enabled;

            if (adasController != null) {
                adasController.setEnabled(enabled);
            }
        }

        /**
         * The pause flag feeds both tracker settings, so both are recomputed on the running
         * tracker.
         */
        @Override
        public void setDebugMode(boolean paused) {
            trackingPaused = paused;

            if (recognitionTracker != null) {
                recognitionTracker.setRunning(isMeteredRecognitionBlocked());
                recognitionTracker.setIncludeFullFrame(isRecognitionSuppressed());
            }
        }

        /**
         * Stopping first matters because startTracker does nothing while a tracker exists; if the
         * parameters are invalid no tracker is left running.
         */
        private void restartTracker() {
            stopTracker();
            startTrackerIfValid();
        }

        public SpeedCamera getCurrentPosition() {
            return EvtaVoWrapper.getInstance().getSpeedCamera();
        }

        /**
         * Returns null until INITIALIZED and until the device ID is non-empty; INITIALIZED also
         * guarantees adasController exists for its data directory.
         */
        private TrackerParameters createTrackerConfig() {
            if (getState() != InitState.INITIALIZED) {
                Logger2.info(TAG, "SDK is not initialized");

                return null;
            }

            if (TextUtils.isEmpty(EvtaVoWrapper.getInstance().getDeviceId())) {
                Logger2.info(TAG, "Device ID is empty");

                return null;
            }

            final URL serverUrl = trackerUrl != null ? trackerUrl : signsUrl;

            return TrackerParameters.create(
                    EvtaVoWrapper.getInstance().getDeviceId(),
                        privateApi.getTrackerUid(),
                    getSdkVersion(),
                    RecognitionController.getVersionName(),
                    adasController.getConfig().getDataDirectory(),
                    serverUrl,
                    trackerMinCount,
                    trackerIntervalSeconds);
        }

        /**
         * The tracker is stopped before the wrapper subscriptions are removed, so no tracker
         * outlives this instance.
         */
        private void release() {
            stopTracker();

            EvtaVoWrapper.getInstance().removePrivateSdkListener(sdkListener);
            EvtaVoWrapper.getInstance().removeSpeedCameraListener(positionListener);
            EvtaVoWrapper.getInstance().removeRoadClassListener(roadClassListener);
        }

        private void stopTracker() {
            if (recognitionTracker != null) {
                recognitionTracker.stop();

                recognitionTracker = null;
            }
        }

        private void startTrackerIfValid() {
            final TrackerParameters config = createTrackerConfig();

            if (config != null) {
                startTracker(config);

            } else {
                Logger2.info(TAG, "Failed to start recognition tracker due to invalid parameters");
            }
        }

        /**
         * The current flags are applied before start so the first run already honours them; a
         * second call while a tracker exists is ignored.
         */
        private void startTracker(TrackerParameters config) {
            if (recognitionTracker == null) {
                recognitionTracker = new RecognitionTracker(context, config);
                recognitionTracker.addListener(new RecognitionProgressListener());
                recognitionTracker.setRunning(isMeteredRecognitionBlocked());
                recognitionTracker.setIncludeFullFrame(isRecognitionSuppressed());
                recognitionTracker.start();
            }
        }

        private class RecognitionProgressListener implements RecognitionTracker.RecognitionListener {
            @Override
            public void onProgress(boolean finished, int activeCount, int processedCount, int pendingCount, int sentCount, int rejectedCount) {
                for (final TrackerListener l: listeners) {
                    l.onStatisticsChanged(finished, activeCount, processedCount, pendingCount, sentCount, rejectedCount);
                }
            }
        }

        private class PrivateSdkListener implements PrivateSdk.Listener {

            @Override
            public void onMovingStarted() {
            }

            @Override
            public void onMovingStopped() {
            }

            /**
             * The tracker is restarted so its parameters carry the new uid, then listeners are
             * told.
             */
            @Override
            public void onTrackerUidUpdated(String trackerUid) {
                restartTracker();

                for (final TrackerListener l: listeners) {
                    l.onTrackerUidUpdated(trackerUid);
                }
            }

            @Override
            public void onPublishGpsPositionsFinished(boolean success) {
                for (final TrackerListener l: listeners) {
                    l.onPublishGpsPositionsFinished(success);
                }
            }
        }

        /**
         * A null sample is passed on as is and sets the SPEED_CAMERA limit to 0, which is always
         * reported.
         */
        private class PositionListener implements EvtaVoWrapper.SpeedCameraListener {

            @Override
            public void onSpeedCameraChanged(SpeedCamera sample) {
                cameraListener.notifyPosition(sample);

                final int kmh = sample != null ? sample.getSpeedLimitKmH() : 0;

                cameraListener.updateSpeedLimit(kmh, SpeedLimitSource.SPEED_CAMERA, true);

                for (final TrackerListener l: listeners) {
                    l.onSpeedCameraAdded(sample);
                }
            }
        }
    }

    private abstract static class SingletonHolder {
        private static final CalverelSdk instance = new CalverelSdk();
    }

    /**
     * Missing ADAS settings fall back to default parameters; the listeners and the stored enabled
     * flag are applied right after construction.
     */
    private void initAdasController() {
        Logger2.debug(TAG, "initAdasController()");

        adasInitStartTime = System.nanoTime();

        SignDetector.Parameters params = credentialsProvider.getAdasSettings();

        if (params == null) {
            params = SignDetector.Parameters.build().build();
        }

        adasController = new AdasController(
                context, cameraController.getCaptureSize(),
                buildAdasConfig(), params, new AdasListener());

        adasController.addListener(new SpeedCheckListener());
        adasController.setSpeedSignListener(new SpeedLimitListener());
        adasController.setEnabled(adasEnabled);
    }

    /**
     * Called from both ready paths; for example if ADAS becomes ready first nothing happens, and
     * the navigation SDK's later INITIALIZED callback completes the attempt. A pending deinit
     * tears down instead, so INITIALIZED is never reported for that attempt.
     */
    private void checkInitComplete() {
        Logger2.debug(TAG, String.format(
                "checkIfInitializationComplete, state: %s, isAdasInitialized: %s, isEvtaVoInitialized: %s",
                getState(),
                adasInitialized,
                valsarenInitialized));

        if (getState() == InitState.INITIALIZING && adasInitialized && valsarenInitialized) {
            if (pendingDeinit) {
                deinitializeNow();
            } else {
                onSdkInitialized();

                setState(InitState.INITIALIZED);

                // start after init is complete
                privateApi.startTrackerIfValid();
            }
        }
    }

    /**
     * An IOException from the library constructor becomes FAILED_TO_INITIALIZE_LIBRARY_MANAGER in
     * startSdkInitialization.
     */
    private void initLibraryManager() throws IOException {
        dataStore = new VideoLibrary(context, credentialsProvider.getStorageSettings());
    }

    /**
     * The map renderer forwards map size and render surface from the camera to the navigation
     * wrapper; the status listener is added before initializeCamera2 so ready and error callbacks
     * reach it.
     */
    private void initCameraController() {
        Logger2.debug(TAG, "initCameraController");

        cameraInitStartTime = System.nanoTime();

        final CameraControllerImpl.MapRenderer mapRenderer = new CameraControllerImpl.MapRenderer() {

            @Override
            public void setMapSize(float widthInches, float heightInches) {
                // Each dimension in inches is multiplied by 96; for example 2.5 inches becomes
                // 240.0.
                EvtaVoWrapper.getInstance().setScreenDpi(
                        widthInches * 96.0F,
                        heightInches * 96.0F);
            }

            @Override public void setMapRenderSurface(Surface surface, int width, int height) {
                EvtaVoWrapper.getInstance().setMapRenderSurface(surface, width, height);
            }
        };

        cameraController = new CameraControllerImpl(context, dataStore, mapRenderer);
        cameraController.addStatusListener(new CameraControllerListener());
        cameraController.initializeCamera2();
        cameraController.setDataSource(cameraListener);
    }

    /**
     * Parameters and Data live under the app files directory; the version check may delete both,
     * they are recreated when missing, and null is returned if either cannot be created.
     */
    private RecognizerConfig buildAdasConfig() {
        final File folder = getFilesDirectory();

        final File parametersDirectory = new File(folder, "Parameters");
        final File dataDirectory = new File(folder, "Data");

        // Keep the unpacked recognizer data unless the stored version is unknown or newer
        RecognizerVersionChecker.checkRecognizerVersion(context,
                (installed, available) -> {
                    if (!installed.isUnknown()
                            && available.compareTo(installed) >= 0) {

                        return;
                    }

                    FileUtils.deleteDirectory(parametersDirectory);
                    FileUtils.deleteDirectory(dataDirectory);
                });

        if (!FileUtils.createDirectory(parametersDirectory)) {
            Logger2.info(TAG, "Unable to create directory " + parametersDirectory.getPath());
            return null;
        }

        if (!FileUtils.createDirectory(dataDirectory)) {
            Logger2.info(TAG, "Unable to create directory " + dataDirectory.getPath());
            return null;
        }

        return RecognizerConfig
                .builder()
                .setRecognizersDirectory(parametersDirectory)
                .setDataDirectory(dataDirectory)
                .setNativeLibraryDirectory(context.getApplicationInfo().nativeLibraryDir)
                .build();
    }

    /**
     * Used by deinitializeSdk from INITIALIZED and by checkInitComplete for a pending deinit;
     * parts are released before the navigation SDK is deinitialized and the state reported.
     */
    private void deinitializeNow() {
        Logger2.debug(TAG, "deinitializeSdkWithoutStateCheck");

        pendingDeinit = false;

        releaseParts();

        adasInitialized = false;
        valsarenInitialized = false;

        Logger2.debug(TAG, "Deinitializing Valsaren SDK");

        EvtaVoWrapper.getInstance().removeApiKeyExpiredListener(apiKeyExpiredListener);
        EvtaVoWrapper.getInstance().deinitialize();
        setState(InitState.UNINITIALIZED);
    }

    /** Releases the library, camera, ADAS and private API, and stops listening to navigation. */
    private void releaseParts() {
        if (dataStore != null) {
            dataStore.release();
            dataStore = null;
        }

        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }

        if (adasController != null) {
            adasController.release();
            adasController = null;
        }

        if (privateApi != null) {
            privateApi.release();
            privateApi = null;
        }

        // Runs on every release, including when the listener was never added because the
        // navigation SDK did not finish.
        removeNavigationListener(navigationEventListener);
    }

    private void initApiKeyExpiredListener() {
        Logger2.debug(TAG, "initApiKeyExpiredListener.");

        EvtaVoWrapper.getInstance().addApiKeyExpiredListener(apiKeyExpiredListener);
    }

    /**
     * Prefers the navigation SDK's region code and falls back to the persisted country, which may
     * itself be null.
     */
    private String getMapRegion() {
        final String country = getRegion();

        if (!TextUtils.isEmpty(country)) {
            return country;
        }

        return locationStore.getLastKnownCountry();
    }

    /**
     * Metered status feeds both tracker settings, so each connectivity broadcast recomputes them
     * on a running tracker.
     */
    private void onConnectivityChanged(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (recognitionTracker != null) {
                recognitionTracker.setRunning(isMeteredRecognitionBlocked());
                recognitionTracker.setIncludeFullFrame(isRecognitionSuppressed());
            }
        }
    }

    /**
     * Added in handleInitialized and removed in releaseParts; forwards navigation events to ADAS,
     * the settings store and camera data listeners.
     */
    private class NavigationEventListener implements NavigationListener {

        @Override
        public void onMapReady() {
        }

        @Override
        public void onStreetChanged(String street) {
            cameraListener.notifyStreetChanged(street);
        }

        @Override
        public void onNavigationStopped() {
        }

        @Override
        public void onCountryChanged(String country) {
            // Only a non-empty country is persisted, so an empty report does not overwrite the
            // last known one, though it still reaches ADAS and listeners.
            if (!TextUtils.isEmpty(country)) {
                locationStore.setLastKnownCountry(country);
            }

            if (adasController != null) {
                adasController.setDataPath(country);
            }

            cameraListener.notifyCountryChanged(country);
        }

        @Override
        public void onSpeedLimitChanged(int speedLimitKmH) {
            // Map limits are reported only when they change for the MAP source.
            cameraListener.updateSpeedLimit(speedLimitKmH, SpeedLimitSource.MAP, false);
        }

        @Override
        public void onPositionChanged(Location location, Location rawLocation) {
            // ADAS gets the raw location when present, while the store and listeners always get
            // the service location.
            final Location effectiveLocation = rawLocation == null
                    ? location
                    : rawLocation;

            locationStore.setLastKnownPosition(location);

            if (adasController != null) {
                adasController.setLocation(effectiveLocation);
            }

            cameraListener.notifyLocation(location);
        }
    }

    /**
     * Instances come only from fromErrorType, which wraps the type in InitErrorValue.
     */
    public abstract static class SdkError {

        public enum SdkErrorType {
            FAILED_TO_INITIALIZE_LIBRARY_MANAGER,
            CAMERA_ERROR,
            INTERNAL_ERROR
        }

        public abstract SdkErrorType getErrorType();

        public static SdkError fromErrorType(SdkErrorType errorType) {
            return new InitErrorValue(errorType);
        }
    }

    public abstract static class SdkConfig {

        /**
         * @return A set of API credentials for Valsaren SDK initialization, or null. Return
         * a non-null object to enable automatic API key retrieval and expiration tracking
         */
        public abstract ApiCredentials getCredentials();

        /**
         * @return A Valsaren SDK API key. If null, the previously stored key is used; if the key is
         * empty, a new one is obtained with the value returned by {@link #getCredentials()}
         */
        public abstract String getApiKey();

        /**
         * @return Storage settings for the video library
         */
        public abstract DocumentFile getStorageSettings();

        /**
         * @return ADAS subsystem settings. Return null to use the default settings
         */
        public abstract SignDetector.Parameters getAdasSettings();

        public static SdkConfigBuilder newBuilder() {
            return new ConfigValue.SdkConfigBuilderImpl();
        }

        public abstract static class SdkConfigBuilder {

            public abstract SdkConfig build();

            public abstract SdkConfigBuilder setApiKey(String apiKey);

            public abstract SdkConfigBuilder setStorageSettings(DocumentFile value);

            public abstract SdkConfigBuilder setAdasSettings(SignDetector.Parameters rm2Settings);
        }
    }

    /**
     * Callbacks are delivered through EvtaVoWrapper to listeners registered with
     * addNavigationListener.
     */
    public interface NavigationListener {
        void onMapReady();

        /**
         * @param street name of street
         */
        void onStreetChanged(String street);

        /**
         * @param country the current country
         */
        void onCountryChanged(String country);

        /**
         * @param serviceLocation the position of the device
         * @param rawLocation a raw location, may be null
         */
        void onPositionChanged(Location serviceLocation, Location rawLocation);

        /**
         * @param speedLimitKmH the speed limit on the current road, kilometers per hour
         */
        void onSpeedLimitChanged(int speedLimitKmH);

        void onNavigationStopped();
    }

    /**
     * Called synchronously from setState, once per actual state change.
     */
    public interface StateListener {
        void onStateChanged(InitState state);
    }
}
