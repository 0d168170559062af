/*
 * Enumerates the map report kinds, where each constant's position in the declaration is its
 * integer code. toInt returns the ordinal, and fromInt indexes the cached values() array, so the
 * two methods invert each other for codes 0 to 28.
 */
package evtavo.mapreports;

import mivono.android.navigationsystem.internal.NativeEnum;

/**
 * Inserting a constant anywhere but at the end, or reordering constants, changes the codes of
 * every constant after that point.
 */
public enum MapReportType
	implements NativeEnum
{
	UNDEFINED,
	
	/** Accident */
	ACCIDENT,
	ACCIDENT_MINOR,
	ACCIDENT_MAJOR,
	
	/** Road closure */
	CLOSURE,
	
	/** Hazard */
	HAZARD,
	HAZARD_ON_ROAD,
	HAZARD_SIDE_OF_ROAD,
	HAZARD_POTHOLE,
	
	/** Map error */
	MAP_ERROR,
	
	/** Police presence */
	POLICE,
	POLICE_HIDDEN,
	POLICE_VISIBLE,
	
	/** Road works */
	ROAD_WORKS,
	ROAD_WORKS_SHORT_TERM,
	ROAD_WORKS_LONG_TERM,
	ROAD_WORKS_CLOSURE,
	
	/** Safety camera */
	SAFETY_CAMERA,
	SAFETY_CAMERA_FIXED,
	SAFETY_CAMERA_MOBILE,
	SAFETY_CAMERA_RED_LIGHT,
	
	/** Traffic */
	TRAFFIC,
	TRAFFIC_MODERATE,
	TRAFFIC_HEAVY,
	TRAFFIC_STANDSTILL,
	
	/** Weather */
	WEATHER,
	WEATHER_ICE,
	WEATHER_SNOW,
	WEATHER_FLOOD;
	
	/**
	 * The array is cached once because values() returns a fresh copy on each call.
	 */
	private static final MapReportType[] VALUES = values();
	
	////////////////////////////////////////////////////////////////////////////////
	public static MapReportType fromInt(int iEnum)
	{
		try
		{
			// fromInt(5) returns HAZARD. A negative code, or one above 28, throws
			// IllegalArgumentException with the code as its message.
			return VALUES[iEnum];
		}
		catch (IndexOutOfBoundsException ex)
		{
			throw new IllegalArgumentException(String.valueOf(iEnum));
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	public int toInt()
	{
		return ordinal();
	}
}
