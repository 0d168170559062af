/*
 * Represents an accident report. The public constructor creates a native report from an
 * AccidentType code and hands its pointer to MapReport, while the protected constructor wraps a
 * pointer that already exists. The accident type is stored natively as an int and converted with
 * toInt and fromInt on each set and get.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.AccidentType;

public class MapReportAccident
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportAccident(AccidentType accidentType)
	{
		// A null accidentType throws NullPointerException before any native object is created.
		super(createNative(accidentType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportAccident(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public AccidentType getAccidentType()
	{
		// Reads the native int on each call, with nothing cached in Java.
		return AccidentType.fromInt(getAccidentType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setAccidentType(AccidentType accidentType)
	{
		setAccidentType(getNativePointer(), accidentType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative(int iAccidentType);
	private native int getAccidentType(long lNativePointer);
	private native void setAccidentType(long lNativePointer, int iAccidentType);
}
