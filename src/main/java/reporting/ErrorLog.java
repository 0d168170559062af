package reporting;

import android.util.Log;

import logsink.LogDispatcher;

/**
 * Error lines without a tag of their own, for the screens that report a failed load.
 */
public final class ErrorLog {
    private static final String TAG = "Calverel";

    private ErrorLog() {
    }

    public static void e(String message) {
        LogDispatcher.log(Log.ERROR, TAG, message, null);
    }
}
