/*
 * Hosts the dashcam camera screen and mirrors the capture service's state into it: the HUD
 * buttons, the preview and debug surfaces, the calibration overlay and a bottom-sheet pager of
 * reminders. The host activity supplies the service connector through HostCallbacks. onStart
 * attaches serviceListener and adasListener and connects, and onStop detaches them and drops the
 * connector. Service callbacks write shared flags such as serviceActive, statusReceived and
 * cameraAvailable, and the update methods read those flags to enable, fade or swap controls.
 * Warning and debug overlays are separate fragments added to the parent fragment manager by tag,
 * and back presses close them in a fixed order before exiting.
 */
package app.calverel.ui;

import state.AdasState;
import com.valsaren.android.calverel.service_data.OverlayData;
import state.ProcessingState;
import state.RecordingInfo;
import state.ServiceInfo;

import hud.RecordingStatusView;
import hud.SpeedFormatter;
import com.valsaren.components.speed_limits.SpeedLimitController;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayoutMediator;
import com.valsaren.android.calverel.CaptureService;
import com.valsaren.android.calverel.CalverelApplication;
import com.valsaren.android.calverel.ServiceConnector;
import com.valsaren.android.calverel.activities.PlayerActivity;
import com.valsaren.components.constants.ServiceMessages;
import com.valsaren.android.dashcamsdk.internal.SpeedLimitSignType;
import com.valsaren.components.speed_limits.SpeedLimitSource;
import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.util.SpeedUnit;

import calverel.core.CalverelSdk;

import app.resources2.DimenResources;
import app.resources2.DrawableResources;
import app.resources2.IdRes;
import app.resources2.RecordingTrigger;
import app.resources2.SettingsController;
import app.resources2.SlideResources;
import app.resources2.StringResources;
import app.resources2.CornerTapDetector;

import app.settings.AppPreferences;
import app.welrenix.Region;
import app.welrenix.SpeedCamera;
import app.ui.binding.CameraFragmentBinding;

import obtavex.ObtaVexFragment;

import text.TextFormatter;
import log.AppLog;
import logging.Analytics;
import common.AppStrings;
import utils.Permissions;
import labels.LabelParser;
import util.SizeConverter;
import speed.SpeedValues;
import navigation.BackPressHandler;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to app preference changes so that unit, mic, debug and calibration settings take effect
 * while the screen exists, and takes back and key presses from the host through BackPressHandler.
 */
public class CameraFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, BackPressHandler {

    private static final String TAG = "CameraFragment";

    /**
     * Tags used to find overlay fragments again in the parent fragment manager. The lookup helpers
     * and the back-press chain depend on the same strings being used when each fragment is added.
     */
    private static final String TAG_DEBUG_INFO_FRAGMENT = "TAG_DEBUG_INFO_FRAGMENT";
    private static final String TAG_WARNING_LANE_DEPARTURE_FRAGMENT = "TAG_WARNING_LANE_DEPARTURE_FRAGMENT";
    private static final String TAG_SAFETY_CAMERA_FRAGMENT = "TAG_SAFETY_CAMERA_FRAGMENT";

    /**
     * Bundle keys under which onSaveInstanceState stores the two flags that onCreateView restores.
     */
    private static final String INSTANCE_BOTTOM_SHEET_DISMISSED = "bottom_sheet_dismissed";
    private static final String INSTANCE_CURRENT_VIDEO_LOCKED = "is_current_video_locked";

    /**
     * Static, so it outlives fragment instances within the process. onStart clears it before the
     * one-time initCalverelApp call, and onDestroy sets it back.
     */
    private static boolean firstLaunch = true;

    /**
     * Created in onAttach from the attaching context and released in onDetach, so it is null
     * outside that window. The preference listener and the service-info callback check for null
     * before using it.
     */
    @Nullable private SettingsController settingsHelper;

    /**
     * Contract the host activity must implement, and onAttach throws if the context does not. It
     * lets the fragment toggle fullscreen for calibration, exit, and show fatal errors, optionally
     * releasing resources first. It also hands over the capture service connector and registers
     * the fragment for back and key handling.
     */
    public interface HostCallbacks {
        void setFullscreen(boolean fullscreen);
        void exit();

        void showFatalError(
            @NonNull String error,
            boolean releaseResources,
            @Nullable Runnable onResourcesReleasedCallback
        );

        ServiceConnector getCaptureService();
        void registerCallbacks(@NonNull BackPressHandler backPressHandler);
        void unregisterCallbacks(@NonNull BackPressHandler backPressHandler);
    }

    /**
     * Runs resumeWarningsTask, which ends the lane-warning cooldown.
     */
    private final Handler uiHandler = new Handler();

    private final ServiceListener serviceListener = new ServiceListener();
    private final AdasListener adasListener = new AdasListener();

    /**
     * Posts delayed UI work from button handlers: the photo progress spinner and the end of the
     * one-second record-button lockout.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Set only by updateRecordingState. It is true only while a connector exists, the service
     * reports ready and the preview has been laid out, and most controls are enabled from it.
     */
    private boolean serviceActive;
    /**
     * Last ADAS-enabled value reported by the service. It chooses whether the debug toggle
     * suspends or resumes lane departure, and it feeds isAdasActive.
     */
    private boolean adasActive;
    /**
     * Set once by the global layout listener after the preview first gets a non-zero size and
     * never cleared, so serviceActive cannot become true before that first layout.
     */
    private boolean previewSized;

    /**
     * Surface from the latest surfaceChanged. It is kept so that updateRecordingState can hand it
     * to the service when the service becomes active after the surface already exists.
     */
    @Nullable private Surface previewSurface;

    /**
     * Mirrors the calibration preference. setCalibrationMode returns early when the value is
     * unchanged, so with the initial false a false preference does no work on the first resume.
     */
    private boolean calibrationMode = false;
    /**
     * Holds the last RecordingInfo.isRecording() value, or null before any info arrives.
     * isCameraReady and updateRecordingStatus treat null as false.
     */
    @Nullable private Boolean cameraAvailable;
    /**
     * True for one second after a record tap, during which updateRecordButton keeps the record
     * button disabled.
     */
    private boolean recordingStarting;

    /**
     * Id of the camera whose warning fragment was last opened. After that warning closes, the same
     * camera does not reopen it while still reported.
     */
    @Nullable private String lastSpeedCameraId;
    /**
     * Non-null while the error dialog exists. Its dismiss listener clears it, and showErrorDialog
     * returns early while it is set, so at most one is open.
     */
    @Nullable private AlertDialog errorDialog;

    /**
     * False until recording info arrives, and set back to false by each record tap, so the record
     * button stays disabled until the service reports status again.
     */
    private boolean statusReceived;
    /**
     * Cleared while a lane-departure warning is shown, and set again by resumeWarningsTask ten
     * seconds later.
     */
    private boolean warningsEnabled = true;

    /**
     * Permission-result message built while no connector was attached. It is sent by onStart after
     * a successful connect, or by the audio dialog's OK button.
     */
    @Nullable private Message pendingMessage;

    /**
     * hostListener lives from onAttach to onDetach, and captureService from onStart to onStop.
     */
    @Nullable private HostCallbacks hostListener;
    @Nullable private ServiceConnector captureService;

    /**
     * Both are created in setupBottomSheet during onCreateView.
     */
    @Nullable private BottomSheetBehavior bottomSheet;
    @Nullable private BottomSheetAdapter pagerAdapter;

    /**
     * Set when the user hides the sheet; once it is true, updatePagerAndSheet adds no reminder
     * pages. It survives through saved instance state.
     */
    private boolean bottomSheetDismissed = false;
    /**
     * Whether the current recording is locked. It drives the lock icon and is restored from saved
     * state before bindLockButton picks the icon.
     */
    private boolean currentVideoLocked = false;

    /**
     * Latest processing state from the service, supplying the country, the location speed and the
     * map speed limit. It starts as an empty built state, so reads before the first callback have
     * an object.
     */
    @Nullable private ProcessingState currentSpeedState = ProcessingState.builder().build();

    private CameraFragmentBinding binding;

