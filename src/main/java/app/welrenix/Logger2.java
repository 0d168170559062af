/*
 * Adds a bracketed tag to each message before forwarding it to Logger, so tag "GPS" and message
 * "start" become "[GPS] start".
 */
package app.welrenix;

import logging.Logger;

public abstract class Logger2 {

    public static void debug(String tag, String message) {
        Logger.debug("[%s] %s", tag, message);
    }

    public static void info(String tag, String message) {
        Logger.info("[%s] %s", tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        // Passes the throwable as the first argument, ahead of the format string.
        Logger.error(t, "[%s] %s", tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.warn("[%s] %s", tag, message);
    }

    public static void verbose(String tag, String message) {
        Logger.verbose("[%s] %s", tag, message);
    }
}
