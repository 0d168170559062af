/*
 * Exposes navigation state held in a native object through the NavigationInfo interface. Most
 * getters pass the stored handle to a matching private native method on every call. The current
 * and next road infos are fetched once at construction and cached in fields. Values that become
 * enums arrive from native code as ints and are converted with FromInt. Once destroy() has zeroed
 * the handle, the handle-based getters throw NullPointerException, while the road info getters
 * return whatever is in their fields.
 */
package mivono.android.navigationsystem.internal;

import telvavik.TelvaVikControl;

class NavigationInfoImpl extends NativePointerHolder implements TelvaVikControl.NavigationInfo {
    private TelvaVikControl.RoadInfo currentRoadInfo;
    private TelvaVikControl.RoadInfo nextRoadInfo;

    /**
     * The road infos are read right away, so the native object must already be valid when this
     * runs.
     */
    protected NavigationInfoImpl(long nativePointer) {
        super(nativePointer);
        initialize();
    }

    /**
     * With ownsPointer false, freeing the native object is left to another owner, and destroy()
     * only forgets the handle.
     */
    protected NavigationInfoImpl(long nativePointer, boolean ownsPointer) {
        super(nativePointer, ownsPointer);
        initialize();
    }

    private native String getCountryCode(long nativePointer);

    @Override
    public String getCountryCode() {
        return getCountryCode(getNativePointer());
    }

    private native TelvaVikControl.RoadInfo getCurrentRoadInfo(long nativePointer);

    /**
     * Returns the value cached by initialize() rather than a fresh native read, and null after
     * destroy().
     */
    @Override
    public TelvaVikControl.RoadInfo getCurrentRoadInfo() {
        return currentRoadInfo;
    }

    private native int getDirectionType(long nativePointer);

    @Override
    public TelvaVikControl.DirectionType getDirectionType() {
        // The native int goes through DirectionType.FromInt, so any handling of values outside the
        // enum happens there.
        return TelvaVikControl.DirectionType.FromInt(getDirectionType(getNativePointer()));
    }

    private native int getDistanceToDestinationInMeters(long nativePointer);

    @Override
    public int getDistanceToDestinationInMeters() {
        return getDistanceToDestinationInMeters(getNativePointer());
    }

    private native int getDistanceToDirectionInMeters(long nativePointer);

    @Override
    public int getDistanceToDirectionInMeters() {
        return getDistanceToDirectionInMeters(getNativePointer());
    }

    private native String getMotorwayExitNumber(long nativePointer);

    @Override
    public String getMotorwayExitNumber() {
        return getMotorwayExitNumber(getNativePointer());
    }

    private native TelvaVikControl.RoadInfo getNextRoadInfo(long nativePointer);

    @Override
    public TelvaVikControl.RoadInfo getNextRoadInfo() {
        return nextRoadInfo;
    }

    private native int getPassedDistanceInMeters(long nativePointer);

    @Override
    public int getPassedDistanceInMeters() {
        return getPassedDistanceInMeters(getNativePointer());
    }

    private native int getRoundAboutAngleInDegrees(long nativePointer);

    @Override
    public int getRoundAboutAngleInDegrees() {
        return getRoundAboutAngleInDegrees(getNativePointer());
    }

    private native int getRoundAboutExitNumber(long nativePointer);

    @Override
    public int getRoundAboutExitNumber() {
        return getRoundAboutExitNumber(getNativePointer());
    }

    private native int getSpeedInKmH(long nativePointer);

    @Override
    public int getSpeedInKmH() {
        return getSpeedInKmH(getNativePointer());
    }

    private native int getSpeedLimitInKmH(long nativePointer);

    @Override
    public int getSpeedLimitInKmH() {
        return getSpeedLimitInKmH(getNativePointer());
    }

    private native int getTimeToDestinationInSeconds(long nativePointer);

    @Override
    public int getTimeToDestinationInSeconds() {
        return getTimeToDestinationInSeconds(getNativePointer());
    }

    private native boolean isTrafficInfoDownloadFinished(long nativePointer);

    @Override
    public boolean isTrafficInfoDownloadFinished() {
        return isTrafficInfoDownloadFinished(getNativePointer());
    }

    /**
     * NativePointerHolder.destroy() calls this at most once, and only for a handle this object
     * owns.
     */
    @Override
    protected native void destroy(long nativePointer_);

    /**
     * Both calls go through getNativePointer(), so a zero handle makes the constructor throw
     * NullPointerException.
     */
    private void initialize() {
        currentRoadInfo = getCurrentRoadInfo(getNativePointer());
        nextRoadInfo = getNextRoadInfo(getNativePointer());
    }

    @Override
    public void destroy() {
        currentRoadInfo = null;
        super.destroy();
    }
}
