package log;

import android.util.Log;

import logsink.LogDispatcher;

/**
 * Records named user-flow events (for example onboarding "started", "finished") as log lines.
 */
public final class EventLogger {
    private static final String TAG = "Event";

    private EventLogger() {
    }

    public static void log(String event) {
        LogDispatcher.log(Log.INFO, TAG, event, null);
    }
}
