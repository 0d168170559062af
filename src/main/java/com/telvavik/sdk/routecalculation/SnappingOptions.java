/*
 * Holds snapping settings on the native side. The Java proxy keeps only a native handle and a
 * destroyed flag, and every getter and setter crosses into native code with that handle. A value
 * written through a setter is read back by the matching getter from the native object, not from a
 * Java field, so every holder of the same proxy sees the change. Three native factories produce a
 * default object, a walking preset and one built with a traffic snapshot. The native object is
 * released at most once, by the destroy method or by finalization.
 */
package com.telvavik.sdk.routecalculation;

import com.telvavik.sdk.traffic.TrafficSnapshot;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SnappingOptions {
    /**
     * The getters and setters form eight pairs. In the proxy, each pair calls a matching pair of
     * native methods through the handle.
     */
    public abstract int getMaxSnappingDistanceInMeters();

    /**
     * The value is an int passed on as given. No range check happens on the Java side, so zero or
     * negative values reach native code unchanged.
     */
    public abstract void setMaxSnappingDistanceInMeters(int value);

    public abstract VehicleType getVehicleType();

    public abstract void setVehicleType(VehicleType value);

    public abstract boolean getIsWalkingMode();

    public abstract void setIsWalkingMode(boolean value);

    public abstract boolean getBuildAllDirections();

    public abstract void setBuildAllDirections(boolean value);

    /**
     * On the Java side, this flag and the traffic snapshot are independent setters, and no Java
     * code links them.
     */
    public abstract boolean getConsiderTraffic();

    public abstract void setConsiderTraffic(boolean value);

    public abstract TrafficSnapshot getTrafficSnapshot();

    /**
     * The snapshot object goes to native code as is, and a null argument is not checked here.
     */
    public abstract void setTrafficSnapshot(TrafficSnapshot value);

    public abstract boolean getAvoidTollRoads();

    public abstract void setAvoidTollRoads(boolean value);

    public abstract boolean getUseProvidedTimesToCalculateEta();

    public abstract void setUseProvidedTimesToCalculateEta(boolean value);

    public static SnappingOptions create() {
        return CppProxy.create();
    }

    public static SnappingOptions createInWalkingMode() {
        return CppProxy.createInWalkingMode();
    }

    /**
     * The snapshot is supplied at creation, and setTrafficSnapshot can replace it later.
     */
    public static SnappingOptions createWithTraffic(TrafficSnapshot trafficSnapshot) {
        return CppProxy.createWithTraffic(trafficSnapshot);
    }

    private static final class CppProxy extends SnappingOptions
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so each getter and setter below passes a nonzero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // The atomic getAndSet lets only one of an explicit destroy and finalize call
            // nativeDestroy. A second call sees true and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public int getMaxSnappingDistanceInMeters()
        {
            return native_getMaxSnappingDistanceInMeters(this.nativeRef);
        }
        private native int native_getMaxSnappingDistanceInMeters(long _nativeRef);

        /**
         * Setters return void and report nothing back. Reading the value again means another
         * native call through the matching getter.
         */
        @Override
        public void setMaxSnappingDistanceInMeters(int value)
        {
            native_setMaxSnappingDistanceInMeters(this.nativeRef, value);
        }
        private native void native_setMaxSnappingDistanceInMeters(long _nativeRef, int value);

        @Override
        public VehicleType getVehicleType()
        {
            return native_getVehicleType(this.nativeRef);
        }
        private native VehicleType native_getVehicleType(long _nativeRef);

        @Override
        public void setVehicleType(VehicleType value)
        {
            native_setVehicleType(this.nativeRef, value);
        }
        private native void native_setVehicleType(long _nativeRef, VehicleType value);

        @Override
        public boolean getIsWalkingMode()
        {
            return native_getIsWalkingMode(this.nativeRef);
        }
        private native boolean native_getIsWalkingMode(long _nativeRef);

        @Override
        public void setIsWalkingMode(boolean value)
        {
            native_setIsWalkingMode(this.nativeRef, value);
        }
        private native void native_setIsWalkingMode(long _nativeRef, boolean value);

        @Override
        public boolean getBuildAllDirections()
        {
            return native_getBuildAllDirections(this.nativeRef);
        }
        private native boolean native_getBuildAllDirections(long _nativeRef);

        @Override
        public void setBuildAllDirections(boolean value)
        {
            native_setBuildAllDirections(this.nativeRef, value);
        }
        private native void native_setBuildAllDirections(long _nativeRef, boolean value);

        @Override
        public boolean getConsiderTraffic()
        {
            return native_getConsiderTraffic(this.nativeRef);
        }
        private native boolean native_getConsiderTraffic(long _nativeRef);

        @Override
        public void setConsiderTraffic(boolean value)
        {
            native_setConsiderTraffic(this.nativeRef, value);
        }
        private native void native_setConsiderTraffic(long _nativeRef, boolean value);

        @Override
        public TrafficSnapshot getTrafficSnapshot()
        {
            return native_getTrafficSnapshot(this.nativeRef);
        }
        private native TrafficSnapshot native_getTrafficSnapshot(long _nativeRef);

        @Override
        public void setTrafficSnapshot(TrafficSnapshot value)
        {
            native_setTrafficSnapshot(this.nativeRef, value);
        }
        private native void native_setTrafficSnapshot(long _nativeRef, TrafficSnapshot value);

        @Override
        public boolean getAvoidTollRoads()
        {
            return native_getAvoidTollRoads(this.nativeRef);
        }
        private native boolean native_getAvoidTollRoads(long _nativeRef);

        @Override
        public void setAvoidTollRoads(boolean value)
        {
            native_setAvoidTollRoads(this.nativeRef, value);
        }
        private native void native_setAvoidTollRoads(long _nativeRef, boolean value);

        @Override
        public boolean getUseProvidedTimesToCalculateEta()
        {
            return native_getUseProvidedTimesToCalculateEta(this.nativeRef);
        }
        private native boolean native_getUseProvidedTimesToCalculateEta(long _nativeRef);

        @Override
        public void setUseProvidedTimesToCalculateEta(boolean value)
        {
            native_setUseProvidedTimesToCalculateEta(this.nativeRef, value);
        }
        private native void native_setUseProvidedTimesToCalculateEta(long _nativeRef, boolean value);

        /**
         * The proxy constructor is private, so the public factories obtain instances through these
         * static native methods.
         */
        public static native SnappingOptions create();

        public static native SnappingOptions createInWalkingMode();

        public static native SnappingOptions createWithTraffic(TrafficSnapshot trafficSnapshot);
    }
}
