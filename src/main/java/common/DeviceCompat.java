package common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this device can run the app at all: it needs a camera.
 */
public final class DeviceCompat {
    private DeviceCompat() {
    }

    public static boolean isCompatible(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
