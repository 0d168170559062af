package com.telvavik.sdk.search;

import com.telvavik.sdk.common.MapCoordinates;

import mivono.android.navigationsystem.internal.NativePointerHolder;

/**
 * Provides a way to perform a reverse geocoding to a search provider.
 * <p/>
 * Use the {@link ReverseGeocodingRequest.Builder} class to create an
 * instance of this class and configure your search request parameters.
 * <p>
 * Use {@link SearchManager} class to create an object of the Search Manager.
 * <p>
 * Performing a request results in a list of {@link SearchResult}
 * objects returned to the {@link CompletionListener#onRequestCompleted} callback.
 *
 * @see Request#start
 * @see Request.Builder
 * @see SearchManager
 * @see SearchResult
 */
public final class ReverseGeocodingRequest extends Request {
    /**
     * Set by performRequest and cleared by cancel. It is null before the first start and after a
     * cancel, and cancel does nothing then.
     */
    private Request.Canceler canceler;
    private final int zoom;

    private ReverseGeocodingRequest(Builder builder) {
        super(builder);
        zoom = builder.zoom;
    }

    @Override
    public void cancel() {
        if (canceler != null) {
            canceler.cancel();
            canceler = null;
        }
    }

    @Override
    public void performRequest(CompletionListener completionListener) {
        // Only location, result limit and zoom are sent; there is no radius or JSON parameter
        // string. A restart replaces the stored canceler.
        canceler = getSearchManager().startReverseLookup(
                new SearchRequestListener(this, completionListener),
                getSearchLocation(),
                getMaxResultCount(),
                zoom);
    }

    /**
     * A class for creating {@code ReverseGeocodingRequest} instances.
     */
    public final static class Builder extends Request.Builder<Builder> {
        /**
         * The default value of the &quot;zoom&quot; request parameter.
         */
        private static final int DEFAULT_ZOOM_LEVEL = 18;

        /**
         * Stays 18 unless setZoom is called, and is forwarded as is with no range check.
         */
        private int zoom = DEFAULT_ZOOM_LEVEL;

        /**
         * Constructor.
         * Use the {@link ReverseGeocodingRequest.Builder#setZoom} method to set
         * the zoom level according to the applied search provider implementation.
         *
         * @param searchManagerPrivate A {@code SearchManagerPrivate} instance
         *                             created by an SDK's {@link SearchManager}.
         * @param searchLocation       The initial search location.
         */
        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate,
                       MapCoordinates searchLocation) {
            super(searchManagerPrivate);

            // There is no view box to clear, so the inherited setter is used directly.
            this.setSearchLocation(searchLocation);
        }

        /**
         * Creates an instance of a request.
         *
         * @return A {@link Request} instance.
         */
        @Override
        public Request build() {
            return new ReverseGeocodingRequest(this);
        }

        /**
         * Sets the &quot;zoom&quot; request parameter.
         *
         * @param zoom The zoom level accepted by the applied search provider implementation.
         * @return The current {@code Builder} instance.
         */
        public Builder setZoom(int zoom) {
            // Any int is accepted; the meaningful range depends on the search provider.
            this.zoom = zoom;
            return this;
        }
    }

    /**
     * Wraps a native pointer; cancel and destroy are implemented natively.
     */
    private static class Canceler extends NativePointerHolder implements Request.Canceler {
        protected Canceler(long nativePointer) {
            super(nativePointer);
        }

        /**
         * Cancels the request.
         */
        @Override
        public native void cancel();

        /**
         * Destroys the native instance.
         *
         * @param nativePointer The instance's native pointer.
         */
        @Override
        protected native void destroy(long nativePointer);
    }
}
