/*
 * Declares the single operation of a route visualizer: accepting a RouteVisualizerRequest. The
 * nested CppProxy implements it by forwarding the request, with its stored native handle, to
 * native code, and releases that handle once on destroy or finalization.
 */
package com.telvavik.sdk.routevisualization;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Setup the functionality of a route visualizer.
 */
public abstract class RouteVisualizer {

    /**
     * @param request Request to be performed on the route visualization.
     */
    public abstract void performRequest(@NonNull RouteVisualizerRequest request);

    private static final class CppProxy extends RouteVisualizer
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused up front, so every live proxy holds a nonzero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes the release happen at most once, even when destroy is called
            // explicitly and again from finalize.
            boolean _destroyed = this.destroyed.getAndSet(true);
            if (!_destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void performRequest(RouteVisualizerRequest request)
        {
            native_performRequest(this.nativeRef, request);
        }
        private native void native_performRequest(long _nativeRef, RouteVisualizerRequest request);
    }
}
