package result;

/**
 * Receives the Result of an asynchronous operation.
 */
public interface Callback {
    void onResult(Result<?> result);
}
