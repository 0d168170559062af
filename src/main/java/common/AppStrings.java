package common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import app.calverel.ui.ObservableState;
import app.resources2.StringResources;
import app.settings.AppPreferences;
import daynight.DayNightHelper;
import media.MediaFiles;

/**
 * App-wide helpers for screens and settings: activity setup, unit labels, raw sound ids, the
 * default library folder and its disk bounds, and the small number conversions.
 */
public final class AppStrings {
    /** The least a library may be given, unless the volume holds less. */
    private static final long MIN_DISK_BYTES = 1024L * 1024L * 1024L;
    private static final String DEFAULT_LIBRARY_FOLDER = "ValsarenCalverel";

    private AppStrings() {
    }

    /**
     * Called from each activity's onCreate: applies the stored day/night mode and, when asked,
     * keeps the screen on while the activity is shown.
     */
    public static void setup(Activity activity, boolean keepScreenOn) {
        DayNightHelper.apply();
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Units of UnitsFormatter's speed: 0 km/h, 1 mph. */
    public static String getSpeedUnitLabel(int units, Context context) {
        return context.getString(units == 1 ? StringResources.speed_units_mph : StringResources.speed_units_kmh);
    }

    /** Units of UnitsFormatter's distance: 0 m, 1 km, 2 yd, 3 mi, 4 ft. */
    public static String getDistanceUnitLabel(int units, Context context) {
        switch (units) {
            case 1:
                return context.getString(StringResources.distance_units_km);
            case 2:
                return context.getString(StringResources.distance_units_yd);
            case 3:
                return context.getString(StringResources.distance_units_mi);
            case 4:
                return context.getString(StringResources.distance_units_ft);
            default:
                return context.getString(StringResources.distance_units_m);
        }
    }

    /** The id of the raw resource (sound) of that name; 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * The library folder used until the user picks one: a folder in the app's own storage on the
     * shared volume, which needs no permission (internal storage when there is no shared volume).
     */
    public static DocumentFile getDefaultVideoLibraryFolder(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (base == null) {
            base = context.getFilesDir();
        }
        // Made on demand like getExternalFilesDir's own folder: the library opens, and videos move
        // back, only into a folder that exists.
        File folder = new File(base, DEFAULT_LIBRARY_FOLDER);
        folder.mkdirs();
        return DocumentFile.fromFile(folder);
    }

    /**
     * The texts the terms of use format in: first is the terms-of-use address, second the privacy
     * policy address (the same pages the settings open).
     */
    public static ObservableState get(Context context) {
        ObservableState state = new ObservableState();
        state.first.set("https://www.company.example/terms-and-conditions-of-use");
        state.second.set("https://company.example/privacy/");
        return state;
    }

    /** The texts the onboarding and location screens format in: first is the app's name. */
    public static ObservableState observableState(Context context) {
        ObservableState state = new ObservableState();
        state.first.set(context.getString(StringResources.app_name));
        return state;
    }

    /** The location screen's text: first is where the library is now. */
    public static ObservableState getLocationInfo(Context context) {
        DocumentFile folder = AppPreferences.getInstance().getVideoLibraryFolder();
        File file = MediaFiles.toFile(folder);
        ObservableState state = new ObservableState();
        state.first.set(file != null ? file.getPath() : folder.getName());
        return state;
    }

    /**
     * The most the library in that folder may use: what it holds already plus the free space of
     * its volume.
     */
    public static long getMaxDiskBytes(Context context, DocumentFile folder) {
        if (folder == null) {
            return 0;
        }
        return MediaFiles.getAvailableSpace(context, folder) + sizeOf(folder);
    }

    public static long getMinDiskBytes(Context context, DocumentFile folder) {
        return Math.min(MIN_DISK_BYTES, getMaxDiskBytes(context, folder));
    }

    private static long sizeOf(DocumentFile file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (DocumentFile child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    /** False on systems older than the app supports. */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long millisToNanos(long millis) {
        return millis * 1_000_000L;
    }

    /**
     * The ActivityInfo.SCREEN_ORIENTATION_* value that keeps the display as it is now turned,
     * taking into account whether the device is naturally portrait or landscape.
     */
    public static int getDisplayOrientation(Display display) {
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean naturalPortrait = turned ? size.x > size.y : size.y >= size.x;
        switch (rotation) {
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }
}
