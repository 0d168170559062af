/*
 * Entry point for creating the SDK's service objects: each public static method forwards to a
 * native static on the nested proxy and returns whatever object the native side builds. The proxy
 * also carries a native handle and uses the same release-once pattern as the other proxies in this
 * package. A flag ensures the handle is freed at most once, whether by an explicit destroy call or
 * by finalization.
 */
package com.telvavik.sdk;

import com.telvavik.sdk.poi.PoiManager;
import com.telvavik.sdk.routecalculation.RoutingManager;
import com.telvavik.sdk.routenavigation.RouteNavigator;
import com.telvavik.sdk.routevisualization.RouteVisualizer;
import com.telvavik.sdk.sharing.SharingManager;
import com.telvavik.sdk.traffic.TrafficManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Provides access to the SDK service interfaces. */
abstract class SdkServiceFactory {
    public static ApiKeyManager createApiKeyManager() {
        // Nothing is cached on the Java side; each call goes to native code.
        return CppProxy.createApiKeyManager();
    }

    public static AppRegistrationManager createAppRegistrationManager() {
        return CppProxy.createAppRegistrationManager();
    }

    public static PoiManager createPoiManager() {
        return CppProxy.createPoiManager();
    }

    public static RouteNavigator createRouteNavigator() {
        return CppProxy.createRouteNavigator();
    }

    public static RouteVisualizer createRouteVisualizer() {
        return CppProxy.createRouteVisualizer();
    }

    public static RoutingManager createRoutingManager() {
        return CppProxy.createRoutingManager();
    }

    public static SharingManager createSharingManager() {
        return CppProxy.createSharingManager();
    }

    public static TrafficManager createTrafficManager() {
        return CppProxy.createTrafficManager();
    }

    private static final class CppProxy extends SdkServiceFactory
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so destroy never passes zero to
            // nativeDestroy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old flag, so only the first caller sees false and frees the
            // handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Finalization goes through the guarded destroy, so a proxy already destroyed
            // explicitly is not freed again.
            _djinni_private_destroy();
            super.finalize();
        }
        public static native ApiKeyManager createApiKeyManager();

        public static native AppRegistrationManager createAppRegistrationManager();

        public static native PoiManager createPoiManager();

        public static native RouteNavigator createRouteNavigator();

        public static native RouteVisualizer createRouteVisualizer();

        public static native RoutingManager createRoutingManager();

        public static native SharingManager createSharingManager();

        public static native TrafficManager createTrafficManager();
    }
}
