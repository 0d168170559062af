/*
 * Gson factory that serves the UploadResultsResponse adapter for that type or any subtype, and
 * returns null for every other type so that Gson tries its other factories.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

final class AutoValueGson_CustomGsonTypeAdapterFactory extends CustomGsonTypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    @SuppressWarnings("unchecked")
    Class<T> rawType = (Class<T>) type.getRawType();
    // isAssignableFrom lets subclasses such as UploadResultsResponseValue match as well.
    if (UploadResultsResponse.class.isAssignableFrom(rawType)) {
      @SuppressWarnings("unchecked")
      TypeAdapter<T> r = (TypeAdapter<T>) UploadResultsResponse.typeAdapter(gson);
      return r;
    }
    return null;
  }
}
