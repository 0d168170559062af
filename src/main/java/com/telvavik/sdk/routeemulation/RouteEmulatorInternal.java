/*
 * Package-private, native-backed emulator behind RouteEmulator. Setting the speed, starting,
 * stopping, querying activity and registering the listener each forward the stored native handle
 * and the arguments to a native method. From Java, the proxy is reached through the native create
 * factory. It destroys its native object at most once, on an explicit destroy or on finalization.
 */
package com.telvavik.sdk.routeemulation;

import com.telvavik.sdk.routecalculation.Route;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class RouteEmulatorInternal {
    /**
     * The value is forwarded with no Java-side check, so zero or negative speeds reach native code
     * unchanged.
     */
    public abstract void setRequiredSpeed(float meters_per_sec);

    public abstract void startEmulation(Route route);

    public abstract void stopEmulation();

    public abstract boolean isEmulationActive();

    /**
     * The listener is handed to native code along with the handle. RouteEmulator registers its
     * relay through this once, in its constructor.
     */
    public abstract void setListener(RouteEmulatorListener listener);

    public static RouteEmulatorInternal create() {
        return CppProxy.create();
    }

    private static final class CppProxy extends RouteEmulatorInternal
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so native methods always receive a nonzero reference from
            // this proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes destruction idempotent: whichever of destroy and finalize runs first
            // frees the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setRequiredSpeed(float meters_per_sec)
        {
            native_setRequiredSpeed(this.nativeRef, meters_per_sec);
        }
        private native void native_setRequiredSpeed(long _nativeRef, float meters_per_sec);

        @Override
        public void startEmulation(Route route)
        {
            native_startEmulation(this.nativeRef, route);
        }
        private native void native_startEmulation(long _nativeRef, Route route);

        @Override
        public void stopEmulation()
        {
            native_stopEmulation(this.nativeRef);
        }
        private native void native_stopEmulation(long _nativeRef);

        @Override
        public boolean isEmulationActive()
        {
            return native_isEmulationActive(this.nativeRef);
        }
        private native boolean native_isEmulationActive(long _nativeRef);

        @Override
        public void setListener(RouteEmulatorListener listener)
        {
            native_setListener(this.nativeRef, listener);
        }
        private native void native_setListener(long _nativeRef, RouteEmulatorListener listener);

        public static native RouteEmulatorInternal create();
    }
}
