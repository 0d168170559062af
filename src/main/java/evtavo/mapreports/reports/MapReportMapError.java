/*
 * Represents a map-error report whose type is kept as an int in a native object. The public
 * constructor creates that object from a MapErrorType code, and the protected constructor adopts
 * an existing pointer. The getter and setter convert through fromInt and toInt.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.MapErrorType;

public class MapReportMapError
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportMapError(MapErrorType errorType)
	{
		// A null errorType throws NullPointerException before the native object is made.
		super(createNative(errorType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportMapError(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public MapErrorType getMapErrorType()
	{
		return MapErrorType.fromInt(getMapErrorType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setMapErrorType(MapErrorType errorType)
	{
		setMapErrorType(getNativePointer(), errorType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected static native long createNative(int iErrorType);
	private native int getMapErrorType(long lNativePointer);
	private native void setMapErrorType(long lNativePointer, int iErrorType);
}
