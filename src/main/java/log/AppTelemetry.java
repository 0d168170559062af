package log;

import android.util.Log;

import java.util.Locale;

import logsink.LogDispatcher;

/**
 * Usage figures of the capture service (sessions, lane departures, recognition statistics and
 * labels), written as log lines so they land in the mailed log file.
 */
public final class AppTelemetry {
    private static final String TAG = "Telemetry";

    private AppTelemetry() {
    }

    public static void recordSession(int fragmentCount, long sessionSeconds, long recordedSeconds) {
        record(String.format(Locale.US, "session: fragments=%d, duration=%ds, recorded=%ds",
                fragmentCount, sessionSeconds, recordedSeconds));
    }

    public static void recordLaneLeaving(Enum<?> laneSide) {
        record("lane_leaving: " + laneSide);
    }

    public static void recordStatistics(int recognized, int missed, int uploaded, int batchId, int batchSize) {
        record(String.format(Locale.US, "statistics: recognized=%d, missed=%d, uploaded=%d, batch=%d, batchSize=%d",
                recognized, missed, uploaded, batchId, batchSize));
    }

    public static void recordLabel(String label) {
        record("label: " + label);
    }

    private static void record(String line) {
        LogDispatcher.log(Log.INFO, TAG, line, null);
    }
}
