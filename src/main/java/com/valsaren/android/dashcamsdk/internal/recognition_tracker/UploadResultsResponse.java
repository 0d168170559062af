/*
 * AutoValue upload response read through a Gson adapter that gives absent fields defaults: status
 * -1, empty message and exception, and an empty set of failed identifiers, which are read from the
 * JSON key failedIds.
 */
package com.valsaren.android.dashcamsdk.internal.recognition_tracker;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

@AutoValue
public abstract class UploadResultsResponse {
	abstract int status();
	abstract String message();
	abstract String exception();
	
	@SerializedName("failedIds")
	abstract Set<String> failedIdentifiers();
	
	public static TypeAdapter<UploadResultsResponse> typeAdapter(Gson gson) {
		return new AutoValue_UploadResultsResponse.GsonTypeAdapter(gson)
				.setDefaultException("")
				.setDefaultFailedIdentifiers(new HashSet<String>())
				.setDefaultMessage("")
				.setDefaultStatus(-1);
	}
}
