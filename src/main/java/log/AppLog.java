package log;

import android.util.Log;

import logsink.LogDispatcher;

/**
 * Tagged app logging. Each method writes one line through LogDispatcher, so it reaches logcat and
 * the log file.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void debug(String tag, String message) {
        LogDispatcher.log(Log.DEBUG, tag, message, null);
    }

    public static void info(String tag, String message) {
        LogDispatcher.log(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        LogDispatcher.log(Log.WARN, tag, message, null);
    }

    public static void error(String tag, String message) {
        LogDispatcher.log(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        LogDispatcher.log(Log.ERROR, tag, message, throwable);
    }
}
