/*
 * Opens the first back-facing camera on a pooled background thread, caches its preview sizes,
 * video sizes and recording profiles, and reports readiness through CameraListener. After
 * onCameraReady, startCapture binds a SurfaceTexture, fills in preview, scene, focus, rotation and
 * snapshot parameters, and starts the preview. Display rotation and the focus setting can be
 * changed at any time: they are stored, and are pushed to the camera at once when one is open.
 * Every failure path goes through reportError, which releases the camera and clears previewing and
 * cameraHolder before calling the listener.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.AsyncTask;
import android.util.Size;
import android.view.Surface;

import app.camera.VideoRecorder;
import app.welrenix.Logger2;
import util.SizeConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Encapsulates all the code that deals with manipulating Camera instance.
 */
class CameraHelper {

    private static final String TAG = "CameraHelper1";

    /**
     * Orders profiles by ascending frame area, so profiles is kept smallest first, as
     * getProfileForSize's binary search requires.
     */
    private static final ProfileAreaComparator PROFILE_COMPARATOR = new ProfileAreaComparator();

    public interface CameraListener {

        void onCameraReady();

        void onPreviewStarted();

        void onPictureTaken(byte[] data, Size size);

        void onError(VideoRecorder.ErrorInfo errorInfo);

    }

    /**
     * Set only after startPreview succeeds, and cleared by release; startCapture does nothing
     * while it is true.
     */
    private boolean previewing;

    private boolean videoSnapshotSupported;

    /**
     * Holds the size picked by the last startCapture, and stays 0x0 until then.
     */
    private Size previewSize = new Size(0, 0);

    /**
     * Null until setDisplayRotation is first called; while null, getDisplayOrientation returns 0.
     */
    private Integer displayRotation;

    /**
     * Starts as a default-built value; only its isAutofocusEnabled flag is read when the focus
     * mode is chosen.
     */
    private VideoRecorder.RecordingParameters focusMode = VideoRecorder.RecordingParameters.newBuilder().build();

    /**
     * Raw list of CamcorderProfile, sorted by ascending frame area; null until a camera is opened.
     */
    private List profiles;

    private Size[] previewSizes;

    /**
     * Sorted from largest to smallest area, or the same array as previewSizes when the device
     * reports no separate video sizes.
     */
    private Size[] videoSizes;

    private Size targetSize;

    private CameraHolder cameraHolder;

    private CameraListener listener;

    CameraHelper(Size targetSize, CameraListener listener) {
        this.targetSize = targetSize;
        this.listener = listener;
    }

    /**
     * Releases first, so that when the listener runs, getCamera returns null and isPreviewing
     * returns false.
     */
    private void reportError(VideoRecorder.ErrorInfo error) {
        release();
        listener.onError(error);
    }

