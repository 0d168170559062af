/*
 * Gives listeners a base type for connection lifecycle events, from connect start and failure
 * through acquire, release and close, with per-call start events. Subclasses override only the
 * events they care about, and a shared listener that reacts to nothing is reachable through the
 * Companion.
 */
package app.network;

import http.Call;
import http.RealConnection;
import http.Route;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/** Receives connection events; every callback does nothing unless overridden. */
public abstract class ConnectionEventListener {


    /**
     * Single holder that exposes the shared no-op listener to callers.
     */
    public static final Companion Companion = new Companion();
    /**
     * Assigned once in the static initializer below and never reassigned.
     */
    private static final ConnectionEventListener NONE;

    public void connectStart(@NotNull Route route, @NotNull Call call) {
    }

    public void connectFailed(@NotNull Route route, @NotNull Call call, @NotNull IOException failure) {
    }

    public void connectionAcquired(@NotNull RealConnection connection, @NotNull Route route, @NotNull Call call) {
    }

    public void connectionFailed(@NotNull RealConnection connection) {
    }

    public void connectionReleased(@NotNull RealConnection connection, @NotNull Call call) {
    }

    public void connectionClosed(@NotNull RealConnection connection) {
    }

    public void callStart(@NotNull  RealConnection connection, @NotNull Call call) {
    }

    static {
        // An anonymous subclass that overrides nothing, so every event is silently ignored.
        ConnectionEventListener none = new ConnectionEventListener() {};

        NONE = none;
    }


    public static final class Companion {
        @NotNull
        public final ConnectionEventListener getNONE() {
            // Returns the same instance on every call.
            return NONE;
        }

        private Companion() {
        }
    }
}
