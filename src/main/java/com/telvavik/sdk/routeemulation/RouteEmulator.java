/*
 * Public wrapper that owns a native emulator and relays its started and finished callbacks to any
 * number of registered listeners. The constructor fills in the listener list before registering
 * the relay with the native emulator. All other methods forward straight to that emulator.
 */
package com.telvavik.sdk.routeemulation;

import com.telvavik.sdk.routecalculation.Route;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RouteEmulator {
    private final RouteEmulatorInternal impl;

    /**
     * A null listener is accepted here but throws a NullPointerException at the next dispatch.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isEmulationActive() {
        return impl.isEmulationActive();
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setRequiredSpeed(float speed) {
        impl.setRequiredSpeed(speed);
    }

    public void startEmulation(Route route) {
        impl.startEmulation(route);
    }

    public void stopEmulation() {
        impl.stopEmulation();
    }

    public void startEmulation(Route route, float speed) {
        impl.startEmulation(route);
        impl.setRequiredSpeed(speed);
    }

    public interface Listener {
        void onEmulationFinished();

        void onEmulationStarted();
    }

    private final List<Listener> listeners;

    public RouteEmulator() {
        // A copy-on-write list means each dispatch loop iterates over a snapshot. Listeners can
        // therefore add or remove themselves during a callback without a
        // ConcurrentModificationException. Duplicates are kept, and remove drops only the first
        // occurrence.
        listeners = new CopyOnWriteArrayList<>();
        impl = RouteEmulatorInternal.create();
        impl.setListener(new RouteEmulatorListener() {
            @Override
            public void onRouteEmulationStarted() {
                for (Listener listener : listeners) {
                    listener.onEmulationStarted();
                }
            }

            @Override
            public void onRouteEmulationFinished() {
                for (Listener listener : listeners) {
                    listener.onEmulationFinished();
                }
            }
        });
    }
}
