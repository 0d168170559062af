package com.telvavik.sdk.common;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.Locale;

public class SpeedCameraInfo extends NativePointerHolder {
  /**
   * Built only from a native pointer; Java code cannot create a new camera.
   */
  protected SpeedCameraInfo(long nativePointer) {
    super(nativePointer);
  }

  private native int getTypeInt();

  @Override
  protected native void destroy(long nativePointer);

  /** Returns the speed camera id. */
  public native int getId();

  /**
   * Returns the orientation of the speed camera in degrees. See {@link #isOriented()}.
   */
  public native float getOrientation();

  /** @return The allowed speed for a speed camera. */
  public native float getSpeedLimit();

  /** Returns the type of the speed camera. */
  public SpeedCameraType getType() {
    // Converted through SpeedCameraType.fromInt on every call, with nothing cached.
    return SpeedCameraType.fromInt(getTypeInt());
  }

  /**
   * Returns true if the speed camera is bidirectional.
   */
  public native boolean isBidirectional();

  /** Returns true if information about speed camera orientation is known. See {@link #getOrientation()}. */
  public native boolean isOriented();

  @Override
  public String toString() {
    // Orientation is printed even when isOriented is false, so read it only together with that
    // flag.
    return String.format(
        Locale.US,
        "[(SpeedCameraInfo) ID: %s; type: %s; speed limit: %s; oriented: %s; orientation: %s; bidirectional: %s]",
        getId(), getType(), getSpeedLimit(), isOriented(), getOrientation(), isBidirectional()
    );
  }
}
