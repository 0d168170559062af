/*
 * Traffic report whose TrafficType is stored natively as an integer and converted on each call,
 * with no copy kept in Java.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.TrafficType;

public class MapReportTraffic extends MapReport {

    /**
     * Creates the native report from the type, then writes the location, which must not be null.
     */
    public MapReportTraffic(final MapCoordinates location, final TrafficType trafficType) {
        super(createNative(trafficType.toInt()));
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int trafficType);

    /**
     * Wraps an existing native pointer as it is.
     */
    protected MapReportTraffic(final long nativePointer) {
        super(nativePointer);
    }

    public TrafficType getTrafficType() {
        return TrafficType.fromInt(getTrafficType(getNativePointer()));
    }

    public void setTrafficType(final TrafficType trafficType) {
        setTrafficType(getNativePointer(), trafficType.toInt());
    }

    private native int getTrafficType(final long nativePointer);
    private native void setTrafficType(final long nativePointer, final int trafficType);
}
