/*
 * Persists the last known Location as Gson JSON and the last known country string in the app's
 * default SharedPreferences. Writes use apply. Reads return null for a missing or unparseable
 * position and an empty string for a missing country.
 */
package calverel.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.telvavik.android.dashcamsdk.internal.recognition_tracker.CustomGsonTypeAdapterFactory;

class SettingsStore {
    private final SharedPreferences preferences;
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(CustomGsonTypeAdapterFactory.create()).create();

    SettingsStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    void setLastKnownPosition(Location position) {
        // A null position is stored as the JSON text null, which reads back as null.
        preferences.edit().putString("last_known_position", gson.toJson(position)).apply();
    }

    Location getLastKnownPosition() {
        String json = preferences.getString("last_known_position", null);
        // Covers both a key that was never saved and a stored empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, Location.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    void setLastKnownCountry(String country) {
        preferences.edit().putString("last_known_country", country).apply();
    }

    String getLastKnownCountry() {
        return preferences.getString("last_known_country", "");
    }

}
