/*
 * Abstract Gson factory base whose createFactory returns a new
 * AutoValueGson_CustomGsonTypeAdapterFactory, which does the per-type lookup.
 */
package com.valsaren.android.dashcamsdk.internal.recognition_tracker;

import com.google.gson.TypeAdapterFactory;

abstract public class CustomGsonTypeAdapterFactory implements TypeAdapterFactory {
	public static TypeAdapterFactory createFactory() {
		return new AutoValueGson_CustomGsonTypeAdapterFactory();
	}
}
