package com.telvavik.sdk.search;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.MapRectangle;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Provides a way to perform an address geocoding (free form) request to a search provider.
 * Use the {@link GeocodingRequest.Builder} class to create an instance of this class and configure
 * your search request parameters.
 *
 * @see Request.Builder
 * @see SearchManager
 */
public final class GeocodingRequest extends Request {
    /**
     * Set by performRequest and cleared by cancel. It is null before the first start and after a
     * cancel, and cancel does nothing then.
     */
    private Request.Canceler canceler;
    /**
     * The builder's list is kept by reference. Changes the caller makes to it after build reach
     * this request's next query.
     */
    private final List<String> countryCodes;
    private String searchQuery;
    private final int searchRadius;
    private final MapRectangle viewBox;

    private GeocodingRequest(Builder builder) {
        super(builder);
        searchQuery = builder.searchQuery;
        searchRadius = builder.searchRadius;
        countryCodes = builder.countryCodes;
        viewBox = builder.viewBox;
    }

    @Override
    public void cancel() {
        if (canceler != null) {
            canceler.cancel();
            canceler = null;
        }
    }

    /**
     * Builds the extra JSON passed alongside the query; with no country codes this is "{}". Codes
     * are sent as one comma-joined string, not a JSON array: ["de", "fr"] becomes
     * {"countryCodes":"de,fr"}. A null element is joined as "null".
     */
    private String getQueryParams() {
        JSONObject jsonParams = new JSONObject();
        if (countryCodes != null)
            try {
                jsonParams.put("countryCodes", String.join(",", countryCodes));
            } catch (Exception e) {
                // The key is left out and the request still goes ahead with the remaining
                // parameters.
                Logger.LogE("Wrong param: " + countryCodes);
            }

        return jsonParams.toString();
    }

    /**
     * Gets the value of the &quot;countryCodes&quot; request parameter.
     *
     * @return The ISO 3166-1 alpha-2 country codes (comma-separated) the search is limited to.
     */
    public List<String> getCountryCodes() {
        return countryCodes;
    }

    /**
     * Gets the search query.
     *
     * @return The search query, such as: &quot;Paris, France&quot;.
     */
    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Gets the &quot;searchRadius&quot; request parameter.
     *
     * @return The search radius, in meters.
     */
    public int getSearchRadius() {
        return searchRadius;
    }

    /**
     * Gets the &quot;viewBox&quot; request parameter.
     *
     * @return The view box used to bias the search results.
     */
    public MapRectangle getViewBox() {
        return viewBox;
    }

    @Override
    public void performRequest(CompletionListener completionListener) {
        // Starting again replaces the stored canceler, so cancel then reaches only the latest run.
        // The int radius is widened to double for the manager.
        canceler = getSearchManager().startAddressLookup(
                new SearchRequestListener(this, completionListener),
                getSearchQuery(),
                getQueryParams(),
                getViewBox(),
                getSearchLocation(),
                getSearchRadius(),
                getMaxResultCount());
    }

    /**
     * A class for creating {@code GeocodingRequest} instances.
     */
    public final static class Builder extends Request.Builder<Builder> {
        /** The default value of the &quot;searchRadius&quot; request parameter. */
        public static final int DEFAULT_SEARCH_RADIUS = 10000;

        private List<String> countryCodes;
        private String searchQuery;
        /**
         * Defaults to 10000 meters, i.e. 10 km around the search location.
         */
        private int searchRadius = DEFAULT_SEARCH_RADIUS;
        private MapRectangle viewBox;

        /**
         * Constructor.
         *
         * @param searchManagerPrivate A {@code SearchManagerPrivate} instance
         *                             created by an SDK's {@link SearchManager}.
         * @param searchQuery          The search query, such as: &quot;Paris, France&quot;.
         * @param searchLocation       The initial search location.
         */
        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate,
                       String searchQuery, MapCoordinates searchLocation) {
            super(searchManagerPrivate);

            this.searchQuery = searchQuery;
            // Goes through the override, which also clears viewBox; it is still null at this
            // point.
            this.setSearchLocation(searchLocation);
        }

        /**
         * Creates a instance of a request.
         *
         * @return A {@link Request} instance.
         */
        @Override
        public Request build() {
            return new GeocodingRequest(this);
        }

        /**
         * Sets the &quot;countryCodes&quot; request parameter.
         *
         * @param countryCodes The ISO 3166-1 alpha-2 country codes (comma-separated)
         *                     to limit the search results to.
         * @return The current <code>Builder</code> instance.
         */
        public Builder setCountryCodes(List<String> countryCodes) {
            this.countryCodes = countryCodes;
            return this;
        }

        /**
         * Sets the &quot;searchLocation&quot; request parameter.
         *
         * @param searchLocation The initial search location.
         * @return The current <code>Builder</code> instance.
         */
        @Override
        public Builder setSearchLocation(final MapCoordinates searchLocation) {
            // Moving the location drops any view box. Call setViewBox after this and after
            // setSearchRadius, or the box is lost.
            super.setSearchLocation(searchLocation);
            viewBox = null;
            return this;
        }

        /**
         * Sets the search radius around the initial search location.
         *
         * @param searchRadius A search radius, in meters.
         * @return The current <code>Builder</code> instance.
         */
        public Builder setSearchRadius(int searchRadius) {
            this.searchRadius = searchRadius;
            // A new radius also discards the view box, as setSearchLocation does.
            viewBox = null;
            return this;
        }

        /**
         * Sets the &quot;viewBox&quot; request parameter.
         *
         * @param viewBox A view box to bias the search results.
         * @return The current <code>Builder</code> instance.
         */
        public Builder setViewBox(final MapRectangle viewBox) {
            // A null box reaches the native search as an empty array.
            this.viewBox = viewBox;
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
