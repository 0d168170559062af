package result;

/**
 * The outcome of an asynchronous operation: a Success with its value or a Failure with its error.
 */
public abstract class Result<T> {
    private Result() {
    }

    public abstract boolean isSuccess();

    public final boolean isFailure() {
        return !isSuccess();
    }

    /** The value of a Success; null for a Failure. */
    public T getValue() {
        return null;
    }

    /** The error of a Failure; null for a Success. */
    public Throwable getError() {
        return null;
    }

    public static final class Success<T> extends Result<T> {
        private final T value;

        public Success(T value) {
            this.value = value;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Success(" + value + ")";
        }
    }

    public static final class Failure<T> extends Result<T> {
        private final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public Throwable getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Failure(" + error + ")";
        }
    }
}
