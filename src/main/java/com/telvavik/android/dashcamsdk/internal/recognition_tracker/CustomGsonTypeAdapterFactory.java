/*
 * Public entry point that returns the factory supplying the UploadResultsResponse adapter to Gson.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import com.google.gson.TypeAdapterFactory;

public abstract class CustomGsonTypeAdapterFactory implements TypeAdapterFactory {

  public static TypeAdapterFactory create() {
    return new AutoValueGson_CustomGsonTypeAdapterFactory();
  }

}
