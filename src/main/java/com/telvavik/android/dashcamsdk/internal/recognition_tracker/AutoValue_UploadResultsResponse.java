/*
 * Abstract base for the upload server's reply: a message, an int status, a set of failed result
 * identifiers and an exception string, all references required to be non-null. Concrete instances
 * are UploadResultsResponseValue. The nested Builder gathers the fields, and build() reports every
 * unset property in one exception before constructing the value.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import java.util.Set;

abstract class AutoValue_UploadResultsResponse extends UploadResultsResponse {

  private final String message;

  private final int status;

  /**
   * The constructor assigns the caller's set without copying it, so later changes to that set show
   * through this object.
   */
  private final Set<String> failedIdentifiers;

  private final String exception;

  AutoValue_UploadResultsResponse(
      String message,
      int status,
      Set<String> failedIdentifiers,
      String exception) {
    // message, failedIdentifiers and exception are checked in order; status is a primitive and
    // cannot be null.
    if (message == null) {
      throw new NullPointerException("Null message");
    }
    this.message = message;
    this.status = status;
    if (failedIdentifiers == null) {
      throw new NullPointerException("Null failedIdentifiers");
    }
    this.failedIdentifiers = failedIdentifiers;
    if (exception == null) {
      throw new NullPointerException("Null exception");
    }
    this.exception = exception;
  }

  @Override
  String message() {
    return message;
  }

  @Override
  int status() {
    return status;
  }

  @Override
  Set<String> failedIdentifiers() {
    return failedIdentifiers;
  }

  @Override
  String exception() {
    return exception;
  }

  @Override
  public String toString() {
    return "UploadResultsResponse{"
        + "message=" + message + ", "
        + "status=" + status + ", "
        + "failedIdentifiers=" + failedIdentifiers + ", "
        + "exception=" + exception
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any UploadResultsResponse through its accessors, so instances of different
    // subclasses with equal fields are equal.
    if (o instanceof UploadResultsResponse) {
      UploadResultsResponse that = (UploadResultsResponse) o;
      return this.message.equals(that.message())
          && this.status == that.status()
          && this.failedIdentifiers.equals(that.failedIdentifiers())
          && this.exception.equals(that.exception());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XORing its hash; status is XORed as a
    // raw int.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= message.hashCode();
    h$ *= 1000003;
    h$ ^= status;
    h$ *= 1000003;
    h$ ^= failedIdentifiers.hashCode();
    h$ *= 1000003;
    h$ ^= exception.hashCode();
    return h$;
  }

  static class Builder extends UploadResultsResponse.Builder {
    private String message;
    /**
     * Boxed so that null means "never set", which keeps it distinct from a real status of 0.
     */
    private Integer status;
    private Set<String> failedIdentifiers;
    private String exception;
    @Override
    UploadResultsResponse.Builder setMessage(String message) {
      // Setters reject null at once, so the exception points at the caller that passed it rather
      // than at build().
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }
    @Override
    UploadResultsResponse.Builder setStatus(int status) {
      this.status = status;
      return this;
    }
    @Override
    UploadResultsResponse.Builder setFailedIdentifiers(Set<String> failedIdentifiers) {
      if (failedIdentifiers == null) {
        throw new NullPointerException("Null failedIdentifiers");
      }
      this.failedIdentifiers = failedIdentifiers;
      return this;
    }
    @Override
    UploadResultsResponse.Builder setException(String exception) {
      if (exception == null) {
        throw new NullPointerException("Null exception");
      }
      this.exception = exception;
      return this;
    }
    @Override
    UploadResultsResponse build() {
      // Collects the name of every unset field. With only message set, the error reads "Missing
      // required properties: status failedIdentifiers exception".
      String missing = "";
      if (this.message == null) {
        missing += " message";
      }
      if (this.status == null) {
        missing += " status";
      }
      if (this.failedIdentifiers == null) {
        missing += " failedIdentifiers";
      }
      if (this.exception == null) {
        missing += " exception";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // status is unboxed here; the check above guarantees it is not null.
      return new UploadResultsResponseValue(
          this.message,
          this.status,
          this.failedIdentifiers,
          this.exception);
    }
  }

}