    /**
     * View references looked up from the inflated hierarchy in onCreateView and its bind helpers.
     */
    private View hudView;
    private ProgressBar photoProgressBar;
    private ProgressBar initializingProgressBar;
    private ImageButton photoButton;
    private ImageButton recordButton;
    private ImageButton videosButton;
    private ImageButton lockButton;
    private ImageButton preferencesButton;
    private ImageButton addCameraButton;
    private ImageButton micButton;

    private TextView micStatusText;
    private TextView fpsTextView;
    private TextView overlayTextView;
    private TextView sdkVersionText;

    private View recordingStatusText;
    private RecordingStatusView recordingStatusView;

    /**
     * debugSurface plays the same role for the recognition view that previewSurface plays for the
     * camera preview.
     */
    private SurfaceView previewView;
    private SurfaceView debugSurfaceView;
    @Nullable private Surface debugSurface;

    private View vanishingPointView;
    private View applyCalibrationView;
    private View hintCalibrationView;

    private View debugButtons;
    private Button toggleAdasButton;

    /**
     * Owns the speed and speed-limit sign display. The map, ADAS recognition and speed cameras
     * each pass their limit tagged with a SpeedLimitSource.
     */
    private final SpeedLimitController speedLimitView = new SpeedLimitController();

    /**
     * Attached only in calibration mode: a tap on the preview jumps the point there, and dragging
     * the point itself moves it.
     */
    private final VanishingPointTouchListener vanishingTouchListener = new VanishingPointTouchListener();
    private final DragTouchListener dragTouchListener = new DragTouchListener();

    /**
     * Turns the permission result map into parallel arrays of names and grant codes and sends them
     * to the service as raw message 16. For example, a map of RECORD_AUDIO to false yields one
     * name and PERMISSION_DENIED.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            int i = 0;
            int[] results = new int[map.size()];
            String[] permissions = new String[map.size()];

            for (Map.Entry<String, Boolean> e: map.entrySet()) {
                permissions[i] = e.getKey();
                results[i] = e.getValue() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                i += 1;
            }

            Message message = Message.obtain(null, 16);
            message.getData().putStringArray("permissions", permissions);
            message.getData().putIntArray("permissions_grant_results", results);

            // Without a connector the message is kept for later rather than dropped, and a second
            // result arriving before then replaces the first.
            if (captureService != null) {
                captureService.sendRawMessage(message);
            }
            else {
                pendingMessage = message;
            }

            // Any audio denial ends in showAudioPermissionDialog. The dialog itself appears only
            // when no rationale should be shown for RECORD_AUDIO.
            if (Boolean.FALSE.equals(map.get(Manifest.permission.RECORD_AUDIO))) {
                showAudioPermissionDialog(!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO));
            }
        }
    );

    /**
     * Bottom sheet callback.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Grows the peek guideline with the sheet and forwards the offset to the pager pages.
            adjustPeekHeight(slideOffset);
            pagerAdapter.dispatchSlideOffset(slideOffset);
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Hiding the sheet counts as a dismissal, so the rebuild that follows adds no pages
            // and keeps the sheet hidden.
            pagerAdapter.setSheetState(newState);

            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetDismissed = true;
                updatePagerAndSheet();
            }
        }

        // Moves the guideline linearly from the default peek height at offset 0 to the full sheet
        // height at offset 1, and Math.max clamps negative offsets to the default. With a 100 px
        // peek, a 500 px sheet and offset 0.5, guideBegin becomes 100 + 0.5 × 400 = 300.
        private void adjustPeekHeight(float slideOffset) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.bottomSheetPeekGuideline.getLayoutParams();
            float defaultPeekHeight = getResources().getDimension(DimenResources.bottom_sheet_peek_height);
            int peekHeight = Math.round(Math.max(defaultPeekHeight, defaultPeekHeight + (slideOffset * (binding.bottomSheet.getHeight() - defaultPeekHeight))));
            layoutParams.guideBegin = peekHeight;
            binding.bottomSheetPeekGuideline.setLayoutParams(layoutParams);
        }
    };

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof HostCallbacks) {
            hostListener = (HostCallbacks) context;
            hostListener.registerCallbacks(this);
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }

        settingsHelper = new SettingsController(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLog.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // A retained instance keeps fields such as currentSpeedState and the status flags across
        // configuration changes while the views are rebuilt.
        setRetainInstance(true);

        // Restored before the bind helpers run, so bindLockButton shows the saved lock icon.
        if (savedInstanceState != null) {
            bottomSheetDismissed = savedInstanceState.getBoolean(INSTANCE_BOTTOM_SHEET_DISMISSED);
            currentVideoLocked = savedInstanceState.getBoolean(INSTANCE_CURRENT_VIDEO_LOCKED);
        }

        binding = CameraFragmentBinding.inflate(inflater, container, false);

        final View root = binding.getRoot();

        // Waits for the first layout pass in which the preview has a non-zero size, then removes
        // itself. Only then can serviceActive turn true and the saved calibration be placed,
        // because both need the preview's pixel size.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (previewView.getHeight() > 0 && previewView.getWidth() > 0) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    previewSized = true;

                    updateRecordingState();

                    // Calibration is stored as fractions of the preview size, so it needs the
                    // measured width and height to become a position.
                    setVanishingPointRelative(AppPreferences.getInstance().getCalibration());
                }
            }
        });

        hudView = root.findViewById(IdRes.hud);

        initializingProgressBar = root.findViewById(IdRes.initializing_progress_bar);

        fpsTextView = hudView.findViewById(IdRes.fps_text_view);
        overlayTextView = hudView.findViewById(IdRes.overlay_text_view);

        previewView = root.findViewById(IdRes.preview_view);
        // The callback passes the surface to the service only while serviceActive; otherwise
        // updateRecordingState sends it later.
        previewView.getHolder().addCallback(new PreviewSurfaceCallback());

        recordingStatusView = new RecordingStatusView(
            hudView.findViewById(IdRes.recording_status),
            getActivity()
        );

        recordingStatusView = new RecordingStatusView(
            hudView.findViewById(IdRes.recording_status),
            getActivity()
        );

        ViewGroup speedLimitContainer = root.findViewById(IdRes.speed_limit_container);
        // The controller draws into this container until onDestroyView detaches it.
        speedLimitView.setContainer(speedLimitContainer);
        speedLimitView.setSpeedLimitWarningMode(AppPreferences.getInstance().getSpeedLimitWarningMode());

        bindRecordButton(hudView);
        bindVideosButton(hudView);
        bindLockButton(hudView);
        bindPreferencesButton(hudView);
        bindMicControls(hudView);
        bindPhotoButton(hudView);
        bindCalibrationViews(root);

        // Runs after the bindings exist and builds the adapter and the initial page set.
        setupBottomSheet();

        addCameraButton = root.findViewById(IdRes.add_camera_button);
        addCameraButton.setVisibility(View.GONE);

        binding.rotateToLandscapeDescription.setText(
            TextFormatter.ellipsize(
                getString(StringResources.rotate_to_landscape_description),
                63
            )
        );

        // Bound after the HUD views, because bindDebugViews looks up the overlay text and version
        // views inside hudView.
        bindDebugViews(root);

        // Shows the debug info when the detector fires on the main container.
        new CornerTapDetector(binding.mainContainer, this::showDebugInfo);

        // Tapping the main area hides the sheet. While the sheet callback is registered, that hide
        // is recorded as a dismissal.
        binding.mainContainer.setOnClickListener(v -> bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN));

        // In portrait, the camera area and sheet are hidden and only the rotate message shows. The
        // check runs each time the view is created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding.mainContainer.setVisibility(View.VISIBLE);
            binding.bottomSheet.setVisibility(View.VISIBLE);
            binding.rotateToLandscapeMessage.setVisibility(View.GONE);
        }
        else {
            binding.mainContainer.setVisibility(View.GONE);
            binding.bottomSheet.setVisibility(View.GONE);
            binding.rotateToLandscapeMessage.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        AppLog.info(TAG, "onDestroy");

        // Resets the static flag so that a later fragment instance runs initCalverelApp again.
        firstLaunch = true;

        // Removed on destroy rather than on stop, so preference changes still reach the fragment
        // while it is stopped.
        AppPreferences.getInstance().unregisterPreferenceListener(this);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the sheet callback and the speed-limit container from the views being
        // destroyed.
        if (bottomSheet != null) {
            bottomSheet.removeBottomSheetCallback(bottomSheetCallback);
        }

        speedLimitView.setContainer(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters from the host before the reference is cleared.
        hostListener.unregisterCallbacks(this);
        hostListener = null;

        if (settingsHelper != null) {
            settingsHelper.release();
            settingsHelper = null;
        }
    }

    /**
     * When volume-key recording is on, both volume keys are consumed on key-down so the press does
     * not reach the default volume handling. The action itself happens on key-up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!AppPreferences.getInstance().isVolumeKeyRecordingEnabled()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;

            default:
                return false;
        }
    }

    /**
     * Volume up starts a user-requested recording and volume down stops it; with the preference
     * off, every key passes through.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!AppPreferences.getInstance().isVolumeKeyRecordingEnabled()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                stopRecording();
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                startRecording();
                return true;

            default:
                return false;
        }
    }

    /**
     * Each press closes only the first open item, in this order: speed-camera warning, collision
     * warning, lane warning, debug info, expanded sheet. Only when none applies does the host
     * exit. The method returns true in every case, so the press always counts as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (dismissObtaVex()) {
            return true;
        }

        if (dismissCollisionWarning()) {
            return true;
        }

        if (dismissLaneWarning()) {
            return true;
        }

        if (dismissDebugInfo()) {
            return true;
        }

        if (collapseSheetIfExpanded()) {
            return true;
        }

        hostListener.exit();

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Calibration mode is re-read on every resume, so a preference changed elsewhere is
        // applied.
        setCalibrationMode(AppPreferences.getInstance().isEnableCalibrationMode());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(INSTANCE_BOTTOM_SHEET_DISMISSED, bottomSheetDismissed);
        outState.putBoolean(INSTANCE_CURRENT_VIDEO_LOCKED, currentVideoLocked);
    }

    /**
     * Routes each known key to the view update it affects. The settings controller then receives
     * every key, including unlisted ones.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        switch (key) {
            case "pref_background_mode":
                updatePagerAndSheet();
                break;

            case "pref_distance_units":
            case "pref_speed_units":
                updateUnitsFormatter();
                break;

            case "pref_speed_limit_warning_mode":
                speedLimitView.setSpeedLimitWarningMode(AppPreferences.getInstance().getSpeedLimitWarningMode());
                break;

            case "pref_record_audio":
                micButton.setActivated(!AppPreferences.getInstance().isRecordAudio());
                updateMicStatus();
                break;

            case "pref_video_library_location":
                updatePagerAndSheet();
                break;

            case "pref_show_developer_settings":
                updateDebugVisibility();
                updatePreviewVisibility();
                break;

            case "pref_show_testing_buttons":
                updateDebugVisibility();
                break;

            case "pref_enable_calibration_mode":
                setCalibrationMode(AppPreferences.getInstance().isEnableCalibrationMode());
                break;
        }

        if (settingsHelper != null) {
            settingsHelper.onSharedPreferenceChanged(sp, key);
        }
    }

    /**
     * refreshAll first applies the existing flags, then the connector is taken from the host and
     * both listeners are attached before connect. A failed connect shows a fatal error and returns
     * early, skipping the pending-message flush, the preference registration and the SDK start
     * below.
     */
    @Override
    public void onStart() {
        super.onStart();

        refreshAll();

        captureService = hostListener.getCaptureService();
        captureService.addStateListener(serviceListener);
        captureService.addResultListener(adasListener);

        if (!captureService.connect()) {
            hostListener.showFatalError(
                getResources().getString(StringResources.internal_error, ""),
                true,
                null
            );

            return;
        }

        if (pendingMessage != null) {
            captureService.sendRawMessage(pendingMessage);
            pendingMessage = null;
        }

        updateUnitsFormatter();
        // The mic button is activated when audio recording is off.
        micButton.setActivated(!AppPreferences.getInstance().isRecordAudio());
        updateRecordButton();

        AppPreferences.getInstance().registerPreferenceListener(this);

        updatePreviewVisibility();

        // The preview overlay is requested only once camera permission is held.
        if (Permissions.hasCameraPermissions(getContext())) {
            captureService.showPreviewOverlay();
        }

        // SDK initialisation and lane-departure resume are requested on every start.
        captureService.initializeSdk();
        captureService.resumeLaneDeparture();

        // The static flag makes initCalverelApp run once per process, until onDestroy resets it.
        if (firstLaunch) {
            firstLaunch = false;

            initCalverelApp();
        }
    }

