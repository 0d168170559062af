package com.telvavik.sdk.search;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.SearchResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents the common part for all the requests.
 */
public abstract class Request {
    private final String locale;
    private final int maxResultCount;
    private final SearchManager.SearchManagerPrivate searchManager;
    private final MapCoordinates searchLocation;
    /**
     * The only mutable state. It moves NONE, then PROCEEDING, then SUCCESS, FAILED or CANCELED,
     * and start may run again from any state but PROCEEDING.
     */
    private RequestStatus status = RequestStatus.NONE;

    /**
     * Takes the builder's values at build time. Reassigning them on the builder afterwards does
     * not change these fields.
     */
    Request(Builder<?> builder) {
        this.searchManager = builder.searchManager;
        this.searchLocation = builder.searchLocation;
        this.maxResultCount = builder.maxResultCount;
        this.locale = builder.locale;
    }

    /**
     * Cancels the request.
     */
    public abstract void cancel();

    /**
     * Gets the &quot;locale&quot; request parameter.
     *
     * @return The locale for the labels of the address in the response
     * (ISO 639-1 language + optional ISO 3166-1 alpha-2 country).
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Gets the &quot;maxResults&quot; request parameter.
     *
     * @return The maximum amount of entries in the response.
     */
    public int getMaxResultCount() {
        return maxResultCount;
    }

    /**
     * Gets the &quot;searchLocation&quot; request parameter.
     *
     * @return The initial search location.
     */
    public MapCoordinates getSearchLocation() {
        return searchLocation;
    }

    SearchManager.SearchManagerPrivate getSearchManager() {
        return searchManager;
    }

    /**
     * Gets the current request status.
     *
     * @return The {@link RequestStatus} instance.
     */
    public RequestStatus getStatus() {
        return status;
    }

    /**
     * Called by start only after status is PROCEEDING. Implementations report through the listener
     * and keep whatever cancel needs.
     */
    protected abstract void performRequest(CompletionListener completionListener);

    /**
     * Package-private. Written by start, by the subclasses and by SearchRequestListener.
     */
    void setStatus(RequestStatus status) {
        this.status = status;
    }

    /**
     * Starts the request.
     *
     * @param completionListener The listener called on the request's completion.
     */
    public final void start(CompletionListener completionListener) {
        // pre-checks
        if (getStatus() == RequestStatus.PROCEEDING) {
            // A second start while one is running starts nothing. The running request keeps its
            // status, and ALREADY_IN_PROGRESS is reported synchronously on the caller's thread.
            RequestError error = new RequestError(RequestFailureReason.ALREADY_IN_PROGRESS);

            completionListener.onRequestFailed(this, error);
            return;
        }

        // now start request
        setStatus(RequestStatus.PROCEEDING);
        // PROCEEDING is set first. If performRequest completed synchronously, setting it
        // afterwards would overwrite the final status.
        this.performRequest(completionListener);
    }

    /**
     * The surrogate for the derived builders.
     *
     * @param <ConcreteBuilder> The type of the concrete builder.
     */
    abstract static class Builder<ConcreteBuilder extends Builder<ConcreteBuilder>> {
        /** The default value of the &quot;maxResults&quot; request parameter. */
        private static final int DEFAULT_MAX_RESULT_COUNT = 10;

        private String locale = "";
        private int maxResultCount = DEFAULT_MAX_RESULT_COUNT;
        /**
         * StructuredRequest.Builder never sets a location, so (0, 0) is what it sends unless
         * setSearchLocation is called.
         */
        private MapCoordinates searchLocation = new MapCoordinates(0.0, 0.0);
        private SearchManager.SearchManagerPrivate searchManager;

        /**
         * Constructor.
         *
         * @param searchManagerPrivate A {@code SearchManagerPrivate} instance
         *                             created by an SDK's {@link SearchManager}.
         */
        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate) {
            this.searchManager = searchManagerPrivate;
        }

        /**
         * Creates an instance of a request.
         *
         * @return A {@link Request} instance.
         */
        public abstract Request build();

        /**
         * Sets the &quot;locale&quot; request parameter.
         *
         * @param locale The locale for the labels of the address in the response.
         *               ISO 639-1 language + optional ISO 3166-1 alpha-2 country.
         * @return The current {@code ConcreteBuilder} instance.
         */
        public ConcreteBuilder setLocale(String locale) {
            this.locale = locale;
            // The unchecked cast holds because each concrete builder names itself as
            // ConcreteBuilder, e.g. GeocodingRequest.Builder extends Request.Builder<Builder>.
            return (ConcreteBuilder) this;
        }

        /**
         * Sets the &quot;maxResults&quot; request parameter.
         *
         * @param maxResultCount The maximum number of entries in the response.
         * @return The current {@code ConcreteBuilder} instance.
         */
        public ConcreteBuilder setMaxResultCount(int maxResultCount) {
            this.maxResultCount = maxResultCount;
            return (ConcreteBuilder) this;
        }

        /**
         * Sets the &quot;searchLocation&quot; request parameter.
         *
         * @param searchLocation The initial search location.
         * @return The current {@code ConcreteBuilder} instance.
         */
        public ConcreteBuilder setSearchLocation(MapCoordinates searchLocation) {
            this.searchLocation = searchLocation;
            return (ConcreteBuilder) this;
        }
    }

    /**
     * Called when a request has been completed or canceled.
     */
    public interface CompletionListener {
        /**
         * Called when the request has been completed successfully.
         * Note that this callback is also called when the request has been
         * performed successfully, but returned an empty response.
         *
         * @param request       The completed request.
         * @param searchResults The list of {@link SearchResult} instances.
         */
        void onRequestCompleted(Request request, List<SearchResult> searchResults);

        /**
         * Called when the request has failed.
         *
         * @param request      The failed request.
         * @param requestError The error report containing the failure reason and the error message.
         */
        void onRequestFailed(Request request, RequestError requestError);
    }

    /**
     * The wrapper for the {@link CompletionListener} instance and the whole request.
     */
    static class SearchRequestListener {
        /**
         * Status is always set before the listener runs, so getStatus() inside a callback already
         * shows the outcome.
         */
        private final CompletionListener completionListener;
        private final Request request;

        SearchRequestListener(Request request, CompletionListener completionListener) {
            this.request = request;
            this.completionListener = completionListener;
        }

        /**
         * No Java code calls these private methods. The object is passed to the native start
         * calls, so keep their names and parameter types unchanged.
         */
        @SuppressWarnings("unused")
        private void onSearchCanceled() {
            // A cancel is reported through onRequestCompleted with an empty list, never through
            // onRequestFailed. Only getStatus() == CANCELED tells it apart from an empty result.
            request.setStatus(RequestStatus.CANCELED);
            completionListener.onRequestCompleted(request, Collections.<SearchResult>emptyList());
        }

        @SuppressWarnings("unused")
        private void onSearchFailed(int requestFailureReason, String errorMessage) {
            request.setStatus(RequestStatus.FAILED);
            RequestFailureReason failureReason = RequestFailureReason.fromInt(requestFailureReason);
            completionListener.onRequestFailed(request, new RequestError(failureReason, errorMessage));
        }

        @SuppressWarnings("unused")
        private void onSearchFinished(SearchResult[] searchResults) {
            request.setStatus(RequestStatus.SUCCESS);
            // Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove
            // results. A null array throws NullPointerException.
            completionListener.onRequestCompleted(request, Arrays.asList(searchResults));
        }
    }

    /**
     * Represents a search request canceler instance.
     */
    public interface Canceler {
        /**
         * Cancels the request.
         */
        void cancel();
    }
}
