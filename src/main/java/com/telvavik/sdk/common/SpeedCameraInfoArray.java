/*
 * Native-backed list of speed cameras with a distance for each entry; size gives the entry count.
 */
package com.telvavik.sdk.common;

import android.util.Pair;

import mivono.android.navigationsystem.internal.NativePointerHolder;

public class SpeedCameraInfoArray extends NativePointerHolder {
  protected SpeedCameraInfoArray(long nativePointer) {
    super(nativePointer);
  }

  private native float getDistance(int i);

  private native SpeedCameraInfo getSpeedCameraInfo(int i);

  @Override
  protected native void destroy(long nativePointer);

  public Pair<SpeedCameraInfo, Float> getSpeedCameraInfoWithDistance(int i) {
    // Two native calls with the same index fetch the camera and its distance, and the float is
    // boxed for the Pair.
    return new Pair<>(getSpeedCameraInfo(i), getDistance(i));
  }

  public native int size();
}
