/*
 * Public vehicle record that adds JSON conversion and value equality to the five inherited
 * strings. toJson and fromJson use the same five keys, so a record written by one can be read back
 * by the other.
 */
package com.telvavik.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleDetails extends VehicleDetailsBase {
  public VehicleDetails(String vin, String serialNumber, String rtoNumber, String partNumber, String otherInfo) {
    super(vin, serialNumber, rtoNumber, partNumber, otherInfo);
  }

  public static VehicleDetails fromJson(String jsonStr) throws JSONException {
    final JSONObject jsonObject = new JSONObject(jsonStr);
    // Each getString throws JSONException if its key is absent, so all five keys are required.
    return new VehicleDetails(jsonObject.getString("vin"), jsonObject.getString("serialNumber"), jsonObject.getString("rtoNumber"),
        jsonObject.getString("partNumber"), jsonObject.getString("otherInfo"));
  }

  @Override
  public boolean equals(Object rhs) {
    if (!(rhs instanceof VehicleDetails)) {
      return false;
    }
    final VehicleDetails rhs1 = (VehicleDetails) rhs;
    // Compares all five strings by value. The instanceof test returns false for null and also
    // accepts subclasses.
    return vin.equals(rhs1.vin) && serialNumber.equals(rhs1.serialNumber) && rtoNumber.equals(rhs1.rtoNumber) && partNumber.equals(rhs1.partNumber) && otherInfo.equals(rhs1.otherInfo);
  }

  public String toJson() throws JSONException {
    final JSONObject jsonObject = new JSONObject();
    jsonObject.put("vin", vin);
    jsonObject.put("serialNumber", serialNumber);
    jsonObject.put("rtoNumber", rtoNumber);
    jsonObject.put("partNumber", partNumber);
    jsonObject.put("otherInfo", otherInfo);
    return jsonObject.toString();
  }
}
