package logging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import logsink.LogDispatcher;

/**
 * Reports user choices to Firebase Analytics and to the log. The first argument says what the
 * choice is about (for example a permission), the second names the event.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    static final String PARAM_SUBJECT = "subject";

    private static Context appContext;

    private Analytics() {
    }

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void logEvent(String subject, String event) {
        LogDispatcher.log(Log.INFO, TAG, event + " (" + subject + ")", null);
        if (appContext == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(PARAM_SUBJECT, subject);
        try {
            FirebaseAnalytics.getInstance(appContext).logEvent(event, params);
        } catch (RuntimeException e) {
            // Analytics never stops the app, for example when Firebase is not configured.
            LogDispatcher.log(Log.WARN, TAG, "Event not sent: " + event, e);
        }
    }
}
