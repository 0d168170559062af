/*
 * Represents a hazard report backed by a native object. The public constructor creates that object
 * from a HazardType code, and the protected constructor wraps an existing pointer. The hazard type
 * is kept natively as an int, written through toInt and read back through fromInt.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.HazardType;

public class MapReportHazard
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportHazard(HazardType hazardType)
	{
		// createNative runs before super, so the base receives a pointer that already exists. A
		// null hazardType throws NullPointerException first.
		super(createNative(hazardType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportHazard(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public HazardType getHazardType()
	{
		// The value comes from native code on each call.
		return HazardType.fromInt(getHazardType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setHazardType(HazardType hazardType)
	{
		setHazardType(getNativePointer(), hazardType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative(int iHazardType);
	private native int getHazardType(long lNativePointer);
	private native void setHazardType(long lNativePointer, int iHazardType);
}
