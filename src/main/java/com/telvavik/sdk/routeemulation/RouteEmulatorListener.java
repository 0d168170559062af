/*
 * Start and finish callbacks passed to the native emulator through setListener.
 */
package com.telvavik.sdk.routeemulation;

abstract class RouteEmulatorListener {
    public abstract void onRouteEmulationStarted();

    public abstract void onRouteEmulationFinished();
}
