package com.telvavik.sdk.search;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.MapRectangle;
import com.telvavik.sdk.common.PoiCategory;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Provides a way to perform a POI (point of interest)/free form request
 * to a search provider.
 * <p/>
 * Use the {@link PoiRequest.Builder} class to create an instance of
 * this class and configure your search request parameters.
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
public final class PoiRequest extends Request {
    /**
     * Set by performRequest and cleared by cancel. It is null before the first start and after a
     * cancel, and cancel does nothing then.
     */
    private Request.Canceler canceler;
    /**
     * Shares the builder's list by reference. addCategory on the builder after build still changes
     * this request's categories.
     */
    private final List<PoiCategory> categories;
    private final List<String> countryCodes;
    private final String searchQuery;
    private final int searchRadius;
    private final MapRectangle viewBox;

    private PoiRequest(Builder builder) {
        super(builder);
        searchQuery = builder.searchQuery;
        categories = builder.categories;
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
     * Same format as GeocodingRequest: null codes give "{}", and ["us", "ca"] gives
     * {"countryCodes":"us,ca"}. The codes form one comma-joined string, not an array.
     */
    private String getQueryParams() {
        JSONObject jsonParams = new JSONObject();
        if (countryCodes != null)
            try {
                jsonParams.put("countryCodes", String.join(",", countryCodes));
            } catch (Exception e) {
                // The key is omitted and the search still starts with the remaining parameters.
                Logger.LogE("Wrong param: " + countryCodes);
            }

        return jsonParams.toString();
    }

    /**
     * Gets the &quot;categories&quot; request parameter.
     *
     * @return A list of search categories to be performed.
     */
    public List<PoiCategory> getCategories() {
        return categories;
    }

    /**
     * Gets the a search query for POI search request parameter.
     *
     * @return The search query, such as: &quot;Starbucks&quot; or &quot;Checkers&quot;.
     */
    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Gets the &quot;searchRadius&quot; request parameter.
     *
     * @return The search radius, in meters. The default is -1.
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
        // Categories must not be null here; setCategories(null) makes start throw
        // NullPointerException. An empty list sends an empty id array.
        int[] numericCategories = new int[categories.size()];

        for (int i = 0, size = numericCategories.length; i < size; ++i) {
            // Ids keep list order, e.g. categories with ids 3 and 7 become {3, 7}. A null element
            // throws NullPointerException.
            numericCategories[i] = categories.get(i).getId();
        }

        // Replaces any previous canceler. The int radius is widened to double, so the default goes
        // out as -1.0.
        canceler = getSearchManager().startPlaceSearch(
                new SearchRequestListener(this, completionListener),
                getSearchQuery(),
                getQueryParams(),
                numericCategories,
                getViewBox(),
                getSearchLocation(),
                getSearchRadius(),
                getMaxResultCount());
    }

    /**
     * A class for creating {@code PoiRequest} instances.
     */
    public final static class Builder extends Request.Builder<Builder> {
        /**
         * The default value of the &quot;searchRadius&quot; request parameter.
         */
        public static final int DEFAULT_SEARCH_RADIUS = -1;

        /**
         * Each builder starts with its own mutable list, so addCategory works without
         * setCategories.
         */
        private List<PoiCategory> categories = new ArrayList<>();
        private List<String> countryCodes;
        private final String searchQuery;
        /**
         * Stays -1 unless setSearchRadius is called, and is passed through unchanged.
         */
        private int searchRadius = DEFAULT_SEARCH_RADIUS;
        private MapRectangle viewBox;

        /**
         * Constructor.
         *
         * @param searchManagerPrivate A {@code SearchManagerPrivate} instance
         *                             created by an SDK's {@link SearchManager}.
         * @param searchQuery          The search query, such as: &quot;Starbucks&quot; or &quot;Checkers&quot;.
         * @param searchLocation       The initial search location.
         */
        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate,
                       String searchQuery, MapCoordinates searchLocation) {
            super(searchManagerPrivate);

            this.searchQuery = searchQuery;
            this.setSearchLocation(searchLocation);
        }

        /**
         * Adds a category to the search categories associated with the POI search query.
         *
         * @param category A search category to be included into POI search results.
         * @return The current {@code Builder} instance.
         */
        public Builder addCategory(PoiCategory category) {
            // Appends to whatever list is current. After setCategories that is the caller's own
            // list, and an unmodifiable one throws UnsupportedOperationException.
            this.categories.add(category);
            return this;
        }

        /**
         * Creates an instance of a request.
         *
         * @return A {@link Request} instance.
         */
        @Override
        public Request build() {
            return new PoiRequest(this);
        }

        /**
         * Sets the &quot;categories&quot; request parameter.
         *
         * @param categories A list of search categories to be performed.
         * @return The current {@code Builder} instance.
         */
        public Builder setCategories(List<PoiCategory> categories) {
            // Replaces rather than merges, so categories added earlier are dropped. The list is
            // kept, not copied.
            this.categories = categories;
            return this;
        }

        /**
         * Sets the &quot;countryCodes&quot; request parameter.
         *
         * @param countryCodes The ISO 3166-1 alpha-2 country codes (comma-separated)
         *                     to limit the search results to.
         * @return The current {@code Builder} instance.
         */
        public Builder setCountryCodes(List<String> countryCodes) {
            this.countryCodes = countryCodes;
            return this;
        }

        /**
         * Use this method to set a new search location.
         *
         * @param searchLocation The new search location.
         * @return The current {@code Builder} instance.
         */
        @Override
        public Builder setSearchLocation(final MapCoordinates searchLocation) {
            // Clears viewBox, so set the view box after the location.
            super.setSearchLocation(searchLocation);
            viewBox = null;
            return this;
        }

        /**
         * Sets the search radius around the search location.
         *
         * @param searchRadius A search radius, in meters.
         * @return The current {@code Builder} instance.
         */
        public Builder setSearchRadius(int searchRadius) {
            this.searchRadius = searchRadius;
            // A new radius also discards the view box.
            viewBox = null;
            return this;
        }

        /**
         * Sets the &quot;viewBox&quot; request parameter.
         *
         * @param viewBox A view box to bias the search results.
         * @return The current {@code Builder} instance.
         */
        public Builder setViewBox(final MapRectangle viewBox) {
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
