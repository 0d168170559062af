/*
 * Holds the download byte counts and a completion flag for one installation, with a percentage
 * derived from the counts.
 */
package com.telvavik.sdk.inappstore;

public class InstallationProgress {
  long bytesDownloaded;
  long bytesTotal;
  boolean isDownloadCompleted;

  public InstallationProgress() {
    reset();
  }

  public long getBytesDownloaded() {
    return bytesDownloaded;
  }

  public long getBytesTotal() {
    return bytesTotal;
  }

  /**
   * Returns 0.0 when bytesTotal is zero or negative instead of dividing. For example, 250 of 1000
   * bytes gives 25.0. The result is not clamped, so a downloaded count above the total gives more
   * than 100.
   */
  public double getPercentage() {
    return bytesTotal > 0 ? (double) bytesDownloaded / bytesTotal * 100 : 0.0;
  }

  /**
   * Returns {@code true} if the product has been downloaded completely.
   */
  public boolean isDownloadCompleted() {
    return isDownloadCompleted;
  }

  public void reset() {
    isDownloadCompleted = false;
    bytesDownloaded = 0;
    bytesTotal = 0;
  }

  public void setBytesDownloaded(long bytesDownloaded) {
    this.bytesDownloaded = bytesDownloaded;
  }

  public void setBytesTotal(long bytesTotal) {
    this.bytesTotal = bytesTotal;
  }

  public void setDownloadCompleted(boolean isDownloadCompleted) {
    this.isDownloadCompleted = isDownloadCompleted;
  }
}
