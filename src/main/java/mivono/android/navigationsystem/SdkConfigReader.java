/*
 * Loads the raw resource into memory and parses it as one JSON object. It then maps four boolean
 * keys into an SdkConfig; the key gpsTracking becomes the field lt.
 */
package mivono.android.navigationsystem;

import android.content.res.Resources;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the engine build settings from the JSON raw resource "config". A missing key reads as
 * false.
 */
final class SdkConfigReader {
	private SdkConfigReader() {
	}

	static SdkConfig readConfig(Resources resources) {
		try (InputStream in = resources.openRawResource(AppResources.raw.config)) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			final JSONObject json = new JSONObject(out.toString("UTF-8"));
			return new SdkConfig(json.optBoolean("isOnlineSdk"), json.optBoolean("gpsTracking"),
					json.optBoolean("usePreinstalledPoiCategories"), json.optBoolean("poiCategorySynchronization"));
		} catch (Exception e) {
			// Any read or parse failure, malformed JSON included, becomes an
			// IllegalStateException, so the caller never gets a config of guessed values.
			throw new IllegalStateException("Cannot read the SDK config", e);
		}
	}
}