    /**
     * Surfaces are detached from the service before the connector is dropped. updateRecordingState
     * then sees a null connector, turns serviceActive false and disables the controls.
     */
    @Override
    public void onStop() {
        super.onStop();

        captureService.removeStateListener(serviceListener);
        captureService.removeResultListener(adasListener);

        captureService.setPreviewSurface(null);
        captureService.setRecognitionSurface(null);

        captureService = null;

        updateRecordingState();
    }

    private void openVideoPlayer() {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        startActivity(intent);
    }

    /**
     * Stops capture entirely, not just the recording, before the host exits. The error dialog's
     * Quit button and its cancel both use it.
     */
    private void stopAndExit() {
        captureService.stopCapture();

        hostListener.exit();
    }

    private void startRecording() {
        captureService.startRecording(RecordingTrigger.USER_REQUEST);
    }

    private void stopRecording() {
        captureService.stopRecording();
    }

    /**
     * While nothing is recording (cameraAvailable null or false) a tap starts a recording;
     * otherwise it stops the current one.
     */
    private void toggleRecording() {
        if (!isCameraReady()) {
            startRecording();
            return;
        }

        stopRecording();
    }

    /**
     * Flips lane departure against the last reported ADAS state. The button label changes only
     * when the service reports the new state back.
     */
    private void toggleAdas() {
        if (adasActive) {
            captureService.suspendLaneDeparture();
        }
        else {
            captureService.resumeLaneDeparture();
        }
    }

    /**
     * Testing buttons call the service directly, and they are visible only while the
     * testing-buttons preference is on.
     */
    private void bindDebugButtons(View root) {
        debugButtons = root.findViewById(IdRes.debug_buttons);

        debugButtons.findViewById(IdRes.reset_debug_values_button).setOnClickListener(
            v -> captureService.updateDebugView()
        );

        debugButtons.findViewById(IdRes.lock_current_video).setOnClickListener(
            v -> captureService.lockVideoManually()
        );

        toggleAdasButton = debugButtons.findViewById(IdRes.toggle_adas_button);
        toggleAdasButton.setOnClickListener(v -> toggleAdas());
    }

    /**
     * The debug surface uses RGBA_8888 pixels. Its callback gives the surface to the service as
     * the recognition surface while serviceActive.
     */
    private void bindDebugViews(View root) {
        debugSurfaceView = root.findViewById(IdRes.debug_surface_view);
        debugSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        debugSurfaceView.getHolder().addCallback(new DebugSurfaceCallback());

        sdkVersionText = hudView.findViewById(IdRes.calverel_sdk_version);
        sdkVersionText.setText(getString(StringResources.calverel_sdk_version, CalverelSdk.getSdkVersion()));

        overlayTextView.setOnClickListener(v -> showDebugInfo());

        bindDebugButtons(root);

        updateDebugVisibility();
    }

    /**
     * The testing buttons follow one preference, and the SDK version, FPS and overlay texts follow
     * the developer-settings preference.
     */
    private void updateDebugVisibility() {
        AppPreferences prefs = AppPreferences.getInstance();

        debugButtons.setVisibility(prefs.isShowTestingButtons() ? View.VISIBLE : View.GONE);

        int visibility = prefs.isShowDeveloperSettings() ? View.VISIBLE : View.GONE;
        sdkVersionText.setVisibility(visibility);
        fpsTextView.setVisibility(visibility);
        overlayTextView.setVisibility(visibility);
    }

