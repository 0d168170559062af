/*
 * Stores and reads two API keys, one for each of ApiKeyType DEFAULT and TILES, in an encrypted
 * SharedPreferences file whose master key uses AES256-GCM. If creating the encrypted store fails,
 * the error is logged and prefs stays null; reads then return an empty string and saves do
 * nothing.
 */
package calverel.core;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import android.content.Context;
import android.content.SharedPreferences;

import app.welrenix.Logger2;

import com.telvavik.sdk.ApiKeyType;

import java.io.IOException;
import java.security.GeneralSecurityException;

class EncryptedPreferences {
    private final String defaultKeyName = "api_key_default";
    private final String tilesKeyName = "api_key_tiles";
    /**
     * Null when construction failed, which is why both methods check it before use.
     */
    private SharedPreferences prefs;

    EncryptedPreferences(Context context) {
        try {
            // Preference names are encrypted with AES256-SIV, which is deterministic so the same
            // name always finds its entry. Values are encrypted with AES256-GCM.
            prefs = EncryptedSharedPreferences.create(
                context,
                "encrypted_shared_prefs",
                new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException exception) {
            Logger2.info("EncriptedSdkPreferences", "initSharedPrefs. error: " + exception);
        }
    }

    /**
     * A type other than DEFAULT or TILES, including null, yields an empty string, and so does a
     * key that was never saved.
     */
    String getStoredApiKey(ApiKeyType type) {
        Logger2.debug("EncriptedSdkPreferences", "getStoredApiKey. type: " + type);
        if (prefs == null) {
            return "";
        } else {
            if (type == ApiKeyType.DEFAULT) {
                return prefs.getString(defaultKeyName, "");
            } else if (type == ApiKeyType.TILES) {
                return prefs.getString(tilesKeyName, "");
            }
        }
        return "";
    }

    /**
     * apply writes asynchronously. Types other than DEFAULT and TILES are ignored without any
     * error.
     */
    void saveStoredApiKey(String apiKey, ApiKeyType type) {
        Logger2.debug("EncriptedSdkPreferences", "saveStoredApiKey. type: " + type);
        if (prefs != null) {
            if (type == ApiKeyType.DEFAULT) {
                prefs.edit().putString(defaultKeyName, apiKey).apply();
            } else if (type == ApiKeyType.TILES) {
                prefs.edit().putString(tilesKeyName, apiKey).apply();
            }
        }
    }
}
