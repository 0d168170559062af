/*
 * Police report that keeps its PoliceType natively as an integer and converts it on each get and
 * set.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.PoliceType;

public class MapReportPolice extends MapReport {

    /**
     * Creates the native report with the type, then writes the location, which must not be null.
     */
    public MapReportPolice(final MapCoordinates location, final PoliceType policeType) {
        super(createNative(policeType.toInt()));
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int policeType);

    /**
     * Wraps an existing native report pointer as it is.
     */
    protected MapReportPolice(final long nativePointer) {
        super(nativePointer);
    }

    public PoliceType getPoliceType() {
        return PoliceType.fromInt(getPoliceType(getNativePointer()));
    }

    public void setPoliceType(final PoliceType policeType) {
        setPoliceType(getNativePointer(), policeType.toInt());
    }

    private native int getPoliceType(final long nativePointer);
    private native void setPoliceType(final long nativePointer, final int policeType);
}
