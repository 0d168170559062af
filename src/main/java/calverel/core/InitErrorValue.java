/*
 * Immutable CalverelSdk.SdkError that wraps one non-null SdkErrorType. Equality, hashing and the
 * string form depend on that type alone.
 */
package calverel.core;

final class InitErrorValue extends CalverelSdk.SdkError {
    private final SdkErrorType reason;

    InitErrorValue(SdkErrorType reason) {
        // Null is rejected here, so equals and hashCode can use reason without checks.
        if (reason == null) {
            throw new NullPointerException("Null reason");
        }
        this.reason = reason;
    }

    @Override
    public SdkErrorType getErrorType() {
        return reason;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any SdkError implementation with an equal error type counts as equal.
        if (o instanceof CalverelSdk.SdkError) {
            CalverelSdk.SdkError that = (CalverelSdk.SdkError) o;
            return this.reason.equals(that.getErrorType());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.reason.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "InitializationError{"
            + "reason=" + reason
            + "}";
    }
}
