/*
 * Static helpers translate values between the native control and settings types and the public SDK
 * types: GPS status, coordinates, rectangles and route optimization, plus pulling the coordinates
 * out of a list of places. Each method is stateless and builds a new value rather than changing
 * its argument.
 */
package com.valsaren.sdk.internal;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.MapRectangle;
import com.valsaren.sdk.common.Place;
import com.valsaren.sdk.positioning.GpsStatus;
import com.valsaren.sdk.routecalculation.RoutingOptimization;

import java.util.List;

import evtavo.ValsarenControl;
import evtavo.ValsarenSettings;

/**
 * Converts between native (ValsarenControl/ValsarenSettings) types and public SDK types.
 */
public class Converters
{
	public static GpsStatus ConvertGpsStatus(ValsarenControl.GpsStatus nativeStatus)
	{
		// Switching on a null status throws NullPointerException; a native value not listed falls
		// through to OFF below.
		switch(nativeStatus)
		{
			case Off:
				return GpsStatus.OFF;
			case NoSignal:
				return GpsStatus.NO_SIGNAL;
			case On:
				return GpsStatus.OK;
		}
		return GpsStatus.OFF;
	}
	public static com.valsaren.sdk.common.MapCoordinates ConvertMapCoordinates(ValsarenControl.MapCoord arg)
	{
		return new com.valsaren.sdk.common.MapCoordinates(arg.lat, arg.lon);
	}

	public static ValsarenControl.MapCoord ConvertMapCoordinates(com.valsaren.sdk.common.MapCoordinates arg)
	{
		return new ValsarenControl.MapCoord(arg.getLongitude(), arg.getLatitude());
	}
	public static com.valsaren.sdk.common.MapRectangle ConvertMapRectangle(ValsarenControl.MapRectangle nativeRectangle)
	{
		// The native rectangle holds min/max bounds: top-left takes the maximum latitude with the
		// minimum longitude, and bottom-right the minimum latitude with the maximum longitude.
		return new com.valsaren.sdk.common.MapRectangle(new com.valsaren.sdk.common.MapCoordinates(nativeRectangle.maxLat, nativeRectangle.minLon),
				new com.valsaren.sdk.common.MapCoordinates(nativeRectangle.minLat, nativeRectangle.maxLon));
	}

	public static ValsarenControl.MapRectangle ConvertMapRectangle(com.valsaren.sdk.common.MapRectangle rectangle)
	{
		com.valsaren.sdk.common.MapCoordinates topLeftNative = rectangle.getTopLeft();
		com.valsaren.sdk.common.MapCoordinates bottomRightNative = rectangle.getBottomRight();
		// Arguments go in the order top-left longitude, bottom-right latitude, bottom-right
		// longitude, top-left latitude.
		return new ValsarenControl.MapRectangle(topLeftNative.getLongitude(), bottomRightNative.getLatitude(), bottomRightNative.getLongitude(), topLeftNative.getLatitude());
	}

	public static ValsarenSettings.RouteOptimization ConvertRouteOptimization(RoutingOptimization optimization)
	{
		// A value not matched below falls back to Fastest.
		switch(optimization)
		{
			case ECONOMICAL:
				return ValsarenSettings.RouteOptimization.Economical;
			case EASIEST:
				return ValsarenSettings.RouteOptimization.Easy;
			case FASTEST:
				return ValsarenSettings.RouteOptimization.Fastest;
			case SHORTEST:
				return ValsarenSettings.RouteOptimization.Shortest;
		}
		return ValsarenSettings.RouteOptimization.Fastest;
	}

	public static com.valsaren.sdk.common.MapCoordinates[] GetMapCoordinatesFromPlaces(List<Place> places)
	{
		// An empty place list yields an empty array; each slot holds whatever getCoordinates
		// returns for the place at the same index.
		com.valsaren.sdk.common.MapCoordinates result[] = new com.valsaren.sdk.common.MapCoordinates[places.size()];
		for(int i = 0; i < result.length; ++i)
		{
			result[i] = places.get(i).getCoordinates();
		}
		return result;
	}
}
