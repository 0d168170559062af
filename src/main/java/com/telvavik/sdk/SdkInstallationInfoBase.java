/*
 * Plain value holder for the nine installation fields, all final and set once in the constructor,
 * with one getter per field and a debug toString that prints every field in order. The subclass's
 * JSON and copy methods read its package-visible fields directly.
 */
package com.telvavik.sdk;

/** Provides details about this SDK and its version. */
class SdkInstallationInfoBase {
    public SdkInstallationInfoBase(String uniqueId,
            long generationTimestampSeconds,
            String sdkName,
            String sdkVersion,
            String appName,
            String appVersion,
            String appOtherInfo,
            String softwareRegistrationId,
            String otherInfo) {
        // No argument is checked, so null strings are stored as given and print as "null" in
        // toString.
        this.uniqueId = uniqueId;
        this.generationTimestampSeconds = generationTimestampSeconds;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appOtherInfo = appOtherInfo;
        this.softwareRegistrationId = softwareRegistrationId;
        this.otherInfo = otherInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppOtherInfo() {
        return appOtherInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The value is in seconds, not milliseconds: the subclass stores the current time divided by
     * 1000 and rounded.
     */
    public long getGenerationTimestampSeconds() {
        return generationTimestampSeconds;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSoftwareRegistrationId() {
        return softwareRegistrationId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String toString() {
        // SdkInstallationInfo overrides this with its JSON form, so this text is produced only by
        // objects that do not use that override.
        return "SdkInstallationInfoBase{" +
                "uniqueId=" + uniqueId +
                ",generationTimestampSeconds=" + generationTimestampSeconds +
                ",sdkName=" + sdkName +
                ",sdkVersion=" + sdkVersion +
                ",appName=" + appName +
                ",appVersion=" + appVersion +
                ",appOtherInfo=" + appOtherInfo +
                ",softwareRegistrationId=" + softwareRegistrationId +
                ",otherInfo=" + otherInfo +
        "}";
    }

    /*package*/ final String uniqueId;
    /*package*/ final long generationTimestampSeconds;
    /*package*/ final String sdkName;
    /*package*/ final String sdkVersion;
    /*package*/ final String appName;
    /*package*/ final String appVersion;
    /*package*/ final String appOtherInfo;
    /*package*/ final String softwareRegistrationId;
    /*package*/ final String otherInfo;
}
