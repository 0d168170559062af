/*
 * Declares the routing entry point: snapping a predefined external route, optionally starting from
 * a given position, and calculating a route through a list of plan points. Each call takes a
 * RouteCalculationListener and returns a RouteCalculationSession. The only implementation shown is
 * a private proxy around a native handle, and every method passes the handle and its arguments
 * straight to a native method and returns that result unchanged. The proxy destroys its native
 * object at most once, guarded by an atomic flag, on an explicit destroy or on finalization.
 */
package com.telvavik.sdk.routecalculation;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RoutingManager {
    public abstract RouteCalculationSession snapRouteFromPosition(ExternalRoutePoint position,
                                                                  ExternalRoute predefinedRoute,
                                                                  SnappingOptions options,
                                                                  RouteCalculationListener listener);

    public abstract RouteCalculationSession snapRoute(ExternalRoute predefinedRoute,
                                                      SnappingOptions options,
                                                      RouteCalculationListener listener);

    /**
     * The points are handed to native code as an ArrayList, so callers must build that concrete
     * type. Its elements can come from the RoutePlanPoint create factories.
     */
    public abstract RouteCalculationSession calculateRoute(ArrayList<RoutePlanPoint> points,
                                                           RouteCalculationOptions options,
                                                           RouteCalculationListener listener);

    private static final class CppProxy extends RoutingManager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so the native calls below always receive a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // Only the first caller to flip the flag calls nativeDestroy, whether it arrives
            // through an explicit call or through finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Releases the native object if nobody destroyed it explicitly. The flag turns any later
         * destroy call into a no-op.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public RouteCalculationSession snapRouteFromPosition(ExternalRoutePoint position, ExternalRoute predefinedRoute, SnappingOptions options, RouteCalculationListener listener)
        {
            return native_snapRouteFromPosition(this.nativeRef, position, predefinedRoute, options, listener);
        }
        private native RouteCalculationSession native_snapRouteFromPosition(long _nativeRef, ExternalRoutePoint position, ExternalRoute predefinedRoute, SnappingOptions options, RouteCalculationListener listener);

        @Override
        public RouteCalculationSession snapRoute(ExternalRoute predefinedRoute, SnappingOptions options, RouteCalculationListener listener)
        {
            return native_snapRoute(this.nativeRef, predefinedRoute, options, listener);
        }
        private native RouteCalculationSession native_snapRoute(long _nativeRef, ExternalRoute predefinedRoute, SnappingOptions options, RouteCalculationListener listener);

        @Override
        public RouteCalculationSession calculateRoute(ArrayList<RoutePlanPoint> points, RouteCalculationOptions options, RouteCalculationListener listener)
        {
            return native_calculateRoute(this.nativeRef, points, options, listener);
        }
        private native RouteCalculationSession native_calculateRoute(long _nativeRef, ArrayList<RoutePlanPoint> points, RouteCalculationOptions options, RouteCalculationListener listener);
    }
}
