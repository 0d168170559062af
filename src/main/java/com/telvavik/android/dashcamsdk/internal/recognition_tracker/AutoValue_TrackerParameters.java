/*
 * Immutable tracker configuration: device and tracker identifiers, application and recognizer
 * version strings, the logs directory, the upload URL, the upload interval and the batch size. The
 * constructor rejects a null in any of the six reference fields. It accepts any int for the
 * interval and the batch size, including zero and negative values. toString, equals and hashCode
 * use all eight fields in declaration order.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import java.io.File;
import java.net.URL;

final class AutoValue_TrackerParameters extends TrackerParameters {

  private final String deviceId;

  private final String trackerId;

  private final String applicationVersion;

  private final String recognizerVersion;

  private final File logsDirectory;

  private final URL uploadUrl;

  /**
   * Seconds, not milliseconds; RecognitionTracker's periodic task multiplies this by 1000L in long
   * arithmetic, so 60 becomes a 60000 ms delay.
   */
  private final int uploadIntervalSeconds;

  private final int uploadBatchSize;

  AutoValue_TrackerParameters(
      String deviceId,
      String trackerId,
      String applicationVersion,
      String recognizerVersion,
      File logsDirectory,
      URL uploadUrl,
      int uploadIntervalSeconds,
      int uploadBatchSize) {
    // Each reference is checked just before it is assigned, so a failure names the first null
    // argument in parameter order.
    if (deviceId == null) {
      throw new NullPointerException("Null deviceId");
    }
    this.deviceId = deviceId;
    if (trackerId == null) {
      throw new NullPointerException("Null trackerId");
    }
    this.trackerId = trackerId;
    if (applicationVersion == null) {
      throw new NullPointerException("Null applicationVersion");
    }
    this.applicationVersion = applicationVersion;
    if (recognizerVersion == null) {
      throw new NullPointerException("Null recognizerVersion");
    }
    this.recognizerVersion = recognizerVersion;
    if (logsDirectory == null) {
      throw new NullPointerException("Null logsDirectory");
    }
    this.logsDirectory = logsDirectory;
    if (uploadUrl == null) {
      throw new NullPointerException("Null uploadUrl");
    }
    this.uploadUrl = uploadUrl;
    // The two ints are stored without any range check.
    this.uploadIntervalSeconds = uploadIntervalSeconds;
    this.uploadBatchSize = uploadBatchSize;
  }

  /**
   * The device identifier.
   */
  @Override
  public String deviceId() {
    return deviceId;
  }

  /**
   * The tracker identifier.
   */
  @Override
  public String trackerId() {
    return trackerId;
  }

  /**
   * The application version string.
   */
  @Override
  public String applicationVersion() {
    return applicationVersion;
  }

  /**
   * The recognizer version string.
   */
  @Override
  public String recognizerVersion() {
    return recognizerVersion;
  }

  /**
   * Location of the directory where the recognizer output is stored.
   */
  @Override
  public File logsDirectory() {
    return logsDirectory;
  }

  /**
   * The URL the results are uploaded to.
   */
  @Override
  public URL uploadUrl() {
    return uploadUrl;
  }

  /**
   * The interval in seconds between periodic uploads.
   */
  @Override
  public int uploadIntervalSeconds() {
    return uploadIntervalSeconds;
  }

  /**
   * The upload batch size.
   */
  @Override
  public int uploadBatchSize() {
    return uploadBatchSize;
  }

  @Override
  public String toString() {
    // Prints every field, including the directory and URL through their own toString.
    return "TrackerParameters{"
        + "deviceId=" + deviceId + ", "
        + "trackerId=" + trackerId + ", "
        + "applicationVersion=" + applicationVersion + ", "
        + "recognizerVersion=" + recognizerVersion + ", "
        + "logsDirectory=" + logsDirectory + ", "
        + "uploadUrl=" + uploadUrl + ", "
        + "uploadIntervalSeconds=" + uploadIntervalSeconds + ", "
        + "uploadBatchSize=" + uploadBatchSize
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TrackerParameters) {
      TrackerParameters that = (TrackerParameters) o;
      // References are compared with equals and ints with ==. java.net.URL.equals compares
      // resolved hosts, so this comparison may perform a name lookup.
      return this.deviceId.equals(that.deviceId())
          && this.trackerId.equals(that.trackerId())
          && this.applicationVersion.equals(that.applicationVersion())
          && this.recognizerVersion.equals(that.recognizerVersion())
          && this.logsDirectory.equals(that.logsDirectory())
          && this.uploadUrl.equals(that.uploadUrl())
          && this.uploadIntervalSeconds == that.uploadIntervalSeconds()
          && this.uploadBatchSize == that.uploadBatchSize();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-then-XOR scheme as the other value types; int fields are XORed in directly, so
    // a batch size of 10 contributes exactly 10 before the final multiply.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= deviceId.hashCode();
    h$ *= 1000003;
    h$ ^= trackerId.hashCode();
    h$ *= 1000003;
    h$ ^= applicationVersion.hashCode();
    h$ *= 1000003;
    h$ ^= recognizerVersion.hashCode();
    h$ *= 1000003;
    h$ ^= logsDirectory.hashCode();
    h$ *= 1000003;
    h$ ^= uploadUrl.hashCode();
    h$ *= 1000003;
    h$ ^= uploadIntervalSeconds;
    h$ *= 1000003;
    h$ ^= uploadBatchSize;
    return h$;
  }

}
