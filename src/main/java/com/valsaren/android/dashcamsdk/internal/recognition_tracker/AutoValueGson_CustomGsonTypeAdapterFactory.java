/*
 * Gson factory that returns the UploadResultsResponse adapter for that class or any subtype, and
 * null for every other type, so Gson moves on to its next factory.
 */
package com.valsaren.android.dashcamsdk.internal.recognition_tracker;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AutoValueGson_CustomGsonTypeAdapterFactory extends CustomGsonTypeAdapterFactory {
  @Override @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    if (UploadResultsResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) UploadResultsResponse.typeAdapter(gson);
    }
    return null;
  }
}
