package com.telvavik.sdk.common;

/**
 * Type of the place.
 */
public enum PlaceType {
  /**
   * A point geometry with the place address information attached.
   */
  POINT,

  /**
   * A kind of administrative area when it is recognized as a country.
   */
  COUNTRY,

  /**
   * A kind of administrative area when it is recognized as a primary administrative subdivision of a country
   * (for instance, in Germany it's a "Bundesland", in Poland it's a "Województwo").
   */
  REGION,

  /**
   * A kind of administrative area when it is recognized as a secondary administrative subdivision of a country
   * (for instance, in Germany it's a "County", in Poland it's a "Powiat").
   */
  COUNTY,

  /**
   * Administrative area when it is recognized as a city.
   */
  CITY,

  /**
   * Administrative area when it is recognized as a district/borough.
   */
  BOROUGH,

  /**
   * Administrative area when it is recognized as a neighbourhood.
   */
  NEIGHBOURHOOD,

  /**
   * A kind of administrative area when it is recognized as a street.
   */
  STREET,

  /**
   * A kind of administrative area when it is recognized as a postal code (ZIP code, postcode).
   */
  POSTCODE,

  /**
   * A kind of administrative area regarding a building.
   */
  BUILDING,

  /**
   * A kind of administrative area when it is recognized as a park.
   * @deprecated
   */
  @Deprecated
  PARK,

  /**
   * A kind of administrative area when it is recognized as a point of interest (POI).
   */
  POI,

  /**
   * A kind of administrative area regarding a Point of Interest (POI) or a building, which is located
   * at the requested offset of specific Position from the interpolated address.
   */
  ADDRESS;

  /**
   * Cached because values() returns a new array on every call.
   */
  private static final PlaceType[] values = PlaceType.values();

  /**
   * The ordinal is the integer exchanged with native code, so constants must never be reordered or
   * removed, PARK included. An out-of-range i throws ArrayIndexOutOfBoundsException.
   */
  public static PlaceType fromInt(int i) {
    return values[i];
  }

  /**
   * Inverse of fromInt: fromInt(p.toInt()) returns p for every constant.
   */
  public int toInt() {
    return ordinal();
  }
}
