/*
 * Static entry points that create the routing, traffic, navigation and route-visualization
 * services, each through a native call on the private CppProxy. CppProxy also wraps a native
 * pointer and frees it at most once, either on an explicit destroy call or on finalization.
 */
package com.valsaren.sdk;

import com.valsaren.sdk.routecalculation.RoutingManager;
import com.valsaren.sdk.routenavigation.RouteNavigator;
import com.valsaren.sdk.routevisualization.RouteVisualizer;
import com.valsaren.sdk.traffic.TrafficManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Allows to construct routing, navigation and trafic handling
 * services instances.
 */
abstract class SdkServiceFactory {

    /**
     * Creates instance of route manager.
     */
    public static RoutingManager createRoutingManager() {
        return CppProxy.createRoutingManager();
    }

    /**
     * Creates instance of traffic manager.
     */
    public static TrafficManager createTrafficManager() {
        return CppProxy.createTrafficManager();
    }

    /**
     * Creates instance of route navigator.
     */
    public static RouteNavigator createRouteNavigator() {
        return CppProxy.createRouteNavigator();
    }

    /**
     * Creates instance of route visualizer.
     */
    public static RouteVisualizer createRouteVisualizer() {
        return CppProxy.createRouteVisualizer();
    }

    private static final class CppProxy extends SdkServiceFactory
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero pointer is refused, so a proxy never holds a null native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes the release happen only once, even if destroy is called explicitly
            // and again from finalize, or from two threads at once.
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(this.nativeRef);
            }
        }
        @Override
        protected void finalize() throws Throwable
        {
            // Frees the native object if nobody called destroy before the proxy was collected.
            _djinni_private_destroy();
            super.finalize();
        }

        public static native RoutingManager createRoutingManager();

        public static native TrafficManager createTrafficManager();

        public static native RouteNavigator createRouteNavigator();

        public static native RouteVisualizer createRouteVisualizer();
    }
}
