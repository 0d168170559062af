/*
 * Place kinds coded by ordinal for native calls, so reordering the constants changes every code.
 */
package com.valsaren.sdk.common;

public enum PlaceType {
	POINT, COUNTRY, CITY, STREET, POSTCODE, BUILDING, PARK, POI;
	private static final PlaceType[] values = PlaceType.values();

	public static PlaceType fromInt(int i) {
		return values[i];
	}

	public int toInt() {
		return ordinal();
	}
}