    /**
     * Turns ADAS results from the capture service into view updates or overlay fragments: the
     * enabled state, recognised sign labels, lane-leaving events and the collision event.
     */
    private class AdasListener implements ServiceConnector.ResultListener {

        @Override
        public void onAdasEnabledChanged(@NonNull AdasState info) {
            // Stored before updatePreviewVisibility, which reads it through isAdasActive.
            adasActive = info.isEnabled();

            updatePreviewVisibility();

            if (toggleAdasButton != null) {
                toggleAdasButton.setText(adasActive ? StringResources.disable_adas : StringResources.enable_adas);
            }
        }

        @Override
        public void onRecognitionResults(@NonNull String[] results) {
            // Each label is parsed to a sign code, and codes of zero or below are ignored. Each
            // positive code is converted to a limit for the current country and pushed as an ADAS
            // limit.
            for (String result : results) {
                int sign = LabelParser.parseCode(result);

                if (sign > 0) {
                    int speedLimit = SpeedValues.toSpeed(sign, currentSpeedState.getCountry());
                    speedLimitView.setSpeedLimit(speedLimit, SpeedLimitSource.ADAS);
                }
            }
        }

        @Override
        public void onLaneLeavingDirectionChanged(boolean right) {
            // Lane events are dropped during the cooldown and when the lane warning preference is
            // off.
            if (!warningsEnabled) {
                return;
            }

            if (!AppPreferences.getInstance().isLaneDepartureWarning()) {
                return;
            }

            // Warnings are disabled before the fragment is added and re-enabled after 10000 ms, so
            // at most one lane warning appears every ten seconds. commitAllowingStateLoss lets the
            // add go through even after state has been saved.
            setWarningsEnabled(false);

            getParentFragmentManager().beginTransaction()
                .add(
                    android.R.id.content,
                    LaneDepartureFragment.newInstance(right),
                    TAG_WARNING_LANE_DEPARTURE_FRAGMENT
                )
                .commitAllowingStateLoss();

            uiHandler.postDelayed(resumeWarningsTask, 10000);
        }

        /**
         * The service's vehicle-too-close code: the collision warning covers the screen until it
         * dismisses itself.
         */
        @Override
        public void onRecognitionCleared() {
            // Added over the whole content area under the literal tag that dismissCollisionWarning
            // looks up.
            getParentFragmentManager().beginTransaction()
                .add(android.R.id.content, new TimedDismissFragment(), "TAG_WARNING_COLLISION_FRAGMENT")
                .commitAllowingStateLoss();
        }
    }

    /**
     * Receives capture-service state: errors, processing and speed-camera updates, recording and
     * service info, snapshots, locks and debug data. Most callbacks write the fragment's shared
     * fields and then call its update methods.
     */
    private class ServiceListener extends ServiceConnector.ServiceListener {

        @Override
        public void onError(int code, Bundle data) {
            handleServiceError(code, data);
        }

        /**
         * Code 6 requests RECORD_AUDIO only if the fragment still has a context and lacks that
         * permission, and code 5 is only logged. Any other code refreshes the controls. A fatal
         * code then goes to the host with resource release, code 2 opens the retry/quit dialog,
         * and other codes end at the log.
         */
        private void handleServiceError(int code, Bundle data) {
            switch (code) {
                case 6:
                    AppLog.warn(TAG, "Service error: missing permissions");

                    final Context context = getContext();

                    if (
                        context != null &&
                        !Permissions.hasPermission(context, Manifest.permission.RECORD_AUDIO)
                    ) {
                        permissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
                    }

                    break;

                case 5:
                    AppLog.warn(TAG, "Service error: missing draw overlay permission");
                    break;

                default: {
                    AppLog.warn(TAG, String.format("Service error, code %d, data: %s", code, data));

                    refreshAll();

                    // Codes 1 and 2 get their own texts; any other code gets the internal-error
                    // text with the number filled in, so code 7 yields that text with "7".
                    String message = errorMessageFor(code);

                    if (ServiceMessages.isFatalError(code)) {
                        hostListener.showFatalError(message, true, null);
                    }
                    else if (code == 2) {
                        showErrorDialog(message);
                    }

                    break;
                }
            }
        }

        @Override
        public void onProcessingStateChanged(@NonNull ProcessingState state) {
            // Stored before the limit update, so the speed-camera and ADAS handlers read this
            // state's country and speed.
            currentSpeedState = state;
            updateSpeedLimit(state);
        }

        /**
         * A null camera clears the camera limit, the last-camera id and any open warning.
         * Otherwise the camera limit is always pushed, and the warning is opened, refreshed in
         * place or dismissed according to shouldShowSpeedLimitWarning.
         */
        @Override
        public void onSpeedCameraInfoChanged(@Nullable SpeedCamera camera) {
            if (camera == null) {
                lastSpeedCameraId = null;
                speedLimitView.setSpeedLimit(0, SpeedLimitSource.SPEED_CAMERA);
                dismissObtaVex();
                return;
            }

            speedLimitView.setSpeedLimit(camera.getSpeedLimitKmH(), SpeedLimitSource.SPEED_CAMERA);

            // Location speed is in metres per second, so 25 m/s becomes 90 km/h after rounding
            // before it is compared with the camera's km/h limit.
            float speed = currentSpeedState.getLocation().getSpeed();
            int speedKmH = (int) Math.round(SpeedUnit.METERS_PER_SECOND.toKilometersPerHour(speed));

            if (shouldShowSpeedLimitWarning(speedKmH, camera.getSpeedLimitKmH(), camera.getDistanceMeters())) {
                ObtaVexFragment f = findObtaVexFragment();

                if (f == null) {
                    // A camera already warned about stays silent after its warning closes, until a
                    // different camera id or a null camera arrives.
                    if (lastSpeedCameraId != null && lastSpeedCameraId.equals(camera.getId())) {
                        return;
                    }

                    lastSpeedCameraId = camera.getId();

                    showObtaVex(camera, speedKmH);
                }
                else {
                    // An open warning is updated with the new distance and speed instead of being
                    // replaced.
                    f.update(
                        currentSpeedState.getCountry(),
                        Math.round(camera.getDistanceMeters()),
                        camera.getType(),
                        speedKmH,
                        currentSpeedState.getSpeedLimit()
                    );
                }

                return;
            }

            dismissObtaVex();
        }

        @Override
        public void onRecordingLoopRestarted() {
            hostListener.exit();
        }

        /**
         * Only refreshes the debug fragment when it is open, looking it up by tag.
         */
        @Override
        public void onTrackerConfigChanged() {
            DebugInfoFragment f = (DebugInfoFragment) getParentFragmentManager().findFragmentByTag(TAG_DEBUG_INFO_FRAGMENT);
            if (f != null) {
                f.refresh();
            }
        }

        @Override
        public void onPaused() {
            // The no-space message goes to the host as a fatal error without releasing resources.
            hostListener.showFatalError(getString(StringResources.no_space_left), false, null);
        }

        @Override
        public void onServiceInfoChanged(@NonNull ServiceInfo info) {
            // The photo spinner mirrors the service's processing flag. updateRecordingState
            // re-checks readiness through the connector, which can flip serviceActive.
            setPhotoProgressVisible(info.isProcessing());

            if (settingsHelper != null) {
                settingsHelper.setSupportedSignSets(info.getSignSets());
            }

            updateRecordingState();
        }

        /**
         * Skips the work when the recording state is unchanged, but not on the first info after
         * start-up or after a record tap. The local copy keeps the old statusReceived value for
         * that check. Otherwise it pins the orientation, updates the buttons and status, and
         * crossfades the videos and lock buttons.
         */
        @Override
        public void onRecordingInfoChanged(@NonNull RecordingInfo info) {
            boolean statusReceived = CameraFragment.this.statusReceived;
            CameraFragment.this.statusReceived = true;

            boolean cameraAvailable = info.isRecording();

            if (CameraFragment.this.cameraAvailable != null && cameraAvailable == CameraFragment.this.cameraAvailable
                && statusReceived) {
                return;
            }

            CameraFragment.this.cameraAvailable = cameraAvailable;

            applyOrientation();

            updateRecordButton();
            updatePreferencesButton();
            updateRecordingStatus();
            swapCameraButtons(true);
        }

