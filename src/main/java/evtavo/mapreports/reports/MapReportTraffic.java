/*
 * Represents a traffic report backed by a native object. The public constructor creates that
 * object from a TrafficType code, and the protected constructor wraps an existing pointer. The
 * traffic type is held natively as an int, written through toInt and read back through fromInt.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.TrafficType;

public class MapReportTraffic
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportTraffic(TrafficType trafficType)
	{
		// createNative runs before super, so the base receives a pointer that already exists. A
		// null trafficType throws NullPointerException first.
		super(createNative(trafficType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportTraffic(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public TrafficType getTrafficType()
	{
		// The type is read from native code on every call.
		return TrafficType.fromInt(getTrafficType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setTrafficType(TrafficType trafficType)
	{
		setTrafficType(getNativePointer(), trafficType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative(int iTrafficType);
	private native int getTrafficType(long lNativePointer);
	private native void setTrafficType(long lNativePointer, int iTrafficType);
}
