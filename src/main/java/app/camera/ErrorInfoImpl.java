/*
 * Immutable value holding a single ErrorType for ErrorInfo.of, with equality, hashing and text all
 * built from that one field.
 */
package app.camera;

import app.camera.VideoRecorder.ErrorInfo;

final class ErrorInfoImpl extends ErrorInfo {
    private final VideoRecorder.ErrorInfo.ErrorType errorType;

    ErrorInfoImpl(
        VideoRecorder.ErrorInfo.ErrorType errorType) {
        // Rejecting null here lets equals and hashCode dereference errorType without checks.
        if (errorType == null) {
            throw new NullPointerException("Null errorType");
        }
        this.errorType = errorType;
    }

    @Override
    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ErrorInfo implementation is equal when its getErrorType matches, not only another
        // ErrorInfoImpl.
        if (o instanceof ErrorInfo) {
            ErrorInfo that = (ErrorInfo) o;
            return this.errorType.equals(that.getErrorType());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        // The result is 1000003 XOR errorType.hashCode().
        h$ *= 1000003;
        h$ ^= errorType.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "ErrorInfo{"
            + "errorType=" + errorType
            + "}";
    }
}
