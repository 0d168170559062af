/*
 * Creates builders for the four kinds of search request and, through an inner SearchManagerPrivate
 * object, gives them access to its private native search functions. Every builder receives the
 * same SearchManagerPrivate. The country-and-state builder also receives this manager's Handler,
 * where those requests post their work. destroy clears every pending post on that handler, so
 * country-and-state requests that are queued but not yet run are dropped without a callback.
 */
package com.valsaren.sdk.search;

import android.os.Handler;

import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.internal.CountryAndStateListener;

public final class SearchManager {

    private final SearchManagerPrivate searchManagerPrivate = new SearchManagerPrivate();

    /**
     * new Handler() binds to the Looper of the constructing thread, so the manager must be created
     * on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();

    public CountryAndStateRequest.Builder createCountryAndStateRequest(MapCoordinates location) {
        // Every country-and-state request shares this one handler, which is why their cancel
        // removes posts by their own token.
        return new CountryAndStateRequest.Builder(searchManagerPrivate, location, handler);
    }

    public GeocodingRequest.Builder createGeocodingRequest(String query, MapCoordinates location) {
        return new GeocodingRequest.Builder(searchManagerPrivate, query, location);
    }

    public PoiRequest.Builder createPoiRequest(String query, MapCoordinates location) {
        return new PoiRequest.Builder(searchManagerPrivate, query, location);
    }

    public ReverseGeocodingRequest.Builder createReverseGeocodingRequest(final MapCoordinates location) {
        return new ReverseGeocodingRequest.Builder(searchManagerPrivate, location);
    }

    public void destroy() {
        // A null token removes all callbacks and messages, not just one request's, and the
        // statuses of dropped requests stay PROCEEDING.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Gives requests access to the native search functions of the enclosing {@link SearchManager}.
     */
    public class SearchManagerPrivate {

        public void getCountryAndStateCode(MapCoordinates location, CountryAndStateListener listener) {
            // The native function takes longitude first, unlike the other three, which take
            // latitude first.
            SearchManager.this.GetCountryAndStateCode(location.getLongitude(), location.getLatitude(), listener);
        }

        public Request.Canceler startAddressLookup(final Request.SearchRequestListener listener,
                                                   String searchQuery,
                                                   MapCoordinates searchLocation) {
            return SearchManager.this.StartAddressLookup(listener, searchQuery,
                    searchLocation.getLatitude(), searchLocation.getLongitude());
        }

        public Request.Canceler startPlaceSearch(final Request.SearchRequestListener listener,
                                                 String searchQuery,
                                                 int[] categories,
                                                 MapCoordinates searchLocation,
                                                 double radius,
                                                 int maxResultCount) {
            // radius is a double here, although PoiRequest passes an int.
            return SearchManager.this.StartPlaceSearch(listener, searchQuery, categories,
                    searchLocation.getLatitude(), searchLocation.getLongitude(), radius, maxResultCount);
        }

        public Request.Canceler startReverseLookup(final Request.SearchRequestListener listener,
                                                   MapCoordinates searchLocation) {
            return SearchManager.this.StartReverseLookup(listener, searchLocation.getLatitude(), searchLocation.getLongitude());
        }
    }

    /**
     * These native methods are private, so requests reach them only through SearchManagerPrivate.
     */
    private native void GetCountryAndStateCode(double lon, double lat, CountryAndStateListener listener);

    /**
     * Returns the canceler that GeocodingRequest stores for cancel.
     */
    private native Request.Canceler StartAddressLookup(Request.SearchRequestListener searchRequestListener,
                                                       String searchQuery,
                                                       double searchLat, double searchLon);

    private native Request.Canceler StartPlaceSearch(Request.SearchRequestListener searchRequestListener,
                                                     String searchQuery,
                                                     int[] categories,
                                                     double searchLat, double searchLon, double searchRadius,
                                                     int maxCount);

    private native Request.Canceler StartReverseLookup(Request.SearchRequestListener searchRequestListener,
                                                       double searchLat, double searchLon);
}
