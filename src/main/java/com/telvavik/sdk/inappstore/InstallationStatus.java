package com.telvavik.sdk.inappstore;

public class InstallationStatus {
  private boolean isPaused;
  /**
   * Stays null until setStatusCode runs, so getStatusCode can return null.
   */
  private StatusCode statusCode;

  /**
   * Gets the current status code.
   */
  public StatusCode getStatusCode() {
    return statusCode;
  }

  /**
   * Returns {@code true} if the installation is currently paused.
   */
  public boolean isPaused() {
    return isPaused;
  }

  /**
   * Takes the status as an ordinal. See StatusCode.fromInt.
   */
  private void setStatusCode(int statusCode) {
    this.statusCode = StatusCode.fromInt(statusCode);
  }

  /**
   * The status of the installation process.
   */
  public static enum StatusCode {
    /**
     * The status is undefined.
     */
    UNDEFINED,

    /**
     * The item is queued for download or installation.
     */
    QUEUED,

    /**
     * The installation is being initialized.
     */
    INITIALIZING,

    /**
     * The item is being downloaded.
     */
    DOWNLOADING,

    /**
     * The item is being installed.
     */
    INSTALLING,

    /**
     * The item's installation has been canceled.
     */
    CANCELED,

    /**
     * The item has been successfully installed.
     */
    SUCCEEDED,

    /**
     * The downloading or installing of the item has failed.
     */
    FAILED;

    private static final StatusCode[] values = values();

    /**
     * The constant order is the integer encoding, with UNDEFINED at 0 and FAILED at 7. Other
     * values throw ArrayIndexOutOfBoundsException.
     */
    public static StatusCode fromInt(int i) {
      return StatusCode.values[i];
    }

    public int toInt() {
      return this.ordinal();
    }
  }
}
