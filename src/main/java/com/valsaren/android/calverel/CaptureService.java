/*
 * Runs a foreground service that owns the camera recorder, the sign and lane detector, the
 * recognizer and the GPS tracker of the Calverel SDK, and relays their state to bound clients.
 * Clients talk to it through a Messenger: MessageHandler turns incoming codes into calls such as
 * startRecording or requestSnapshot, and every outgoing status goes through broadcastToClients.
 * The SDK starts asynchronously through initializeSdk, and SdkStateListener.onSdkInitialized then
 * wires up the recorder, the detector, the recognizer, navigation and the tracker. Methods that
 * touch SDK parts check them for null, because those parts only exist after initialization. The
 * service shuts itself down once no client is registered and neither recording nor detection is
 * running.
 */
package com.valsaren.android.calverel;

import state.AdasState;
import state.ProcessingState;
import com.valsaren.android.calverel.service_data.OverlayData;
import state.ServiceInfo;
import model.CameraState;

import adas.AdasController;
import adas.AdasFeature;
import adas.ControllerState;
import adas.RecognizerThread;
import app.camera.VideoConfiguration;
import app.camera.OverlayConfiguration;
import app.camera.VideoRecorder;
import cameraapi.CameraInternalApi;
import library.LibraryApi;
import library.LibraryItem;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import log.AppLog;
import log.AppTelemetry;
import app.resources2.AlertSoundPlayer;
import app.resources2.AlertType;
import app.resources2.AttributeResources;
import app.resources2.DrawableResources;
import app.resources2.RecordingTrigger;
import app.resources2.StringResources;
import app.resources2.StyleResources;
import calverel.core.CalverelSdk;
import calverel.core.InitState;
import app.settings.AppPreferences;
import fenmevex.SignDetector;
import app.welrenix.GpsTracker;
import app.welrenix.SpeedCamera;
import common.AppStrings;
import formatting.CoordinateFormatter;
import media.MediaFiles;
import utils.Permissions;
import util.SizeConverter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvavik.android.dashcamsdk.camera.internal.CameraControllerImpl;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valsaren.android.calverel.debug.DebugView;
import com.valsaren.components.constants.ServiceMessages;
import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;
import com.valsaren.components.util.SpeedUnit;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;

/**
 * Background service that owns the calverel camera, recognizer, and location services,
 * communicating with its clients via a {@link Messenger}.
 */
public class CaptureService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, VideoRecorder.SnapshotListener {

    private static final String LOG_TAG = "CaptureService";

    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null before
     * creation and after destruction.
     */
    private static CaptureService sInstance;
    /**
     * Static and assigned only in onSdkInitialized; until then the disk usage helpers return 0 and
     * the max disk usage preference is not applied.
     */
    private static LibraryApi diskManager;

    /**
     * The target size for a default video resolution; applyInitialSettings stores the closest
     * supported size when no resolution is saved yet.
     */
    public static final Size PREVIEW_SIZE = new Size(1920, 1080);

    private final UnitsFormatter unitsFormatter = new UnitsFormatter();
    private final ValueWithUnits speedReading = new ValueWithUnits();
    /**
     * Holds the speed text and coordinates shown by clients; sendOverlayData runs only when
     * isChanged reports that one of them differs.
     */
    private final OverlayData overlayData = new OverlayData();

    private WindowManager windowManager;
    private FrameLayout overlayLayout;
    private SurfaceView previewView;

    /**
     * The last error message, kept after broadcasting so registerClient can send a copy to clients
     * that connect while the camera is not ready; initializeSdk clears it.
     */
    private Message errorMessage;

    /**
     * Maps each client id from a registration message to its reply Messenger; client id 2 also
     * controls the debug overlay, and an empty map lets stopIfUnused shut the service down.
     */
    private final Map clients = new HashMap<>();

    /**
     * Stays null until the SDK reports INITIALIZED, so every use below checks for null first.
     */
    private VideoRecorder cameraController;

    private AlertSoundPlayer alertManager;

    /**
     * Set when initializeSdk finds the SDK still INITIALIZING; onStateChanged retries
     * initialization on UNINITIALIZED if it is set, and resets it after every state change.
     */
    private boolean sdkInitPending;
    // Set by a start with record_on_startup while the SDK is not ready; onSdkInitialized records.
    private boolean recordWhenInitialized;

    private DebugView debugView;

    private ProcessingState locationState = ProcessingState.builder().build();
    private String trackerInitUrl = "";

    /**
     * The client's preview surface, kept so that onSdkInitialized can start the preview when the
     * client handed it over before the recorder existed.
     */
    private Surface previewSurface;

    // Surface of the hidden SurfaceView, set by SurfaceCallback
    private Surface holderSurface;
    /**
     * Created on the first bind and reused for later binds, so all clients share one
     * MessageHandler; onDestroy drops it.
     */
    private Messenger messenger;

    /**
     * True from takeSnapshot until onSnapshotTaken or onSnapshotFailed runs; while set, further
     * snapshot requests are refused, and buildServiceInfoMessage reports the flag.
     */
    private boolean snapshotPending;
    /**
     * Like laneSuppressed, it makes isFeatureEnabled return false for every feature unless
     * force-enabled ADAS is on.
     */
    private boolean featuresSuppressed;
    /**
     * Set by client message 18 and by onDestroy, and cleared by message 17; either value change
     * reapplies the detector flags through refreshAdasConfig.
     */
    private boolean laneSuppressed;
    /**
     * Set first in onDestroy, so MessageHandler ignores any message that arrives during or after
     * teardown.
     */
    private boolean destroyed;
    /**
     * Applied straight away when the recognizer is reachable; otherwise onSdkInitialized applies
     * it.
     */
    private Surface recognitionSurface;
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();

    /**
     * The listener objects are fields so that unregisterListeners can remove the very instances
     * that onCreate and onSdkInitialized added.
     */
    private final CalverelSdk.StateListener sdkStateListener = new SdkStateListener();
    private final CameraStateListener cameraStateListener = new CameraStateListener();

