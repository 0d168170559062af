package com.telvavik.sdk.inappstore;

public class InstallationError {
  private long insufficientFreeSpace;
  /**
   * Defaults apply whenever no value is set: an empty message and UNDEFINED reason.
   */
  private String localizedMessage = "";
  private Reason reason = Reason.UNDEFINED;
  private long totalRequiredFreeSpace;

  /**
   * Gets the free space that was missing during the download of the product.
   */
  public long getInsufficientFreeSpace() {
    return insufficientFreeSpace;
  }

  /**
   * Gets the localized message explaining the error.
   */
  public String getLocalizedMessage() {
    return localizedMessage;
  }

  /**
   * Gets the reason for the installation failure.
   */
  public Reason getReason() {
    return reason;
  }

  /**
   * Gets the total amount of free space that was required during the download of the product.
   */
  public long getTotalRequiredFreeSpace() {
    return totalRequiredFreeSpace;
  }

  /**
   * Takes the reason as an ordinal. See Reason.fromInt.
   */
  private void setReason(int reason) {
    this.reason = Reason.fromInt(reason);
  }

  /**
   * The reason for the installation failure.
   */
  public static enum Reason {
    /**
     * Unknown error.
     */
    UNDEFINED,

    /**
     * Could not create the file.
     */
    CANNOT_CREATE_FILE,

    /**
     * Could not write to the file.
     */
    CANNOT_WRITE_TO_FILE,

    /**
     * Could not connect to the server.
     */
    CANNOT_CONNECT_TO_SERVER,

    /**
     * Server error.
     */
    SERVER_ERROR,

    /**
     * No internet connection.
     */
    NO_INTERNET_CONNECTION,

    /**
     * Server not available.
     */
    PRODUCT_SERVER_UNAVAILABLE,

    /**
     * Not enough memory.
     */
    NOT_ENOUGH_MEMORY,

    /**
     * Internet connection lost during the download.
     */
    CONNECTION_LOST,

    /**
     * Could not find file to download.
     */
    CANNOT_FIND_FILE_TO_DOWNLOAD,

    /**
     * Internal error.
     */
    INTERNAL_ERROR,

    /**
     * Product corrupted.
     */
    PRODUCT_CORRUPTED,

    /**
     * Empty file on server.
     */
    EMPTY_FILE_ON_SERVER;

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final Reason[] values = values();

    /**
     * The constant order is the integer encoding. Inserting or reordering constants changes how
     * existing ints map. Anything outside 0 to 12 throws ArrayIndexOutOfBoundsException.
     */
    public static Reason fromInt(int i) {
      return Reason.values[i];
    }

    public int toInt() {
      return this.ordinal();
    }
  }
}
