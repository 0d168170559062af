package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

/**
 * The {@link City} class provides information on a city that has been recognized by Mivono Maps.
 * 
 * Access it from the {@link Address} class which provides the address information bound to a
 * specific location.
 *
 * @see Address Place
 */
public final class City extends NativePointerHolder {
  /**
   * Allocates a new native city from the name alone. The remaining properties are set through the
   * setters below.
   */
  public City(String name) {
    super(create(name));
  }

  /**
   * Wraps an existing native city pointer instead of allocating one.
   */
  protected City(long nativePointer) {
    super(nativePointer);
  }

  /**
   * Same, with the owned flag passed unchanged to NativePointerHolder.
   */
  protected City(long nativePointer, boolean owned) {
    super(nativePointer, owned);
  }

  /**
   * Static because it runs as the argument to super.
   */
  private static native long create(String name);

  @Override
  protected native void destroy(long nativePointer);

  /**
   * Returns the class of the recognized city.
   */
  public native int getCityClass();

  /**
   * Returns the name of the recognized city.
   */
  public native String getName();

  /**
   * Returns a transliterated name of the city.
   */
  public native String getTransliteratedName();

  /**
   * Returns whether the recognized city is a country capital.
   *
   * @return boolean
   */
  public native boolean isCapital();

  /**
   * Sets whether the recognized city is a country capital.
   *
   * @param capital boolean
   */
  public native void setCapital(boolean capital);

  /**
   * Sets the class of the recognized city.
   *
   * @param cityClass int
   */
  public native void setCityClass(int cityClass);

  /**
   * Sets the name of the recognized city.
   *
   * @param name String
   */
  public native void setName(String name);

  /**
   * Sets a transliterated name of the city.
   *
   * @param transliteratedCityName String
   */
  public native void setTransliteratedName(String transliteratedCityName);

  /**
   * Produces "Name (transliterated name)". Every value is read from the native object on each
   * call.
   */
  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "[(City) Name: %s (%s); class: %s; is capital: %s]",
        getName(), getTransliteratedName(), getCityClass(), isCapital()
    );
  }
}
