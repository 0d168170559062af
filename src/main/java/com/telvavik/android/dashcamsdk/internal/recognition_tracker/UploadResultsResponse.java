/*
 * Abstract reply of the upload server, with a builder and a hook for a custom Gson adapter. In
 * JSON the failed identifiers appear under the key "failedIds".
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public abstract class UploadResultsResponse {

	abstract String message();

	abstract int status();

	/**
	 * The custom adapter hard-codes the "failedIds" key itself, so changing this annotation alone
	 * does not change parsing.
	 */
	@SerializedName("failedIds")
	abstract Set<String> failedIdentifiers();

	abstract String exception();

	public static Builder builder() {
		return new AutoValue_UploadResultsResponse.Builder();
	}

	/**
	 * Sets every field: empty strings, a fresh empty HashSet and status -1. build() then succeeds
	 * even when the JSON omits keys, which is why the adapter starts from here.
	 */
	public static Builder builderWithDefaults() {
		return builder().setMessage("").setException("").setFailedIdentifiers(new HashSet<>()).setStatus(-1);
	}

	public static TypeAdapter<UploadResultsResponse> typeAdapter(Gson gson) {
		return new UploadResultsResponseValue.GsonTypeAdapter(gson);
	}

	abstract static class Builder {
		abstract Builder setMessage(String message);

		abstract Builder setStatus(int status);

		abstract Builder setFailedIdentifiers(Set<String> failedIdentifiers);

		abstract Builder setException(String exception);

		abstract UploadResultsResponse build();

	}

}
