package logging;

import android.content.Context;
import android.util.Log;

import logsink.LogDispatcher;

/**
 * First step of the application's start: gives Analytics its context and routes crashes of any
 * thread through LogDispatcher, so the crash also reaches the log file before the default handler
 * ends the process.
 */
public final class LogSetup {
    private static boolean initialized;

    private LogSetup() {
    }

    public static synchronized void init(Context context) {
        Analytics.init(context);
        if (initialized) {
            return;
        }
        initialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            LogDispatcher.log(Log.ERROR, "Crash", "Uncaught exception in thread " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
