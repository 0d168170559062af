/*
 * Declares an abstract visualizer that takes a RouteVisualizerRequest, and a private proxy that
 * forwards each call to a native object identified by a long handle. The proxy frees that native
 * object at most once, either through an explicit destroy call or when the garbage collector
 * finalizes it.
 */
package com.valsaren.sdk.routevisualization;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RouteVisualizer {
    public abstract void performRequest(RouteVisualizerRequest request);

    private static final class CppProxy extends RouteVisualizer
    {
        private final long nativeRef;
        /**
         * getAndSet lets only the first of any concurrent destroy or finalize calls reach
         * nativeDestroy, so the handle is never freed twice.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every proxy that exists holds a non-zero native
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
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
