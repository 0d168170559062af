/*
 * Immutable record of one SDK installation that can be created fresh, read from or written to
 * JSON, and copied with the app details or registration id replaced. A fresh instance gets a
 * random UUID and the current time in seconds. The copy methods keep that id and timestamp, so the
 * installation's identity survives updates.
 */
package com.telvavik.sdk;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Provides details about this SDK and its version. */
final class SdkInstallationInfo extends SdkInstallationInfoBase {
    public SdkInstallationInfo(String sdkName, String sdkVersion) {
        // Milliseconds are divided as a double and then rounded, so 1500 ms becomes 1.5 and then 2
        // seconds instead of being truncated to 1.
        this(UUID.randomUUID().toString(), Math.round(System.currentTimeMillis() / 1000.0),
             sdkName, sdkVersion,
             "",  // appName
             "",  // appVersion
             "",  // appOtherInfo
             "",  // softwareRegistrationId
             ""); // otherInfo
    }

    private SdkInstallationInfo(String uniqueId, long generationTimestampSeconds,
                                String sdkName, String sdkVersion,
                                String appName, String appVersion, String appOtherInfo,
                                String softwareRegistrationId, String otherInfo) {
        super(uniqueId, generationTimestampSeconds,
              sdkName, sdkVersion,
              appName, appVersion, appOtherInfo,
              softwareRegistrationId, otherInfo);
    }

    public static SdkInstallationInfo fromJson(String json) throws JSONException {
        final JSONObject jsonObj = new JSONObject(json);
        // The JSON key "id" maps to uniqueId and "generationTimestamp" maps to the seconds field;
        // getString and getLong throw JSONException when a key is missing, so every field must be
        // present.
        return new SdkInstallationInfo(jsonObj.getString("id"), jsonObj.getLong("generationTimestamp"),
                                       jsonObj.getString("sdkName"), jsonObj.getString("sdkVersion"),
                                       jsonObj.getString("appName"), jsonObj.getString("appVersion"),
                                       jsonObj.getString("appOtherInfo"),
                                       jsonObj.getString("softwareRegistrationId"),
                                       jsonObj.getString("otherInfo"));
    }

    public String toJson() throws JSONException {
        final JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", uniqueId);
        jsonObj.put("generationTimestamp", generationTimestampSeconds);
        jsonObj.put("sdkName", sdkName);
        jsonObj.put("sdkVersion", sdkVersion);
        jsonObj.put("appName", appName);
        jsonObj.put("appVersion", appVersion);
        jsonObj.put("appOtherInfo", appOtherInfo);
        jsonObj.put("softwareRegistrationId", softwareRegistrationId);
        jsonObj.put("otherInfo", otherInfo);
        return jsonObj.toString();
    }

    @Override
    public String toString() {
        try {
            return toJson();
        } catch (JSONException e) {
            // Falls back to an empty string because toString cannot throw the checked
            // JSONException.
            return "";
        }
    }

    public SdkInstallationInfo withAppDetails(String appName, String appVersion,
                                              String appOtherInfo) {
        // Returns a new object instead of changing this one, keeping the unique id, timestamp, SDK
        // fields and registration id.
        return new SdkInstallationInfo(uniqueId, generationTimestampSeconds,
                      sdkName, sdkVersion,
                      appName, appVersion, appOtherInfo,
                      softwareRegistrationId, otherInfo);
    }

    /**
     * Same copy pattern, replacing only the registration id.
     */
    public SdkInstallationInfo withSoftwareRegistrationId(String registrationId) {
        return new SdkInstallationInfo(uniqueId, generationTimestampSeconds,
                      sdkName, sdkVersion,
                      appName, appVersion, appOtherInfo,
                      registrationId, otherInfo);
    }
}
