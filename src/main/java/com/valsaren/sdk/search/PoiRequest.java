/*
 * Searches for points of interest by text, category and radius around a location. The builder
 * gathers the categories and radius along with the shared base settings. performRequest turns the
 * categories into an array of ids, starts the native place search and stores the returned
 * canceler. Results come back through a SearchRequestListener.
 */
package com.valsaren.sdk.search;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.PoiCategory;

import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.ArrayList;
import java.util.List;

public final class PoiRequest extends Request {

    private final List<PoiCategory> categories;
    private final String searchQuery;
    private final int searchRadius;

    private Request.Canceler canceler;

    private PoiRequest(final Builder builder) {
        super(builder);
        searchQuery = builder.searchQuery;
        // The list is kept by reference, not copied, so changes to it before start affect the ids
        // that are sent.
        categories = builder.categories;
        searchRadius = builder.searchRadius;
    }

    @Override
    public void cancel() {
        // Clearing the field makes a repeated cancel a no-op; the status is not changed here.
        if (canceler != null) {
            canceler.cancel();
            canceler = null;
        }
    }

    public List<PoiCategory> getCategories() {
        return categories;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public int getSearchRadius() {
        return searchRadius;
    }

    @Override
    public void performRequest(CompletionListener listener) {
        // Ids are copied in list order: three categories give a three-element array, and an empty
        // list sends an empty array.
        int[] categoriesIds = new int[categories.size()];
        for (int i = 0; i < categoriesIds.length; i++) {
            categoriesIds[i] = categories.get(i).getId();
        }
        // The int radius widens to double to match startPlaceSearch; maxResultCount comes from the
        // base builder and defaults to 50.
        canceler = getSearchManager().startPlaceSearch(
                new SearchRequestListener(this, listener),
                getSearchQuery(),
                categoriesIds,
                getSearchLocation(),
                getSearchRadius(),
                getMaxResultCount()
        );
    }

    public static final class Builder extends Request.Builder<Builder> {

        /**
         * Radius that is sent when setSearchRadius is not called.
         */
        private static final int DEFAULT_SEARCH_RADIUS = 100;

        private List<PoiCategory> categories = new ArrayList<>();
        private final String searchQuery;
        private int searchRadius = DEFAULT_SEARCH_RADIUS;

        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate, String searchQuery,
                       MapCoordinates location) {
            super(searchManagerPrivate);
            this.searchQuery = searchQuery;
            setSearchLocation(location);
        }

        /**
         * Appends to whatever list is current, including one supplied through setCategories, so in
         * that case the caller's list is modified; an unmodifiable list makes this throw
         * UnsupportedOperationException.
         */
        public Builder addCategory(PoiCategory category) {
            categories.add(category);
            return this;
        }

        @Override
        public Request build() {
            return new PoiRequest(this);
        }

        /**
         * Replaces the list and discards categories added earlier; a null list makes
         * performRequest throw NullPointerException on size().
         */
        public Builder setCategories(List<PoiCategory> categories) {
            this.categories = categories;
            return this;
        }

        public Builder setSearchRadius(int searchRadius) {
            this.searchRadius = searchRadius;
            return this;
        }
    }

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