    private final RecordingListener recordingListener = new RecordingListener();
    private final FpsListener fpsListener = new FpsListener();
    private final LaneLeavingListener laneLeavingListener = new LaneLeavingListener();
    private final SignRecognitionListener signListener = new SignRecognitionListener();
    private final HarshMovementListener harshListener = new HarshMovementListener();
    private final RecognizerCallbacks recognizerListener = new RecognizerCallbacks();
    private final LocationListener2 locationListener = new LocationListener2();
    private final TrackerListener trackerListener = new TrackerListener();
    /**
     * Only ACTION_SHUTDOWN is registered for this receiver, so a device shutdown stops the
     * recording before the process ends.
     */
    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onShutdownBroadcast(context, intent);
        }
    };
    /**
     * Taken from each start intent, including null when the extra is missing, and used as the tap
     * target of every notification built afterwards.
     */
    private PendingIntent returnIntent;

    /**
     * Sign set ids from preferences; they go into the initial detector parameters and are
     * refreshed when the sign set preference changes.
     */
    private List signSets = new ArrayList<String>();

    /**
     * Holds statistics only while TrackerListener broadcasts them; at all other times it holds the
     * defaults, so newly registered clients receive default SDK status.
     */
    private CameraState sdkStatus = CameraState.defaults();

    /**
     * Start of the session in nanoseconds; onDestroy turns the difference into whole seconds for
     * telemetry.
     */
    private long startNanos = 0L;

    /**
     * Reason reported in the recording status; set by startRecording and cleared when onStopped
     * ends an active recording.
     */
    private RecordingTrigger recordingStartReason = null;
    /**
     * Zero means no recording is being timed; both onStopped and onDestroy add the elapsed whole
     * seconds to recordedSeconds and reset it, so a recording is counted only once.
     */
    private long recordingStartNanos = 0L;
    /**
     * Reset in onCreate and sent to session telemetry in onDestroy; no code shown here increments
     * it.
     */
    private int fragmentCount = 0;
    private long recordedSeconds = 0L;

    public static CaptureService getInstance() {
        return sInstance;
    }

    public static LibraryApi getDiskManager() {
        return diskManager;
    }

    /**
     * Builds the intent that starts the service with the start action; the optional PendingIntent
     * becomes the content intent of the foreground notification.
     */
    public static Intent createStartIntent(Context context, PendingIntent returnToAppIntent) {
        Intent intent = new Intent(context, CaptureService.class).setAction("valsaren.intent.action.start");
        if (returnToAppIntent != null) {
            intent.putExtra("return_to_app_intent", returnToAppIntent);
        }
        return intent;
    }

    /**
     * Ignores a repeated identical surface; when the recognizer is not reachable yet, the stored
     * surface is handed over later in onSdkInitialized.
     */
    public void setRecognitionSurface(Surface surface) {
        if (recognitionSurface != surface) {
            recognitionSurface = surface;
            adas.RecognizerListener recognizerApi = getCameraSdkApi();
            if (recognizerApi != null) {
                recognizerApi.setSurface(recognitionSurface);
            }
        }
    }

    /**
     * Reference equality stops a repeated surface from restarting the preview; null stops the
     * preview. Without a recorder the surface is only stored, and onSdkInitialized starts the
     * preview with it.
     */
    public void setPreviewSurface(Surface surface) {
        AppLog.warn(LOG_TAG, "setPreviewSurface, is null: " + (surface == null));
        if (previewSurface == surface) {
            AppLog.warn(LOG_TAG, "setPreviewSurface, the surface is the same, ignoring");
            return;
        }

        previewSurface = surface;

        if (cameraController != null) {
            if (surface != null) {
                cameraController.startPreview(surface, 24);
            } else {
                cameraController.stopPreview();
            }

            // Sends every status again so clients resync after the preview changes.
            sendAllStatus();

        } else {
            AppLog.warn(LOG_TAG, "cameraController is null in setPreviewSurface");
        }
    }

    /**
     * Clears the pending flag before broadcasting failure code 17, so clients can request a new
     * snapshot straight away.
     */
    @Override
    public void onSnapshotFailed() {
        snapshotPending = false;

        broadcastToClients(Message.obtain(null, 17));
    }

    /**
     * Missing storage or a null item both count as failure; otherwise code 16 carries the item's
     * URI under "snapshot_path".
     */
    @Override
    public void onSnapshotTaken(LibraryItem item) {
        if (diskManager == null) {
            onSnapshotFailed();
            return;
        }

        if (item == null) {
            onSnapshotFailed();
            return;
        }

        Message message = Message.obtain(null, 16);
        message.getData().putParcelable("snapshot_path", item.getUri());

        snapshotPending = false;

        broadcastToClients(message);
    }

    /**
     * Asks the SDK to prepare the camera again, as the error dialog's retry does.
     */
    void reinitializeCamera() {
        // getCameraInternalApi returns null unless the SDK is INITIALIZED, so before that a retry
        // does nothing.
        CameraInternalApi internalApi = getCameraInternalApi();
        if (internalApi != null) {
            internalApi.reinitializeCamera();
        }
    }

    /**
     * On an unsupported OS no binder is returned, so clients can never send messages; otherwise
     * every bind gets the binder of the same shared Messenger.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppLog.info(LOG_TAG, "onBind()");

        if (!AppStrings.isSdkSupported()) {
            // Do not bind on an unsupported OS
            return null;
        }

        if (messenger == null) {
            messenger = new Messenger(new MessageHandler(this));
        }

        return messenger.getBinder();
    }

    /**
     * Goes foreground first, then sets up the hidden preview view before showPreviewOverlay
     * attaches it, so that SurfaceCallback can capture its surface. It registers the preference
     * and SDK state listeners and then records the start time. The SDK itself is not started here;
     * that happens when a client sends code 19 or a start intent asks for recording.
     */
    @Override
    public void onCreate() {
        // Log that the service is creating
        AppLog.info(LOG_TAG, "onCreate()");

        // Call the superclass onCreate method
        super.onCreate();

        // Set the sdkInitPending flag to false
        sdkInitPending = false;

        // Start the foreground service and set the notification
        startForegroundSafely(buildForegroundNotification(defaultActions()));

        // Get the system window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Create a new SurfaceView
        previewView = new SurfaceView(this);

        // Add the surfaceCallback to the SurfaceView holder
        previewView.getHolder().addCallback(surfaceCallback);

        // Get the app preferences
        AppPreferences prefs = AppPreferences.getInstance();
        // Set the units system to the preferred speed units
        unitsFormatter.setSpeedUnitsSystem(prefs.getSpeedUnits());

        // Register a receiver for shutdown broadcasts
        registerShutdownReceiver();

        // Show the preview overlay
        showPreviewOverlay();

        // Register this class as a shared preference listener
        prefs.registerPreferenceListener(this);

        // Initialize the locationState with the stored country
        locationState = ProcessingState.builder().setCountry(prefs.getLastCountry()).build();

        // Get the sign sets from preferences and store them in the signSets list
        signSets = prefs.getSignSetsList();

        // Initialize the alertManager with the volume setting from preferences
        alertManager = new AlertSoundPlayer(this, prefs.getAlertsVolume());

        // Add the sdkStateListener to the CalverelSdk instance
        CalverelSdk.getInstance().addStateListener(sdkStateListener);

        // Record the start time of the service in nanoseconds
        startNanos = System.nanoTime();

        // Reset the recording start time, fragment count, and recorded seconds
        recordingStartNanos = 0L;
        fragmentCount = 0;
        recordedSeconds = 0L;

        // Set the static CaptureService instance to this instance
        sInstance = this;
    }

    /**
     * The destroyed flag goes first so queued client messages are dropped. Telemetry is recorded
     * before listeners are removed. Recording and overlays are stopped before clients are cleared,
     * and the SDK is deinitialized only when it is initialized or still initializing.
     */
    @Override
    public void onDestroy() {
        AppLog.info(LOG_TAG, "onDestroy()");

        destroyed = true;

        sdkInitPending = false;

        // A recording still running is counted here, since its listener is removed below.
        if (recordingListener.recordingActive && recordingStartNanos > 0L) {
            recordedSeconds += (System.nanoTime() - recordingStartNanos) / 1000000000L;
            recordingStartNanos = 0L;
        }

        long sessionElapsedNanos = System.nanoTime() - startNanos;
        AppTelemetry.recordSession(fragmentCount,
                sessionElapsedNanos / 1000000000L, recordedSeconds);

        // Removing the recorder, detector, recognizer, navigation and tracker listeners here means
        // later SDK callbacks no longer reach this service.
        unregisterListeners();

        unregisterShutdownReceiver();

        // Sets laneSuppressed and pushes the disabled feature flags to the detector, if one
        // exists, before shutdown.
        suspendLaneDeparture();

        stopRecording();

        hidePreviewOverlay();
        hideDebugView();

        clients.clear();

        messenger = null;

        // onSharedPreferenceChanged calls alertManager without a null check, and the preference
        // listener was already removed above, so releasing it here leaves no path to a null
        // player.
        alertManager.release();
        alertManager = null;

        CalverelSdk sdk = CalverelSdk.getInstance();

        // Any other state needs no deinitialization; the listener removal above keeps the
        // resulting state changes from reaching this service.
        if (sdk.getState() == InitState.INITIALIZED || sdk.getState() == InitState.INITIALIZING) {
            CalverelSdk.getInstance().deinitializeSdk();
        }

        sInstance = null;

        super.onDestroy();
    }

    /**
     * Alert sound keys are handled first and return early. Every other key is matched in the
     * switch, and each case pushes the new value into whichever SDK part it concerns, skipping it
     * while that part is null.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AlertType type = AppPreferences.parseAlertType(key);
        if (type != null) {
            alertManager.reload(type);
            return;
        }

        // A key with no case is ignored, so it only takes effect the next time the owning object
        // is built, for example in buildAdasConfig or buildCameraConfig.
        switch (key) {
            case "pref_speed_units":
                unitsFormatter.setSpeedUnitsSystem(AppPreferences.getInstance().getSpeedUnits());
                updateSpeedOverlay();
                break;
            case "pref_lane_departure_warning":
            case "pref_speed_limit_warning_mode":
                refreshAdasConfig();
                break;
            case "pref_alerts_volume":
                alertManager.setVolume(AppPreferences.getInstance().getAlertsVolume());
                break;
            case "pref_sign_sets":
                // The field is updated even when no detector exists, so buildAdasConfig uses the
                // new sets at the next initialization.
                signSets = AppPreferences.getInstance().getSignSetsList();

                SignDetector signDetector = CalverelSdk.getInstance().getAdasController();
                if (signDetector != null) {
                    signDetector.setParameters(signDetector.getParameters().toBuilder()
                            .setSignSetIds(signSets)
                            .build());
                }
                break;
            case "pref_autofocus":
                setAutofocus(AppPreferences.getInstance().isAutofocus());
                break;
            case "pref_record_audio":
                setRecordAudio(AppPreferences.getInstance().isRecordAudio());
                break;
            // Both calibration keys rebuild the whole vanishing point from getCalibration, so a
            // change to either axis sends both values.
            case "pref_calibration_X":
            case "pref_calibration_Y": {
                SignDetector signDetectorCalibration = CalverelSdk.getInstance().getAdasController();
                if (signDetectorCalibration != null) {
                    signDetectorCalibration.setParameters(signDetectorCalibration.getParameters()
                            .toBuilder()
                            .setVanishingPoint(AppPreferences.getInstance().getCalibration())
                            .build());
                }
                break;
            }
            // This preference is passed to the tracker's setDebugMode, here and again in
            // onSdkInitialized.
            case "pref_use_cellular_networks": {
                GpsTracker recognitionApi = getRecognitionApi();
                if (recognitionApi != null) {
                    recognitionApi.setDebugMode(AppPreferences.getInstance().isUseCellularNetworks());
                }
                break;
            }
            case "pref_enable_adas_full_frame_upload": {
                GpsTracker recognitionApi = getRecognitionApi();
                if (recognitionApi != null) {
                    recognitionApi.setTrackingEnabled(AppPreferences.getInstance().isEnableAdasFullFrameUpload());
                }
                break;
            }
            case "pref_enable_adas_full_frame_recording": {
                GpsTracker recognitionApi = getRecognitionApi();
                if (recognitionApi != null) {
                    recognitionApi.setLoggingEnabled(AppPreferences.getInstance().isEnableAdasFullFrameRecording());
                }
                break;
            }
            case "pref_accelerometer_threshold": {
                SignDetector signDetectorAccelerometer = CalverelSdk.getInstance().getAdasController();
                if (signDetectorAccelerometer != null) {
                    signDetectorAccelerometer.setParameters(signDetectorAccelerometer.getParameters()
                            .toBuilder()
                            .setAccelerometerSensitivity(AppPreferences.getInstance().getAccelerometerThreshold())
                            .build());
                }
                break;
            }
            case "pref_show_developer_settings": {
                adas.RecognizerListener recognizerApi = getCameraSdkApi();
                if (recognizerApi != null) {
                    recognizerApi.setPreviewEnabled(AppPreferences.getInstance().isShowDeveloperSettings());
                }
                break;
            }
            case "pref_recognition_fps_limit":
                setRecognizerFpsLimit(AppPreferences.getInstance().getRecognitionFpsLimit());
                break;
            case "pref_max_disk_usage":
                if (diskManager != null) {
                    diskManager.setMaxSize(AppPreferences.getInstance().getMaxDiskUsage());
                }
                break;
            case "pref_lane_departure_warning_min_speed":
                refreshLaneDepartureSettings();
                break;
            case "pref_show_debug_overlay":
                updateDebugOverlay();
                break;
            // Force-enabled ADAS affects both the feature flags and the minimum speeds, so both
            // builders are applied to one parameter set and sent in a single setParameters call.
            case "pref_force_enable_adas":
                SignDetector signDetectorForceAdas = CalverelSdk.getInstance().getAdasController();
                if (signDetectorForceAdas != null) {
                    SignDetector.Parameters.ParametersBuilder builder = signDetectorForceAdas.getParameters().toBuilder();
                    configureFeatureFlags(builder);
                    applyDefaultFeatureFlags(builder);

                    signDetectorForceAdas.setParameters(builder.build());
                }
                break;
        }
    }

    /**
     * Without an action, including a null intent after a sticky restart, the command counts as a
     * start. Quit shuts the service down and returns START_NOT_STICKY so it is not restarted;
     * every other path returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!AppStrings.isSdkSupported()) {
            // The service shouldn't be started at all.
            // However, just in case, to make sure it doesn't try to do anything, stop it.
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // Overwritten on each command, so a start intent without the extra clears any earlier
            // return intent.
            returnIntent = (PendingIntent) intent.getParcelableExtra("return_to_app_intent");
        }

        AppLog.info(LOG_TAG, "onStartCommand(), action: " + action);
        if (action == null) {
            action = "valsaren.intent.action.start";
        }

        AppLog.info(LOG_TAG, "onStartCommand(), action: " + action);

        if (action.equals("valsaren.intent.action.quit")) {
            shutdownService();
            return START_NOT_STICKY;
        }
        // Recording on startup needs both the start action and a real intent carrying the extra.
        // With no screen open, the SDK is started here as the camera screen starts it, and
        // recording waits for it.
        if (action.equals("valsaren.intent.action.start")
                && intent != null && intent.getBooleanExtra("record_on_startup", false)) {
            // When the recorder already exists, say on a second start command, the flag is false
            // and recording starts at once; on a first start the flag is true and onSdkInitialized
            // starts the recording once the SDK is ready.
            recordWhenInitialized = cameraController == null;
            initializeSdk();
            if (!recordWhenInitialized) {
                startRecording(RecordingTrigger.APP_LAUNCH);
            }
        }
        return START_STICKY;
    }

    /**
     * On Android 13 and later the receiver is registered as not exported; older versions use the
     * two-argument form.
     */
    private void registerShutdownReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shutdownReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shutdownReceiver, filter);
        }
    }

    private void unregisterShutdownReceiver() {
        unregisterReceiver(shutdownReceiver);
    }

    /**
     * Ignores broadcasts without an action; for a shutdown it stops only the recording and leaves
     * the rest of the service running.
     */
    private void onShutdownBroadcast(Context context, Intent intent) {
        AppLog.debug(LOG_TAG, "Received broadcast: " + intent.getAction());

        String action = intent.getAction();
        if (action == null) {
            AppLog.error(LOG_TAG, "Broadcast action is null");
            return;
        }

        if (action.equals(Intent.ACTION_SHUTDOWN)) {
            AppLog.info(LOG_TAG, "Received ACTION_SHUTDOWN, stopping recording");
            stopRecording();
        }
    }

    /**
     * The recorder listeners are removed only when the recorder exists; detector, recognizer and
     * tracker listeners are skipped when those parts are unavailable.
     */
    private void unregisterListeners() {
        if (cameraController != null) {
            cameraController.removeStatusListener(cameraStateListener);
            cameraController.removeRecordingCallback(recordingListener);
            cameraController.removeFpsListener(fpsListener);
            cameraController.removeSnapshotListener(this);
        }

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.unregisterPreferenceListener(this);

        CalverelSdk sdk = CalverelSdk.getInstance();
        sdk.removeStateListener(sdkStateListener);
        sdk.removeNavigationListener(locationListener);

        SignDetector signDetector = sdk.getAdasController();
        if (signDetector != null) {
            signDetector.removeLaneDepartureListener(laneLeavingListener);
            signDetector.removeSpeedSignListener(signListener);
            signDetector.removeListener(harshListener);
        }

        adas.RecognizerListener recognizerApi = getCameraSdkApi();
        if (recognizerApi != null) {
            recognizerApi.removeCallback(recognizerListener);
        }

        GpsTracker recognitionApi = getRecognitionApi();
        if (recognitionApi != null) {
            recognitionApi.removeTrackerListener(trackerListener);
        }
    }

    private Notification buildForegroundNotification(List actions) {
        return buildNotification(actions, null);
    }

    /**
     * True only when no client is registered and neither the SDK recorder is recording nor the
     * detector is detecting.
     */
    private boolean hasNoClientsOrActivity() {
        return clients.isEmpty() && !hasActiveCapture();
    }

    /**
     * Called after a client leaves or a send fails, so the service keeps running while recording
     * or detection continues even with no clients left.
     */
    private void stopIfUnused() {
        if (hasNoClientsOrActivity()) {
            shutdownService();
        }
    }

    /**
     * Reads the recorder from the SDK, not from the cameraController field, so it also works
     * before onSdkInitialized has stored the field.
     */
    private boolean hasActiveCapture() {
        return isCameraRecording() || isAdasActive();
    }

    /**
     * A client that joins after initialization gets the full current state at once: service info,
     * recording, SDK, ADAS, location and tracker. Before that it gets only a copy of the stored
     * error, if one exists.
     */
    private void registerClient(int clientId, Messenger client) {
        AppLog.info(LOG_TAG, "registerClient, ID: " + clientId);

        try {
            if (cameraController != null) {
                client.send(buildServiceInfoMessage());
                client.send(buildRecordingStatusMessage());
                client.send(buildSdkStatusMessage());
                client.send(buildAdasStatusMessage());
                client.send(buildLocationMessage());
                client.send(buildTrackerInfoMessage());
            } else if (errorMessage != null) {
                client.send(Message.obtain(errorMessage));
            }

            // The client is added only after every send succeeded; a RemoteException skips the
            // put, so a dead client is never registered.
            clients.put(clientId, client);

            // Client 2 shows the debug overlay
            if (clientId == 2) {
                ensureDebugOverlay();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing client 2 makes updateDebugOverlay hide the debug view; afterwards the service may
     * stop itself if nothing else keeps it alive.
     */
    private void unregisterClient(int clientId) {
        AppLog.info(LOG_TAG, "unregisterClient, ID: " + clientId);

        clients.remove(clientId);

        updateDebugOverlay();
        stopIfUnused();
    }

    /**
     * Works on a copy of the message for each client, so the caller's message, including the
     * stored errorMessage, stays usable afterwards.
     */
    private void broadcastToClients(Message message) {
        Iterator iterator = clients.entrySet().iterator();
        boolean clientRemoved = false;

        while (iterator.hasNext()) {
            Messenger client = (Messenger) ((Map.Entry) iterator.next()).getValue();
            try {
                // A message can only be sent once, so every client gets its own copy
                Message copy = new Message();
                copy.copyFrom(message);
                client.send(copy);
            } catch (RemoteException e) {
                AppLog.warn(LOG_TAG, "Client disconnected");
                // Removing through the iterator lets the loop drop dead clients without a
                // ConcurrentModificationException.
                iterator.remove();
                clientRemoved = true;
            }
        }

        // Checked once after the loop, so several dead clients cause at most one shutdown check.
        if (clientRemoved) {
            stopIfUnused();
        }
    }

    /**
     * A second request while one is pending gets failure code 17 without disturbing the one in
     * progress. Without a recorder it fails at once; otherwise the result arrives through
     * onSnapshotTaken or onSnapshotFailed.
     */
    private void requestSnapshot() {
        if (snapshotPending) {
            broadcastToClients(Message.obtain(null, 17));
            return;
        }
        if (cameraController == null) {
            onSnapshotFailed();
            return;
        }

        snapshotPending = true;

        cameraController.takeSnapshot();
    }

    /**
     * Reports locked when lockVideo returns true; a false result or an uninitialized SDK sends
     * code 25.
     */
    private void lockVideoManually() {
        CameraInternalApi cameraInternalApi = getCameraInternalApi();
        if (cameraInternalApi != null && cameraInternalApi.lockVideo()) {
            sendLockedVideoState(true);
        } else {
            sendSimpleMessage(25);
        }
    }

    /**
     * Toggles the lock and reports locked only for LOCKED_MANUAL; any other returned state is
     * reported as unlocked, and a null state or uninitialized SDK sends code 25.
     */
    private void lockCurrentVideo() {
        CameraInternalApi cameraInternalApi = getCameraInternalApi();
        if (cameraInternalApi != null) {
            LibraryItemLockState lockState = cameraInternalApi.toggleVideoLock();

            if (lockState == null) {
                sendSimpleMessage(25);
            } else {
                sendLockedVideoState(lockState == LibraryItemLockState.LOCKED_MANUAL);
            }
        } else {
            sendSimpleMessage(25);
        }
    }

    private void sendLockedVideoState(boolean locked) {
        Message message = Message.obtain(null, 24);
        message.getData().putBoolean("is_locked_video", locked);

        broadcastToClients(message);
    }

    /**
     * Sends everything registerClient sends except the SDK status, which is only broadcast by
     * TrackerListener.
     */
    private void sendAllStatus() {
        Message message = buildServiceInfoMessage();
        broadcastToClients(message);

        sendRecordingStatus();
        sendAdasStatus();
        sendLocationStatus();
        sendTrackerInfo();
    }

    /**
     * Returns early without clients, so no message is obtained when nobody would receive it.
     */
    private void sendSimpleMessage(int messageId) {
        if (clients.isEmpty()) {
            return;
        }
        Message message = Message.obtain(null, messageId);
        broadcastToClients(message);
    }

    private void sendSdkStatus() {
        Message message = buildSdkStatusMessage();
        broadcastToClients(message);
    }

    private void sendRecordingStatus() {
        Message message = buildRecordingStatusMessage();
        broadcastToClients(message);
    }

    private void sendLocationStatus() {
        Message message = buildLocationMessage();
        broadcastToClients(message);
    }

    private void sendAdasStatus() {
        Message message = buildAdasStatusMessage();
        broadcastToClients(message);
    }

    /**
     * The OverlayData object goes into the bundle as a Serializable, holding the latest speed text
     * and coordinates.
     */
    private void sendOverlayData() {
        Message message = Message.obtain(null, 15);
        message.getData().putSerializable("overlay_data", overlayData);

        broadcastToClients(message);
    }

    private void sendTrackerInfo() {
        Message message = buildTrackerInfoMessage();
        broadcastToClients(message);
    }

    /**
     * The ADAS state is derived from isAdasActive at the moment the message is built.
     */
    private Message buildAdasStatusMessage() {
        AdasState adasStatus = AdasState.of(isAdasActive());

        Message message = Message.obtain(null, 30);
        Bundle data = message.getData();

        data.putParcelable("is_adas_enabled", adasStatus);
        return message;
    }

    /**
     * Carries the current ProcessingState as the message object and not in the data bundle.
     */
    private Message buildLocationMessage() {
        return Message.obtain(null, 32, locationState);
    }

    private GpsTracker getRecognitionApi() {
        try {
            // This reads the private "privateApi" field of CalverelSdk by reflection without
            // checking SDK state. A renamed field throws IllegalStateException, so callers' null
            // checks only cover a null field value.
            Field privateApiField = CalverelSdk.class.getDeclaredField("privateApi");

            privateApiField.setAccessible(true);

            return (GpsTracker) privateApiField.get(CalverelSdk.getInstance());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Failed to access the SDK");
        }
    }

    private Message buildSdkStatusMessage() {
        return Message.obtain(null, 31, sdkStatus);
    }

    /**
     * When the tracker field is null, every entry falls back to an empty string, 0 or false, so
     * clients always receive all five keys.
     */
    private Message buildTrackerInfoMessage() {
        Message message = Message.obtain(null, 1032);
        Bundle messageData = message.getData();

        GpsTracker recognitionApi = getRecognitionApi();

        String url = recognitionApi != null ? recognitionApi.getTrackerInitializationUrl() : "";
        messageData.putString("tracker_initialization_url", url);

        url = recognitionApi != null ? recognitionApi.getServerUrl() : "";
        messageData.putString("recognition_results_upload_url", url);

        int batchSize = recognitionApi != null ? recognitionApi.getUpdateIntervalSec() : 0;
        messageData.putInt("recognition_results_upload_batch_size", batchSize);

        url = recognitionApi != null ? recognitionApi.getTrackerUid() : "";
        messageData.putString("tracker_uid", url);

        boolean publishingGpsPositions = recognitionApi != null && recognitionApi.isPublishingGpsPositions();
        messageData.putBoolean("is_publishing_gps_positions", publishingGpsPositions);

        return message;
    }

    /**
     * The recording duration and disk usage are read at build time, so each status message is a
     * fresh snapshot.
     */
    private Message buildRecordingStatusMessage() {
        final int recordingFragmentDuration = cameraController != null ? cameraController.getRecordingDuration() : 0;

        Message message = Message.obtain(null, 22);
        Bundle data = message.getData();

        data.putBoolean("is_recording", cameraController != null && cameraController.isRecording());
        data.putSerializable("recording_start_reason", recordingStartReason);
        data.putInt("recording_duration", recordingFragmentDuration);
        data.putInt("disk_usage_percentage", computeDiskUsagePercent());

        return message;
    }

    /**
     * Sign set ids come from the live detector and not from the preference field, so before
     * initialization the list is empty, and so is the list of supported sizes without a recorder.
     */
    private Message buildServiceInfoMessage() {
        SignDetector signDetector = CalverelSdk.getInstance().getAdasController();

        List signSets = new ArrayList<String>();
        if (signDetector != null) {
            for (SignDetector.SignSetInfo signSetInfo : signDetector.getSignSets()) {
                signSets.add(signSetInfo.getId());
            }
        }

        final List supportedPreviewSizes = cameraController != null
                ? cameraController.getSupportedVideoSizes() : new ArrayList<>();

        InitState sdkState = CalverelSdk.getInstance().getState();

        ServiceInfo serviceInfo = ServiceInfo.of(sdkState == InitState.INITIALIZED,
                supportedPreviewSizes, signSets, snapshotPending);
        Message message = Message.obtain(null, 10);
        Bundle messageData = message.getData();
        messageData.putParcelable("service_info", serviceInfo);

        return message;
    }

    /**
     * Example: 300 used plus 50 pending and 650 free after pending gives 350 of 1000, which is 35.
     * When both parts are 0, for example before diskManager exists, it reports 100.
     */
    private int computeDiskUsagePercent() {
        final long totalSpace = getUsedDiskBytes() + getFreeDiskBytes();
        return totalSpace == 0L ? 100 : (int) Math.round(getUsedDiskBytes() / (double) totalSpace * 100);
    }

    /**
     * Bytes the recorder still holds pending are counted as used here, matching the amount
     * getFreeDiskBytes subtracts.
     */
    private long getUsedDiskBytes() {
        if (diskManager == null) {
            return 0L;
        }

        final long usedSpaceBytes = diskManager.getUsedSize();
        return cameraController != null ? usedSpaceBytes + cameraController.getPendingBytes() : usedSpaceBytes;
    }

    private long getFreeDiskBytes() {
        if (diskManager == null) {
            return 0L;
        }

        final long freeSpaceBytes = diskManager.getFreeSpace();
        // Clamped at zero: 20 free with 50 pending gives 0, not -30.
        return Math.max(0L, cameraController != null ? freeSpaceBytes - cameraController.getPendingBytes() : freeSpaceBytes);
    }

    /**
     * Stores the new state first, so later builders start from it. Speed text is updated only when
     * the fix has a speed, coordinates on every call, and clients receive the location status
     * every time.
     */
    private void onLocationUpdated(ProcessingState location) {
        locationState = location;

        Location loc = location.getLocation();
        if (loc.hasSpeed()) {
            float metersPerSecond = location.getLocation().getSpeed();
            // Example: 13.9 m/s converts to 50.04 km/h, which rounds to 50 before formatting into
            // speedReading in the chosen units.
            int kpHInt = (int) Math.round(SpeedUnit.METERS_PER_SECOND.toKilometersPerHour(metersPerSecond));
            unitsFormatter.formatSpeed(kpHInt, speedReading);
            updateSpeedOverlay();
        }

        String coordinates = String.format("%s %s", CoordinateFormatter.formatLatitude(loc.getLatitude()),
                CoordinateFormatter.formatLongitude(loc.getLongitude()));
        overlayData.setCoordinates(coordinates);

        if (overlayData.isChanged()) {
            sendOverlayData();
        }

        sendLocationStatus();
    }

    /**
     * An empty speed value clears the overlay text instead of showing a bare unit label.
     */
    private void updateSpeedOverlay() {
        if (!speedReading.getValue().isEmpty()) {
            String formattedSpeedValue = AppStrings.getSpeedUnitLabel(speedReading.getUnits(), this);
            String speedReadingText = speedReading.getValue() + " " + formattedSpeedValue;
            overlayData.setSpeedText(speedReadingText);
        } else {
            overlayData.setSpeedText("");
        }

        if (overlayData.isChanged()) {
            sendOverlayData();
        }
    }

    /**
     * Force-enabled ADAS overrides everything, including both suppression flags. Otherwise either
     * flag disables all features, and only lane departure and speed signs have their own
     * preference; any other feature counts as enabled.
     */
    private boolean isFeatureEnabled(AdasFeature adasFeature) {
        if (AppPreferences.getInstance().isForceEnableAdas()) {
            return true;
        } else if (featuresSuppressed || laneSuppressed) {
            return false;
        } else {
            AppPreferences prefs = AppPreferences.getInstance();
            switch (adasFeature) {
                case LANE_DEPARTURE:
                    return prefs.isLaneDepartureWarning();
                case SPEED_SIGN:
                    return prefs.isSpeedLimitWarningEnabled();
                default:
                    return true;
            }
        }
    }

    /**
     * Below Android 11 no type is declared. From Android 11 on, the microphone type is added only
     * when the recorder exists and audio recording is on, so the call made in onCreate declares
     * only location and camera.
     */
    private int foregroundServiceType() {
        int serviceType;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            serviceType = 0;
        } else if (cameraController != null && AppPreferences.getInstance().isRecordAudio()) {
            serviceType = android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    | android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                    | android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
        } else {
            serviceType = android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                    | android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
        }
        return serviceType;
    }

    /**
     * Any speed unit value other than 1 selects kilometres per hour for the burned-in overlay.
     */
    private static OverlayConfiguration.SpeedUnit2 getOverlaySpeedUnits() {
        // 1 stands for miles per hour
        if (AppPreferences.getInstance().getSpeedUnits() != 1) {
            return OverlayConfiguration.SpeedUnit2.KILOMETERS_PER_HOUR;
        }
        return OverlayConfiguration.SpeedUnit2.MILES_PER_HOUR;
    }

    /**
     * Returns null when the video overlay preference is off, which leaves the overlay out of the
     * recording configuration.
     */
    private OverlayConfiguration buildVideoOverlayConfig() {
        if (!AppPreferences.getInstance().isVideoOverlay()) {
            return null;
        }

        OverlayConfiguration.OverlayConfigurationBuilder builder = OverlayConfiguration.createDefault()
                .setSpeedUnits(getOverlaySpeedUnits())
                .setLogo(ContextCompat.getDrawable(this, DrawableResources.overlay_logo));

        // The font comes from the branded theme attribute; a resource id of 0 means no font is
        // set, so the default typeface stays.
        TypedArray attributes = obtainStyledAttributes(StyleResources.CalverelTheme_DayNight_Branded,
                new int[]{AttributeResources.videoOverlayFont});
        int fontId = attributes.getResourceId(0, 0);
        if (fontId != 0) {
            builder.setTypeface(ResourcesCompat.getFont(this, fontId));
        }
        attributes.recycle();

        return builder.build();
    }

    /**
     * Resolution and fragment duration come from preferences at each recording start, so changes
     * take effect with the next recording.
     */
    private VideoConfiguration buildRecordingConfig() {
        AppPreferences prefs = AppPreferences.getInstance();
        VideoConfiguration.VideoConfigurationBuilder builder = VideoConfiguration.createDefault()
                .setVideoSize(prefs.getVideoResolution())
                .setFragmentDuration(prefs.getVideoFragmentDuration())
                .setOverlayConfiguration(buildVideoOverlayConfig());

        OverlayConfiguration overlayConfig = buildVideoOverlayConfig();
        if (overlayConfig != null) {
            builder.setOverlayConfiguration(overlayConfig);
        }
        return builder.build();
    }

    /**
     * Does nothing before the SDK is INITIALIZED; onSdkInitialized reapplies the stored limit
     * through applyInitialSettings.
     */
    private void setRecognizerFpsLimit(int fpsLimit) {
        adas.RecognizerListener recognizerApi = getCameraSdkApi();
        if (recognizerApi != null) {
            recognizerApi.setFpsLimit(fpsLimit);
        }
    }

    /**
     * Copies the recorder's current parameters and changes only autofocus, so the surface and
     * audio settings stay as they are.
     */
    private void setAutofocus(boolean autofocus) {
        if (cameraController == null) {
            return;
        }
        VideoRecorder.RecordingParameters currentConfig = cameraController.getParameters();
        cameraController.setParameters(currentConfig.toBuilder().setAutofocus(autofocus).build());
    }

    /**
     * Clears only laneSuppressed; featuresSuppressed still disables features if it is set.
     */
    private void resumeLaneDeparture() {
        laneSuppressed = false;
        refreshAdasConfig();
    }

    /**
     * Turning audio on without the permission reports the missing permission and leaves the
     * recorder unchanged; onPermissionsResult calls this again once access is granted.
     */
    private void setRecordAudio(boolean recordAudio) {
        if (recordAudio) {
            if (!ensureAudioPermission()) {
                return;
            }
        }
        if (cameraController != null) {
            VideoRecorder.RecordingParameters currentConfig = cameraController.getParameters();
            cameraController.setParameters(currentConfig.toBuilder().setAudioMuted(!recordAudio).build());
        }
    }

    /**
     * Besides returning false, a missing permission hides the overlays and broadcasts error 6 with
     * the permission name, so every caller triggers the client's permission request.
     */
    private boolean ensureAudioPermission() {
        boolean audioEnabled = Permissions.hasPermission(this, Manifest.permission.RECORD_AUDIO);

        if (!audioEnabled) {
            reportMissingPermission(Manifest.permission.RECORD_AUDIO);
            return false;
        } else {
            return true;
        }
    }

    private void setTrackerInitUrl(String url) {
        String oldUrl = trackerInitUrl;
        // The field is updated first so that initCalverelSdk can apply it later if the tracker is
        // not available yet. A malformed URL restores the old value.
        trackerInitUrl = url;

        GpsTracker recognitionApi = getRecognitionApi();
        if (recognitionApi != null) {
            try {
                recognitionApi.setTrackerInitializationUrl(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                trackerInitUrl = oldUrl;
            }
        }
    }

    /**
     * Returns null unless the SDK is INITIALIZED, then reads the detector's private "privateApi"
     * field by reflection; a missing field throws IllegalStateException rather than returning
     * null.
     */
    private adas.RecognizerListener getCameraSdkApi() {
        if (CalverelSdk.getInstance().getState() != InitState.INITIALIZED) {
            return null;
        }

        try {
            Field privateApiField = AdasController.class.getDeclaredField("privateApi");

            privateApiField.setAccessible(true);

            return (adas.RecognizerListener) privateApiField.get(CalverelSdk.getInstance().getAdasController());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Failed to access the SDK");
        }
    }

    /**
     * Same pattern as getCameraSdkApi, reading "privateApi" from the SDK's camera controller cast
     * to CameraControllerImpl.
     */
    private CameraInternalApi getCameraInternalApi() {
        if (CalverelSdk.getInstance().getState() != InitState.INITIALIZED) {
            return null;
        }

        try {
            Field privateApiField = CameraControllerImpl.class.getDeclaredField("privateApi");

            privateApiField.setAccessible(true);

            return (CameraInternalApi) privateApiField.get(CalverelSdk.getInstance().getCameraController());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("Failed to access the SDK");
        }
    }

    /**
     * Values of 0 or less are rejected; a valid value goes to the tracker's setUpdateIntervalSec
     * and clients get the updated tracker info. It is not applied when the tracker field is null.
     */
    private void setResultsUploadBatchSize(int batchSize) {
        AppLog.error(LOG_TAG, "[setRecognitionResultsUploadBatchSize] batchSize: " + batchSize);

        if (batchSize <= 0) {
            AppLog.error(LOG_TAG, "[setRecognitionResultsUploadBatchSize] Incorrect value: " + batchSize);
            return;
        }

        GpsTracker recognitionApi = getRecognitionApi();
        if (recognitionApi != null) {
            recognitionApi.setUpdateIntervalSec(batchSize);
            sendTrackerInfo();
        }
    }

    /**
     * The result arrives later through TrackerListener.onPublishGpsPositionsFinished.
     */
    private void publishGpsPositions() {
        GpsTracker recognitionApi = getRecognitionApi();
        if (recognitionApi != null) {
            recognitionApi.publishGpsPositions();
        }
    }

    /**
     * Applies the current feature flags to the detector and reports the new ADAS status.
     */
    private void refreshAdasConfig() {
        SignDetector signDetector = CalverelSdk.getInstance().getAdasController();
        if (signDetector == null) {
            return;
        }

        // Changes only the enabled flags; minimum speeds stay as set by
        // refreshLaneDepartureSettings or buildAdasConfig.
        SignDetector.Parameters.ParametersBuilder builder = signDetector.getParameters().toBuilder();
        configureFeatureFlags(builder);
        signDetector.setParameters(builder.build());

        sendAdasStatus();
    }

    /**
     * Applies the minimum speeds of the features to the detector.
     */
    private void refreshLaneDepartureSettings() {
        SignDetector signDetector = CalverelSdk.getInstance().getAdasController();
        if (signDetector == null) {
            return;
        }

        // Only the minimum speeds change here, and no status is broadcast because enabled flags
        // are unaffected.
        SignDetector.Parameters.ParametersBuilder builder = signDetector.getParameters().toBuilder();
        applyDefaultFeatureFlags(builder);
        signDetector.setParameters(builder.build());
    }

    // Shutdown
    private void shutdownService() {
        // Leaves the foreground and asks the system to stop; the actual teardown happens later in
        // onDestroy.
        AppLog.info(LOG_TAG, "stop()");

        stopForeground(true);
        stopSelf();

        // Sent before the map is cleared, because sendSimpleMessage returns early when there are
        // no clients.
        sendSimpleMessage(23);

        clients.clear();
    }

    /**
     * Starts only when the recorder exists and is idle; any other case just resends the recording
     * status so the client view matches reality. When the recording preference is on, it also
     * starts the SDK's track recorder through startValsaren.
     */
    private void startRecording(RecordingTrigger reason) {
        AppLog.info(LOG_TAG, "[startRecording] Reason: " + reason);

        if (cameraController != null && !cameraController.isRecording()) {
            VideoRecorder.RecordingParameters parameters = cameraController.getParameters();
            // Unmuted audio without permission cancels the start; ensureAudioPermission has
            // already reported the missing permission by this point.
            if (!parameters.isAudioMuted() && !ensureAudioPermission()) {
                sendRecordingStatus();
                return;
            }

            AppLog.info(LOG_TAG, "Selected video resolution: " + AppPreferences.getInstance().getVideoResolution());

            recordingStartReason = reason;
            // Timing starts here, before the recorder confirms, so onStopped measures from the
            // request.
            recordingStartNanos = System.nanoTime();

            cameraController.startRecording(buildRecordingConfig());

            if (AppPreferences.getInstance().isEnableTrackRecorder()) {
                CalverelSdk sdk = CalverelSdk.getInstance();
                sdk.startValsaren();
            }
        } else {
            sendRecordingStatus();
        }
    }

    /**
     * Also stops the track recorder whenever its preference is on, even without a recorder or an
     * active recording.
     */
    private void stopRecording() {
        AppLog.info(LOG_TAG, "[stopRecording]");

        if (cameraController != null) {
            cameraController.stopRecording();
        }

        if (AppPreferences.getInstance().isEnableTrackRecorder()) {
            CalverelSdk sdk = CalverelSdk.getInstance();
            sdk.stopValsaren();
        }
    }

    /**
     * Built only in onSdkInitialized; holderSurface is null if the hidden view's surface does not
     * exist yet, and SurfaceCallback later sets it.
     */
    private VideoRecorder.RecordingParameters buildCameraConfig() {
        return VideoRecorder.RecordingParameters.newBuilder()
                .setAutofocus(AppPreferences.getInstance().isAutofocus())
                .setAudioMuted(!AppPreferences.getInstance().isRecordAudio())
                .setSurface(holderSurface)
                .build();
    }

    private boolean isCameraRecording() {
        VideoRecorder recorder = CalverelSdk.getInstance().getCameraController();
        return recorder != null && recorder.isRecording();
    }

    /**
     * Gives the initial detector parameters to initCalverelSdk, combining sensitivity,
     * calibration, sign sets, feature flags and minimum speeds.
     */
    private SignDetector.Parameters buildAdasConfig() {
        final AppPreferences prefs = AppPreferences.getInstance();
        final SignDetector.Parameters.ParametersBuilder builder = SignDetector.Parameters.build();

        builder.setAccelerometerSensitivity(prefs.getAccelerometerThreshold())
                .setVanishingPoint(prefs.getCalibration())
                .setSignSetIds(signSets);

        configureFeatureFlags(builder);

        applyDefaultFeatureFlags(builder);

        return builder.build();
    }

    /**
     * With force-enabled ADAS both minimum speeds become 0, so the features work at any speed;
     * otherwise each comes from getRecognitionLimit for its feature.
     */
    private void applyDefaultFeatureFlags(SignDetector.Parameters.ParametersBuilder builder) {
        AppPreferences prefs = AppPreferences.getInstance();
        boolean forceEnableAdas = prefs.isForceEnableAdas();

        if (!forceEnableAdas) {
            int laneDepartureDetectionMinSpeed = prefs.getRecognitionLimit(AdasFeature.LANE_DEPARTURE);
            int signRecognitionMinSpeed = prefs.getRecognitionLimit(AdasFeature.SPEED_SIGN);

            builder.setLaneDepartureWarningsMinSpeed(laneDepartureDetectionMinSpeed)
                    .setSpeedFenmeVexMinSpeed(signRecognitionMinSpeed);
        } else {
            builder.setLaneDepartureWarningsMinSpeed(0)
                    .setSpeedFenmeVexMinSpeed(0);
        }
    }

    /**
     * Both flags go through isFeatureEnabled, so suppression and force-enable apply equally to
     * both features.
     */
    private void configureFeatureFlags(SignDetector.Parameters.ParametersBuilder builder) {
        builder.setLaneDepartureWarningsEnabled(isFeatureEnabled(AdasFeature.LANE_DEPARTURE))
                .setSpeedFenmeVexEnabled(isFeatureEnabled(AdasFeature.SPEED_SIGN));
    }

    private boolean isAdasActive() {
        SignDetector signDetector = CalverelSdk.getInstance().getAdasController();
        return signDetector != null && signDetector.isDetecting();
    }

    /**
     * Called from client message 18 and from onDestroy.
     */
    private void suspendLaneDeparture() {
        laneSuppressed = true;
        refreshAdasConfig();
    }

    /**
     * Calls stopTracking on the tracker when the field is set.
     */
    private void resetTrackerSession() {
        GpsTracker recognitionApi = getRecognitionApi();
        if (recognitionApi != null) {
            recognitionApi.stopTracking();
        }
    }

    /**
     * Run for client 2: makes sure the hidden preview window exists and adds the debug view when
     * the preference asks for it and none is shown.
     */
    private void ensureDebugOverlay() {
        showPreviewOverlay();

        if (AppPreferences.getInstance().isShowDebugOverlay() && debugView == null) {
            showDebugView();
        }
    }

    private void hidePreviewOverlay() {
        removeWindowView(overlayLayout);
    }

    /**
     * The layout and the hidden SurfaceView are created once and reused; addWindowView refuses a
     * view already attached, so repeated calls do not add a second window.
     */
    private void showPreviewOverlay() {
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(this);
        }

        if (previewView.getParent() == null) {
            // The SurfaceView is 1 by 1 pixel, so the window holds a surface for the recorder
            // without covering visible content.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
            overlayLayout.addView(previewView, params);
        }

        final WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        getOverlayWindowType(),
                        // The FLAG_NOT_TOUCHABLE flag allows touch events to be sent to the other
                        // windows rather than the overlay
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;

        // Adding the window creates the SurfaceView's surface, which reaches
        // SurfaceCallback.surfaceCreated and from there the recorder parameters.
        addWindowView(overlayLayout, params);
    }

    private static int getOverlayWindowType() {
        return getAlertWindowType();
    }

    private static int getAlertWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    private void updateDebugView() {
        if (debugView != null) {
            debugView.resetStats();
        }
    }

    /**
     * The debug view is shown only for debug preference on, client 2 registered and an existing
     * detector; any other combination removes it.
     */
    private void updateDebugOverlay() {
        if (AppPreferences.getInstance().isShowDebugOverlay()
                && clients.containsKey(2)
                && CalverelSdk.getInstance().getAdasController() != null) {

            showDebugView();
        } else {
            hideDebugView();
        }
    }

    /**
     * Returns early when the view already exists. A failed window add resets the field to null, so
     * a later call can try again.
     */
    private void showDebugView() {
        if (debugView != null) {
            return;
        }

        debugView = new DebugView(this);

        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        // Full screen width and 70 percent of the height, for example 1080 by 1680 on a 1080 by
        // 2400 display.
        final WindowManager.LayoutParams layout = new WindowManager.LayoutParams(screenSize.x, Math.round(screenSize.y * 0.7F),
                getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        layout.gravity = Gravity.START | Gravity.CENTER_VERTICAL;

        if (!addWindowView(debugView, layout)) {
            debugView = null;
            return;
        }

        updateDebugFeatureStates();
    }

    /**
     * Without overlay permission it broadcasts error 5 and returns false. It adds the view only
     * when the view has no window token, and returns false for a view already attached or when the
     * window manager throws.
     */
    private boolean addWindowView(View view, WindowManager.LayoutParams params) {
        if (!Permissions.canDrawOverlays(this)) {
            reportError(5);
            return false;
        }

        if (view.getWindowToken() == null) {
            try {
                windowManager.addView(view, params);
                return true;
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Needs the debug view and an initialized SDK; each feature's shown state is the value
     * returned by startFeature on the recognizer.
     */
    private void updateDebugFeatureStates() {
        if (debugView == null) {
            return;
        }

        CalverelSdk sdk = CalverelSdk.getInstance();
        if (sdk.getState() != InitState.INITIALIZED) {
            return;
        }

        adas.RecognizerListener recognizerApi = getCameraSdkApi();
        if (recognizerApi == null) {
            return;
        }

        final AdasFeature[] features = {AdasFeature.LANE_DEPARTURE,
                AdasFeature.SPEED_SIGN};
        for (AdasFeature adasFeature : features) {
            debugView.setRecognitionFeatureState(adasFeature,
                    recognizerApi.startFeature(adasFeature));
        }
    }

    /**
     * The field is reset after removal, so showDebugView can create a new view later.
     */
    private void hideDebugView() {
        if (debugView != null) {
            removeWindowView(debugView);
            debugView = null;
        }
    }

    /**
     * An IllegalArgumentException from a view that is not attached is swallowed, so hiding twice,
     * or before showing, is harmless.
     */
    private void removeWindowView(View view) {
        try {
            windowManager.removeView(view);
        } catch (IllegalArgumentException e) {
            // The view is not attached to the window manager
        }
    }

    /**
     * Uses notification id 1, the same id buildNotification posts under, so each call replaces the
     * existing notification; any exception is logged instead of crashing the service.
     */
    private void startForegroundSafely(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 foregroundServiceType returns 0, because types are only set from
                // Android 11.
                startForeground(1, notification, foregroundServiceType());
            } else {
                startForeground(1, notification);
            }
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "Failed to start foreground service", e);
        }
    }

    /**
     * Re-enters the foreground with the new text and actions, which also recomputes the service
     * type after initialization.
     */
    private void showNotificationWithActions(String text,
                                             List actions) {
        final Notification notification = buildNotification(buildActionList(actions), text);
        startForegroundSafely(notification);
    }

    private static int getPendingIntentFlags() {
        return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
    }

    private List defaultActions() {
        return buildActionList(null);
    }

    /**
     * The quit action always comes first, followed by any extra actions from the client.
     */
    private List buildActionList(List extraActions) {
        final List actions = new ArrayList<>();
        actions.add(buildQuitAction());

        if (extraActions != null) {
            actions.addAll(extraActions);
        }
        return actions;
    }

    /**
     * Creates the channel on each build, which the notification manager accepts for an existing
     * id, then posts the notification directly under id 1 as well as returning it for
     * startForeground.
     */
    private Notification buildNotification(List actions, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_capture_service");
        builder.setVisibility(1)
                .setOngoing(true)
                .setPriority(0)
                .setContentTitle(getAppLabel())
                .setCategory("service")
                .setSmallIcon(android.R.drawable.ic_menu_camera);

        for (NotificationCompat.Action it : (List<NotificationCompat.Action>) actions) {
            builder.addAction(it);
        }

        if (returnIntent != null) {
            builder.setContentIntent(returnIntent);
        }

        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }

        final Notification notification = builder.build();

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // IMPORTANCE_NONE keeps the channel silent for the ongoing service notification.
        final NotificationChannel channel = new NotificationChannel("channel_capture_service",
                getText(StringResources.app_name),
                NotificationManager.IMPORTANCE_NONE);

        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(1, notification);

        return notification;
    }

    /**
     * The quit action reaches onStartCommand with the quit action, which shuts the service down.
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
     */
    private NotificationCompat.Action buildQuitAction() {
        Intent intent = new Intent(this, CaptureService.class);
        intent.setAction("valsaren.intent.action.quit");
        PendingIntent pendingIntent = PendingIntent.getService(this,
                1, intent, getPendingIntentFlags());

        return new NotificationCompat.Action.Builder(
                android.R.drawable.ic_lock_power_off,
                getString(StringResources.quit),
                pendingIntent).build();
    }

    /**
     * Uses the application's label resource when one exists, otherwise the app name string.
     */
    private String getAppLabel() {
        int stringId = getApplicationInfo().labelRes;
        return stringId > 0 ? getString(stringId) : getString(StringResources.app_name);
    }

    private void reportError(int errorCode) {
        reportErrorWithData(errorCode, null);
    }

    /**
     * One message object is reused for every error. New data replaces the bundle, the code is
     * added to it, and a fatal code also shuts the service down after broadcasting.
     */
    private void reportErrorWithData(int errorCode, Bundle data) {
        if (errorMessage == null) {
            errorMessage = Message.obtain(null, 13);
        }

        if (data != null) {
            // Without new data the old bundle stays, so keys such as "permissions" from an earlier
            // error can remain next to the new code.
            errorMessage.setData(data);
        }

        errorMessage.getData().putInt("error_code", errorCode);
        broadcastToClients(errorMessage);

        if (ServiceMessages.isFatalError(errorCode)) {
            shutdownService();
        }
    }

    private void reportMissingPermission(String permission) {
        reportMissingPermissions(new String[]{permission});
    }

    /**
     * The overlays are hidden before error 6 carries the missing permission names to clients.
     */
    private void reportMissingPermissions(String[] permissions) {
        hidePreviewOverlay();
        hideDebugView();

        Bundle data = new Bundle();
        data.putStringArray("permissions", permissions);
        reportErrorWithData(6, data);
    }

    /**
     * Restores the overlays hidden by reportMissingPermissions. Arrays of different lengths are
     * rejected; a granted RECORD_AUDIO reapplies the audio preference to the recorder.
     */
    private void onPermissionsResult(String[] permissions, int[] grantResults) {
        showPreviewOverlay();
        updateDebugOverlay();

        if (permissions.length != grantResults.length) {
            AppLog.error(LOG_TAG, "onRequestPermissionsResult received invalid arguments");
            return;
        }

        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && granted) {
                setRecordAudio(AppPreferences.getInstance().isRecordAudio());
            }
        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep a destroyed service reachable;
     * each code maps to one service method on the handler's thread.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference serviceRef;

        private MessageHandler(CaptureService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final CaptureService service = (CaptureService) serviceRef.get();
            // Covers both a collected service and one in teardown, so no method runs on released
            // parts.
            if (service == null || service.destroyed) {
                AppLog.warn(LOG_TAG, "CaptureService is null or destroyed");
                return;
            }

            // peekData returns null when the message has no bundle, which codes 16 and 29 check
            // for.
            final Bundle messageData = msg.peekData();
            final String error;

            switch (msg.what) {
                case 2:
                    service.registerClient(msg.getData().getInt("client_id"),
                            msg.replyTo);
                    break;
                case 3:
                    service.unregisterClient(msg.getData().getInt("client_id"));
                    break;
                case 4:
                    // A missing reason counts as a user request.
                    RecordingTrigger recordingStartReason =
                            (RecordingTrigger) msg.getData().getSerializable("recording_start_reason");
                    service.startRecording(recordingStartReason == null
                            ? RecordingTrigger.USER_REQUEST : recordingStartReason);
                    break;
                case 5:
                    service.stopRecording();
                    break;
                case 6:
                    service.requestSnapshot();
                    break;
                case 7:
                    service.lockVideoManually();
                    break;
                case 8:
                    service.setPreviewSurface((Surface) msg.obj);
                    break;
                case 9:
                    service.lockCurrentVideo();
                    break;
                case 13:
                    service.shutdownService();
                    break;
                case 14:
                    service.showPreviewOverlay();
                    service.updateDebugOverlay();
                    break;
                case 16:
                    if (messageData == null) {
                        error = "MSG_REQUEST_PERMISSIONS_RESULTS doesn't have any data";
                        AppLog.error(LOG_TAG, error);
                        break;
                    }

                    String[] permissions = messageData.getStringArray("permissions");
                    int[] grantResults = messageData.getIntArray("permissions_grant_results");

                    if (permissions == null || grantResults == null) {
                        error = "MSG_REQUEST_PERMISSIONS_RESULTS is invalid";
                        AppLog.error(LOG_TAG, error);
                        break;
                    }

                    service.onPermissionsResult(permissions, grantResults);
                    break;
                case 17:
                    service.resumeLaneDeparture();
                    break;
                case 18:
                    service.suspendLaneDeparture();
                    break;
                case 19:
                    service.initializeSdk();
                    break;
                case 20:
                    service.reinitializeCamera();
                    break;
                case 24:
                    service.resetTrackerSession();
                    break;
                case 29:
                    Object text = msg.obj;
                    // Only a String object sets the text; the actions are optional, and null
                    // leaves just the quit action.
                    if (text != null && text instanceof String) {
                        List actions =
                                messageData != null ? (List) messageData.getParcelableArrayList("notification_actions") : null;
                        service.showNotificationWithActions((String) text, actions);
                    }
                    break;
                case 1000:
                    service.updateDebugView();
                    break;
                case 1001:
                    int fpsLimit = msg.getData().getInt("adas_fps_limit");
                    service.setRecognizerFpsLimit(fpsLimit);
                    break;
                case 1004:
                    service.setRecognitionSurface((Surface) msg.obj);
                    break;
                case 1005:
                    String url = messageData.getString("tracker_initialization_url");
                    service.setTrackerInitUrl(url);
                    break;
                case 1006:
                    service.publishGpsPositions();
                    break;
                case 1008:
                    int batchSize = messageData.getInt("recognition_results_upload_batch_size");
                    service.setResultsUploadBatchSize(batchSize);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps holderSurface in step with the hidden SurfaceView and pushes it into the recorder
     * parameters when the recorder exists; otherwise buildCameraConfig picks it up later.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            AppLog.info(LOG_TAG, "surfaceChanged()");
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            AppLog.info(LOG_TAG, "surfaceCreated()");

            holderSurface = holder.getSurface();

            if (cameraController != null) {
                VideoRecorder.RecordingParameters config = cameraController.getParameters()
                        .toBuilder()
                        .setSurface(holderSurface)
                        .build();
                cameraController.setParameters(config);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            AppLog.info(LOG_TAG, "surfaceDestroyed()");

            // The recorder also gets a null surface so it stops using the destroyed one.
            holderSurface = null;

            if (cameraController != null) {
                VideoRecorder.RecordingParameters config = cameraController.getParameters()
                        .toBuilder()
                        .setSurface(null)
                        .build();
                cameraController.setParameters(config);
            }
        }
    }

    /**
     * Clears the stored error and the pending flag, then checks the video folder. When the SDK is
     * already INITIALIZED it only resends status; when it is INITIALIZING the request waits until
     * onStateChanged. In every other state it starts initialization.
     */
    private void initializeSdk() {
        errorMessage = null;
        sdkInitPending = false;

        if (!canInitializeLibrary()) {
            // Error 1 is broadcast when the video folder is missing or not writable, and the SDK
            // is not started.
            reportError(1);
            return;
        }

        final CalverelSdk sdk = CalverelSdk.getInstance();
        AppLog.info(LOG_TAG, "initialize(), current SDK state is: " + sdk.getState());

        switch (sdk.getState()) {
            case INITIALIZED:
                sendAllStatus();
                break;
            case INITIALIZING:
                sdkInitPending = true;
                break;
            default:
                initCalverelSdk(sdk);
                break;
        }
    }

    /**
     * Besides checking the folder, it caps the stored max disk usage at the available space: a
     * limit of 0, or 64000 with only 20000 available, becomes 20000.
     */
    private boolean canInitializeLibrary() {
        final AppPreferences prefs = AppPreferences.getInstance();
        final DocumentFile videoDirectoryFile = prefs.getVideoLibraryFolder();

        if (!videoDirectoryFile.exists() || !videoDirectoryFile.canWrite()) {
            AppLog.error(LOG_TAG, "Unable to initialize video library");
            return false;
        }

        final long maxDiskUsageMb = prefs.getMaxDiskUsage();
        final long availableDiskMb = MediaFiles.getAvailableSpace(this, videoDirectoryFile);

        if (maxDiskUsageMb == 0 || maxDiskUsageMb > availableDiskMb) {
            AppPreferences.getInstance().setMaxDiskUsage(availableDiskMb);
        }
        return true;
    }

    /**
     * Reads the API key from the manifest metadata and starts the SDK asynchronously, then
     * configures the tracker at once through reflection, skipping it when the field is null.
     * Logging, upload, the stored init URL, the server URL and a positive batch size are applied
     * here.
     */
    private void initCalverelSdk(CalverelSdk sdk) {
        AppLog.info(LOG_TAG, "Initializing Calverel SDK");

        String appKey;
        try {
            // A missing package entry is rethrown as RuntimeException.
            appKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.telvavik.sdk.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        final CalverelSdk.SdkConfig config = CalverelSdk.SdkConfig.newBuilder()
                .setStorageSettings(AppPreferences.getInstance().getVideoLibraryFolder())
                .setAdasSettings(buildAdasConfig())
                .setApiKey(appKey)
                .build();
        sdk.initSdkAsync(this, config);

        // Configure the gps tracker
        GpsTracker recognitionApi = getRecognitionApi();

        if (recognitionApi != null) {
            recognitionApi.setLoggingEnabled(AppPreferences.getInstance().isEnableAdasFullFrameRecording());
            recognitionApi.setTrackingEnabled(AppPreferences.getInstance().isEnableAdasFullFrameUpload());

            if (!TextUtils.isEmpty(trackerInitUrl)) {
                try {
                    recognitionApi.setTrackerInitializationUrl(trackerInitUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            try {
                recognitionApi.setTrackerServerUrl("https://signs.example/api/NewRoadFrame");
            } catch (MalformedURLException e) {
                throw new IllegalStateException("Invalid recognition results upload URL");
            }

            // Values of 0 or less leave the tracker's own interval unchanged.
            int batchSize = AppPreferences.getInstance().getRecognitionResultsUploadBatchSize();
            if (batchSize > 0) {
                recognitionApi.setUpdateIntervalSec(batchSize);
            }
        }
    }

    /**
     * Receives SDK state changes: INITIALIZED wires everything up, INITIALIZATION_FAILED becomes a
     * client error, and UNINITIALIZED retries a deferred initialization request.
     */
    private class SdkStateListener implements CalverelSdk.StateListener {

        /**
         * Needs cameraController to be set, since the default resolution is chosen from its
         * supported sizes.
         */
        private void applyInitialSettings() {
            AppPreferences prefs = AppPreferences.getInstance();

            int fpsLimit = prefs.getRecognitionFpsLimit();
            setRecognizerFpsLimit(fpsLimit);

            if (prefs.getVideoResolution() == null) {
                prefs.setVideoResolution(SizeConverter.closestSize(cameraController.getSupportedVideoSizes(),
                        PREVIEW_SIZE));
            }
        }

        // Creates the folder for the recorded tracks and passes it to the SDK
        private void initTrackFolder() {
            // The Tracks folder sits in the app's external documents directory; a failed mkdir is
            // not checked, and the path goes to setMapLanguage either way.
            File dir = new File(getApplicationContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Tracks");

            if (!dir.exists()) {
                try {
                    dir.mkdir();
                } catch(SecurityException e) {
                    AppLog.error(LOG_TAG, "initTrackRecorder(). Tracks dir error: " + e);
                }
            }

            final CalverelSdk sdk = CalverelSdk.getInstance();
            sdk.setMapLanguage(dir.getAbsolutePath());
        }

        /**
         * Order matters: the data store comes first so disk helpers work, then the recorder is
         * configured before its listeners and preview start. Settings that read cameraController
         * follow, then all status is broadcast, and any recording deferred by onStartCommand
         * starts last.
         */
        private void onSdkInitialized() {
            final CalverelSdk sdk = CalverelSdk.getInstance();

            diskManager = sdk.getDataStore();
            diskManager.setMaxSize(AppPreferences.getInstance().getMaxDiskUsage());

            cameraController = sdk.getCameraController();
            VideoRecorder.RecordingParameters config = buildCameraConfig();

            // Without the audio permission the recorder starts muted instead of failing, and
            // clients get error 6.
            if (!config.isAudioMuted() && !ensureAudioPermission()) {
                config = config.toBuilder()
                        .setAudioMuted(true)
                        .build();
            }

            cameraController.setParameters(config);
            cameraController.addStatusListener(cameraStateListener);
            cameraController.addRecordingCallback(recordingListener);
            cameraController.addFpsListener(fpsListener);
            cameraController.addSnapshotListener(CaptureService.this);

            // A surface delivered before initialization is used here, since setPreviewSurface only
            // stored it.
            if (previewSurface != null) {
                cameraController.startPreview(previewSurface, 24);
            } else {
                AppLog.warn(LOG_TAG, "previewSurface is null in onInitialized");
            }

            SignDetector signDetector = sdk.getAdasController();
            signDetector.setLaneDepartureListener(laneLeavingListener);
            signDetector.setSpeedSignListener(signListener);
            signDetector.addListener(harshListener);

            adas.RecognizerListener recognizerApi = getCameraSdkApi();
            if (recognizerApi != null) {
                recognizerApi.addCallback(recognizerListener);
                recognizerApi.setSurface(recognitionSurface);
                recognizerApi.setPreviewEnabled(AppPreferences.getInstance().isShowDeveloperSettings());
            }

            sdk.addNavigationListener(locationListener);

            updateDebugOverlay();

            GpsTracker recognitionApi = getRecognitionApi();
            if (recognitionApi != null) {
                recognitionApi.addTrackerListener(trackerListener);
                recognitionApi.setDebugMode(AppPreferences.getInstance().isUseCellularNetworks());
            }

            applyInitialSettings();

            sendAllStatus();

            initTrackFolder();

            // Cleared before starting so a later initialization does not record again.
            if (recordWhenInitialized) {
                recordWhenInitialized = false;
                startRecording(RecordingTrigger.APP_LAUNCH);
            }
        }

        /**
         * The pending flag is cleared after every handled state, so a deferred request is retried
         * at most once.
         */
        @Override
        public void onStateChanged(InitState newState) {
            AppLog.info(LOG_TAG, "Calverel SDK state changed to " + newState);

            switch (newState) {
                case UNINITIALIZED:
                    if (sdkInitPending) {
                        initializeSdk();
                    }
                    break;
                case INITIALIZING:
                    break;
                case INITIALIZED:
                    onSdkInitialized();
                    break;
                case INITIALIZATION_FAILED:
                    handleInitFailure();
                    break;
            }
            sdkInitPending = false;
        }

        /**
         * A failure to initialize the library manager maps to error 1 and a camera error to 2; any
         * other type, or no error object, gives 8.
         */
        private void handleInitFailure() {
            final CalverelSdk sdk = CalverelSdk.getInstance();
            final CalverelSdk.SdkError error = sdk.getInitError();
            final int errorCode;

            if (error != null) {
                switch (error.getErrorType()) {
                    case FAILED_TO_INITIALIZE_LIBRARY_MANAGER:
                        errorCode = 1;
                        break;
                    case CAMERA_ERROR:
                        errorCode = 2;
                        break;
                    default:
                        errorCode = 8;
                        break;
                }
            } else {
                errorCode = 8;
            }
            reportError(errorCode);
        }
    }

    /**
     * Camera readiness resends all status; any recorder error is broadcast as error 2.
     */
    private class CameraStateListener implements VideoRecorder.StatusListener {

        @Override
        public void onCameraReady() {
            AppLog.info(LOG_TAG, "[onCameraInitialized]");

            sendAllStatus();
        }

        @Override
        public void onError(VideoRecorder.ErrorInfo errorInfo) {
            reportError(2);
        }
    }

    /**
     * recordingActive makes start and stop sounds play once per recording, not once per fragment
     * or per repeated callback.
     */
    private class RecordingListener implements VideoRecorder.RecorderCallback {

        private boolean recordingActive;

        @Override
        public void onStopped(VideoRecorder.RecordingStopReason reason) {
            AppLog.info(LOG_TAG, "[onRecordingStopped] Reason: " + reason);

            // Only an active recording adds its time; at 2.9 s elapsed the integer division adds 2
            // to recordedSeconds.
            if (recordingActive) {
                recordingActive = false;

                if (AppPreferences.getInstance().isPlayRecordingStartStopSound()) {
                    alertManager.playAlert(AlertType.RECORDING_STOPPED, true);
                }

                if (recordingStartNanos > 0L) {
                    final long elapsedNanos = System.nanoTime() - recordingStartNanos;
                    recordedSeconds += elapsedNanos / 1000000000L;
                    recordingStartNanos = 0L;
                }
                recordingStartReason = null;
            }

            sendRecordingStatus();

            // Running out of space also sends code 14 so clients can tell the user why recording
            // ended.
            if (reason == VideoRecorder.RecordingStopReason.NO_SPACE_LEFT) {
                broadcastToClients(Message.obtain(null, 14));
            }

            sendRecordingStatus();
        }

        @Override
        public void onStarted(DocumentFile outputFile) {
            AppLog.info(LOG_TAG, "[onRecordingStarted] Output file: " + outputFile.getUri());

            if (!recordingActive) {
                recordingActive = true;
                if (AppPreferences.getInstance().isPlayRecordingStartStopSound()) {
                    alertManager.playAlert(AlertType.RECORDING_STARTED, true);
                }
            }

            sendRecordingStatus();
        }

        @Override
        public void onFragmentStopped(VideoRecorder.RecordingStopReason
                                              reason, String itemId) {
            AppLog.info(LOG_TAG, String.format("[onRecordingFragmentStopped] Reason: %s," +
                    " item ID: %s", reason, itemId));
        }
    }

    /**
     * FPS reports reach clients only while developer settings are shown.
     */
    private class FpsListener implements VideoRecorder.FpsListener {
        @Override
        public void onFpsReported(double value) {
            if (AppPreferences.getInstance().isShowDeveloperSettings()) {
                Message message = Message.obtain(null, 21);
                message.getData().putDouble("fps", value);

                broadcastToClients(message);
            }
        }
    }

    /**
     * Each lane departure is broadcast with its side as code 20, plays the lane alert and is
     * counted in telemetry.
     */
    private class LaneLeavingListener implements SignDetector.LaneDepartureListener {
        @Override
        public void onLaneDeparture(SignDetector.LaneSide laneSide) {
            Message message = Message.obtain(null, 20);
            Bundle data = message.getData();
            data.putSerializable("lane_leaving_direction", laneSide);

            broadcastToClients(message);

            alertManager.playLaneDeparture();

            AppTelemetry.recordLaneLeaving(laneSide);
        }
    }

    /**
     * The sign id goes out as a one-element array in code 18 and to the debug view.
     */
    private class SignRecognitionListener implements SignDetector.SpeedSignListener {
        @Override
        public void onSpeedSignDetected(SignDetector.SpeedSignInfo speedSignInfo) {
            broadcastToClients(Message.obtain(null, 18, new String[]{speedSignInfo.getId()}));
            if (debugView != null) {
                debugView.setLastRecognizedSign(speedSignInfo.getId());
            }
            alertManager.playSpeedLimit();
        }
    }

    private class HarshMovementListener implements SignDetector.Listener {

        @Override
        public void onEvent() {
            AppLog.info(LOG_TAG, "[onHarshMovement]");
        }
    }

    /**
     * Receives tracker events and turns them into client messages and telemetry.
     */
    private class TrackerListener implements GpsTracker.TrackerListener {
        @Override
        public void onStatisticsChanged(boolean isTrackSending,
                                        int recognized,
                                        int missed,
                                        int uploaded,
                                        int batchId,
                                        int batchSize) {
            // Telemetry is recorded only while a track is being sent and at least one sign was
            // recognized.
            if (isTrackSending && recognized > 0) {
                AppTelemetry.recordStatistics(recognized, missed, uploaded,
                        batchId, batchSize);
            }

            // The status reaches clients only through this broadcast, because the field is set
            // back to defaults straight after.
            sdkStatus = CameraState.of(!isTrackSending, recognized, missed, uploaded);
            sendSdkStatus();
            sdkStatus = CameraState.defaults();
        }

        @Override
        public void onTrackerUidUpdated(String uid) {
            sendTrackerInfo();
        }

        /**
         * Sends the result as code 1033 and then the refreshed tracker info.
         */
        @Override
        public void onPublishGpsPositionsFinished(boolean success) {
            Message message = Message.obtain(null, 1033);
            message.getData().putBoolean("publish_gps_positions_success", success);

            broadcastToClients(message);
            sendTrackerInfo();
        }

        @Override
        public void onSpeedCameraAdded(SpeedCamera speedCamera) {
            Message message = Message.obtain(null, 33);
            message.getData().putParcelable("speed_camera_info", speedCamera);

            broadcastToClients(message);
        }
    }

    /**
     * Each callback rebuilds locationState from the current state, so one change keeps the other
     * fields.
     */
    private class LocationListener2 implements CalverelSdk.NavigationListener {

        @Override
        public void onCountryChanged(String newCountry) {
            onLocationUpdated(locationState.getBuilder().setCountry(newCountry).build());
        }

        @Override
        public void onStreetChanged(String newStreet) {
        }

        @Override
        public void onPositionChanged(Location locationMatchedToRoad, Location originalLocation) {
            // The original fix is preferred; the road-matched location is used only when there is
            // no original.
            onLocationUpdated(locationState.getBuilder().setLocation(originalLocation != null ? originalLocation : locationMatchedToRoad).build());
        }

        @Override
        public void onSpeedLimitChanged(int newSpeedLimit) {
            onLocationUpdated(locationState.getBuilder().setSpeedLimit(newSpeedLimit).build());
        }

        /**
         * The navigation flag changes without touching the overlay, so clients get only the
         * location status.
         */
        @Override
        public void onMapReady() {
            locationState = locationState.getBuilder().setNavigationActive(true).build();
            sendLocationStatus();
        }

        @Override
        public void onNavigationStopped() {
            locationState = locationState.getBuilder().setNavigationActive(false).build();
            sendLocationStatus();
        }
    }

    /**
     * Recognizer callbacks feed the debug view, telemetry and clients; onFeatureState also resends
     * the ADAS status.
     */
    private class RecognizerCallbacks implements adas.RecognizerListener.Callback {

        @Override
        public void onReady() {
            sendAllStatus();
        }

        @Override
        public void onLabels(String[] labels) {
            for (String label : labels) {
                AppTelemetry.recordLabel(label);
            }
        }

        @Override
        public void onFrame(RecognizerThread.FrameResult result) {
            if (debugView != null) {
                debugView.setFrameTimestamp(result.timestamp);
                debugView.recordLag(result.durationMillis, result.handled);
            }
        }

        /**
         * The value passed here is shown as the recognizer FPS in the debug view.
         */
        @Override
        public void onDistance(double fps) {
            if (debugView != null) {
                debugView.setRecognizerFps(fps);
            }
        }

        @Override
        public void onVehicleTooClose() {
            broadcastToClients(Message.obtain(null, 19));
        }

        @Override
        public void onFeatureState(AdasFeature feature, ControllerState state) {
            if (debugView != null) {
                debugView.setRecognitionFeatureState(feature, state);
            }

            sendAdasStatus();
        }
    }
}
