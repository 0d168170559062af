/*
 * Map error report that holds a MapErrorType natively as an integer.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.MapErrorType;

public class MapReportMapError extends MapReport {

    /**
     * The type picks the native report at creation; the location is set afterwards and must not be
     * null.
     */
    public MapReportMapError(final MapCoordinates location, final MapErrorType mapErrorType) {
        super(createNative(mapErrorType.toInt()));
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    /**
     * Protected, while the other report kinds keep createNative private, so subclasses can create
     * the native object themselves.
     */
    protected static native long createNative(final int mapErrorType);

    /**
     * Wraps an existing native pointer without touching the location.
     */
    protected MapReportMapError(final long nativePointer) {
        super(nativePointer);
    }

    public MapErrorType getMapErrorType() {
        return MapErrorType.fromInt(getMapErrorType(getNativePointer()));
    }

    public void setMapErrorType(final MapErrorType mapErrorType) {
        setMapErrorType(getNativePointer(), mapErrorType.toInt());
    }

    private native int getMapErrorType(final long nativePointer);
    private native void setMapErrorType(final long nativePointer, final int mapErrorType);
}
