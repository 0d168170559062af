package logsink;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one place every app log line goes through: it writes the line to android.util.Log and hands
 * it to each registered sink, such as the log file that CalverelApplication keeps while file
 * logging is on.
 */
public final class LogDispatcher {
    static final String DEFAULT_TAG = "Calverel";

    /**
     * Receives every line logged after it was added.
     */
    public abstract static class Sink {
        protected abstract void write(int priority, String tag, String message, Throwable throwable);
    }

    private static final List<Sink> sinks = new CopyOnWriteArrayList<>();

    private LogDispatcher() {
    }

    public static void addSink(Sink sink) {
        if (sink != null) {
            sinks.add(sink);
        }
    }

    public static void removeSink(Sink sink) {
        sinks.remove(sink);
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (message == null) {
            message = "";
        }
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
        for (Sink sink : sinks) {
            sink.write(priority, tag, message, throwable);
        }
    }

    public static void logError(Throwable throwable, String format, Object... args) {
        log(Log.ERROR, DEFAULT_TAG, format(format, args), throwable);
    }

    /**
     * String.format for the format-style callers; a message without arguments is taken as is.
     */
    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        return String.format(Locale.US, format, args);
    }
}
