/*
 * Road works report whose RoadWorksType lives natively as an integer and is converted through
 * toInt and fromInt on every access.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.RoadWorksType;

public class MapReportRoadWorks extends MapReport {

    /**
     * The type is fixed when the native report is created; the location follows and must not be
     * null.
     */
    public MapReportRoadWorks(final MapCoordinates location,
                              final RoadWorksType roadWorksType) {
        super(createNative(roadWorksType.toInt()));
        setLocation(location);
    }

    /**
     * Wraps an already created native report without writing anything to it.
     */
    protected MapReportRoadWorks(final long nativePointer) {
        super(nativePointer);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int roadWorksType);

    public RoadWorksType getRoadWorksType() {
        return RoadWorksType.fromInt(getRoadWorksType(getNativePointer()));
    }

    public void setRoadWorksType(final RoadWorksType roadWorksType) {
        setRoadWorksType(getNativePointer(), roadWorksType.toInt());
    }

    private native int getRoadWorksType(final long nativePointer);
    private native void setRoadWorksType(final long nativePointer, final int roadWorksType);
}
