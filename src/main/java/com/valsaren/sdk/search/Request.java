/*
 * Base class for the search requests: it holds the shared builder settings, tracks a status and
 * controls starting. start sets PROCEEDING and calls the subclass's performRequest, which launches
 * the search. Results come back through a CompletionListener, often via SearchRequestListener,
 * whose methods set SUCCESS or CANCELED. The generic Builder lets each subclass builder chain the
 * base setters and still return its own type.
 */
package com.valsaren.sdk.search;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.Place;

import java.util.Arrays;
import java.util.List;

public abstract class Request {

    private final String locale;
    private final int maxResultCount;
    private final MapCoordinates searchLocation;
    private final SearchManager.SearchManagerPrivate searchManager;

    /**
     * NONE until the first start; afterwards PROCEEDING, then SUCCESS or CANCELED as the
     * subclasses or SearchRequestListener set it.
     */
    private RequestStatus status = RequestStatus.NONE;

    Request(final Builder builder) {
        searchManager = builder.searchManager;
        searchLocation = builder.searchLocation;
        maxResultCount = builder.maxResultCount;
        locale = builder.locale;
    }

    public abstract void cancel();

    public String getLocale() {
        return locale;
    }

    public int getMaxResultCount() {
        return maxResultCount;
    }

    public MapCoordinates getSearchLocation() {
        return searchLocation;
    }

    SearchManager.SearchManagerPrivate getSearchManager() {
        return searchManager;
    }

    public RequestStatus getStatus() {
        return status;
    }

    protected abstract void performRequest(CompletionListener listener);

    void setStatus(RequestStatus status) {
        this.status = status;
    }

    public final void start(final CompletionListener listener) {
        // A second start while one is running launches no other search; the running one keeps
        // its status, and ALREADY_IN_PROGRESS goes to the new listener.
        if (getStatus() == RequestStatus.PROCEEDING) {
            listener.onRequestFailed(this, new RequestError(RequestFailureReason.ALREADY_IN_PROGRESS));
        } else {
            // The status is set before performRequest, so a start made from inside it or from a
            // synchronous callback sees PROCEEDING and is refused.
            setStatus(RequestStatus.PROCEEDING);
            performRequest(listener);
        }
    }

    /**
     * The self-referencing type parameter makes the setters return the concrete builder, so new
     * PoiRequest.Builder(...).setMaxResultCount(10).setSearchRadius(200) compiles without a cast.
     */
    abstract static class Builder<ConcreteBuilder extends Builder<ConcreteBuilder>> {

        private static final int DEFAULT_MAX_RESULT_COUNT = 50;

        /**
         * Defaults when the setters are not called: an empty locale, 50 results and coordinates
         * (0, 0).
         */
        private String locale = "";
        private int maxResultCount = DEFAULT_MAX_RESULT_COUNT;
        private MapCoordinates searchLocation = new MapCoordinates(0, 0);
        private SearchManager.SearchManagerPrivate searchManager;

        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate) {
            searchManager = searchManagerPrivate;
        }

        public abstract Request build();

        @SuppressWarnings("unchecked")
        public ConcreteBuilder setLocale(String locale) {
            this.locale = locale;
            // The unchecked cast holds as long as each subclass passes itself as ConcreteBuilder,
            // as every builder here does.
            return (ConcreteBuilder)this;
        }

        @SuppressWarnings("unchecked")
        public ConcreteBuilder setMaxResultCount(final int maxResultCount) {
            this.maxResultCount = maxResultCount;
            return (ConcreteBuilder)this;
        }

        @SuppressWarnings("unchecked")
        public ConcreteBuilder setSearchLocation(MapCoordinates location) {
            this.searchLocation = location;
            return (ConcreteBuilder)this;
        }
    }

    /**
     * Passed to the native search calls in SearchManager; its two private callbacks have no Java
     * callers, so their names and signatures must stay as they are for whatever invokes them.
     */
    static class SearchRequestListener {

        private final CompletionListener completionListener;
        private final Request request;

        SearchRequestListener(Request request, CompletionListener completionListener) {
            this.request = request;
            this.completionListener = completionListener;
        }

        @SuppressWarnings("unused")
        private void onSearchCanceled() {
            // Only the status changes; the completion listener is not told, so a canceled search
            // gets neither callback.
            request.setStatus(RequestStatus.CANCELED);
        }

        @SuppressWarnings("unused")
        private void onSearchFinished(Place[] places) {
            request.setStatus(RequestStatus.SUCCESS);
            // Arrays.asList wraps the array as a fixed-size list, so listeners cannot add or
            // remove places; a null array throws here.
            completionListener.onRequestCompleted(request, Arrays.asList(places));
        }
    }

    public interface Canceler {

        void cancel();
    }

    public interface CompletionListener {

        void onRequestCompleted(Request request, List<Place> places);

        void onRequestFailed(Request request, RequestError reason);
    }
}
