package com.telvavik.sdk.search;

import java.util.Locale;

/**
 * Represents the request error.
 */
public final class RequestError {
    private final RequestFailureReason failureReason;
    private final String message;

    /**
     * Used for errors raised on the Java side, such as ALREADY_IN_PROGRESS, which carry no text.
     * The message is never null from this path.
     */
    RequestError(RequestFailureReason failureReason) {
        this(failureReason, "");
    }

    /**
     * Constructor.
     *
     * @param failureReason The request failure reason.
     * @param message       The error message.
     */
    RequestError(RequestFailureReason failureReason, String message) {
        this.failureReason = failureReason;
        this.message = message;
    }

    /**
     * Gets the request failure reason.
     *
     * @return A {@link RequestFailureReason} enumeration value.
     */
    public RequestFailureReason getFailureReason() {
        return failureReason;
    }

    /**
     * Gets the error message.
     *
     * @return The error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns a string representation of the current object.
     *
     * @return A string representation of the current object.
     */
    @Override
    public String toString() {
        // Locale.US keeps the text independent of the device locale. The reason prints through its
        // toString().
        return String.format(Locale.US, "[(RequestError) Reason: %s; message: %s]", failureReason, message);
    }
}
