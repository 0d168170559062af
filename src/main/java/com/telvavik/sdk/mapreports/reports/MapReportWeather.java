/*
 * Weather report that stores a WeatherType natively as an integer and converts it with toInt and
 * fromInt on each access.
 */
package com.telvavik.sdk.mapreports.reports;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.mapreports.reporttypes.WeatherType;

public class MapReportWeather extends MapReport {

    /**
     * The native report is created with the type, and the location is set afterwards; it must not
     * be null.
     */
    public MapReportWeather(final MapCoordinates location, final WeatherType weatherType) {
        super(createNative(weatherType.toInt()));
        setLocation(location);
    }

    @Override
    protected native void destroy(long nativePointer);

    private static native long createNative(final int weatherType);

    /**
     * Wraps an already created native report without setting a location.
     */
    protected MapReportWeather(final long nativePointer) {
        super(nativePointer);
    }

    public WeatherType getWeatherType() {
        return WeatherType.fromInt(getWeatherType(getNativePointer()));
    }

    public void setWeatherType(final WeatherType weatherType) {
        setWeatherType(getNativePointer(), weatherType.toInt());
    }


    private native int getWeatherType(final long nativePointer);
    private native void setWeatherType(final long nativePointer, final int weatherType);
}
