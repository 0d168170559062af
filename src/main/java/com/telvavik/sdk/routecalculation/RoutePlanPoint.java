/*
 * Represents one point of a route plan as a Java handle onto a native object, so coordinates,
 * course and snapped are fetched through that handle on each call and are not stored in Java. The
 * public factories delegate to native static methods on the inner proxy, which return the
 * instance. The proxy frees its native counterpart at most once, either when its destroy method is
 * called or when the object is finalized.
 */
package com.telvavik.sdk.routecalculation;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.positioning.Position;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RoutePlanPoint {
    public abstract MapCoordinates coordinates();

    public abstract float course();

    public abstract boolean snapped();

    /**
     * No course is passed here; createWithCoordinatesAndCourse takes one explicitly, and
     * createWithPosition takes a whole position instead.
     */
    public static RoutePlanPoint createWithCoordinates(MapCoordinates coordinates) {
        return CppProxy.createWithCoordinates(coordinates);
    }

    public static RoutePlanPoint createWithCoordinatesAndCourse(MapCoordinates coordinates, float course) {
        return CppProxy.createWithCoordinatesAndCourse(coordinates, course);
    }

    public static RoutePlanPoint createWithPosition(Position position) {
        return CppProxy.createWithPosition(position);
    }

    private static final class CppProxy extends RoutePlanPoint
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so every live proxy carries a nonzero reference for the
            // native calls below.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet swaps in true and returns the previous value in one atomic step. If an
            // explicit destroy and finalization race, only the first caller reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public MapCoordinates coordinates()
        {
            return native_coordinates(this.nativeRef);
        }
        private native MapCoordinates native_coordinates(long _nativeRef);

        @Override
        public float course()
        {
            return native_course(this.nativeRef);
        }
        private native float native_course(long _nativeRef);

        @Override
        public boolean snapped()
        {
            return native_snapped(this.nativeRef);
        }
        private native boolean native_snapped(long _nativeRef);

        public static native RoutePlanPoint createWithCoordinates(MapCoordinates coordinates);

        public static native RoutePlanPoint createWithCoordinatesAndCourse(MapCoordinates coordinates, float course);

        public static native RoutePlanPoint createWithPosition(Position position);
    }
}
