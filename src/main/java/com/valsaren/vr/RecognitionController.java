/*
 * Wraps a native frame-handling object that is identified by the long handle created in the
 * constructor; almost every method forwards to a native call with that handle. prepare builds
 * every path from dirRcg, so setDataDirectories must run first. prepare syncs manifest-listed
 * files from assets into that directory and then reads the first recognizer it found. handleFrame
 * and onLocationUpdated stream frames and location fixes to native code. destroy releases the
 * handle and sets it to 0, but later calls still pass that 0 on.
 */
package com.valsaren.vr;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecognitionController {
    /**
     * Inner, non-static class, so each instance holds a reference to its controller; onUiUpdated
     * fills frameTitle from native code.
     */
    public class UiData {
        public String frameTitle;
    }

    public interface Listener {
        void onUiUpdated(UiData data);
    }

    /**
     * Version name and code are constants written in this class, not read from the installed
     * package.
     */
    public static String getVersionName() { return "1.16.0"; }
    public static int getVersionCode() {
        return 11600;
    }

    public RecognitionController(FrameFormat format, Listener listener) {
        // The format travels as its ordinal, so reordering FrameFormat changes what native code
        // receives.
        nativeObject = nativeCreateFrameHandler(format.ordinal());
        this.listener = listener;
    }

    public void destroy() {
        Log.d(LOG_TAG, "[RecognitionController] destroy");

        // The zero check makes a second destroy call return early, after logging, instead of
        // freeing the handle twice.
        if (nativeObject == 0) {
            return;
        }

        nativeDestroyFrameHandler(nativeObject);
        nativeObject = 0;
    }

    public void setDataDirectories(File dirRcg, File dirData, String tunesDir) {
        Log.d(LOG_TAG, "RecognitionController.java: setDataDirectories : " + dirRcg + "  / " + dirData);

        this.dirRcg = dirRcg;
        this.dirData = dirData;

        // Both Files are dereferenced, so a null argument throws NullPointerException after the
        // fields have already been assigned.
        nativeSetDataDirectories(nativeObject, dirRcg.toString(), dirData.toString(), tunesDir);
    }

    /**
     * Keeps the AssetManager in a field, then asks native code to describe the recognizer at
     * recognizerPath for this device model. Element 0 of the returned array becomes the long name
     * and element 1 the short name, so a non-null array needs at least two entries or
     * ArrayIndexOutOfBoundsException follows. A null array returns null.
     */
    public RecognizerName readRecognizer(String recognizerPath, AssetManager am)
    {
        Log.d(LOG_TAG, "readRecognizer, path: " + recognizerPath);
        assetManager = am;
        String[] info = nativeReadRecognizer(nativeObject, recognizerPath, assetManager, Build.MODEL);

        String logInfo = " rcg RecognitionController.java: readRecognizer ( " + recognizerPath + " (" + Build.MODEL + ")";
        if(info != null) {
            logInfo += info.length;
            logInfo += " : ";

            for(int i = 0; i < info.length; i++) {
                logInfo += info[i];
                logInfo += ", ";
            }
            logInfo+=")";

            Log.d(LOG_TAG, logInfo);
            RecognizerName recognizerName = new RecognizerName(recognizerPath, info[1], info[0]);
            return recognizerName;
        }
        else{
            logInfo+="NULL)";
            Log.d(LOG_TAG, logInfo);
            return null;
        }
    }

    /**
     * Reconciles dirRcg with the asset manifest and rebuilds recognizersList from matching
     * prc*.xml files. Files on disk that are missing from a non-empty asset manifest are deleted.
     * Files whose on-disk number is at least the asset number are kept and struck from the copy
     * set. Whatever remains in the copy set is copied from assets/data/. For example, with disk 7
     * and assets 7 the file is kept; with disk 5 and assets 7 it is copied again over itself.
     */
    public void prepare(AssetManager assetManager) throws IOException {
        Log.d(LOG_TAG, "data: getting entriesInDataDir");
        File dataDirFile = new File(dirRcg, DATA_DIR_FILE_NAME);

        // An absent or unreadable manifest does not throw here; DataDir then yields only its own
        // path entry, so no on-disk file matches and every listed asset is recopied.
        final DataDir dataInDirData = new DataDir(dataDirFile);
        HashMap<String, Long> entriesInDataDir = dataInDirData.getEntries();
        Log.d(LOG_TAG, "data: entriesInDataDir = " + entriesInDataDir.size());

        HashMap<String, Long> entriesInAssets = new HashMap<>();
        try {
            // If the asset manifest cannot be opened, entriesInAssets stays empty, which turns off
            // both deletion and copying below.
            final DataDir dataInAssets = new DataDir(assetManager.open("data/" + DATA_DIR_FILE_NAME));
            entriesInAssets = dataInAssets.getEntries();
        } catch (IOException e) {
            Log.e(LOG_TAG, "data: no data_dir.txt in assets " + e.getMessage());
        }

        recognizersList = new ArrayList<>();

        // File.list returns null when dirRcg is not a directory or cannot be read; the empty array
        // makes the loop a no-op.
        String[] existingFiles = dirRcg.list();
        if (existingFiles == null)
            existingFiles = new String[]{};

        Log.d(LOG_TAG, "data: existingFiles = " + existingFiles.length);

        Log.d(LOG_TAG, "data: entriesInAssets = " + entriesInAssets.size());

        for (final String fileName : existingFiles) {
            final File outputFile = new File(dirRcg, fileName);
            final Long longFromAssets = entriesInAssets.get(fileName);

            // The non-empty check keeps a missing asset manifest from wiping the directory.
            if ((longFromAssets == null) && (entriesInAssets.size() > 0)) {
                Log.d(LOG_TAG, "data: Removing deprecated asset: " + fileName);
                if (!outputFile.delete()) {
                    Log.e(LOG_TAG, "Failed to remove " + fileName);
                }
            } else {
                final Long lonfFromDataDir = entriesInDataDir.get(fileName);
                if (lonfFromDataDir == null) {
                    Log.wtf(LOG_TAG, "data: Existing file doesn't have corresponding data entry");
                }

                final boolean isRcg = isRcgFile(fileName);
                // Both numbers must exist. A file with no disk entry, or with an asset number
                // larger than its disk number, stays in entriesInAssets and gets copied again
                // below.
                if ((lonfFromDataDir != null) && (longFromAssets != null) && (lonfFromDataDir >= longFromAssets)) {
                    Log.d(LOG_TAG, "data: Skipping existing asset: " + fileName);

                    if (isRcg) {
                        Log.d(LOG_TAG, "rcg: add existing " + fileName + " " + outputFile.getAbsolutePath());
                        recognizersList.add(outputFile.getAbsolutePath());
                    }

                    // Removing the entry is what makes the second loop copy only the files not
                    // already up to date.
                    entriesInAssets.remove(fileName);
                }
            }
        }

        Log.d(LOG_TAG, "rcg: Got " + recognizersList.size() + " processors");

        // Copies each remaining asset, whether or not a file already exists. A failed copy is
        // logged and the loop continues, so one bad asset does not stop the rest.
        for (final String fileName : entriesInAssets.keySet()) {

            try {
                final File outputFile = new File(dirRcg, fileName);
                // Names may hold subfolders, for example "a/b.xml", so the parent directory is
                // created on demand; the parent is never null because it is at least dirRcg.
                if (!outputFile.getParentFile().exists()) {
                    outputFile.getParentFile().mkdirs();
                }

                final boolean isRcg = isRcgFile(fileName);
                copyFileFromAssets(assetManager, fileName, outputFile, isRcg);
                Log.d(LOG_TAG, "data: copy from asset: " + fileName);

                if (isRcg) {
                    Log.d(LOG_TAG, "rcg: add new " + fileName + " " + outputFile.getAbsolutePath());
                    recognizersList.add(outputFile.getAbsolutePath());
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "rcg: data: asset error " + e.getMessage());
            }
        }

        Log.d(LOG_TAG, "rcg: Got " + recognizersList.size() + " processors");

        for (String name : recognizersList) {
            Log.d(LOG_TAG, "    - " + name);
        }

        // Throws IndexOutOfBoundsException when no prc*.xml file was kept or copied. The first
        // entry follows the directory listing order, then HashMap iteration order, so which
        // recognizer loads is not fixed by name.
        readRecognizer(recognizersList.get(0), assetManager);
    }

    public String getLogsPath() {
        return nativeGetLogsPath(nativeObject);
    }

    public void setCameraIntrinsics(CameraIntrinsic intrinsics) {
        nativeSetCameraIntrinsics(nativeObject, intrinsics.focalLength,
                intrinsics.focalLengthX, intrinsics.focalLengthY,
                intrinsics.cx, intrinsics.cy
        );
    }

    public void setImageEnabled(boolean imageEnabled) {
        nativeSetImageEnabled(nativeObject, imageEnabled);
    }

    public void setMinConfidence(float value) {
        nativeSetMinConfidence(nativeObject, value);
    }

    public void setVanishingPoint(PointF vanishingPoint) {
        nativeSetVanishingPoint(nativeObject, vanishingPoint.x, vanishingPoint.y);
    }

    public void start() {
        nativeStart(nativeObject);
    }

    /**
     * Heap buffers with an accessible array go through byte[], passing the whole backing array
     * regardless of position or arrayOffset. Direct buffers are passed as objects. A read-only
     * heap buffer is neither and throws IllegalArgumentException.
     */
    public boolean handleFrame(int frameID, CameraOrientation orientation, CameraFrame frame, long timeNs) {

        if (frame.frameData.hasArray()) {
            return nativeHandleFrame(nativeObject, frame.width, frame.height, frame.rowStride, frame.frameData.array(),
                    frame.bitmap,
                    frameID,
                    orientation.roll, orientation.pitch, orientation.yaw,
                    orientation.accelerationX, orientation.accelerationY, orientation.accelerationZ,
                    orientation.gyroX, orientation.gyroY, orientation.gyroZ,
                    timeNs);
        } else if (frame.frameData.isDirect()) {
            return nativeHandleFrameFromDirectByteBuffer(nativeObject, frame.width, frame.height, frame.rowStride, frame.frameData,
                    frame.bitmap,
                    frameID,
                    orientation.roll, orientation.pitch, orientation.yaw,
                    orientation.accelerationX, orientation.accelerationY, orientation.accelerationZ,
                    orientation.gyroX, orientation.gyroY, orientation.gyroZ,
                    timeNs);
        } else {
            throw new IllegalArgumentException("CameraFrame.frameData is not a direct byte buffer or array");
        }
    }

    public boolean isRecognitionFeatureActive(RecognitionFeature feature) {
        return nativeIsRecognitionFeatureActive(nativeObject, feature.toInt());
    }

    public void setRecognitionMaxSpeed(int maxSpeedKmph) {
        nativeSetRecognitionMaxSpeed(nativeObject, maxSpeedKmph);
    }

    public void setRecognitionFeatureMinSpeed(RecognitionFeature feature, int minSpeedKmph) {
        nativeSetRecognitionFeatureMinSpeed(nativeObject, feature.toInt(), minSpeedKmph);
    }

    public void setRecognitionFeatureEnabled(RecognitionFeature feature, boolean isEnabled) {
        nativeSetRecognitionFeatureEnabled(nativeObject, feature.toInt(), isEnabled);
    }

    public void setUseSpeed(boolean useSpeed) {
        nativeSetUseSpeed(nativeObject, useSpeed);
    }

    public void setWriteAll(boolean writeAll) {
        nativeSetWriteAll(nativeObject, writeAll);
        Log.d(LOG_TAG, "writeAll:" + writeAll);
    }

    public void setCollectUnstableLabels(boolean collectUnstableLabels) {
        nativeSetCollectUnstableLabels(nativeObject, collectUnstableLabels);
    }

    public void setCollectAcclAndGyro(boolean isEnabled) {
        nativeSetCollectAcclAndGyro(nativeObject, isEnabled);
    }

    public void setFullFrameRecordingEnabled(boolean fullFrameRecordingEnabled) {
        nativeSetFullFrameRecordingEnabled(nativeObject, fullFrameRecordingEnabled);
    }

    /**
     * Returns the live list, not a copy; it is null until prepare has run.
     */
    public List<String> getRecognizers() {
        return recognizersList;
    }

    /**
     * The caller allocates the array that native code receives; the int result comes straight from
     * native code.
     */
    public int getSigns(String[] signs) {
        return nativeGetSigns(nativeObject, signs);
    }

    public int getSpeedLimits(int[] speedLimitSigns) {
        return nativeGetSpeedLimits(nativeObject, speedLimitSigns);
    }

    public void reCenter() {
        nativeReCenter(nativeObject);
    }

    public void setLaneDepartureDetectionType(LaneDepartureDetectionType type) {
        nativeSetLaneDepartureDetectionType(nativeObject, type.toInt());
    }

    public void setFramesSkippingEnabled(Boolean isFramesSkippingEnabled) {
        nativeSetFramesSkippingEnabled(nativeObject, isFramesSkippingEnabled);
    }

    public int getFrameLogs(String[] labels) {
        return nativeGetFrameLogs(nativeObject, labels);
    }

    public boolean isVehicleTooClose() {
        return nativeIsVehicleTooClose(nativeObject);
    }

    public PointF getVanishingPoint() {
        // X and Y come from two separate native reads, so a change between them could mix values.
        return new PointF(nativeGetVanishingPointX(nativeObject), nativeGetVanishingPointY(nativeObject));
    }

    public LaneDepartureDetectionType getLaneDepartureDetectionType() {
        // A native value other than 0 or 1 makes fromInt throw IllegalArgumentException.
        return LaneDepartureDetectionType.fromInt(nativeGetLaneDepartureDetectionType(nativeObject));
    }

    public Direction getLaneLeavingDirection() {
        // A native value outside 0 to 2 makes fromInt throw IllegalArgumentException.
        return Direction.fromInt(nativeGetLaneLeavingDirection(nativeObject));
    }

    public String[] getSupportedCountries() {
        return nativeGetSupportedCountries(nativeObject);
    }

    public String[] getSupportedSignSets() {
        return nativeGetSupportedSignSets(nativeObject, "");
    }

    public String[] getSupportedSignSets(String country) {
        return nativeGetSupportedSignSets(nativeObject, country);
    }

    public String[] getDefaultSignSets(String country) {
        return nativeGetDefaultSignSets(nativeObject, country);
    }

    public void setCurrentCountry(String country, String signSetName) {
        Log.d(LOG_TAG, "RecognitionController::SetCurrentCountry: " + country + ", sign set: ["+ signSetName + "]");
        // Locale.ROOT gives a stable lowercase: "IT" becomes "it", whereas a Turkish default
        // locale would turn it into a dotless "ıt".
        nativeSetCurrentCountry(nativeObject, country.toLowerCase(Locale.ROOT), signSetName);
    }

    public void setCurrentCountry(String country, String[] signSetName) {
        // Applies the same locale-independent lowercasing as the single-set overload but passes a
        // whole array of sign set names, without logging.
        nativeSetCurrentCountryV(nativeObject, country.toLowerCase(Locale.ROOT), signSetName);
    }

    /**
     * Without a listener this does nothing and does not query native code. With one, the title is
     * fetched and the listener is called on the caller's thread.
     */
    public void onUiUpdated() {
        if (listener != null) {
            UiData data = new UiData();
            data.frameTitle = nativeGetFrameTitle(nativeObject);
            listener.onUiUpdated(data);
        }
    }

    /**
     * Unpacks the fix and sends latitude before longitude, matching the native parameter order.
     * time is the fix's own timestamp and sysTime is the wall clock at this call. The logged
     * sysTime is a second clock read, so it can differ slightly from the value sent.
     */
    public void onLocationUpdated(Location l) {
        double longitude = l.getLongitude();
        double latitude = l.getLatitude();
        double altitude = l.getAltitude();
        float course = l.getBearing();
        float speed = l.getSpeed();
        long time = l.getTime();
        long sysTime = System.currentTimeMillis();

        nativeOnLocationUpdated(nativeObject,
                latitude, longitude,
                altitude,
                course, speed,
                time, sysTime);

        Log.d(LOG_TAG, "RecognitionController.java: onLocationUpdated : getTime = " + time + ", sysTime = " + System.currentTimeMillis());
    }

    /**
     * Looked up both inside dirRcg and under data/ in the assets by prepare.
     */
    private static final String DATA_DIR_FILE_NAME = "data_dir.txt";
    private static final String LOG_TAG = "RecognitionController";

    /**
     * Public, unlike the other native methods, so callers can query a recognizer without
     * readRecognizer's AssetManager bookkeeping.
     */
    public native String[] nativeReadRecognizer(long nativeObject, String desc, AssetManager am, String deviceType);
    private native long nativeCreateFrameHandler(int frameFormat);
    private native void nativeDestroyFrameHandler(long nativeObject);
    private native String nativeGetLogsPath(long nativeObject);
    private native void nativeSetDataDirectories(long nativeObject, String rcg_path, String data_path, String tunesPath);
    private native void nativeSetCameraIntrinsics(long nativeObject, float focalLength,
                                                  float focalLengthX, float focalLengthY, float cx, float cy);
    private native void nativeSetImageEnabled(long nativeObject, boolean imageEnabled);
    private native void nativeSetMinConfidence(long nativeObject, float value);
    private native void nativeSetVanishingPoint(long nativeObject, float x, float y);
    private native void nativeStart(long nativeObject);
    private native boolean nativeHandleFrame(long nativeObject, int width, int height, int rowStride,
                                             byte[] data, Bitmap bitmap,
                                             int frameID,
                                             float roll, float pitch, float yaw,
                                             float accelerationX, float accelerationY, float accelerationZ,
                                             float gyroX, float gyroY, float gyroZ,
                                             long timeNs);
    private native boolean nativeHandleFrameFromDirectByteBuffer(long nativeObject, int width, int height, int rowStride,
                                                                 ByteBuffer data, Bitmap bitmap,
                                                                 int frameID,
                                                                 float roll, float pitch, float yaw,
                                                                 float accelerationX, float accelerationY, float accelerationZ,
                                                                 float gyroX, float gyroY, float gyroZ,
                                                                 long timeNs);
    private native boolean nativeIsRecognitionFeatureActive(long nativeObject, int feature);
    private native void nativeSetRecognitionMaxSpeed(long nativeObject, int kmph);
    private native void nativeSetRecognitionFeatureMinSpeed(long nativeObject, int feature, int kmph);
    private native void nativeSetRecognitionFeatureEnabled(long nativeObject, int feature, boolean isEnabled);
    private native void nativeSetUseSpeed(long nativeObject, boolean useSpeed);
    private native void nativeSetWriteAll(long nativeObject, boolean writeAll);
    private native int nativeGetSigns(long nativeObject, String[] signs);
    private native int nativeGetSpeedLimits(long nativeObject, int[] speedLimitSigns);
    private native void nativeReCenter(long nativeObject);
    private native void nativeSetLaneDepartureDetectionType(long nativeObject, int type);
    private native void nativeSetFramesSkippingEnabled(long nativeObject, boolean framesSkippingEnabled);
    private native String nativeGetFrameTitle(long nativeObject);
    private native int nativeGetFrameLogs(long nativeObject, String[] frameLogs);
    private native void nativeSetCollectAcclAndGyro(long nativeObject, boolean isEnabled);
    private native void nativeSetCollectUnstableLabels(long nativeObject, boolean isEnabled);
    private native boolean nativeIsVehicleTooClose(long nativeObject);
    private native float nativeGetVanishingPointX(long nativeObject);
    private native float nativeGetVanishingPointY(long nativeObject);
    private native int nativeGetLaneDepartureDetectionType(long nativeObject);
    private native int nativeGetLaneLeavingDirection(long nativeObject);
    private native void nativeSetCurrentCountry(long nativeObject, String country, String signSetName);
    private native void nativeSetCurrentCountryV(long nativeObject, String country, String[] signSetName);
    private native String[] nativeGetSupportedCountries(long nativeObject);
    private native String[] nativeGetSupportedSignSets(long nativeObject, String country);
    private native String[] nativeGetDefaultSignSets(long nativeObject, String country);
    private native void nativeSetCollisionTime(long nativeObject, double time);
    private native void nativeSetCollisionSensitivity(long nativeObject, int collisionSensitivity);
    private native void nativeSetFullFrameRecordingEnabled(long nativeObject, boolean fullFrameRecordingEnabled);
    private native void nativeOnLocationUpdated(long nativeObject, double lat, double lon, double alt, float course, float speed, long time, long sys_time);

    /**
     * String.matches needs the whole name to match: "prc_eu.xml" does, "prc_eu.xml.bak" does not,
     * and because "." is any character, "prcxxml" also matches.
     */
    private boolean isRcgFile(String name) {
        return name.matches("prc.*xml");
    }

    /**
     * Opens the asset first, and if the output cannot be opened, closes the asset before
     * rethrowing. Copying uses a 64 KiB buffer and stops when read returns -1 at end of stream.
     * Both streams are closed in finally even when a read or write fails.
     */
    private void copyFileFromAssets(AssetManager assetManager, String name, File output, boolean isRecognizer) throws IOException {
        InputStream is = assetManager.open("data/" + name);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(output);
        } catch (IOException e) {
            is.close();
            throw e;
        }
        byte[] buf = new byte[1 << 16];
        int allSize = 0;
        try {
            while (true) {
                int len = is.read(buf);
                if (len > 0) {
                    fos.write(buf, 0, len);
                    allSize += len;
                } else {
                    break;
                }
            }
            Log.d(LOG_TAG, "data: ass\t" + name + ", Size=" + allSize + " -> " + dirRcg + "/" + name + " " + isRecognizer);
        } finally {
            is.close();
            fos.close();
        }
    }

    /**
     * Handle returned by nativeCreateFrameHandler; 0 after destroy.
     */
    private long nativeObject;
    private List<String> recognizersList;
    private Listener listener;
    /**
     * Set by each readRecognizer call and replaced by the next.
     */
    private AssetManager assetManager;


    private File dirRcg;
    private File dirData;
}
