/*
 * ObtaVex report that, besides its type, keeps natively an oriented flag, a float heading, a
 * bidirectional flag and an integer speed limit. Every getter and setter is a single native call
 * with the held pointer, so no value is cached in Java.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.ObtaVexType;

public class MapReportObtaVex extends MapReport {

    /**
     * The type, named cameraType here, picks the kind of native report at creation. The location
     * is written afterwards and must not be null.
     */
    public MapReportObtaVex(final MapCoordinates location,
                                 final ObtaVexType cameraType) {
        super(createNative(cameraType.toInt()));
        setLocation(location);
    }

    protected MapReportObtaVex(final long nativePointer) {
        super(nativePointer);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int cameraType);

    private static native long createNative();

    public ObtaVexType getCameraType() {
        return ObtaVexType.fromInt(getCameraType(getNativePointer()));
    }

    public void setCameraType(final ObtaVexType cameraType) {
        setCameraType(getNativePointer(), cameraType.toInt());
    }

    public boolean isOriented() {
        return isOriented(getNativePointer());
    }

    public void setOriented(final boolean oriented) {
        setOriented(getNativePointer(), oriented);
    }

    /**
     * No range check is made in Java; the float goes across exactly as given.
     */
    public float getHeadingDegrees() {
        return getHeadingDegrees(getNativePointer());
    }

    public void setHeadingDegrees(final float headingDegrees) {
        setHeadingDegrees(getNativePointer(), headingDegrees);
    }

    public boolean isBidirectional() {
        return isBidirectional(getNativePointer());
    }

    public void setBidirectional(final boolean bidirectional) {
        setBidirectional(getNativePointer(), bidirectional);
    }

    /**
     * The integer passes unchanged in both directions, with no unit conversion or range check
     * here.
     */
    public int getSpeedLimitKmH() {
        return getSpeedLimitKmH(getNativePointer());
    }

    public void setSpeedLimitKmH(final int speedLimitKmH) {
        setSpeedLimitKmH(getNativePointer(), speedLimitKmH);
    }


    /**
     * Each native method takes the pointer first and is bound by name, so renaming a Java method
     * needs the matching native change.
     */
    private native int getCameraType(final long nativePointer);
    private native void setCameraType(final long nativePointer, final int cameraType);
    private native boolean isOriented(final long nativePointer);
    private native void setOriented(final long nativePointer, final boolean oriented);
    private native float getHeadingDegrees(final long nativePointer);
    private native void setHeadingDegrees(final long nativePointer, final float headingDegrees);
    private native boolean isBidirectional(final long nativePointer);
    private native void setBidirectional(final long nativePointer, final boolean bidirectional);
    private native int getSpeedLimitKmH(final long nativePointer);
    private native void setSpeedLimitKmH(final long nativePointer, final int speedLimitKmH);
}
