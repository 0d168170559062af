package com.telvavik.sdk.search;

import android.os.Handler;

import java.util.Locale;

import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.MapRectangle;
import com.telvavik.sdk.internal.CountryAndStateListener;

/**
 * Provides a way to perform online searches.
 * It is a factory for creating instances of search request objects.
 * Each such instance can be used to perform one or more searches.
 */
public final class SearchManager {
    /**
     * The no-argument Handler binds to the Looper of the thread constructing this manager. It must
     * be built on a Looper thread such as the main thread, or construction throws.
     * Country-and-state lookups run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * One instance per manager. Every builder from this manager gets it, and through it reaches
     * the private native methods below.
     */
    private final SearchManagerPrivate searchManagerPrivate = new SearchManagerPrivate();

    /**
     * Flattens a box to {left lon, top lat, right lon, bottom lat}, x before y. E.g. top-left (lat
     * 48.9, lon 2.2) and bottom-right (lat 48.8, lon 2.4) give {2.2, 48.9, 2.4, 48.8}. A null box
     * yields an empty array, never null.
     */
    private static double[] viewBoxToArray(MapRectangle viewBox) {
        if (viewBox == null)
            return new double[]{};
        MapCoordinates topLeft = viewBox.getTopLeft();
        MapCoordinates bottomRight = viewBox.getBottomRight();
        return new double[]{
                topLeft.getLongitude(),
                topLeft.getLatitude(),
                bottomRight.getLongitude(),
                bottomRight.getLatitude()
        };
    }


    /**
     * Creates a request builder for the country and state search, the results of which are
     * returned for the specified search location.
     *
     * @param searchLocation The initial search location.
     * @return A new {@code CountryAndStateRequest.Builder} instance.
     */
    public CountryAndStateRequest.Builder createCountryAndStateRequest(MapCoordinates searchLocation) {
        // Passes this manager's single handler. Cancelling a country-and-state request drops only
        // that request's tasks queued on it.
        return new CountryAndStateRequest.Builder(searchManagerPrivate, searchLocation, handler);
    }

    /**
     * Creates a request builder for the geocoding (free form) search.
     *
     * @param searchQuery    The search query, such as: &quot;Paris, France&quot;.
     * @param searchLocation The initial search location.
     * @return A new {@code GeocodingRequest.Builder} instance.
     */
    public GeocodingRequest.Builder createGeocodingRequest(String searchQuery, MapCoordinates searchLocation) {
        return new GeocodingRequest.Builder(searchManagerPrivate, searchQuery, searchLocation);
    }

    /**
     * Creates a request builder for the POI search.
     *
     * @param searchQuery    The search query, such as: &quot;Starbucks&quot; or &quot;Checkers&quot;.
     * @param searchLocation The initial search location.
     * @return A new {@code PoiRequest.Builder} instance.
     */
    public PoiRequest.Builder createPoiRequest(String searchQuery, MapCoordinates searchLocation) {
        return new PoiRequest.Builder(searchManagerPrivate, searchQuery, searchLocation);
    }

    /**
     * Creates a request builder for the reverse geocoding of the given location.
     *
     * @param searchLocation The initial search location.
     * @return A new {@code ReverseGeocodingRequest.Builder} instance.
     */
    public ReverseGeocodingRequest.Builder createReverseGeocodingRequest(MapCoordinates searchLocation) {
        return new ReverseGeocodingRequest.Builder(searchManagerPrivate, searchLocation);
    }

    /**
     * Creates a request builder for request.
     *
     * @return A new {@code StructuredRequest.Builder} instance.
     */
    public StructuredRequest.Builder createStructuredRequest() {
        // There is no location argument. The structured builder keeps the (0, 0) default until
        // setSearchLocation is called.
        return new StructuredRequest.Builder(searchManagerPrivate);
    }

