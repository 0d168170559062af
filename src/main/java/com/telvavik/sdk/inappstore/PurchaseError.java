/*
 * Describes why a purchase failed: a localized message and a reason decoded from an int code.
 */
package com.telvavik.sdk.inappstore;

public class PurchaseError {
  private String localizedMessage = "";
  /**
   * Stays UNKNOWN_ERROR until setReason maps a code.
   */
  private Reason reason = Reason.UNKNOWN_ERROR;

  public String getLocalizedMessage() {
    return localizedMessage;
  }

  public Reason getReason() {
    return reason;
  }

  private void setReason(int reason) {
    this.reason = Reason.fromInt(reason);
  }

  public static enum Reason {
    OK,
    CANNOT_CONNECT_TO_SERVER,
    CANNOT_CREATE_FILE,
    SERVER_ERROR_ACQUIRED,
    LICENCES_FILE_PREPARATION_FAILED,
    CANCELED,
    ITEM_UNAVAILABLE,
    PURCHASES_DISABLED,
    SUBSCRIPTIONS_DISABLED,
    BILLING_UNAVAILABLE,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
    UNKNOWN_ERROR;

    /**
     * Cached once, because values() builds a new array on every call. fromInt indexes it by
     * ordinal, so 0 maps to OK, and an out-of-range code throws ArrayIndexOutOfBoundsException.
     */
    private static final Reason[] values = values();

    public static Reason fromInt(int i) {
      return Reason.values[i];
    }

    public int toInt() {
      return this.ordinal();
    }
  }
}
