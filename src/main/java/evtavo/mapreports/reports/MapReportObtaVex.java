/*
 * Represents a MapReportObtaVex report kept in a native object. The public constructor creates
 * that object from an ObtaVexType code, and the protected constructor wraps an existing pointer.
 * Beyond the type, the report stores a heading in degrees, a speed limit in km/h and two flags.
 * Each of these is written and read through its own native method on every call, with no copy kept
 * in Java.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.ObtaVexType;

public class MapReportObtaVex
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportObtaVex(ObtaVexType cameraType)
	{
		// A null cameraType throws NullPointerException before any native object is created.
		super(createNative(cameraType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportObtaVex(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public ObtaVexType getCameraType()
	{
		// The type goes through ObtaVexType.fromInt because native code stores it as an int.
		return ObtaVexType.fromInt(getCameraType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public float getHeadingDegrees()
	{
		// The float is returned exactly as native code gives it, with no range or unit conversion
		// here.
		return getHeadingDegrees(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public int getSpeedLimitKmH()
	{
		// The limit is an int in km/h and is not converted here.
		return getSpeedLimitKmH(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isBidirectional()
	{
		return isBidirectional(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public boolean isOriented()
	{
		return isOriented(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setBidirectional(boolean bBidirectional)
	{
		setBidirectional(getNativePointer(), bBidirectional);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setCameraType(ObtaVexType cameraType)
	{
		setCameraType(getNativePointer(), cameraType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setHeadingDegrees(float fHeadingDegrees)
	{
		// The heading is passed through unchanged, so any range normalization is left to native
		// code.
		setHeadingDegrees(getNativePointer(), fHeadingDegrees);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setOriented(boolean bOriented)
	{
		setOriented(getNativePointer(), bOriented);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setSpeedLimitKmH(int iSpeedLimitKmH)
	{
		// The value goes to native code as given, and no unit conversion happens in Java.
		setSpeedLimitKmH(getNativePointer(), iSpeedLimitKmH);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative();
	/**
	 * Each native method takes the pointer explicitly, and the public wrappers supply it.
	 */
	private static native long createNative(int iCameraType);
	private native int getCameraType(long lNativePointer);
	private native float getHeadingDegrees(long lNativePointer);
	private native int getSpeedLimitKmH(long lNativePointer);
	private native boolean isBidirectional(long lNativePointer);
	private native boolean isOriented(long lNativePointer);
	private native void setBidirectional(long lNativePointer, boolean bBidirectional);
	private native void setCameraType(long lNativePointer, int iCameraType);
	private native void setHeadingDegrees(long lNativePointer, float fHeadingDegrees);
	private native void setOriented(long lNativePointer, boolean bOriented);
	private native void setSpeedLimitKmH(long lNativePointer, int iSpeedLimitKmH);
}
