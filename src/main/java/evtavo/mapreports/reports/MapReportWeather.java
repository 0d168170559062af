/*
 * Represents a weather report whose type is kept as an int in a native object. The public
 * constructor creates that object from a WeatherType code, and the protected constructor wraps an
 * existing pointer. The getter and setter convert through fromInt and toInt.
 */
package evtavo.mapreports.reports;

import evtavo.mapreports.reporttypes.WeatherType;

public class MapReportWeather
	extends MapReport
{
	////////////////////////////////////////////////////////////////////////////////
	public MapReportWeather(WeatherType weatherType)
	{
		// A null weatherType throws NullPointerException before the native object is made.
		super(createNative(weatherType.toInt()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	protected MapReportWeather(long lNativePointer)
	{
		super(lNativePointer);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	@Override
	protected native void destroy(long lNativePointer);
	
	////////////////////////////////////////////////////////////////////////////////
	public WeatherType getWeatherType()
	{
		// The type is read from native code each time, with no Java-side copy.
		return WeatherType.fromInt(getWeatherType(getNativePointer()));
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void setWeatherType(WeatherType weatherType)
	{
		setWeatherType(getNativePointer(), weatherType.toInt());
	}
	
	////////////////////////////////////////////////////////////////////////////////
	private static native long createNative(int iWeatherType);
	private native int getWeatherType(long lNativePointer);
	private native void setWeatherType(long lNativePointer, int iWeatherType);
}
