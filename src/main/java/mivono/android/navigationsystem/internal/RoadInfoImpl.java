/*
 * Exposes a native road description through the RoadInfo interface. Every getter reads its value
 * from native code on each call through the stored handle, and nothing is cached. Once destroy()
 * has zeroed the handle, all the getters throw.
 */
package mivono.android.navigationsystem.internal;

import telvavik.TelvaVikControl;

public class RoadInfoImpl extends NativePointerHolder implements TelvaVikControl.RoadInfo {
    protected RoadInfoImpl(long nativePointer_) {
        super(nativePointer_);
    }

    /**
     * Passing false for ownsPointer_ means destroy() zeroes the handle without freeing the native
     * road.
     */
    protected RoadInfoImpl(long nativePointer_, boolean ownsPointer_) {
        super(nativePointer_, ownsPointer_);
    }

    private native String getName(long nativePointer);

    @Override
    public String getName() {
        return getName(getNativePointer());
    }

    private native String getNumber(long nativePointer);

    @Override
    public String getNumber() {
        return getNumber(getNativePointer());
    }

    private native int getRoadClass(long nativePointer);

    @Override
    public TelvaVikControl.RoadClass getRoadClass() {
        // Road class, route number scheme and usage come back from native code as ints, and each
        // type's FromInt turns them into enums.
        return TelvaVikControl.RoadClass.FromInt(getRoadClass(getNativePointer()));
    }

    private native int getRouteNumberSchemeType(long nativePointer);

    @Override
    public TelvaVikControl.RouteNumberSchemeType getRouteNumberSchemeType() {
        return TelvaVikControl.RouteNumberSchemeType.FromInt(getRouteNumberSchemeType(getNativePointer()));
    }

    private native int getUsage(long nativePointer);

    @Override
    public TelvaVikControl.RoadUsage getUsage() {
        return TelvaVikControl.RoadUsage.FromInt(getUsage(getNativePointer()));
    }

    @Override
    protected native void destroy(long nativePointer_);
}
