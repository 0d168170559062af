/*
 * Package-private, immutable holder for five vehicle strings, set once in the constructor.
 * VehicleDetails reads these fields directly for its JSON and equality code.
 */
package com.telvavik.sdk;

class VehicleDetailsBase {
  final String vin, serialNumber, rtoNumber, partNumber, otherInfo;

  public VehicleDetailsBase(String vin, String serialNumber, String rtoNumber, String partNumber, String otherInfo) {
    this.vin = vin;
    this.serialNumber = serialNumber;
    this.rtoNumber = rtoNumber;
    this.partNumber = partNumber;
    this.otherInfo = otherInfo;
  }

  public String getOtherInfo() {
    return otherInfo;
  }

  public String getPartNumber() {
    return partNumber;
  }

  public String getRtoNumber() {
    return rtoNumber;
  }

  public String getSerialNumber() {
    return serialNumber;
  }

  public String getVin() {
    return vin;
  }

  @Override
  public String toString() {
    // The output is labelled with the base class name even for a VehicleDetails, because the
    // subclass does not override this method. Null fields print as null.
    return "VehicleDetailsBase{" +
        "vin=" + vin +
        ",serialNumber=" + serialNumber +
        ",rtoNumber=" + rtoNumber +
        ",partNumber=" + partNumber +
        ",otherInfo=" + otherInfo +
        "}";
  }
}
