/*
 * Describes route-visualization actions as a chain of request objects: createRequestRemovingAll
 * gives a starting request, and each request method returns a RouteVisualizerRequest that further
 * calls can extend and that RouteVisualizer.performRequest accepts. The proxy implementation,
 * CppProxy, keeps only a native handle and passes it with each call's arguments to a native
 * method, which produces the returned request. Handle release follows the same once-only pattern
 * as RouteVisualizer's proxy.
 */
package com.telvavik.sdk.routevisualization;

import androidx.annotation.NonNull;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.routecalculation.Route;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains the description of action to be taken
 * on the visualization of an automatically built route.
 */
public abstract class RouteVisualizerRequest {

    /**
     * @param route              Used to draw the polyline.
     * @param displayParameters  Used to style the polyline.
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestDisplayingPolylineOfRoute(
                                    @NonNull Route route,
                                    @NonNull RouteDisplayParameters displayParameters);

    /**
     * @param routes             Used to draw the polylines.
     * @param displayParameters  Used to style the polylines.
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestDisplayingPolylinesOfAlternativeRoutes(
                                    @NonNull ArrayList<Route> routes,
                                    @NonNull RouteDisplayParameters displayParameters);

    /**
     * @param coords   Requested to display.
     * @param removingAllPrevious Flag passed along with the coordinates.
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestDisplayingWaypointMarkersAtCoordinates(
                                    @NonNull ArrayList<MapCoordinates> coords,
                                    boolean removingAllPrevious);

    /**
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestRemovingAll();

    /**
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestRemovingAlternativeRoutePolylines();

    /**
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestRemovingRoutePolyline();

    /**
     * Removes route waypoints markers.
     *
     * @return Resulting request.
     */
    public abstract RouteVisualizerRequest requestRemovingWaypointMarkers();

    /**
     * Creates a request that removes everything.
     *
     * @return New request.
     */
    @NonNull
    public static RouteVisualizerRequest createRequestRemovingAll() {
        // Delegates to the proxy's static native factory, so the request's state is built on the
        // native side and no Java object is constructed in this method.
        return CppProxy.createRequestRemovingAll();
    }

    /**
     * Each public method is a thin bridge: it forwards this.nativeRef plus its arguments to a
     * matching private native method and returns that method's result unchanged.
     */
    private static final class CppProxy extends RouteVisualizerRequest
    {
        /**
         * Handle of the native request object, fixed for the proxy's whole lifetime.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero means a proxy never wraps an absent native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic getAndSet lets only the first caller release the handle, whether that is
            // an explicit call, finalize, or a racing thread.
            boolean _destroyed = this.destroyed.getAndSet(true);
            if (!_destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the proxy is garbage-collected; because destroy is guarded, an earlier
         * explicit release is not repeated.
         */
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public RouteVisualizerRequest requestDisplayingPolylineOfRoute(Route route, RouteDisplayParameters displayParameters)
        {
            // The result comes from native code, so whether it is this request or a new one is
            // decided there.
            return native_requestDisplayingPolylineOfRoute(this.nativeRef, route, displayParameters);
        }
        private native RouteVisualizerRequest native_requestDisplayingPolylineOfRoute(long _nativeRef, Route route, RouteDisplayParameters displayParameters);

        @Override
        public RouteVisualizerRequest requestDisplayingPolylinesOfAlternativeRoutes(ArrayList<Route> routes, RouteDisplayParameters displayParameters)
        {
            // The whole list of alternative routes goes over in one call, sharing a single set of
            // display parameters.
            return native_requestDisplayingPolylinesOfAlternativeRoutes(this.nativeRef, routes, displayParameters);
        }
        private native RouteVisualizerRequest native_requestDisplayingPolylinesOfAlternativeRoutes(long _nativeRef, ArrayList<Route> routes, RouteDisplayParameters displayParameters);

        @Override
        public RouteVisualizerRequest requestDisplayingWaypointMarkersAtCoordinates(ArrayList<MapCoordinates> coords, boolean removingAllPrevious)
        {
            // removingAllPrevious is forwarded untouched; its effect is applied in native code.
            return native_requestDisplayingWaypointMarkersAtCoordinates(this.nativeRef, coords, removingAllPrevious);
        }
        private native RouteVisualizerRequest native_requestDisplayingWaypointMarkersAtCoordinates(long _nativeRef, ArrayList<MapCoordinates> coords, boolean removingAllPrevious);

        @Override
        public RouteVisualizerRequest requestRemovingAll()
        {
            // The removal calls take nothing beyond the handle, yet each still returns a request
            // for further chaining.
            return native_requestRemovingAll(this.nativeRef);
        }
        private native RouteVisualizerRequest native_requestRemovingAll(long _nativeRef);

        @Override
        public RouteVisualizerRequest requestRemovingAlternativeRoutePolylines()
        {
            return native_requestRemovingAlternativeRoutePolylines(this.nativeRef);
        }
        private native RouteVisualizerRequest native_requestRemovingAlternativeRoutePolylines(long _nativeRef);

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
         * Static, so it needs no existing handle; createRequestRemovingAll uses it to obtain a
         * first request.
         */
        public static native RouteVisualizerRequest createRequestRemovingAll();
    }
}
