/*
 * Forwards each message to LogDispatcher at a fixed priority under one constant tag. Every method
 * passes through format, which applies String.format only when arguments are given, so a message
 * without arguments may contain a literal percent sign.
 */
package logging;

import android.util.Log;

import java.util.Locale;

import logsink.LogDispatcher;

/**
 * Format-style logging without a tag (the message is a String.format pattern). Lines go through
 * LogDispatcher under the app's tag.
 */
public final class Logger {
    private static final String TAG = "Calverel";

    private Logger() {
    }

    public static void verbose(String format, Object... args) {
        LogDispatcher.log(Log.VERBOSE, TAG, format(format, args), null);
    }

    public static void debug(String format, Object... args) {
        LogDispatcher.log(Log.DEBUG, TAG, format(format, args), null);
    }

    public static void info(String format, Object... args) {
        LogDispatcher.log(Log.INFO, TAG, format(format, args), null);
    }

    public static void warn(String format, Object... args) {
        LogDispatcher.log(Log.WARN, TAG, format(format, args), null);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        LogDispatcher.log(Log.ERROR, TAG, format(format, args), throwable);
    }

    private static String format(String format, Object... args) {
        // Locale.US keeps number formatting the same whatever the device locale; for example %.1f
        // of 2.5 gives "2.5", not "2,5".
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
