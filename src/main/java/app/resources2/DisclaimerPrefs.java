package app.resources2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Manages disclaimer acceptance state in SharedPreferences.
 * Tracks whether user has accepted the disclaimer and the app version it was last reset for.
 */
public abstract class DisclaimerPrefs {

    private static final String PREFS_NAME = "disclaimer";
    private static final String KEY_ACCEPTED = "accepted_disclaimer";
    private static final String KEY_VERSION = "disclaimer_version";
    /**
     * A fresh install has no stored version, so this default differs from the real version and
     * forces re-acceptance.
     */
    private static final String DEFAULT_VERSION = "-1";

    /**
     * A missing package yields an empty string. versionName itself may be null, which
     * TextUtils.equals handles.
     */
    private static String getAppVersion(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Checks if the user needs to re-accept the disclaimer.
     * Returns true if the app version differs from the one stored on the last reset.
     */
    public static boolean needsReacceptance(@NonNull Context context) {
        // Only the version is compared. The accepted flag plays no part here, so callers check
        // isAccepted separately.
        String currentVersion = getAppVersion(context);
        String acceptedVersion = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_VERSION, DEFAULT_VERSION);
        return !TextUtils.equals(currentVersion, acceptedVersion);
    }

    /**
     * Checks if the user has accepted the disclaimer.
     */
    public static boolean isAccepted(@NonNull Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ACCEPTED, false);
    }

    /**
     * Persists whether the user has accepted the disclaimer.
     */
    public static void setAccepted(@NonNull Context context, boolean accepted) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACCEPTED, accepted)
            .apply();
    }

    /**
     * Resets disclaimer acceptance and records current app version.
     */
    public static void resetAcceptance(@NonNull Context context) {
        // The version and the cleared flag go into one edit, so both change together. apply
        // updates memory at once and writes to disk later.
        String version = getAppVersion(context);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_VERSION, version)
            .putBoolean(KEY_ACCEPTED, false)
            .apply();
    }
}
