/*
 * Singleton store for SDK state in a private SharedPreferences file. It holds installation info,
 * the previous installation's info, user or vehicle details, the account id and a registered flag.
 * init must run first: it opens the file and ensures current installation info exists, and every
 * other method reads or edits that file. Storing new user or vehicle details clears the other kind
 * and the registered flag. Setting a software registration id sets the flag again and drops the
 * previous installation's record.
 */
package com.telvavik.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import mivono.android.navigationsystem.Logger;

import java.util.Objects;

import org.json.JSONException;

/*package*/ class SdkPreferences {
    private static final String KEY_SDK_INSTALLATION_INFO = "sdk_installation_info";
    private static final String KEY_PREVIOUS_INSTALLATION_INFO = "previous_installation_info";
    private static final String KEY_USER_DETAILS = "user_details";
    private static final String KEY_VEHICLE_DETAILS = "vehicle_details";
    private static final String KEY_IS_REGISTERED = "is_registered";
    private static final String KEY_ACCOUNT_ID = "account_id";

    private SdkPreferences() {
    }

    /**
     * The nested holder class is initialized on the first call, so the single instance is created
     * lazily, and class loading makes that construction thread-safe.
     */
    static SdkPreferences getInstance() {
        return Holder.INSTANCE;
    }

    public String getAccountId() {
        return preferences.getString(KEY_ACCOUNT_ID, "");
    }

    public SdkInstallationInfo getPreviousSdkInstallationInfo() {
        try {
            // An absent key yields an empty string, which fails JSON parsing, so a missing record
            // comes back as null.
            return SdkInstallationInfo.fromJson(preferences.getString(KEY_PREVIOUS_INSTALLATION_INFO, ""));
        } catch (JSONException e) {
            return null;
        }
    }

    public SdkInstallationInfo getSdkInstallationInfo() {
        try {
            // Unlike the other getters, this one treats a parse failure as fatal, because init
            // leaves readable installation info stored whenever it returns normally.
            return SdkInstallationInfo.fromJson(preferences.getString(KEY_SDK_INSTALLATION_INFO, ""));
        } catch (JSONException e) {
            throw new RuntimeException("failed to obtain SDK unique ID: " + e.getMessage());
        }
    }

    public UserDetails getUserDetails() {
        try {
            return UserDetails.fromJson(preferences.getString(KEY_USER_DETAILS, ""));
        } catch (JSONException e) {
            return null;
        }
    }

    public VehicleDetails getVehicleDetails() {
        try {
            return VehicleDetails.fromJson(preferences.getString(KEY_VEHICLE_DETAILS, ""));
        } catch (JSONException e) {
            return null;
        }
    }

    void init(Context context, String sdkName, String sdkVersion) {
        preferences = context.getSharedPreferences("com.telvavik.sdk.preferences", Context.MODE_PRIVATE);
        initSdkInstallationInfo(sdkName, sdkVersion);
    }

    public boolean isSdkRegistered() {
        return preferences.getBoolean(KEY_IS_REGISTERED, false);
    }

    public void setAppDetails(String appName, String appVersion, String appOtherInfo) {
        // Reads the stored info, copies it with the new app fields and writes it back; the unique
        // id and timestamp survive because withAppDetails keeps them.
        final SdkInstallationInfo installationInfo =
            getSdkInstallationInfo().withAppDetails(appName, appVersion, appOtherInfo);
        try {
            preferences.edit()
                .putString(KEY_SDK_INSTALLATION_INFO, installationInfo.toJson())
                .apply();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setSoftwareRegistrationId(String registrationId) {
        final SdkInstallationInfo installationInfo =
            getSdkInstallationInfo().withSoftwareRegistrationId(registrationId);
        try {
            // Applied as one edit: the previous-installation record is dropped and the SDK is
            // marked registered together with storing the new registration id.
            preferences.edit()
                .remove(KEY_PREVIOUS_INSTALLATION_INFO)
                .putString(KEY_SDK_INSTALLATION_INFO, installationInfo.toJson())
                .putBoolean(KEY_IS_REGISTERED, true)
                .apply();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setUserDetails(String accountId, UserDetails details) {
        final String existingAccountId = getAccountId();
        final UserDetails existingDetails = getUserDetails();
        // An unchanged account and unchanged details skip the write, so the registered flag is not
        // reset; a stored record that cannot be read returns null, which differs from any non-null
        // details.
        if (Objects.equals(accountId, existingAccountId) &&
                Objects.equals(details, existingDetails)) {
            Logger.LogD("User details have NOT changed");
            return;
        }

        Logger.LogD("User details have changed");
        try {
            // User and vehicle details exclude each other: saving user details removes any stored
            // vehicle details and clears the registered flag.
            preferences.edit()
                .remove(KEY_VEHICLE_DETAILS)
                .putString(KEY_ACCOUNT_ID, accountId)
                .putString(KEY_USER_DETAILS, details.toJson())
                .putBoolean(KEY_IS_REGISTERED, false)
                .apply();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setVehicleDetails(String accountId, VehicleDetails details) {
        final String existingAccountId = getAccountId();
        final VehicleDetails existingDetails = getVehicleDetails();
        if (Objects.equals(accountId, existingAccountId) &&
                Objects.equals(details, existingDetails)) {
            Logger.LogD("Vehicle details have NOT changed");
            return;
        }

        Logger.LogD("Vehicle details have changed");
        try {
            // Mirrors setUserDetails: stored user details are removed and the registered flag is
            // cleared.
            preferences.edit()
                .remove(KEY_USER_DETAILS)
                .putString(KEY_ACCOUNT_ID, accountId)
                .putString(KEY_VEHICLE_DETAILS, details.toJson())
                .putBoolean(KEY_IS_REGISTERED, false)
                .apply();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static final class Holder {
        private static final SdkPreferences INSTANCE = new SdkPreferences();
    }

    private void initSdkInstallationInfo(String sdkName, String sdkVersion) {
        // There are three cases. If no readable info exists, a fresh record is stored. If the SDK
        // version matches, the stored record and its unique id are kept. If the version differs,
        // e.g. stored "1.2" and current "1.3", the old JSON is saved as previous info, the
        // registered flag is cleared and a fresh record is stored.
        final String existingInfoJson = preferences.getString(KEY_SDK_INSTALLATION_INFO, "");
        SdkInstallationInfo existingInfo = null;
        if (!TextUtils.isEmpty(existingInfoJson)) {
            try {
                existingInfo = SdkInstallationInfo.fromJson(existingInfoJson);
            } catch (JSONException e) {
                Logger.LogE("Failed to read existing SDK installation info", e);
            }
        }

        if (existingInfo != null && TextUtils.equals(existingInfo.getSdkVersion(), sdkVersion)) {
            return;
        }

        final SdkInstallationInfo installationInfo = new SdkInstallationInfo(sdkName, sdkVersion);
        Logger.LogD("Generated new SDK installation info: " + installationInfo);
        final SharedPreferences.Editor editor = preferences.edit();

        if (existingInfo != null) {
            // SDK version has changed, keep old details
            Logger.LogD("SdkPreferences", "SDK version changed");
            // The raw stored JSON is kept rather than re-serialized, so the previous record
            // matches exactly what was saved.
            editor.putString(KEY_PREVIOUS_INSTALLATION_INFO, existingInfoJson)
                  .putBoolean(KEY_IS_REGISTERED, false);
        }

        try {
            editor.putString(KEY_SDK_INSTALLATION_INFO, installationInfo.toJson());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads right after init already see the new record.
        editor.apply();
    }

    private SharedPreferences preferences;
}
