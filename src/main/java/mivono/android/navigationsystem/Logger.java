/*
 * Static logging front end that sends each message to Android's Log and, once file logging has
 * been initialised, appends a timestamped line to a log file. Both switches are constants set to
 * false, so as the code stands every Log call and OnException do nothing, and init never opens a
 * file. Overloads without a tag use the class's fixed tag.
 */
package mivono.android.navigationsystem;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Logger {
    private static final String logTag = "examplevendor.navigationsystem";
    private static final String logFileName = "examplevendorsdk_debug.log";
    /**
     * Set only by initFileLogging; it stays null when file logging is off or the file could not be
     * opened, and logToFile checks for that.
     */
    private static PrintWriter logWriter;
    /**
     * One formatter per thread, since SimpleDateFormat is not thread-safe. GMT keeps timestamps
     * independent of the device time zone.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format;
        }
    };

    private static final boolean logEnabled = false;
    private static final boolean fileLogEnabled = false;

    public static void LogD(String tag, String message) {
        if(logEnabled) {
            Log.d(tag, message);
            logToFile("d", message);
        }
    }

    public static void LogE(String tag, String message) {
        if(logEnabled) {
            Log.e(tag, message);
            logToFile("e", message);
        }
    }

    public static void LogI(String tag, String message) {
        if(logEnabled) {
            Log.i(tag, message);
            logToFile("i", message);
        }
    }

    public static void LogW(String tag, String message) {
        if(logEnabled) {
            Log.w(tag, message);
            logToFile("w", message);
        }
    }

    public static void LogD(String message) {
        LogD(logTag, message);
    }

    public static void LogE(String tag, String message, Throwable th) {
        if(logEnabled) {
            Log.e(tag, message, th);
            // The file line flattens the throwable to its simple class name and message; only the
            // Log call gets the full stack trace.
            logToFile("e", message + " " + th.getClass().getSimpleName() + " " + th.getMessage());
        }
    }

    public static void LogI(String message) {
        LogI(logTag, message);
    }

    public static void LogW(String message) {
        LogW(logTag, message);
    }

    public static void LogE(String message) {
        LogE(logTag, message);
    }

    public static void LogE(String message, Throwable th) {
        LogE(logTag, message, th);
    }

    public static void OnException(Exception e) {
    	if(logEnabled) {
            e.printStackTrace();
        }
    }

    /**
     * Tries, in order, /sdcard/, the app's external files directory, and the public Downloads
     * directory, each only if writable, with nulls checked. The internal files directory is
     * returned last without a write check.
     */
    private static File getLogDirectory(Context context) {
        final File sdcardLogsDirectory = new File("/sdcard/");
        if(sdcardLogsDirectory.canWrite())
            return sdcardLogsDirectory;

        final File applicationLogsDirectory = context.getExternalFilesDir(null);
        if(applicationLogsDirectory != null && applicationLogsDirectory.canWrite())
            return applicationLogsDirectory;

        final File publicDownloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if(publicDownloadsDirectory != null && publicDownloadsDirectory.canWrite())
            return publicDownloadsDirectory;

        return context.getFilesDir();
    }

    public static void init(Context context) {
        if(fileLogEnabled)
            initFileLogging(context);
    }

    private static void initFileLogging(Context context) {
        final File logDirectory = getLogDirectory(context);
        Log.d(logTag, "Log directory: " + logDirectory);

        // Creates a missing directory; if that fails, no writer is set and file logging stays off.
        if(!logDirectory.exists() && !logDirectory.mkdirs()) {
            Log.d(logTag, "Failed to create log directory: " + logDirectory);
            return;
        }

        final File logFile = new File(logDirectory, logFileName);
        try {
            // FileOutputStream without an append flag truncates any existing log file at each
            // init.
            logWriter = new PrintWriter(new FileOutputStream(logFile), true /* auto-flush */);
        } catch (FileNotFoundException e) {
            Log.d(logTag, "Failed to create log file " + logFile + ": " + e.getMessage());
        }
    }

    private static void logToFile(final String category, final String message) {
        if(logWriter == null)
            return;

        // Lines look like "[dd/MM/yyyy HH:mm:ss.SSS] [i] message". The explicit flush is needed
        // because PrintWriter auto-flush covers println, printf and format, not print.
        logWriter.print(String.format(Locale.US, "[%s] [%s] %s\n", DATE_FORMAT.get().format(new Date()), category, message));
        logWriter.flush();
    }
}
