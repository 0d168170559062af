/*
 * Describes route-drawing operations as a chain of request objects: each request method returns a
 * RouteVisualizerRequest, so calls can be chained starting from createRequestRemovingAll. A native
 * object does the actual work. The private proxy forwards every call to it together with its
 * native handle and frees that object at most once, on explicit destroy or on finalization. The
 * finished request is then passed to RouteVisualizer.performRequest.
 */
package com.valsaren.sdk.routevisualization;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.routecalculation.Route;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RouteVisualizerRequest {
    /**
     * The returned request comes from the native call, so further calls should be chained on the
     * returned value.
     */
    public abstract RouteVisualizerRequest requestDisplayingPolylineAndWaypointsOfRoute(Route route);

    public abstract RouteVisualizerRequest requestDisplayingPolylineOfRoute(Route route);

    public abstract RouteVisualizerRequest requestDisplayingPolylinesOfAlternativeRoutes(ArrayList<Route> alternativeRoutes);

    /**
     * isFocusedRoute is passed unchanged to the native side together with the coordinate list.
     */
    public abstract RouteVisualizerRequest requestDisplayingWaypointMarkersAtCoordinates(ArrayList<MapCoordinates> coordinates, boolean isFocusedRoute);

    public abstract RouteVisualizerRequest requestRemovingAlternativeRoutePolylines();

    public abstract RouteVisualizerRequest requestRemovingAll();

    public abstract RouteVisualizerRequest requestRemovingRoutePolyline();

    public abstract RouteVisualizerRequest requestRemovingWaypointMarkers();

    /**
     * The proxy's constructor is private, so Java code here cannot create a request directly; this
     * factory obtains one from native code.
     */
    public static RouteVisualizerRequest createRequestRemovingAll() {
        return CppProxy.createRequestRemovingAll();
    }

    private static final class CppProxy extends RouteVisualizerRequest
    {
        private final long nativeRef;
        /**
         * Shared by _djinni_private_destroy and finalize so that the native release runs at most
         * once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Guarantees that every proxy holds a non-zero native handle for the forwarding
            // methods below.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet returns the previous value, so only the first caller sees false and calls
            // nativeDestroy.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Finalization is the fallback release when no explicit destroy happened; the flag
            // makes it a no-op after one did.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public RouteVisualizerRequest requestDisplayingPolylineAndWaypointsOfRoute(Route route)
        {
            // Each override passes the stored handle as the first argument so the native method
            // knows which native request to act on.
            return native_requestDisplayingPolylineAndWaypointsOfRoute(this.nativeRef, route);
        }
        private native RouteVisualizerRequest native_requestDisplayingPolylineAndWaypointsOfRoute(long _nativeRef, Route route);

        @Override
        public RouteVisualizerRequest requestDisplayingPolylineOfRoute(Route route)
        {
            return native_requestDisplayingPolylineOfRoute(this.nativeRef, route);
        }
        private native RouteVisualizerRequest native_requestDisplayingPolylineOfRoute(long _nativeRef, Route route);

        @Override
        public RouteVisualizerRequest requestDisplayingPolylinesOfAlternativeRoutes(ArrayList<Route> alternativeRoutes)
        {
            return native_requestDisplayingPolylinesOfAlternativeRoutes(this.nativeRef, alternativeRoutes);
        }
        private native RouteVisualizerRequest native_requestDisplayingPolylinesOfAlternativeRoutes(long _nativeRef, ArrayList<Route> alternativeRoutes);

        @Override
        public RouteVisualizerRequest requestDisplayingWaypointMarkersAtCoordinates(ArrayList<MapCoordinates> coordinates, boolean isFocusedRoute)
        {
            return native_requestDisplayingWaypointMarkersAtCoordinates(this.nativeRef, coordinates, isFocusedRoute);
        }
        private native RouteVisualizerRequest native_requestDisplayingWaypointMarkersAtCoordinates(long _nativeRef, ArrayList<MapCoordinates> coordinates, boolean isFocusedRoute);

        @Override
        public RouteVisualizerRequest requestRemovingAlternativeRoutePolylines()
        {
            return native_requestRemovingAlternativeRoutePolylines(this.nativeRef);
        }
        private native RouteVisualizerRequest native_requestRemovingAlternativeRoutePolylines(long _nativeRef);

        @Override
        public RouteVisualizerRequest requestRemovingAll()
        {
            return native_requestRemovingAll(this.nativeRef);
        }
        private native RouteVisualizerRequest native_requestRemovingAll(long _nativeRef);

        @Override
        public RouteVisualizerRequest requestRemovingRoutePolyline()
        {
            return native_requestRemovingRoutePolyline(this.nativeRef);
        }
        private native RouteVisualizerRequest native_requestRemovingRoutePolyline(long _nativeRef);

        @Override
        public RouteVisualizerRequest requestRemovingWaypointMarkers()
        {
            return native_requestRemovingWaypointMarkers(this.nativeRef);
        }
        private native RouteVisualizerRequest native_requestRemovingWaypointMarkers(long _nativeRef);

        /**
         * Unlike the instance methods, this takes no handle, because no native object exists yet
         * when it is called.
         */
        public static native RouteVisualizerRequest createRequestRemovingAll();
    }
}
