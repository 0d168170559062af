/*
 * Serves as the abstract base for map reports whose data lives in a native object. Each getter or
 * setter passes getNativePointer() to a private native method and converts values on the way.
 * Dates cross as whole seconds, RoadSide as an int, addresses as eight separate strings, and
 * locations as two doubles. Subclasses create or receive the native object and hand its pointer to
 * the protected constructor.
 */
package evtavo.mapreports.reports;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Date;

import evtavo.ValsarenControl;
import evtavo.mapreports.reporttypes.RoadSide;

public abstract class MapReport
	extends NativePointerHolder
{
	////////////////////////////////////////////////////////////////////////////////
	protected MapReport(long lNativePointer)
	{
		// The pointer is stored by NativePointerHolder and read back by every accessor below.
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public ValsarenControl.Address getAddress()
	{
		return getAddress(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public String getComment()
	{
		return getComment(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public Date getDateCreated()
	{
		// The native timestamp is in seconds and Date expects milliseconds, so a timestamp of 90
		// becomes Date(90000).
		return new Date(getCreationTimestamp(getNativePointer()) * 1000);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public Date getDateSubmitted()
	{
		// There is no setter for this timestamp here; Java only reads it.
		return new Date(getSubmissionTimestamp(getNativePointer()) * 1000);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public String getId()
	{
		return getId(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public ValsarenControl.MapCoord getLocation()
	{
		return getLocation(getNativePointer());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public RoadSide getRoadSide()
	{
		// The native int is mapped back to RoadSide on every call, and nothing is cached in Java.
		return RoadSide.fromInt(getRoadSide(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setAddress(ValsarenControl.Address address)
	{
		// A null address throws NullPointerException before the native call. The fields are passed
		// in the fixed order of the native parameters.
		setAddress(getNativePointer(), address.country, address.county, address.city,
				   address.adminHierarchy, address.street, address.roadNumber,
				   address.houseNumber, address.postalCode);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setComment(String comment)
	{
		setComment(getNativePointer(), comment);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setDateCreated(Date date)
	{
		// Integer division drops the milliseconds: 1500 ms is stored as 1 and read back as 1000
		// ms.
		setCreationTimestamp(getNativePointer(), date.getTime() / 1000);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setLocation(ValsarenControl.MapCoord coord)
	{
		// Longitude comes before latitude, matching the order of the native parameters.
		setLocation(getNativePointer(), coord.lon, coord.lat);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setRoadSide(RoadSide roadSide)
	{
		// A null roadSide throws NullPointerException in toInt before any native call.
		setRoadSide(getNativePointer(), roadSide.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private native ValsarenControl.Address getAddress(long lNativePointer);
	/**
	 * Every native accessor takes the pointer explicitly, and the public wrappers supply it.
	 */
	private native String getComment(long lNativePointer);
	private native long getCreationTimestamp(long lNativePointer);
	private native String getId(long lNativePointer);
	private native ValsarenControl.MapCoord getLocation(long lNativePointer);
	private native int getRoadSide(long lNativePointer);
	private native long getSubmissionTimestamp(long lNativePointer);
	private native void setAddress(long lNativePointer, String strCountry, String strCounty,
			String strCity, String strAdminHierarchy, String strStreet,
			String strRoadNumber, String strHouseNumber, String strPostalCode);
	private native void setComment(long lNativePointer, String strComment);
	private native void setCreationTimestamp(long lNativePointer, long lTimestamp);
	private native void setLocation(long lNativePointer, double fLon, double fLat);
	private native void setRoadSide(long lNativePointer, int iRoadSide);
}
