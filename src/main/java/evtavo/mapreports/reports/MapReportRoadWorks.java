/*
 * Represents a road-works report whose data lives in a native object. The public constructor
 * creates that object from a RoadWorksType code and passes its pointer to MapReport, while the
 * protected constructor adopts a pointer that already exists. The road-works type is stored
 * natively as an int and converted through toInt and fromInt.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.RoadWorksType;

/**
 * Road works report.
 */
public class MapReportRoadWorks
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportRoadWorks(RoadWorksType roadWorksType)
	{
		// A null roadWorksType throws NullPointerException before any native call.
		super(createNative(roadWorksType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportRoadWorks(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public RoadWorksType getRoadWorksType()
	{
		// Nothing is cached in Java, so each call reads the native int afresh.
		return RoadWorksType.fromInt(getRoadWorksType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setRoadWorksType(RoadWorksType roadWorksType)
	{
		setRoadWorksType(getNativePointer(), roadWorksType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative(int iRoadWorksType);
	private native int getRoadWorksType(long lNativePointer);
	private native void setRoadWorksType(long lNativePointer, int iRoadWorksType);
}
