/*
 * Closure report with no subtype; it carries only the fields shared through MapReport.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;

public class MapReportClosure extends MapReport {

    /**
     * The location is written after creation and must not be null.
     */
    public MapReportClosure(final MapCoordinates location) {
        super(createNative());
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative();

    protected MapReportClosure(final long nativePointer) {
        super(nativePointer);
    }
}
