/*
 * Pairs a failure reason with a message in final fields and formats both in toString under a fixed
 * US locale.
 */
package com.valsaren.sdk.search;

import java.util.Locale;

public final class RequestError {

    private final RequestFailureReason failureReason;
    private final String message;

    RequestError(RequestFailureReason reason) {
        // The one-argument form uses an empty message, so getMessage does not return null for
        // errors built this way.
        this(reason, "");
    }

    RequestError(RequestFailureReason failureReason, String message) {
        this.failureReason = failureReason;
        this.message = message;
    }

    public RequestFailureReason getFailureReason() {
        return failureReason;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Locale.US keeps the text independent of the device locale.
        return String.format(Locale.US, "[(RequestError) Reason: %s; message: %s]",
                failureReason, message);
    }
}
