package com.telvavik.sdk.search;

import android.text.TextUtils;

import mivono.android.navigationsystem.Logger;
import mivono.android.navigationsystem.internal.NativePointerHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Provides a way to perform a structured request to a search provider.
 * <p/>
 * Use the {@link StructuredRequest.Builder} class to create an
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
public final class StructuredRequest extends Request {
    private final String city;
    private final String country;
    private final String postalCode;
    /**
     * Already comma-joined by the builder, unlike GeocodingRequest and PoiRequest, which keep the
     * list.
     */
    private final String countryCodes;
    private final String street;
    private final String county;
    private final String state;
    /**
     * A double here, while the other requests take an int radius. It defaults to 10000.0 meters.
     */
    private final double radius;
    private final RequestType requestType;
    private Request.Canceler canceler;

    /**
     * A snapshot of the builder. Every field is a string, double or enum, so later builder calls
     * do not alter a built request.
     */
    private StructuredRequest(Builder builder) {
        super(builder);
        street = builder.street;
        city = builder.city;
        county = builder.county;
        state = builder.state;
        country = builder.country;
        postalCode = builder.postalCode;
        countryCodes = builder.countryCodes;
        radius = builder.radius;
        requestType = builder.requestType;
    }

    /**
     * Only non-null fields become keys, so an unset field is absent while an empty string is still
     * sent. E.g. city "Lyon" with country codes ["fr"] gives an object with "city":"Lyon" and
     * "countryCodes":"fr". With nothing set the result is "{}".
     */
    private String getQueryParams() {
        JSONObject jsonParams = new JSONObject();
        if (street != null)
            try {
                jsonParams.put("street", street);
            } catch (Exception e) {
                // A failed put is logged and that key omitted; the rest of the query still goes
                // out.
                Logger.LogE("Wrong param: " + street);
            }

        if (city != null)
            try {
                jsonParams.put("city", city);
            } catch (Exception e) {
                Logger.LogE("Wrong param: " + city);
            }

        if (county != null)
            try {
                jsonParams.put("county", county);
            } catch (Exception e) {
                Logger.LogE("Wrong param: " + county);
            }

        if (state != null)
            try {
                jsonParams.put("state", state);
            } catch (Exception e) {
                Logger.LogE("Wrong param: " + state);
            }

        if (country != null)
            try {
                jsonParams.put("country", country);
            } catch (Exception e) {
                Logger.LogE("Wrong param: " + country);
            }

        if (postalCode != null)
            try {
                jsonParams.put("postalCode", postalCode);
            } catch (Exception e) {
                Logger.LogE("Wrong param: " + postalCode);
            }

        if (countryCodes != null)
            try {
                // Sent as one string, e.g. "de,at", not a JSON array.
                jsonParams.put("countryCodes", countryCodes);
            } catch (Exception e) {
                Logger.LogE("Wrong param: " + countryCodes);
            }

        return jsonParams.toString();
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
        // Replaces any earlier canceler. The search location is sent even when never set, as (0,
        // 0).
        canceler = getSearchManager().startStructuredLookup(
                new SearchRequestListener(this, completionListener),
                getQueryParams(), getSearchLocation(), radius, getMaxResultCount(), requestType);
    }

    /**
     * A class for creating {@code StructuredRequest} instances.
     */
    public final static class Builder extends Request.Builder<Builder> {
        private static final int DEFAULT_MAX_RESULTS = 10;
        /**
         * POI unless setRequestType is called.
         */
        private static final RequestType DEFAULT_REQUEST_TYPE = RequestType.POI;
        /**
         * Meters; it becomes 10000.0 in the double radius field.
         */
        private static final int DEFAULT_SEARCH_RADIUS = 10000;

        private String city;
        private String country;
        private String postalCode;
        private String countryCodes;
        private String street;
        private String county;
        private String state;
        private double radius = DEFAULT_SEARCH_RADIUS;
        private RequestType requestType = DEFAULT_REQUEST_TYPE;

        /**
         * Constructor.
         *
         * @param searchManagerPrivate A {@code SearchManagerPrivate} instance
         *                             created by an SDK's {@link SearchManager}.
         */
        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate) {
            super(searchManagerPrivate);
        }

        /**
         * Creates an instance of a request.
         *
         * @return A {@link Request} instance.
         */
        @Override
        public Request build() {
            return new StructuredRequest(this);
        }

        /**
         * Sets the search city name request parameter.
         *
         * @param cityName city name.
         * @return The current {@code Builder} instance.
         */
        public Builder setCity(String cityName) {
            // Each string setter accepts null, which leaves that key out of the query again.
            this.city = cityName;
            return this;
        }

        /**
         * Sets the country name request parameter.
         *
         * @param countryName The name of the country.
         * @return The current {@code Builder} instance.
         */
        public Builder setCountry(String countryName) {
            this.country = countryName;
            return this;
        }

        /**
         * Sets the &quot;countryCodes&quot; request parameter.
         *
         * @param countryCodes The ISO 3166-1 alpha-2 country codes
         *                     to limit the search results to.
         * @return The current {@code Builder} instance.
         */
        public Builder setCountryCodes(List<String> countryCodes) {
            // Joined now, so later changes to the caller's list have no effect: ["de", "at"]
            // becomes "de,at". A null list throws NullPointerException instead of clearing the
            // parameter. An empty list gives an empty string, which is still sent.
            this.countryCodes = TextUtils.join(",", countryCodes);
            return this;
        }

        /**
         * Sets the search county name request parameter.
         *
         * @param countyName The county name.
         * @return The current {@code Builder} instance.
         */
        public Builder setCounty(String countyName) {
            this.county = countyName;
            return this;
        }

        /**
         * Sets the search postal code request parameter.
         *
         * @param postalCode The postal code.
         * @return The current {@code Builder} instance.
         */
        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        /**
         * Sets the search radius around the initial search location.
         *
         * @param radius A radius, in meters.
         * @return The current {@code Builder} instance.
         */
        public Builder setRadius(double radius) {
            // No range check; the value is forwarded as is.
            this.radius = radius;
            return this;
        }

        /**
         * Sets the type of the search.
         *
         * @param requestType The type request parameter.
         * @return The current {@code Builder} instance.
         */
        public Builder setRequestType(RequestType requestType) {
            // Null is accepted here but makes start throw NullPointerException when the type name
            // is read.
            this.requestType = requestType;
            return this;
        }


        /**
         * Sets the search state name request parameter.
         *
         * @param stateName The state name.
         * @return The current {@code Builder} instance.
         */
        public Builder setState(String stateName) {
            this.state = stateName;
            return this;
        }

        /**
         * Sets the search street name request parameter.
         *
         * @param streetName The street name.
         * @return The current {@code Builder} instance.
         */
        public Builder setStreet(String streetName) {
            this.street = streetName;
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