        @Override
        public void onStarted() {
            // Routes code 2 through handleServiceError, the same path as an error sent by the
            // service.
            reportServiceError(2);
        }

        @Override
        public void onRecordingStateChanged(boolean successful) {
            // Ends the snapshot spinner and reports through a toast whether the snapshot was
            // saved.
            setPhotoProgressVisible(false);

            int message = successful ? StringResources.snapshot_saved : StringResources.snapshot_failed;

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onOverlayDataChanged(@NonNull OverlayData data) {
            overlayTextView.setText(data.toString());
        }

        @Override
        public void onFpsChanged(double fps) {
            // Locale.US keeps the decimal point a period on every device, so 29.97 shows as 30.0.
            fpsTextView.setText(String.format(Locale.US, "%.1f", fps));
        }

        @Override
        public void onGpsPublishResult(boolean success) {
            DebugInfoFragment f = (DebugInfoFragment) getParentFragmentManager().findFragmentByTag(TAG_DEBUG_INFO_FRAGMENT);
            if (f != null) {
                f.onPublishResult(success);
            }
        }

        @Override
        public void onSurfaceReset() {
            // The toast is shown only while the fragment is attached, because getActivity returns
            // null otherwise.
            if (isAdded()) {
                Toast.makeText(getActivity(), StringResources.lock_video_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onLockedVideoChanged(boolean fileCreated) {
            // The service's result replaces the local flag and the icon. The flag is saved with
            // instance state and cleared by each record tap.
            if (!isAdded()) {
                return;
            }

            currentVideoLocked = fileCreated;

            if (currentVideoLocked) {
                lockButton.setImageResource(DrawableResources.ic_lock);
                Toast.makeText(getActivity(), StringResources.lock_video_succeeded, Toast.LENGTH_SHORT).show();
            }
            else {
                lockButton.setImageResource(DrawableResources.ic_unlock);
                Toast.makeText(getActivity(), StringResources.unlock_video_succeeded, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Pushes the current speed as rounded km/h, the map speed limit and the sign style.
         * Countries with no region mapping fall back to EU signs, and regions other than EU and US
         * leave the sign type as it was.
         */
        private void updateSpeedLimit(ProcessingState state) {
            float speed = state.getLocation().getSpeed();
            String country = state.getCountry();

            int speedMph = (int) Math.round(SpeedUnit.METERS_PER_SECOND.toKilometersPerHour(speed));
            speedLimitView.setSpeed(speedMph);
            speedLimitView.setSpeedLimit(state.getSpeedLimit(), SpeedLimitSource.MAP);

            Region region = SpeedValues.regionForCountry(country);

            if (region == null) {
                region = Region.EU;
            }

            switch (region) {
                case EU:
                    speedLimitView.setSpeedLimitSignType(SpeedLimitSignType.EU);
                    break;

                case US:
                    speedLimitView.setSpeedLimitSignType(SpeedLimitSignType.US);
                    break;
            }
        }

        /**
         * SHOW_WHEN_SPEEDING needs speed strictly above the limit, SHOW_ALWAYS ignores speed, and
         * any other mode never shows. The camera must also be strictly closer than the preferred
         * distance and more than 0 m away. For example, 95 km/h against 80 at 300 m with a 500 m
         * preference returns true, but at 0 m it returns false.
         */
        private boolean shouldShowSpeedLimitWarning(float speed, float speedLimit, float speedCameraDistance) {
            boolean overLimit;

            switch (AppPreferences.getInstance().getObtaVexMode()) {
                case SHOW_WHEN_SPEEDING:
                    overLimit = speed > speedLimit;
                    break;

                case SHOW_ALWAYS:
                    overLimit = true;
                    break;

                default:
                    overLimit = false;
                    break;
            }

            int preferredDistance = AppPreferences.getInstance().getObtaVexDistance();

            return overLimit && speedCameraDistance < preferredDistance && speedCameraDistance > 0;
        }
    }

    /**
     * Calibration hides the HUD and speed limit, shows the apply and hint views and the point at
     * full opacity, attaches both touch listeners and leaves fullscreen. Leaving reverses this,
     * dims the point to half opacity and returns to fullscreen. The sheet is rebuilt afterwards
     * and holds no pages while calibrating.
     */
    private void setCalibrationMode(boolean enableCalibrationMode) {
        if (enableCalibrationMode == calibrationMode) {
            return;
        }

        calibrationMode = enableCalibrationMode;

        if (calibrationMode) {
            // INVISIBLE rather than GONE keeps the HUD's space in the layout.
            hudView.setVisibility(View.INVISIBLE);
            speedLimitView.setVisibility(View.INVISIBLE);

            applyCalibrationView.setVisibility(View.VISIBLE);
            hintCalibrationView.setVisibility(View.VISIBLE);
            vanishingPointView.setVisibility(View.VISIBLE);
            vanishingPointView.setAlpha(1);

            vanishingPointView.setOnTouchListener(dragTouchListener);
            previewView.setOnTouchListener(vanishingTouchListener);

            hostListener.setFullscreen(false);
        }
        else {
            hudView.setVisibility(View.VISIBLE);
            speedLimitView.setVisibility(View.VISIBLE);

            applyCalibrationView.setVisibility(View.GONE);
            hintCalibrationView.setVisibility(View.GONE);
            vanishingPointView.setAlpha(0.5f);

            vanishingPointView.setOnTouchListener(null);
            previewView.setOnTouchListener(null);

            hostListener.setFullscreen(true);
        }

        updatePagerAndSheet();
    }

    /**
     * ADAS preview counts only when developer settings and the ADAS preview preference are both on
     * and the service reports ADAS enabled.
     */
    private boolean isAdasActive() {
        AppPreferences prefs = AppPreferences.getInstance();

        return prefs.isShowDeveloperSettings() && prefs.isShowAdasPreview() && adasActive;
    }

    /**
     * Exactly one preview is visible: the debug surface when isAdasActive holds, otherwise the
     * camera preview.
     */
    private void updatePreviewVisibility() {
        boolean adasActive = isAdasActive();

        if (debugSurfaceView != null) {
            debugSurfaceView.setVisibility(adasActive ? View.VISIBLE : View.GONE);
        }

        previewView.setVisibility(adasActive ? View.GONE : View.VISIBLE);
    }

    private void updateMicStatus() {
        // The status text follows the preference directly, while the mic button's activated state
        // is its inverse.
        int statusText = AppPreferences.getInstance().isRecordAudio() ? StringResources.mic_on : StringResources.mic_off;
        micStatusText.setText(statusText);
    }

    private void bindCalibrationViews(View root) {
        vanishingPointView = root.findViewById(IdRes.vanishing_point_view);
        applyCalibrationView = root.findViewById(IdRes.apply_calibration);
        hintCalibrationView = root.findViewById(IdRes.hint_calibration);

        // Calibration starts by writing the preference; setCalibrationMode applies it when it
        // reads the preference back.
        vanishingPointView.setOnLongClickListener(v -> {
            AppPreferences.getInstance().setEnableCalibrationMode(true);
            return true;
        });

        // Leaving calibration and saving the point both go through preferences, and the point is
        // saved as fractions of the preview size.
        applyCalibrationView.setOnClickListener(v -> {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            AppPreferences.getInstance().setEnableCalibrationMode(false);
            AppPreferences.getInstance().setCalibration(relativeVanishingPoint());
        });
    }

    /**
     * Centres the point view on the given preview coordinate, clamped so the view stays fully
     * inside the preview. With a 40 px point in a 1000 px wide preview, x = 10 gives a left margin
     * of 0 and x = 990 gives 960.
     */
    private void moveVanishingPoint(PointF position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vanishingPointView.getLayoutParams();
        float x = AppStrings.clamp(position.x - vanishingPointView.getWidth() / 2f, 0, previewView.getWidth() - vanishingPointView.getWidth());
        float y = AppStrings.clamp(position.y - vanishingPointView.getHeight() / 2f, 0, previewView.getHeight() - vanishingPointView.getHeight());

        lp.leftMargin = Math.round(x);
        lp.topMargin = Math.round(y);
        vanishingPointView.setLayoutParams(lp);
    }

    /**
     * Reads the centre back from the margins plus half the view size, the reverse of
     * moveVanishingPoint before clamping.
     */
    private PointF vanishingPointCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vanishingPointView.getLayoutParams();

        return new PointF(
            lp.leftMargin + vanishingPointView.getWidth() / 2f,
            lp.topMargin + vanishingPointView.getHeight() / 2f
        );
    }

    /**
     * A centre at (480, 270) in a 960×540 preview gives (0.5, 0.5). Before layout it returns the
     * middle.
     */
    private PointF relativeVanishingPoint() {
        float width = previewView.getWidth();
        float height = previewView.getHeight();

        if (width == 0 || height == 0) {
            return new PointF(0.5f, 0.5f);
        }

        PointF pos = vanishingPointCenter();
        return new PointF(pos.x / width, pos.y / height);
    }

    /**
     * Does nothing before layout, which is why the layout listener calls it once sizes exist.
     */
    private void setVanishingPointRelative(PointF position) {
        int width = previewView.getWidth();
        int height = previewView.getHeight();

        if (width == 0 || height == 0) {
            return;
        }

        PointF position2 = new PointF(position.x * width, position.y * height);
        moveVanishingPoint(position2);
    }

    /**
     * Jumps the point to the touch on ACTION_DOWN only and consumes that event. Every other action
     * returns false.
     */
    private class VanishingPointTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }

            PointF pos = new PointF(event.getX(), event.getY());
            moveVanishingPoint(pos);
            return true;
        }
    }

    /**
     * dragPoint is the offset from the finger's raw screen position to the point's centre, so the
     * point keeps that offset while dragged instead of snapping to the finger. Raw coordinates do
     * not shift as the touched view moves, whereas view-relative ones would. If a move arrives
     * without a prior down, the offset is computed then.
     */
    private class DragTouchListener implements View.OnTouchListener {
        PointF dragPoint;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!calibrationMode) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    PointF pos = vanishingPointCenter();
                    // With the centre at (500, 300) and a touch at raw (520, 410), the offset is
                    // (-20, -110); a move to raw (620, 410) then puts the centre at (600, 300).
                    dragPoint = new PointF(pos.x - event.getRawX(), pos.y - event.getRawY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragPoint == null) {
                        pos = vanishingPointCenter();
                        dragPoint = new PointF(pos.x - event.getRawX(), pos.y - event.getRawY());
                    }

                    PointF newPos = new PointF(event.getRawX() + dragPoint.x, event.getRawY() + dragPoint.y);
                    moveVanishingPoint(newPos);
                    break;

                case MotionEvent.ACTION_UP:
                    dragPoint = null;
                    break;

                default:
                    return false;
            }

            return true;
        }
    }

