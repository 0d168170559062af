package startup;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

import logsink.LogDispatcher;

/**
 * Runs once the log sinks are in place: opens the log with the device and system the app runs on,
 * which the mailed log file needs to be read.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init() {
        LogDispatcher.log(Log.INFO, "Startup", String.format(Locale.US, "App started on %s %s, Android %s (API %d)",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT), null);
    }
}
