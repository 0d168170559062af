package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

/**
 * The {@link State} class provides information on a state/region that has been recognized by Mivono Maps.
 *
 * Access this class by using the {@link Address} class.
 *
 * @see Address Place
 */
public final class State extends NativePointerHolder {
  public State(String code) {
    // A state built from a code alone gets an empty name.
    this(code, "");
  }

  /**
   * Allocates a new native state; the getters read both values back from that native object.
   */
  public State(String code, String name) {
    super(create(code, name));
  }

  /**
   * Wraps an existing native state pointer. The owned variant below passes its flag unchanged to
   * NativePointerHolder.
   */
  protected State(long nativePointer) {
    super(nativePointer);
  }

  protected State(long nativePointer, boolean owned) {
    super(nativePointer, owned);
  }

  /**
   * Static because it runs as the argument to super. It is public, unlike the create methods of
   * the other native-backed classes here.
   */
  public static native long create(String code, String name);

  @Override
  protected native void destroy(long nativePointer);

  /**
   * Returns the code of the recognized state in ISO 3166-2 format.
   *
   * Example: "for Baden-Württemberg", the state is "DE-BW".
   */
  public native String getCode();

  /**
   * Returns an official name of the recognized state.
   */
  public native String getName();

  /**
   * Sets the ISO 3166-2 format code of the recognized state.
   *
   * Example: "for Baden-Württemberg", the state is "DE-BW".
   *
   * @param code String
   */
  public native void setCode(String code);

  /**
   * Sets an official name of the recognized state.
   *
   * @param name String
   */
  public native void setName(String name);

  @Override
  public String toString() {
    return String.format(Locale.US, "[(State) Code: %s; name: %s]", getCode(), getName());
  }
}
