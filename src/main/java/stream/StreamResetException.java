package stream;

import java.io.IOException;

import runtime.Checks;

/** Thrown when a stream was reset. */
public final class StreamResetException extends IOException {
  /** The error code describing why this stream was reset. */
  public final ErrorCode errorCode;

  public StreamResetException(ErrorCode errorCode) {
    // super must come first, so the message is built before the null check.
    super("stream was reset: " + errorCode);
    Checks.checkNotNull(errorCode, "errorCode");
    this.errorCode = errorCode;
  }
}