    /**
     * Does nothing while a camera is held. Otherwise it opens the first back-facing camera
     * asynchronously and returns at once; the result arrives later through onCameraReady or
     * onError.
     */
    void prepare() {
        Logger2.debug(TAG, "prepare()");
        if (cameraHolder == null) {
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                try {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(id, info);
                    // Front-facing cameras are skipped, so a device with only a front camera ends
                    // in CAMERA_NOT_FOUND.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        OpenCameraTask task = new OpenCameraTask(id, info, new OpenCameraTask.OpenCallback() {

                            @Override
                            public void onOpenFailed() {
                                reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.CAMERA_BUSY));
                            }

                            @Override
                            public void onOpened(CameraHolder cameraHolder) {
                                onCameraOpened(cameraHolder);
                            }

                        });
                        // Camera.open blocks, so it runs on the shared pool. onPostExecute then
                        // calls back on the main thread, and onCameraOpened runs there.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    }
                }
                catch (RuntimeException e) {
                    // A RuntimeException from querying camera info stops the search, so cameras
                    // with higher ids are never tried.
                    reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.INTERNAL_ERROR));
                    return;
                }
            }

            // Reached only when the loop finds no back-facing camera, including the case where the
            // device reports zero cameras.
            reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.CAMERA_NOT_FOUND));
        }
    }

    public void release() {
        Camera camera = getCamera();

        if (camera != null) {
            Logger2.debug(TAG, "Releasing the camera");
            // Clearing the callback first means CameraErrorCallback does not fire for this camera
            // after release, so reportError is not triggered again.
            camera.setErrorCallback(null);

            try {
                camera.release();
                Logger2.debug(TAG, "Camera released");
            }
            catch (Exception e) {
                Logger2.error(TAG, "Failed to release camera", e);
            }
        }

        previewing = false;

        cameraHolder = null;
    }

    /**
     * Acts only when the rotation differs from the stored one; the first call always acts. Without
     * an open camera, the value is only stored, and startCapture applies it later.
     */
    public void setDisplayRotation(int rotation) {
        if (this.displayRotation == null || this.displayRotation != rotation) {
            Logger2.debug(TAG, "setDisplayRotation: " + rotationName(rotation));
            this.displayRotation = rotation;

            if (cameraHolder != null) {
                int correctCameraOrientationDegrees = getDisplayOrientation();

                Camera camera = cameraHolder.getCamera();
                applyDisplayOrientation(camera, correctCameraOrientationDegrees);

                Camera.Parameters params;
                try {
                    params = camera.getParameters();
                }
                catch (Exception e) {
                    Logger2.error(TAG, "[setDisplayRotation] Failed to get camera parameters: " + e, e);
                    return;
                }

                // The same degree value drives both the preview display orientation and the
                // rotation recorded for captured images.
                configureRotation(params, correctCameraOrientationDegrees);
                camera.setParameters(params);
            }
        }
    }

    /**
     * Without an open camera, the new value is only stored; configureFocusMode reads it during
     * startCapture.
     */
    void setFocusMode(VideoRecorder.RecordingParameters focusMode) {
        if (!this.focusMode.equals(focusMode)) {
            this.focusMode = focusMode;

            Camera camera = getCamera();

            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                configureFocusMode(parameters);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * The camera must already be open, that is, onCameraReady must have fired, because
     * previewSizes is filled only then. A repeat call while previewing is ignored.
     */
    void startCapture(SurfaceTexture surfaceTexture) {
        Logger2.debug(TAG, "startCapture()");

        if (previewing) {
            return;
        }

        Camera camera = getCamera();

        if (camera == null) {
            reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.INTERNAL_ERROR));
            return;
        }

        try {
            camera.setPreviewTexture(surfaceTexture);
        }
        catch (IOException e) {
            reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.INTERNAL_ERROR));
            return;
        }

        Camera.Parameters params = camera.getParameters();

        // Picks, through SizeConverter, the supported preview size that best matches the
        // targetSize given to the constructor.
        previewSize = SizeConverter.closestSize(previewSizes, targetSize);
        params.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        params.setRecordingHint(true);
        configureSceneMode(params);
        configureAntibanding(params);
        configureWhiteBalance(params);
        configureFocusMode(params);
        // Uses getDisplayOrientation, so a rotation set before the camera opened is applied here.
        configureCameraRotation(params);

        if (params.isVideoStabilizationSupported()) {
            params.setVideoStabilization(true);
        }

        videoSnapshotSupported = params.isVideoSnapshotSupported();

        if (videoSnapshotSupported) {
            configureSnapshot(params);
        }

        // The display orientation goes directly on the Camera, not into params, so it is separate
        // from the image rotation set above.
        applyDisplayOrientation(camera, getDisplayOrientation());
        logParameters(params);

        try {
            // Nothing reaches the camera until this call; any failure here or in startPreview
            // releases the camera.
            camera.setParameters(params);
            camera.startPreview();
        }
        catch (Exception e) {
            reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.INTERNAL_ERROR));
            return;
        }

        // Set only on success, so an error path leaves previewing false and a later startCapture
        // can try again.
        previewing = true;
        listener.onPreviewStarted();
    }

    /**
     * The listener always gets exactly one onPictureTaken: (null, null) when there is no camera or
     * takePicture throws, or the JPEG data and the picture size otherwise.
     */
    void takePicture() {
        Camera camera = getCamera();

        if (camera == null) {
            listener.onPictureTaken(null, null);
            return;
        }

        try {
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, (data, cameraInstance) -> {
                Logger2.debug(TAG, "onPictureTaken()");
                Size size = SizeConverter.convert(cameraInstance.getParameters().getPictureSize());

                try {
                    // The Camera API stops the preview after a capture, so the preview is
                    // restarted here. If that throws, reportError releases the camera, but the
                    // picture is still delivered below.
                    cameraInstance.startPreview();
                }
                catch (RuntimeException e) {
                    reportError(VideoRecorder.ErrorInfo.of(VideoRecorder.ErrorInfo.ErrorType.INTERNAL_ERROR));
                }

                listener.onPictureTaken(data, size);
            });
        }
        catch (RuntimeException e) {
            listener.onPictureTaken(null, null);
        }
    }

    /**
     * Checks the default camera's profile for the quality, and returns null when the device has
     * none.
     */
    CamcorderProfile getProfile(int quality) {
        return CamcorderProfile.hasProfile(quality) ? CamcorderProfile.get(quality) : null;
    }

    /**
     * Finds the profile whose frame area is closest to size's area. Example with 480p (345600),
     * 720p (921600) and 1080p (2073600) and a request of 1280x800 (1024000): binarySearch returns
     * -3, which becomes index 2. Comparing 720p (diff 102400) with 1080p (diff 1049600) gives
     * 720p. Returns null without a camera or profiles.
     */
    CamcorderProfile getProfileForSize(Size size) {
        if (cameraHolder == null || profiles == null || profiles.isEmpty()) {
            return null;
        }

        if (profiles.size() == 1) {
            // Use this one whatever it is
            return (CamcorderProfile) profiles.get(0);
        }

        // A fresh QUALITY_HIGH profile serves only as the search key; its frame size is
        // overwritten below, and its other fields play no part in the comparison.
        CamcorderProfile target = CamcorderProfile.get(cameraHolder.getCameraId(), CamcorderProfile.QUALITY_HIGH);

        if (target == null) {
            return null;
        }

        target.videoFrameWidth = size.getWidth();
        target.videoFrameHeight = size.getHeight();
        // Only the area is compared, so different shapes with equal area, such as 1600x900 and
        // 1200x1200, count as an exact match.
        int index = Collections.binarySearch(profiles, target, PROFILE_COMPARATOR);

        // If non-negative, there's an exact match
        if (index >= 0) {
            return (CamcorderProfile) profiles.get(index);
        }

        // Convert insertion point to "real" index
        index = -index;
        // binarySearch returned -(insertion point) - 1, so negating and subtracting one gives the
        // insertion point: -3 becomes 3, then 2.
        index--;

        // The request is smaller than every profile, so the smallest profile is used.
        if (index == 0) {
            return (CamcorderProfile) profiles.get(index);
        }

        // The request is larger than every profile, so the largest profile is used.
        if (index == profiles.size()) {
            return (CamcorderProfile) profiles.get(index - 1);
        }

        // better is the next smaller profile and worse the next larger one, since the list is
        // sorted smallest first.
        CamcorderProfile better = (CamcorderProfile) profiles.get(index - 1);
        CamcorderProfile worse = (CamcorderProfile) profiles.get(index);
        int diff = target.videoFrameWidth * target.videoFrameHeight;

        // A tie goes to worse, the larger profile, because only a strictly smaller difference
        // selects better.
        return (Math.abs(diff - better.videoFrameWidth * better.videoFrameHeight) < Math.abs(diff - worse.videoFrameWidth * worse.videoFrameHeight)) ? better : worse;
    }

    boolean isVideoSnapshotSupported() {
        return videoSnapshotSupported;
    }

    /**
     * Returns 0 until both a camera and a display rotation are known.
     */
    int getDisplayOrientation() {
        return (cameraHolder == null || displayRotation == null) ? 0 : computeDisplayOrientation(cameraHolder.getCameraInfo(), displayRotation);
    }

    boolean isPreviewing() {
        return previewing;
    }

    public Camera getCamera() {
        return cameraHolder != null ? cameraHolder.getCamera() : null;
    }

    /**
     * Runs on any camera error. It releases the camera and reports the error, which stops preview
     * and recording.
     */
    private class CameraErrorCallback implements Camera.ErrorCallback {

        @Override
        public void onError(int error, Camera camera) {
            Logger2.debug(TAG, "onError() " + error);

            reportError(VideoRecorder.ErrorInfo.of(mapError(error)));
        }

        /**
         * Every error code, including eviction and server death, maps to INTERNAL_ERROR.
         */
        private VideoRecorder.ErrorInfo.ErrorType mapError(int error) {
            switch (error) {
                case Camera.CAMERA_ERROR_EVICTED:
                case Camera.CAMERA_ERROR_SERVER_DIED:
                default:
                    return VideoRecorder.ErrorInfo.ErrorType.INTERNAL_ERROR;
            }
        }

    }

    Size[] getVideoSizes() {
        return videoSizes;
    }

    private static class ProfileAreaComparator implements Comparator {

        public int compareArea(CamcorderProfile a, CamcorderProfile b) {
            int s1 = a.videoFrameWidth * a.videoFrameHeight;
            int s2 = b.videoFrameWidth * b.videoFrameHeight;
            // Sign only: a negative result means a has the smaller area. Example: 1280x720 against
            // 1920x1080 gives 921600 - 2073600.
            return s1 - s2;
        }

        @Override
        public int compare(Object lhsPtr, Object rhsPtr) {
            CamcorderProfile lhs = (CamcorderProfile) lhsPtr;
            CamcorderProfile rhs = (CamcorderProfile) rhsPtr;
            return compareArea(lhs, rhs);
        }
    }

    // Orders sizes from the largest area to the smallest
    private static class SizeAreaComparator implements Comparator {

        public int compareArea(Camera.Size a, Camera.Size b) {
            int s1 = a.width * a.height;
            int s2 = b.width * b.height;
            // Reversed operands put the larger area first, so index 0 after sorting is the biggest
            // size.
            return s2 - s1;
        }

        @Override
        public int compare(Object lhsPtr, Object rhsPtr) {
            Camera.Size lhs = (Camera.Size) lhsPtr;
            Camera.Size rhs = (Camera.Size) rhsPtr;
            return compareArea(lhs, rhs);
        }
    }

    /**
     * Static, so it holds no reference to CameraHelper; its results go back only through the
     * callback.
     */
    private static class OpenCameraTask extends AsyncTask {

        private final int cameraId;

        private final Camera.CameraInfo cameraInfo;

        private final OpenCallback callback;

        private OpenCameraTask(int cameraId, Camera.CameraInfo cameraInfo, OpenCallback callback) {
            this.cameraId = cameraId;
            this.cameraInfo = cameraInfo;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return handleDoInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object cameraHolder) {
            deliverResult((CameraHolder) cameraHolder);
        }

        /**
         * Runs on the pool thread. A RuntimeException from Camera.open, for example when the
         * camera is in use, becomes null, which deliverResult reports as onOpenFailed and prepare
         * maps to CAMERA_BUSY.
         */
        protected CameraHolder handleDoInBackground(Void... params) {
            try {
                Logger2.debug(TAG, "Opening the camera...");
                Camera camera = Camera.open(cameraId);
                Logger2.debug(TAG, "Camera opened");

                return CameraHolder.create(cameraId, camera, cameraInfo);
            }
            catch (RuntimeException e) {
                Logger2.error(TAG, "Failed to open the camera", e);
                return null;
            }
        }

        protected void deliverResult(CameraHolder cameraHolder) {
            if (cameraHolder != null) {
                callback.onOpened(cameraHolder);
            }
            else {
                callback.onOpenFailed();
            }
        }

        private interface OpenCallback {

            void onOpened(CameraHolder cameraHolder);

            void onOpenFailed();

        }

    }

    /**
     * The preview FPS range comes back in thousandths of a frame per second and is read into a
     * two-element array as minimum and maximum.
     */
    private void logParameters(Camera.Parameters params) {
        int[] fpsRange = new int[2];
        params.getPreviewFpsRange(fpsRange);

        Logger2.debug(TAG, String.format(
            "Camera parameters:\n" +
            "Video stabilization: %s\n" +
            "Video stabilization supported: %s\n" +
            "Antibanding: %s\n" +
            "Video snapshot supported: %s\n" +
            "Scene mode: %s\n" +
            "Focus mode: %s\n" +
            "White balance: %s\n" +
            "Preview size: %s\n" +
            "Snapshot size: %s\n" +
            "JPEG thumbnail size: %s\n" +
            "Preview FPS range: %s\n",
            params.getVideoStabilization(), params.isVideoStabilizationSupported(), params.getAntibanding(),
            params.isVideoSnapshotSupported(), params.getSceneMode(),
            params.getFocusMode(), params.getWhiteBalance(),
            formatSize(params.getPreviewSize()), formatSize(params.getPictureSize()), formatSize(params.getJpegThumbnailSize()),
            formatFpsRange(fpsRange)));
    }

    private static String formatSize(Camera.Size size) {
        return String.format(Locale.US, "%dx%d", size.width, size.height);
    }

    private static String formatFpsRange(int[] fpsRange) {
        // Converts thousandths to whole frames per second, rounding: 15000 and 30000 print as "15
        // - 30".
        return String.format(Locale.US, "%d - %d", Math.round(fpsRange[0] / 1000f), Math.round(fpsRange[1] / 1000f));
    }

    /**
     * For logging only; unknown values print as "<invalid>".
     */
    public static String rotationName(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0: return "ROTATION_0";
            case Surface.ROTATION_90: return "ROTATION_90";
            case Surface.ROTATION_180: return "ROTATION_180";
            case Surface.ROTATION_270: return "ROTATION_270";
            default: return "<invalid>";
        }
    }

    /**
     * Returns the clockwise degrees needed to show the camera image upright for the given Surface
     * rotation constant; unknown constants count as 0.
     */
    private static int computeDisplayOrientation(Camera.CameraInfo cameraInfo, int screenRotation) {
        // Get the rotation degrees to be quadrant only
        int screenRotationDegrees;

        switch (screenRotation) {
            case Surface.ROTATION_0:
                screenRotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                screenRotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                screenRotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                screenRotationDegrees = 270;
                break;
            default:
                // Don't rotate
                screenRotationDegrees = 0;
                break;
        }

        // Front cameras are mirrored, so the sum is negated: orientation 270 at ROTATION_0 gives
        // (360 - 270) % 360 = 90. Back cameras subtract instead: orientation 90 at ROTATION_90
        // gives (90 - 90 + 360) % 360 = 0. Adding 360 keeps the result non-negative.
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
            (360 - (cameraInfo.orientation + screenRotationDegrees) % 360) % 360 :
            (cameraInfo.orientation - screenRotationDegrees + 360) % 360;
    }

    /**
     * Runs on the main thread after the async open. It must set cameraHolder before anything reads
     * getCamera, and it signals onCameraReady last, once every cache is filled.
     */
    private void onCameraOpened(CameraHolder cameraHolder) {
        Logger2.debug(TAG, "onCameraOpened()");

        this.cameraHolder = cameraHolder;

        Camera camera = cameraHolder.getCamera();
        // Turns off the shutter sound for this camera, so takePicture captures silently.
        camera.enableShutterSound(false);
        camera.setErrorCallback(new CameraErrorCallback());

        Camera.Parameters params = camera.getParameters();

        // These caches stay valid until the camera changes; startCapture and getVideoSizes read
        // them, and getProfileForSize reads profiles.
        previewSizes = parsePreviewSizes(params);
        videoSizes = parseVideoSizes(params);
        profiles = loadProfiles(cameraHolder);

        // The Camera API returns null supported video sizes when video uses the preview sizes, so
        // those are used instead.
        if (videoSizes == null) {
            videoSizes = previewSizes;
        }

        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
        Logger2.debug(TAG, "Supported FPS ranges:");

        for (int i = 0; i < fpsRanges.size(); i++) {
            int[] fpsRange = fpsRanges.get(i);
            Logger2.debug(TAG, String.format(Locale.US, "%d - %d", Math.round(fpsRange[0] / 1000f), Math.round(fpsRange[1] / 1000f)));
        }

        List<Integer> formats = params.getSupportedPreviewFormats();
        Logger2.debug(TAG, "Supported preview formats:");

        for (Integer fmt : formats) {
            Logger2.debug(TAG, String.valueOf(fmt));
        }

        listener.onCameraReady();
    }

    /**
     * Collects the fixed-resolution profiles the camera supports, from QCIF up to 2160p, and sorts
     * them by area. The list may be empty, and getProfileForSize then returns null.
     */
    private static List loadProfiles(CameraHolder cameraHolder) {
        int[] qualities = new int[] {
            CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_2160P
        };

        List list = new ArrayList();

        for (int q : qualities) {
            if (CamcorderProfile.hasProfile(cameraHolder.getCameraId(), q)) {
                list.add(CamcorderProfile.get(cameraHolder.getCameraId(), q));
            }
        }

        Collections.sort(list, PROFILE_COMPARATOR);
        return list;
    }

    /**
     * Keeps the device's order, unlike parseVideoSizes, which sorts its sizes.
     */
    private static Size[] parsePreviewSizes(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Size[] list = new Size[sizes.size()];
        Logger2.debug(TAG, "Supported preview sizes:");

        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);

            list[i] = new Size(size.width, size.height);
            Logger2.debug(TAG, list[i].toString());
        }

        return list;
    }

    private Size[] parseVideoSizes(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedVideoSizes();

        if (sizes == null) {
            Logger2.debug(TAG, "Supported video sizes: null");
            return null;
        }

        // Sorts the returned list in place, largest area first.
        Collections.sort(sizes, new SizeAreaComparator());
        Size[] list = new Size[sizes.size()];
        Logger2.debug(TAG, "Supported video sizes:");

        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);

            list[i] = new Size(size.width, size.height);
            Logger2.debug(TAG, list[i].toString());
        }

        return list;
    }

    private VideoRecorder.RecordingParameters getFocusMode() {
        return focusMode;
    }

    private void configureCameraRotation(Camera.Parameters parameters) {
        configureRotation(parameters, getDisplayOrientation());
    }

    /**
     * Selects auto scene mode only if the device lists it; otherwise the current mode is left as
     * it is.
     */
    private void configureSceneMode(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedSceneModes();

        if (modes != null) {
            for (String mode : modes) {
                if (mode.equals(Camera.Parameters.SCENE_MODE_AUTO)) {
                    parameters.setSceneMode(mode);
                    break;
                }
            }
        }
    }

    /**
     * Picks the first supported mode from a preference list. With autofocus enabled the order is
     * continuous-video, fixed, infinity; otherwise it is fixed, infinity, continuous-video. If
     * none is supported, the current focus mode is kept.
     */
    private void configureFocusMode(Camera.Parameters parameters) {
        Logger2.debug(TAG, "[configureFocusMode]");
        List<String> modes = parameters.getSupportedFocusModes();

        if ((modes != null) && (!modes.isEmpty())) {
            Logger2.debug(TAG, "Supported focus modes:");
            for (String s : modes) {
                Logger2.debug(TAG, "    - " + s);
            }

            List<String> preferredModes = new ArrayList<>();
            preferredModes.add(Camera.Parameters.FOCUS_MODE_FIXED);
            preferredModes.add(Camera.Parameters.FOCUS_MODE_INFINITY);

            int index = preferredModes.size();
            if (getFocusMode().isAutofocusEnabled()) {
                index = 0;
            }
            // Inserting at index 0 puts continuous-video first; inserting at size(), which is 2,
            // puts it last.
            preferredModes.add(index, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

            for (String prefMode : preferredModes) {
                if (modes.contains(prefMode)) {
                    parameters.setFocusMode(prefMode);
                    break;
                }
            }
        }
        else {
            Logger2.verbose(TAG, "Cannot determine supported focus modes");
        }
    }

    /**
     * Selects auto antibanding only if it is listed; otherwise the setting is untouched.
     */
    private void configureAntibanding(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedAntibanding();

        if (modes != null) {
            for (String mode : modes) {
                if (mode.equals(Camera.Parameters.ANTIBANDING_AUTO)) {
                    parameters.setAntibanding(mode);
                    break;
                }
            }
        }
    }

    /**
     * Selects auto white balance only if it is listed; otherwise the setting is untouched.
     */
    private void configureWhiteBalance(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedWhiteBalance();

        if (modes != null) {
            for (String mode : modes) {
                if (mode.equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    parameters.setWhiteBalance(mode);
                    break;
                }
            }
        }
    }

    /**
     * Configures full-quality JPEG snapshots with the flash off, at the largest supported picture
     * size, and a thumbnail near 320 pixels wide.
     */
    private void configureSnapshot(Camera.Parameters parameters) {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);

        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        Logger2.debug(TAG, "Supported snapshot sizes:");

        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            Logger2.debug(TAG, SizeConverter.convert(size).toString());
        }

        // After the largest-first sort, element 0 is the biggest picture size.
        Collections.sort(sizes, new SizeAreaComparator());
        Camera.Size size = sizes.get(0);
        parameters.setPictureSize(size.width, size.height);

        parameters.setJpegThumbnailQuality(100);
        size = null;

        // An exact 320 width wins at once. Otherwise the first listed size is kept and replaced
        // only by one closer to 320 on the same side. Example: widths 160, 480, 240 give 160, then
        // 160 again, then 240.
        for (Camera.Size sz : parameters.getSupportedJpegThumbnailSizes()) {
            int width = sz.width;
            int targetWidth = 320;

            if (width == targetWidth) {
                size = sz;

                break;
            }

            if (size == null ||
                (width > targetWidth && width < size.width) ||
                (width < targetWidth && width > size.width)) {

                size = sz;
            }
        }

        if (size != null) {
            parameters.setJpegThumbnailSize(size.width, size.height);
        }
        else {
            // With no thumbnail sizes listed, 0x0 tells the Camera API to write no thumbnail.
            parameters.setJpegThumbnailSize(0, 0);
        }
    }

    /**
     * A failure here is only logged, so preview can go on with the old orientation.
     */
    private void applyDisplayOrientation(Camera camera, int displayOrientation) {
        try {
            camera.setDisplayOrientation(displayOrientation);
        }
        catch (Exception e) {
            Logger2.error(TAG, "Failed to set display orientation", e);
        }
    }

    /**
     * The value is passed to setRotation unchanged, so it must already be one of 0, 90, 180 or
     * 270.
     */
    private void configureRotation(Camera.Parameters params, int displayOrientation) {
        Logger2.debug(TAG, "configureRotation, correctCameraOrientationDegrees: " + displayOrientation);
        params.setRotation(displayOrientation);
    }

    /**
     * Keeps a camera together with its id and info; create returns a CameraWrapper.
     */
    abstract static class CameraHolder {

        private static CameraHolder create(int cameraId, Camera camera, Camera.CameraInfo cameraInfo) {
            return new CameraWrapper(cameraId, camera, cameraInfo);
        }

        protected abstract int getCameraId();

        protected abstract Camera getCamera();

        protected abstract Camera.CameraInfo getCameraInfo();

    }

}
