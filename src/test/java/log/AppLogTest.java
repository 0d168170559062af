/*
 * Registers a sink on LogDispatcher, logs through AppLog and Logger, and checks that each line
 * reaches the sink with its priority, tag, message and throwable. It also checks that lines reach
 * logcat, as ShadowLog records them. The sink is removed in finally so it does not stay registered
 * after a failing assertion. A line logged after removal must not reach the sink.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import logsink.LogDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** App log lines reach logcat and every sink (such as the log file) until the sink is removed. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @Test
    public void linesReachLogcatAndTheSinks() {
        List<String> lines = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        LogDispatcher.Sink sink = new LogDispatcher.Sink() {
            @Override
            protected void write(int priority, String tag, String message, Throwable throwable) {
                lines.add(priority + " " + tag + " " + message);
                errors.add(throwable);
            }
        };
        LogDispatcher.addSink(sink);
        try {
            IllegalStateException failure = new IllegalStateException("disk full");
            AppLog.error("Library", "Cannot save", failure);
            AppLog.warn("Service", "Client disconnected");
            // Logger takes a format string with arguments and logs under its own fixed tag, as the
            // third expected line shows.
            Logger.info("Sending %d logs", 3);

            assertEquals(Log.ERROR + " Library Cannot save", lines.get(0));
            // The sink receives the very same throwable instance that was logged.
            assertSame(failure, errors.get(0));
            assertEquals(Log.WARN + " Service Client disconnected", lines.get(1));
            assertEquals(Log.INFO + " Calverel Sending 3 logs", lines.get(2));
            ShadowLog.LogItem logcat = ShadowLog.getLogsForTag("Service").get(0);
            assertEquals("Client disconnected", logcat.msg);
        } finally {
            LogDispatcher.removeSink(sink);
        }
        AppLog.info("Service", "after removal");
        // Still three lines: the info line logged after removeSink never reached the sink.
        assertEquals(3, lines.size());
    }
}
