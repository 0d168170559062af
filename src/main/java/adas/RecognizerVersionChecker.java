/*
 * Compares the recognizer version saved in private preferences with the version the library
 * reports. It calls the listener when they differ and then saves the reported version string.
 */
package adas;

import app.welrenix.Version;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsaren.vr.RecognitionController;

public abstract class RecognizerVersionChecker {

    public interface VersionChangeListener {
        void onVersionChanged(Version oldVersion, Version newVersion);
    }

    public static void checkRecognizerVersion(Context context, VersionChangeListener listener) {
        SharedPreferences sp = context.getSharedPreferences("recognizer", Context.MODE_PRIVATE);
        String oldStr = sp.getString("recognizer_version", "");
        Version oldVersion;
        try {
            // A saved value that fails to parse counts as the zero version, so the listener
            // receives Version.zero() as the old version.
            oldVersion = Version.parse(oldStr);
        } catch (IllegalArgumentException ignored) {
            oldVersion = Version.zero();
        }

        String versionStr = RecognitionController.getVersionName();
        Version newVersion;
        // If the reported version doesn't parse, the method returns without calling the listener
        // or saving, so the saved value stays as it was.
        try {
            newVersion = Version.parse(versionStr);
        } catch (IllegalArgumentException ignored) {
            // Version string reported by the recognizer has an unexpected format
            return;
        }

        if (oldVersion.compareVersions(newVersion) != 0) {
            listener.onVersionChanged(oldVersion, newVersion);
        }

        // The listener runs before the new version is saved, and apply() writes it asynchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("recognizer_version", versionStr);
        editor.apply();
    }
}
