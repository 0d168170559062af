package com.telvavik.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** User details. */
public class UserDetails extends UserDetailsBase {
    /** Constructor for user details.

        @param name Name of user.

        @param mobileNumber Mobile number of user.

        @param emailId EMail ID of user.

        @param otherInfo Other user data as a string. */
    public UserDetails(String name, String mobileNumber, String emailId, String otherInfo) {
        super(name, mobileNumber, emailId, otherInfo);
    }

    /**
     * All four keys are required; a missing key or empty input throws JSONException.
     */
    public static UserDetails fromJson(String json) throws JSONException {
        final JSONObject jsonObj = new JSONObject(json);
        return new UserDetails(jsonObj.getString("name"),
                               jsonObj.getString("mobileNumber"),
                               jsonObj.getString("emailId"),
                               jsonObj.getString("otherInfo"));
    }

    /**
     * Compares all four fields and assumes this object's fields are non-null. SdkPreferences
     * relies on this to detect changed details.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof UserDetails)) {
            return false;
        }
        final UserDetails other = (UserDetails) otherObj;
        return name.equals(other.name) &&
               mobileNumber.equals(other.mobileNumber) &&
               emailId.equals(other.emailId) &&
               otherInfo.equals(other.otherInfo);
    }

    /**
     * Key names must match those read by fromJson.
     */
    public String toJson() throws JSONException {
        final JSONObject jsonObj = new JSONObject();
        jsonObj.put("name", name);
        jsonObj.put("mobileNumber", mobileNumber);
        jsonObj.put("emailId", emailId);
        jsonObj.put("otherInfo", otherInfo);
        return jsonObj.toString();
    }
}