    /**
     * Seeds the country from the last saved value when it is still empty, so that sign-to-limit
     * mapping has a country before the first processing state. The activity's application must be
     * a CalverelApplication, or the cast throws.
     */
    private void initCalverelApp() {
        if (TextUtils.isEmpty(currentSpeedState.getCountry())) {
            currentSpeedState = currentSpeedState.getBuilder().setCountry(AppPreferences.getInstance().getLastCountry()).build();
        }

        Activity activity = getActivity();
        if (activity != null) {
            ((CalverelApplication) activity.getApplication()).markAppLaunchPending();
        }
    }

    private boolean isCameraReady() {
        return cameraAvailable != null && cameraAvailable;
    }

    /**
     * Before opening settings, the controller gets the service's current supported resolutions and
     * sign sets. updatePreferencesButton enables the button only while active and not recording.
     */
    private void bindPreferencesButton(View root) {
        preferencesButton = root.findViewById(IdRes.preferences_button);
        preferencesButton.setOnClickListener(v -> {
            settingsHelper.setResolutions(captureService.getServiceInfo().getSupportedSizes());
            settingsHelper.setSupportedSignSets(captureService.getServiceInfo().getSignSets());
            settingsHelper.openSettings();
        });
    }

    private void openSystemSettings() {
        Intent intent = Permissions.appSettingsIntent(getActivity());
        startActivity(intent);
    }

    /**
     * replace on the safety-camera container keeps at most one warning fragment there, sliding in
     * with the open animation.
     */
    private void showObtaVex(SpeedCamera camera, int speedKmH) {
        ObtaVexFragment f = ObtaVexFragment.newInstance(
            currentSpeedState.getCountry(),
            Math.round(camera.getDistanceMeters()),
            camera.getType(),
            speedKmH,
            currentSpeedState.getSpeedLimit()
        );

        getParentFragmentManager().beginTransaction()
            .setCustomAnimations(SlideResources.slide_open, SlideResources.slide_close)
            .replace(IdRes.safety_camera_container, f, TAG_SAFETY_CAMERA_FRAGMENT)
            .commitAllowingStateLoss();
    }

    /**
     * The spinner is posted after the snapshot request. onRecordingStateChanged, or service info
     * that reports no processing, hides it again.
     */
    private void bindPhotoButton(View root) {
        photoProgressBar = root.findViewById(IdRes.photo_progress_bar);

        photoButton = root.findViewById(IdRes.photo_button);
        photoButton.setOnClickListener(v -> {
            captureService.requestSnapshot();
            mainHandler.post(() -> setPhotoProgressVisible(true));
        });
    }

    private void bindLockButton(View root) {
        lockButton = root.findViewById(IdRes.lock_current_video_button);

        if (currentVideoLocked) {
            lockButton.setImageResource(DrawableResources.ic_lock);
        } else {
            lockButton.setImageResource(DrawableResources.ic_unlock);
        }

        // The icon changes only when onLockedVideoChanged reports the outcome.
        lockButton.setOnClickListener(v -> captureService.lockCurrentVideo());
    }

    private void bindVideosButton(View root) {
        videosButton = root.findViewById(IdRes.videos_button);
        videosButton.setOnClickListener(v -> {
            // While recording, or while the record button is disabled, the gallery asks for
            // confirmation first; otherwise the player opens directly. && binds tighter than ||.
            if (cameraAvailable != null && cameraAvailable || !recordButton.isEnabled()) {
                confirmOpenGallery();
                return;
            }

            openVideoPlayer();
        });
    }

    /**
     * Each tap disables the button for 500 ms, then flips the record-audio preference, updates the
     * text and re-enables the button. The preference listener updates the activated state.
     */
    private void bindMicControls(View root) {
        micButton = root.findViewById(IdRes.microphone_button);
        micStatusText = root.findViewById(IdRes.mic_status_text);
        updateMicStatus();

        Handler handler = new Handler();
        micButton.setOnClickListener(v -> {
            setEnabledWithAlpha(micButton, false);

            handler.postDelayed(() -> {
                AppPreferences settings = AppPreferences.getInstance();
                settings.setRecordAudio(!settings.isRecordAudio());
                updateMicStatus();
                setEnabledWithAlpha(micButton, true);
            }, 500);
        });
    }

    /**
     * A tap resets the lock state and statusReceived, marks the start as pending and toggles
     * recording. The button then stays disabled until both the one-second delay has passed and
     * fresh recording info has arrived.
     */
    private void bindRecordButton(View root) {
        recordingStatusText = root.findViewById(IdRes.recording_status_text);

        recordButton = root.findViewById(IdRes.record_button);
        recordButton.setOnClickListener(v -> {
            currentVideoLocked = false;
            lockButton.setImageResource(DrawableResources.ic_unlock);

            statusReceived = false;
            recordingStarting = true;
            toggleRecording();
            updateRecordButton();

            mainHandler.postDelayed(() -> {
                recordingStarting = false;
                updateRecordButton();
            }, 1000);
        });

        updateRecordButton();
        updateRecordingStatus();
    }

    /**
     * Adds the debug fragment over the whole content area under its tag. A plain commit throws if
     * state has already been saved.
     */
    private void showDebugInfo() {
        getParentFragmentManager().beginTransaction()
            .add(android.R.id.content, DebugInfoFragment.newInstance(), TAG_DEBUG_INFO_FRAGMENT)
            .commit();
    }

