/*
 * Hazard report that keeps a HazardType natively as an integer; the getter and setter convert it
 * on every call, so nothing is cached in Java.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.HazardType;

public class MapReportHazard extends MapReport {

    /**
     * Creates the native report with the type, then sets the location, which must not be null.
     */
    public MapReportHazard(final MapCoordinates location, final HazardType hazardType) {
        super(createNative(hazardType.toInt()));
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int hazardType);

    /**
     * Wraps an already created native report as it is.
     */
    protected MapReportHazard(final long nativePointer) {
        super(nativePointer);
    }

    public HazardType getHazardType() {
        return HazardType.fromInt(getHazardType(getNativePointer()));
    }

    public void setHazardType(final HazardType hazardType) {
        setHazardType(getNativePointer(), hazardType.toInt());
    }

    private native int getHazardType(final long nativePointer);
    private native void setHazardType(final long nativePointer, final int hazardType);
}
