/*
 * Represents a police report backed by a native object. The public constructor creates that object
 * from a PoliceType code, and the protected constructor wraps an existing pointer. The police type
 * lives natively as an int and is converted with toInt on write and fromInt on read.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.PoliceType;

public class MapReportPolice
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportPolice(PoliceType policeType)
	{
		// A null policeType throws NullPointerException before the native object exists.
		super(createNative(policeType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportPolice(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public PoliceType getPoliceType()
	{
		// Reads the native value on each call.
		return PoliceType.fromInt(getPoliceType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setPoliceType(PoliceType policeType)
	{
		setPoliceType(getNativePointer(), policeType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative(int iPoliceType);
	private native int getPoliceType(long lNativePointer);
	private native void setPoliceType(long lNativePointer, int iPoliceType);
}
