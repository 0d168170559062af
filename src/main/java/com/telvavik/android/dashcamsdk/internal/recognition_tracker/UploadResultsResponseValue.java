/*
 * Concrete response class plus its Gson TypeAdapter. read() starts from builderWithDefaults,
 * overwrites the known keys, skips JSON nulls and unknown keys, then builds. write() emits
 * message, status, failedIds and exception in that fixed order. Delegate adapters for String,
 * Integer and Set<String> are fetched from Gson on first use and cached in volatile fields shared
 * by read and write.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Set;

final class UploadResultsResponseValue extends AutoValue_UploadResultsResponse {

	UploadResultsResponseValue(
			String message,
			int status,
			Set<String> failedIdentifiers,
			String exception) {
		super(message, status, failedIdentifiers, exception);
	}

	static final class GsonTypeAdapter extends TypeAdapter<UploadResultsResponse> {

		/**
		 * Volatile so that a cached adapter is visible across threads; if two threads race, the
		 * lookup only runs twice.
		 */
		private volatile TypeAdapter<String> stringAdapter;
		private volatile TypeAdapter<Integer> integerAdapter;
		private volatile TypeAdapter<Set<String>> setOfStringAdapter;
		private final Gson gson;

		GsonTypeAdapter(Gson gson) {
			this.gson = gson;
		}
		@Override
		public void write(JsonWriter jsonWriter, UploadResultsResponse object) throws IOException {
			writeResponse(jsonWriter, object);
		}

		@Override
		@SuppressWarnings("unchecked")
		public UploadResultsResponse read(JsonReader jsonReader) throws IOException {
			// A JSON null for the whole object yields a null response, not an object built from
			// defaults.
			if (jsonReader.peek() == JsonToken.NULL) {
				jsonReader.nextNull();
				return null;
			}
			jsonReader.beginObject();
			UploadResultsResponse.Builder builder = UploadResultsResponse.builderWithDefaults();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				// A null field keeps its default, so {"message":null,"status":500} reads as
				// message "" and status 500.
				if (jsonReader.peek() == JsonToken.NULL) {
					jsonReader.nextNull();
					continue;
				}

				switch (name) {

					case "message":
					{
						TypeAdapter<String> adapter = this.stringAdapter;
						if (adapter == null) {
							stringAdapter = adapter = this.gson.getAdapter(String.class);
						}
						builder.setMessage(adapter.read(jsonReader));
						break;
					}
					case "status":
					{
						TypeAdapter<Integer> adapter = this.integerAdapter;
						if (adapter == null) {
							integerAdapter = adapter = this.gson.getAdapter(Integer.class);
						}
						builder.setStatus(adapter.read(jsonReader));
						break;
					}
					case "failedIds":
					{
						TypeAdapter<Set<String>> adapter = this.setOfStringAdapter;
						if (adapter == null) {
							// getParameterized builds the Set<String> type token at runtime; the
							// cast is unchecked because getAdapter returns a wildcard-typed
							// adapter for it.
							setOfStringAdapter = adapter = (TypeAdapter<Set<String>>) this.gson.getAdapter(TypeToken.getParameterized(Set.class, String.class));
						}
						builder.setFailedIdentifiers(adapter.read(jsonReader));
						break;
					}
					case "exception":
					{
						TypeAdapter<String> adapter = this.stringAdapter;
						if (adapter == null) {
							stringAdapter = adapter = this.gson.getAdapter(String.class);
						}
						builder.setException(adapter.read(jsonReader));
						break;
					}
					default:
					{
						// Unknown keys are consumed and ignored so the reader stays positioned on
						// the next name.
						jsonReader.skipValue();
						break;
					}
				}
			}
			jsonReader.endObject();
			// Because every field starts with a default, build() does not throw for missing keys
			// here.
			return builder.build();
		}

		@SuppressWarnings("unchecked")
		public void writeResponse(
				JsonWriter jsonWriter, UploadResultsResponse object) throws IOException {
			if (object == null) {
				jsonWriter.nullValue();
				return;
			}
			jsonWriter.beginObject();
			jsonWriter.name("message");
			if (object.message() == null) {
				jsonWriter.nullValue();
			} else {
				TypeAdapter<String> adapter = this.stringAdapter;
				if (adapter == null) {
					stringAdapter = adapter = this.gson.getAdapter(String.class);
				}
				adapter.write(jsonWriter, object.message());
			}
			jsonWriter.name("status");
			TypeAdapter<Integer> adapter = this.integerAdapter;
			if (adapter == null) {
				integerAdapter = adapter = this.gson.getAdapter(Integer.class);
			}
			// status is always written as a number, for example -1 when it was never set from
			// JSON.
			adapter.write(jsonWriter, object.status());
			jsonWriter.name("failedIds");
			if (object.failedIdentifiers() == null) {
				jsonWriter.nullValue();
			} else {
				TypeAdapter<Set<String>> adapter1 = this.setOfStringAdapter;
				if (adapter1 == null) {
					setOfStringAdapter = adapter1 = (TypeAdapter<Set<String>>) this.gson.getAdapter(TypeToken.getParameterized(Set.class, String.class));
				}
				adapter1.write(jsonWriter, object.failedIdentifiers());
			}
			jsonWriter.name("exception");
			if (object.exception() == null) {
				jsonWriter.nullValue();
			} else {
				TypeAdapter<String> adapter2 = this.stringAdapter;
				if (adapter2 == null) {
					stringAdapter = adapter2 = this.gson.getAdapter(String.class);
				}
				adapter2.write(jsonWriter, object.exception());
			}
			jsonWriter.endObject();
		}

		@Override
		public String toString() {
			// Fixed label used in logs and debugging, not in serialization.
			return "TypeAdapter(" + "UploadResultsResponse" + ")";
		}
	}
}