    /**
     * Yes stops recording and opens the player; No only closes the dialog.
     */
    private void confirmOpenGallery() {
        new AlertDialog.Builder(getActivity())
            .setMessage(StringResources.open_gallery_confirmation)
            .setPositiveButton(
                StringResources.yes,
                (dialog, id) -> {
                    stopRecording();
                    openVideoPlayer();
                }
            )
            .setNegativeButton(StringResources.no, null)
            .show();
    }

    /**
     * Settings are allowed only while the service is active and nothing is recording.
     */
    private void updatePreferencesButton() {
        boolean enabled = serviceActive && (cameraAvailable == null || !cameraAvailable);
        setEnabledWithAlpha(preferencesButton, enabled);
    }

    private void updateMicButton() {
        setEnabledWithAlpha(micButton, serviceActive);
    }

    private void updateVideosButton() {
        setEnabledWithAlpha(videosButton, serviceActive);
    }

    private void updatePhotoButton() {
        setEnabledWithAlpha(photoButton, serviceActive);
    }

    /**
     * Enabling needs an active service, received status and no pending tap, while activated shows
     * that recording is running.
     */
    private void updateRecordButton() {
        setEnabledWithAlpha(recordButton, serviceActive && statusReceived && !recordingStarting);
        if (recordButton != null) {
            recordButton.setActivated(isCameraReady());
        }
    }

    /**
     * The indicator and its text show only while recording.
     */
    private void updateRecordingStatus() {
        boolean available = cameraAvailable != null && cameraAvailable;

        if (available) {
            recordingStatusView.setRecording(true);
            recordingStatusText.setVisibility(View.VISIBLE);
        }
        else {
            recordingStatusView.setRecording(false);
            recordingStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Retry asks the service to reinitialise the camera, while Quit or cancel stops capture and
     * exits. A touch outside does not cancel. updateRecordingState dismisses the dialog when the
     * service becomes active.
     */
    private void showErrorDialog(String message) {
        if (errorDialog != null) {
            return;
        }

        errorDialog = new AlertDialog.Builder(getActivity())
            .setTitle(StringResources.error)
            .setMessage(message)
            .setNegativeButton(
                StringResources.quit,
                (dialog, id) -> stopAndExit()
            )
            .setPositiveButton(
                StringResources.retry,
                (dialog, id) -> captureService.reinitializeCamera()
            )
            .setOnCancelListener((dialog) -> stopAndExit())
            .setOnDismissListener(dialog -> errorDialog = null)
            .create();
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    /**
     * Re-derives every control's enabled state from the shared flags and swaps the camera buttons
     * without animation.
     */
    private void refreshControls() {
        updatePreferencesButton();
        updatePhotoButton();
        updateMicButton();
        updateVideosButton();
        updateRecordButton();
        swapCameraButtons(false);
    }

    /**
     * Only an expanded sheet collapses; a collapsed or hidden one falls through to the host exit.
     */
    private boolean collapseSheetIfExpanded() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }

        return false;
    }

    /**
     * Each dismiss helper finds its fragment by tag, asks it to close and returns whether one was
     * open.
     */
    private boolean dismissCollisionWarning() {
        Fragment f = getParentFragmentManager().findFragmentByTag("TAG_WARNING_COLLISION_FRAGMENT");

        if (f != null) {
            ((TimedDismissFragment) f).dismissFragment();
            return true;
        }

        return false;
    }

    /**
     * The debug fragment is removed directly with a transaction.
     */
    private boolean dismissDebugInfo() {
        FragmentManager fm = getParentFragmentManager();

        Fragment f = fm.findFragmentByTag(TAG_DEBUG_INFO_FRAGMENT);

        if (f != null) {
            fm.beginTransaction().remove(f).commit();
            return true;
        }

        return false;
    }

    private boolean dismissLaneWarning() {
        Fragment f = getParentFragmentManager().findFragmentByTag(TAG_WARNING_LANE_DEPARTURE_FRAGMENT);

        if (f != null) {
            ((LaneDepartureFragment) f).closeFragment();
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as a warning is found, leaving its removal to hideWithAnimation.
     */
    private boolean dismissObtaVex() {
        ObtaVexFragment f = findObtaVexFragment();

        if (f != null) {
            f.hideWithAnimation();
            return true;
        }

        return false;
    }

    /**
     * The start-up spinner shows until serviceActive turns true.
     */
    private void updateInitializingProgress() {
        if (initializingProgressBar != null) {
            initializingProgressBar.setVisibility(serviceActive ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshAll() {
        updateInitializingProgress();
        refreshControls();
        updateRecordingStatus();
    }

    /**
     * While not recording, any landscape sensor orientation is allowed. Once recording, the
     * current display orientation is pinned if it is landscape, and a portrait reading leaves the
     * request as it was.
     */
    private void applyOrientation() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (!isCameraReady()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            return;
        }

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int orientation = AppStrings.getDisplayOrientation(display);

        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            activity.setRequestedOrientation(orientation);
        }
    }

    private ObtaVexFragment findObtaVexFragment() {
        return (ObtaVexFragment) getParentFragmentManager().findFragmentByTag(TAG_SAFETY_CAMERA_FRAGMENT);
    }

    /**
     * Disabled views fade to 30% opacity, and null views are skipped, so calls before binding do
     * nothing.
     */
    private static void setEnabledWithAlpha(View view, boolean enabled) {
        if (view == null) {
            return;
        }

        view.setAlpha(enabled ? 1f : .3f);
        view.setEnabled(enabled);
    }

    /**
     * Yes sets the video resolution to the supported size closest to CaptureService.PREVIEW_SIZE,
     * and both answers mark the notice shown. The dialog cannot be cancelled. If the connector is
     * gone when Yes is pressed, nothing is saved and the notice can appear again.
     */
    private void showSwitchTo1080Dialog() {
        Dialog d = new AlertDialog
            .Builder(getActivity())
            .setTitle(StringResources.Messages_SwitchTo1080Notification_Title)
            .setMessage(StringResources.Messages_SwitchTo1080Notification_Text)
            .setPositiveButton(
                StringResources.yes,
                (dialog, which) -> {
                    if (captureService == null) {
                        return;
                    }

                    List<Size> sizes = captureService.getServiceInfo().getSupportedSizes();
                    Size s = SizeConverter.closestSize(sizes, CaptureService.PREVIEW_SIZE);
                    AppPreferences.getInstance().setVideoResolution(s);
                    AppPreferences.getInstance().setSwitchTo1080NotificationShown(true);
                }
            )
            .setNegativeButton(
                StringResources.no,
                (dialog, which) -> AppPreferences.getInstance().setSwitchTo1080NotificationShown(true)
            )
            .setCancelable(false)
            .create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * Offers the switch only when the closest supported size reaches PREVIEW_SIZE in both
     * dimensions and the current resolution is smaller in either one. For example, if the closest
     * size equals PREVIEW_SIZE and the current size is narrower, it returns true.
     */
    private boolean shouldSwitchTo1080() {
        if (captureService == null) {
            return false;
        }

        Size current = AppPreferences.getInstance().getVideoResolution();

        if (current == null) {
            return false;
        }

        List<Size> sizes = captureService.getServiceInfo().getSupportedSizes();
        Size large = SizeConverter.closestSize(sizes, CaptureService.PREVIEW_SIZE);

        // No larger resolution available.
        if (large.getWidth() < CaptureService.PREVIEW_SIZE.getWidth() || large.getHeight() < CaptureService.PREVIEW_SIZE.getHeight()) {
            return false;
        }

        return current.getWidth() < large.getWidth() || current.getHeight() < large.getHeight();
    }

    private String errorMessageFor(int code) {
        switch (code) {
            case 1:
                return getString(StringResources.unable_to_initialize_video_library);

            case 2:
                return getString(StringResources.camera_error);
        }

        return getString(StringResources.internal_error, String.valueOf(code));
    }

    /**
     * Every size or format change re-reads the surface and, while serviceActive, re-sends it.
     * Destruction clears it and detaches it from any attached connector.
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            previewSurface = holder.getSurface();

            if (serviceActive) {
                captureService.setPreviewSurface(previewSurface);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            previewSurface = null;

            if (captureService != null) {
                captureService.setPreviewSurface(null);
            }
        }
    }

    /**
     * Does for the debug surface what PreviewSurfaceCallback does for the preview, and the service
     * receives this one as its recognition surface.
     */
    private class DebugSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            debugSurface = holder.getSurface();

            if (serviceActive) {
                captureService.setRecognitionSurface(debugSurface);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            debugSurface = null;

            if (captureService != null) {
                captureService.setRecognitionSurface(null);
            }
        }
    }

    /**
     * Record-audio is switched off on every call, but the dialog appears only when systemSettings
     * is true. OK logs and flushes any pending permission message, and System settings logs and
     * opens the app's settings page.
     */
    private void showAudioPermissionDialog(boolean systemSettings) {
        AppPreferences.getInstance().setRecordAudio(false);

        if (systemSettings) {
            new AlertDialog.Builder(getActivity())
                .setTitle(StringResources.error)
                .setMessage(getString(StringResources.audio_recording_permission_denied, getString(StringResources.app_name)))
                .setPositiveButton(
                    StringResources.ok,
                    (dialog, which) -> {
                        Analytics.logEvent(Manifest.permission.RECORD_AUDIO, "ok_button_pressed");

                        if (pendingMessage != null) {
                            captureService.sendRawMessage(pendingMessage);
                            pendingMessage = null;
                        }
                    }
                )
                .setNegativeButton(
                    StringResources.system_settings,
                    (dialog, which) -> {
                        Analytics.logEvent(Manifest.permission.RECORD_AUDIO, "settings_button_pressed");
                        openSystemSettings();
                    }
                )
                .show();
        }
    }

    private void reportServiceError(int code) {
        serviceListener.handleServiceError(code, null);
    }

    /**
     * Recomputes serviceActive and acts only on a change. On becoming active it closes the error
     * dialog, hands over any existing surfaces, settles the 1080 notice and rebuilds the sheet.
     * Both directions then refresh the controls and the preview choice. For example, a ready
     * service before the first layout stays inactive until the layout listener sets previewSized
     * and calls this again.
     */
    private void updateRecordingState() {
        boolean serviceActive = captureService != null && captureService.getServiceInfo().isReady() && previewSized;

        if (CameraFragment.this.serviceActive == serviceActive) {
            return;
        }

        CameraFragment.this.serviceActive = serviceActive;

        if (CameraFragment.this.serviceActive) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }

            if (previewSurface != null) {
                captureService.setPreviewSurface(previewSurface);
            }

            if (debugSurface != null) {
                captureService.setRecognitionSurface(debugSurface);
            }

            // The notice is settled once: if no switch is needed, it is marked shown without
            // asking.
            if (!AppPreferences.getInstance().isSwitchTo1080NotificationShown()) {
                if (shouldSwitchTo1080()) {
                    showSwitchTo1080Dialog();
                }
                else {
                    AppPreferences.getInstance().setSwitchTo1080NotificationShown(true);
                }
            }

            updatePagerAndSheet();
        }

        refreshAll();

        updatePreviewVisibility();
    }

    private void setWarningsEnabled(boolean enabled) {
        this.warningsEnabled = enabled;
    }

    /**
     * Ends the lane-warning cooldown started in onLaneLeavingDirectionChanged.
     */
    private final Runnable resumeWarningsTask = () -> setWarningsEnabled(true);

    /**
     * The photo button is disabled for as long as the spinner shows.
     */
    private void setPhotoProgressVisible(boolean visible) {
        setEnabledWithAlpha(photoButton, !visible);
        photoProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Earlier listeners and animations are cleared on both views first, so a stale end listener
     * cannot hide toView after a quick swap back. toView fades to full opacity, or to the same 30%
     * as setEnabledWithAlpha if disabled. fromView fades out and is set GONE when its animation
     * ends.
     */
    private static void crossfadeViews(final View fromView, final View toView, int duration) {
        toView.animate().setListener(null);
        fromView.animate().setListener(null);

        toView.clearAnimation();
        fromView.clearAnimation();

        toView.setVisibility(View.VISIBLE);

        toView.animate()
            .alpha(toView.isEnabled() ? 1 : .3f)
            .setDuration(duration)
            .setListener(null);

        fromView.animate()
            .alpha(0)
            .setDuration(duration)
            .setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    fromView.setVisibility(View.GONE);
                }
            });
    }

