/*
 * Runs a free-text address search near a location through the native lookup and keeps the canceler
 * it returns so the search can be stopped. Results and cancellation come back through a
 * SearchRequestListener, which updates the status and notifies the completion listener.
 */
package com.valsaren.sdk.search;

import com.valsaren.sdk.common.MapCoordinates;

import mivono.android.navigationsystem.internal.NativePointerHolder;

public final class GeocodingRequest extends Request {

    private Request.Canceler canceler;
    private String searchQuery;

    private GeocodingRequest(final Builder builder) {
        super(builder);
        searchQuery = builder.searchQuery;
    }

    @Override
    public void cancel() {
        // The canceler exists only after performRequest, so cancel before start or a second cancel
        // does nothing; cancel itself leaves the status unchanged.
        if (canceler != null) {
            canceler.cancel();
            canceler = null;
        }
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public void performRequest(final CompletionListener listener) {
        // Overwrites any earlier canceler; start refuses a second run while the status is
        // PROCEEDING.
        canceler = getSearchManager().startAddressLookup(
                new SearchRequestListener(this, listener),
                getSearchQuery(),
                getSearchLocation()
        );
    }

    public static final class Builder extends Request.Builder<Builder> {

        private String searchQuery;

        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate, String searchQuery,
                       MapCoordinates location) {
            super(searchManagerPrivate);
            this.searchQuery = searchQuery;
            setSearchLocation(location);
        }

        @Override
        public Request build() {
            return new GeocodingRequest(this);
        }
    }

    /**
     * Wraps a native pointer; cancel and destroy act on that pointer in native code.
     */
    private static class Canceler extends NativePointerHolder implements Request.Canceler {

        protected Canceler(long nativePointer) {
            super(nativePointer);
        }

        @Override
        public native void cancel();

        @Override
        protected native void destroy(long nativePointer);
    }
}
