/*
 * Immutable, package-private holder for four user strings. They are set once in the constructor
 * and read through getters, with no checks on the values stored.
 */
package com.telvavik.sdk;

class UserDetailsBase {
  final String name, mobileNumber, emailId, otherInfo;

  public UserDetailsBase(String name, String mobileNumber, String emailId, String otherInfo) {
    this.name = name;
    this.mobileNumber = mobileNumber;
    this.emailId = emailId;
    this.otherInfo = otherInfo;
  }

  public String getEmailId() {
    return emailId;
  }

  public String getMobileNumber() {
    return mobileNumber;
  }

  public String getName() {
    return name;
  }

  public String getOtherInfo() {
    return otherInfo;
  }

  @Override
  public String toString() {
    // Builds the text by string concatenation, so a null field appears as the text null.
    return "UserDetailsBase{" +
        "name=" + name +
        ",mobileNumber=" + mobileNumber +
        ",emailId=" + emailId +
        ",otherInfo=" + otherInfo +
        "}";
  }
}