    /**
     * While recording, the lock button takes the videos button's place, and the reverse otherwise.
     * Recording changes crossfade over 300 ms, and control refreshes switch at once.
     */
    private void swapCameraButtons(boolean animate) {
        View fromView;
        View toView;

        if (isCameraReady()) {
            fromView = videosButton;
            toView = lockButton;
        } else {
            fromView = lockButton;
            toView = videosButton;
        }

        if (animate) {
            crossfadeViews(fromView, toView, 300);
        } else {
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasMediaLocation() {
        return AppPreferences.getInstance().hasVideoLibraryLocation();
    }

    /**
     * Rebuilt from both unit preferences at start and whenever either changes, and the speed
     * display formats through it.
     */
    private void updateUnitsFormatter() {
        UnitsFormatter formatter = new UnitsFormatter(
            AppPreferences.getInstance().getDistanceUnits(),
            AppPreferences.getInstance().getSpeedUnits()
        );

        speedLimitView.setSpeedFormatter(new SpeedFormatter(formatter));
    }

    /**
     * Tapping a page expands a collapsed sheet. Tabs are made unclickable, so the indicator only
     * shows position. Nested scrolling is turned off on the pager's inner RecyclerView, so its
     * scrolls do not reach the sheet behaviour.
     */
    private void setupBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(binding.bottomSheet);

        pagerAdapter = new BottomSheetAdapter(this);
        pagerAdapter.setOnItemClickListener(position -> {
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        binding.bottomSheetViewPager.setAdapter(pagerAdapter);

        new TabLayoutMediator(binding.bottomSheetPageIndicator, binding.bottomSheetViewPager, (tab, position) -> tab.view.setClickable(false)).attach();

        disableNestedScrolling(binding.bottomSheetViewPager);

        updatePagerAndSheet();
    }

    /**
     * Rebuilds the reminder pages from scratch. Pages are added only while active, not calibrating
     * and not dismissed: one for a missing media location and one for a missing background mode.
     * With pages it reveals a hidden sheet, clamps the current page and registers the callback;
     * with none it unregisters and hides. Any exception is logged and swallowed.
     */
    private void updatePagerAndSheet() {
        try {
            int currentItem = binding.bottomSheetViewPager.getCurrentItem();
            pagerAdapter.clearItems();

            if (serviceActive && !calibrationMode && !bottomSheetDismissed) {
                if (!hasMediaLocation()) {
                    pagerAdapter.addItem(getString(StringResources.media_location_reminder_title), MediaLocationFragment.class);
                }

                if (!AppPreferences.getInstance().hasBackgroundMode()) {
                    pagerAdapter.addItem(getString(StringResources.background_permissions_reminder_title), BackgroundRecordingPermissionsFragment.class);
                }
            }

            if (pagerAdapter.getItemCount() > 0) {
                // If the sheet is hidden, collapse it to reveal the content.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                // If page 1 was showing and only one page remains, min(1, 0) selects page 0.
                binding.bottomSheetViewPager.setCurrentItem(Math.min(currentItem, pagerAdapter.getItemCount() - 1));
                bottomSheet.addBottomSheetCallback(bottomSheetCallback);
            } else {
                bottomSheet.removeBottomSheetCallback(bottomSheetCallback);
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            // The indicator shows only with two or more pages.
            binding.bottomSheetPageIndicator.setVisibility(pagerAdapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppLog.warn(TAG, "Error binding view: " + e.toString());
        }
    }

    /**
     * Changes only the first RecyclerView child found, the one ViewPager2 holds its pages in.
     */
    private static void disableNestedScrolling(ViewPager2 pager) {
        for (int i = 0; i < pager.getChildCount(); ++i) {
            View child = pager.getChildAt(i);

            if (child instanceof RecyclerView) {
                child.setNestedScrollingEnabled(false);
                break;
            }
        }
    }
}
