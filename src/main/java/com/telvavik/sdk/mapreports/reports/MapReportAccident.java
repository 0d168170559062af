/*
 * Accident report whose AccidentType is kept natively as an integer and converted with toInt and
 * fromInt on each call.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.AccidentType;

public class MapReportAccident extends MapReport {

    /**
     * Creates the native report with its type first, then writes the location, which must not be
     * null.
     */
    public MapReportAccident(final MapCoordinates location,
                             final AccidentType accidentType) {
        super(createNative(accidentType.toInt()));
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int accidentType);

    /**
     * Wraps an existing native report pointer without writing a location.
     */
    protected MapReportAccident(final long nativePointer) {
        super(nativePointer);
    }

    public AccidentType getAccidentType() {
        return AccidentType.fromInt(getAccidentType(getNativePointer()));
    }

    public void setAccidentType(final AccidentType accidentType) {
        setAccidentType(getNativePointer(), accidentType.toInt());
    }

    private native int getAccidentType(final long nativePointer);
    private native void setAccidentType(final long nativePointer, final int accidentType);
}