    /**
     * Destroys the instance.
     */
    public void destroy() {
        // there is no canceler, we just remove pending tasks
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes longitude first, unlike the Start methods, which take latitude first. Keep the
     * argument order matched on both sides when editing.
     */
    private native void GetCountryAndStateCode(double longitude, double latitude,
                                               CountryAndStateListener listener);

    /**
     * Each Start method returns the canceler the request stores. Its parameter list must stay in
     * step with the native side.
     */
    private native Request.Canceler StartAddressLookup(
            Request.SearchRequestListener searchRequestListener,
            String searchQuery,
            String queryParams,
            double[] viewBox,
            double latitude,
            double longitude,
            double searchRadius,
            int maxResults);

    private native Request.Canceler StartPlaceSearch(
            Request.SearchRequestListener searchRequestListener,
            String searchQuery,
            String queryParams,
            int[] categories,
            double[] viewBox,
            double latitude,
            double longitude,
            double searchRadius,
            int maxResults);

    private native Request.Canceler StartReverseLookup(
            Request.SearchRequestListener searchRequestListener,
            double latitude,
            double longitude,
            int maxResults,
            int zoomLevel);

    private native Request.Canceler StartStructuredLookup(
            Request.SearchRequestListener searchRequestListener,
            String queryParams,
            double latitude,
            double longitude,
            double searchRadius,
            int maxResults,
            String requestType);

    /**
     * An inner, non-static class, so its methods can call the outer manager's private natives.
     * Builders receive it to reach the search entry points.
     */
    class SearchManagerPrivate {
        /**
         * Gets the country code and the state for the given location.
         *
         * @param searchLocation The search location.
         * @param listener       The listener called on the request's completion.
         */
        public void getCountryAndStateCode(MapCoordinates searchLocation,
                                           CountryAndStateListener listener) {
            // Longitude first, matching GetCountryAndStateCode.
            GetCountryAndStateCode(searchLocation.getLongitude(), searchLocation.getLatitude(), listener);
        }

        /**
         * Starts the geocoding request.
         *
         * @param searchRequestListener The search request listener wrapper instance.
         * @param searchQuery           The search query, such as: &quot;Paris, France&quot;.
         * @param queryParams           Additional parameters to be passed in query in json format.
         *                              For example, country codes.
         * @param viewBox               A view box to bias the search results.
         * @param searchLocation        The initial search location.
         * @param searchRadius          The search radius around the initial search location, in meters.
         * @param maxResultCount        The maximum amount of entries in the response.
         * @return A {@link Request.Canceler} instance.
         */
        public Request.Canceler startAddressLookup(Request.SearchRequestListener searchRequestListener,
                                                   String searchQuery, String queryParams, MapRectangle viewBox,
                                                   MapCoordinates searchLocation, double searchRadius,
                                                   int maxResultCount) {
            // Latitude goes before longitude here, while the view box array is ordered longitude
            // first.
            return StartAddressLookup(searchRequestListener, searchQuery, queryParams, viewBoxToArray(viewBox),
                    searchLocation.getLatitude(), searchLocation.getLongitude(), searchRadius, maxResultCount);
        }

        /**
         * Starts the place (POI) search request.
         *
         * @param searchRequestListener The search request listener wrapper instance.
         * @param searchQuery           A search query.
         * @param queryParams           Additional parameters to be passed in query in json format.
         *                              For example, country codes.
         * @param categories            A list of search categories to be performed.
         * @param viewBox               A view box to bias the search results.
         * @param searchLocation        The initial search location.
         * @param searchRadius          The search radius around the initial search location, in meters.
         * @param maxResultCount        The maximum amount of entries in the response.
         * @return A {@link Request.Canceler} instance.
         */
        public Request.Canceler startPlaceSearch(Request.SearchRequestListener searchRequestListener,
                                                 String searchQuery, String queryParams, int[] categories,
                                                 MapRectangle viewBox, MapCoordinates searchLocation,
                                                 double searchRadius, int maxResultCount) {
            // Same coordinate order as startAddressLookup, with the category ids placed between
            // the query params and the box.
            return StartPlaceSearch(searchRequestListener, searchQuery, queryParams, categories,
                    viewBoxToArray(viewBox), searchLocation.getLatitude(), searchLocation.getLongitude(),
                    searchRadius, maxResultCount);
        }

        /**
         * Starts the reverse geocoding request.
         *
         * @param searchRequestListener The search request listener wrapper instance.
         * @param searchLocation        The initial search location.
         * @param maxResultCount        The maximum amount of entries in the response.
         * @param zoom                  The zoom level accepted by the applied search provider implementation.
         * @return A {@link Request.Canceler} instance.
         */
        public Request.Canceler startReverseLookup(Request.SearchRequestListener searchRequestListener,
                                                   MapCoordinates searchLocation, int maxResultCount,
                                                   int zoom) {
            // Zoom is forwarded unchanged.
            return StartReverseLookup(searchRequestListener, searchLocation.getLatitude(),
                    searchLocation.getLongitude(), maxResultCount, zoom);
        }

        /**
         * Starts the structured request.
         *
         * @param searchRequestListener The search request listener wrapper instance.
         * @param queryParams           The structured address parameters in json format.
         * @param searchLocation        The initial search location.
         * @param searchRadius          The search radius around the initial search location, in meters.
         * @param maxResultCount        The maximum amount of entries in the response.
         * @param requestType           The structured search type.
         * @return A {@link Request.Canceler} instance.
         */
        public Request.Canceler startStructuredLookup(Request.SearchRequestListener searchRequestListener,
                                                      String queryParams, MapCoordinates searchLocation,
                                                      double searchRadius,int maxResultCount, RequestType requestType) {
            // The type is sent as its lower-cased constant name, so renaming a RequestType
            // constant changes the value the native search receives. A null requestType throws
            // NullPointerException here.
            return StartStructuredLookup(searchRequestListener, queryParams, searchLocation.getLatitude(),
                    searchLocation.getLongitude(), searchRadius, maxResultCount, requestType.name().toLowerCase(Locale.ROOT));
        }
    }
}
