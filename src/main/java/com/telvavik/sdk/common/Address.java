package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

/**
 * The {@link Address} class provides address information details bound to a specific location.
 *
 * @see Place
 */
public final class Address extends NativePointerHolder {
  /**
   * Allocates a new, empty native address. Every getter and setter below reads or writes that
   * native object, and no Java field holds the values.
   */
  public Address() {
    super(create());
  }

  /**
   * Wraps an existing native address instead of allocating one.
   */
  protected Address(long nativePointer) {
    super(nativePointer);
  }

  /**
   * Same, with the owned flag passed unchanged to NativePointerHolder.
   */
  protected Address(long nativePointer, boolean owned) {
    super(nativePointer, owned);
  }

  /**
   * Static because it runs as the argument to super, before this object exists.
   */
  private static native long create();

  /**
   * Native release hook that receives the pointer held by NativePointerHolder.
   */
  @Override
  protected native void destroy(long nativePointer);

  /**
   * Returns the recognized administrative hierarchy of the displayed address.
   *
   * @return String
   */
  public native String getAdminHierarchy();

  /**
   * Returns the recognized city of the displayed address.
   *
   * @return City
   */
  public native City getCity();

  /**
   * Returns the recognized country of the displayed address.
   *
   * @return Country
   */
  public native Country getCountry();

  /**
   * Returns the recognized county of the displayed address.
   *
   * @return String
   */
  public native String getCounty();

  /**
   * Returns the recognized district of the displayed address.
   *
   * @return String
   */
  public native String getDistrict();

  /**
   * Returns the building number of the recognized user friendly address.
   * Example: "for 160 Nelson Rockefeller Avenue", the house number is "160".
   *
   * @return String
   */
  public native String getHouseNumber();

  /**
   * Returns the postal code (ZIP postal code) of the recognized user friendly address.
   *
   * @return String
   */
  public native String getPostalCode();

  /**
   * Returns the route number of the recognized user friendly address.
   * Example: "for 160 Nelson Rockefeller Avenue", the route number is "160". If a route number
   * contained a prefix, this prefix is also returned. Example: "for I245 The Bell Boulevard", the
   * route number is "I245".
   *
   * @return String
   */
  public native String getRouteNumber();

  /**
   * Returns the recognized state of the displayed address.
   *
   * @return State
   */
  public native State getState();

  /**
   * Returns the name of the street which belongs to the displayed address.
   *
   * Example: "for 160  Nelson Rockefeller Avenue", the street is "Nelson Rockefeller Avenue".
   *
   * Note: the name is an official name which is not fully human friendly.
   *
   * @return String
   */
  public native String getStreet();

  /**
   * Returns the recognized sub district of the displayed address.
   *
   * @return String
   */
  public native String getSubdistrict();

  /**
   * Sets the administrative hierarchy of the displayed address.
   *
   * @param adminHierarchy String
   */
  public native void setAdminHierarchy(String adminHierarchy);

  /**
   * Sets the city of the displayed address.
   *
   * @param city The city which belongs to the address.
   */
  public native void setCity(City city);

  /**
   * Sets the country of the displayed address.
   *
   * @param country The country which belongs to the address.
   */
  public native void setCountry(Country country);

  /**
   * Sets the county of the displayed address.
   *
   * @param county String
   */
  public native void setCounty(String county);

  /**
   * Sets the district of the displayed address.
   *
   * @param district String
   */
  public native void setDistrict(String district);

  /**
   * Sets the house number of the recognized user friendly address.
   * Example: "for 160 Nelson Rockefeller Avenue", the house number is "160".
   *
   * @param houseNumber String
   */
  public native void setHouseNumber(String houseNumber);

  /**
   * Sets the postal code (ZIP postal code) of the displayed address.
   *
   * @param code String
   */
  public native void setPostalCode(String code);

  /**
   * Sets the route number of the displayed address.
   *
   * @param number String
   */
  public native void setRouteNumber(String number);

  /**
   * Sets the state of the displayed address.
   *
   * @param state The state which belongs to the address.
   */
  public native void setState(State state);

  /**
   * Sets the name of the street which belongs to the displayed address.
   *
   * Example: "for 160  Nelson Rockefeller Avenue", the street is "Nelson Rockefeller Avenue".
   *
   * Note: the name is an official name which is not fully human friendly.
   *
   * @param street String
   */
  public native void setStreet(String street);

  /**
   * Reads eight values from native code on every call; county, district and subdistrict are not
   * printed. Country, state and city appear through their own toString, so a missing one prints as
   * "null". Locale.US keeps the layout independent of the device locale.
   */
  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "[(Address) Country: %s; postal code: %s state: %s; city: %s; street: %s; route number: %s; house number: %s; admin hierarchy: %s]",
        getCountry(), getPostalCode(), getState(), getCity(), getStreet(), getRouteNumber(),
        getHouseNumber(), getAdminHierarchy()
    );
  }
}
