package utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's permission checks: the runtime permissions recording needs, the draw-over-apps
 * permission that background recording needs, and the system screens that grant them.
 */
public final class Permissions {
    private static final Set<String> REQUIRED = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION)));

    private Permissions() {
    }

    /**
     * The runtime permissions without which nothing is recorded. The microphone is optional: it
     * only adds sound.
     */
    public static Set<String> requiredPermissions() {
        return REQUIRED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermissions(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Every required runtime permission plus drawing over other apps, which recording in the
     * background needs.
     */
    public static boolean hasRequiredPermissions(Context context) {
        for (String permission : REQUIRED) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return canDrawOverlays(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return context != null && Settings.canDrawOverlays(context);
    }

    /** The system screen where the user lets this app draw over other apps. */
    public static Intent backgroundPermissionIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    /** The system screen with this app's details, where its permissions can be changed. */
    public static Intent appSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }
}
