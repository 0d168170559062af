package com.telvavik.sdk.search;

import android.os.Handler;
import android.os.SystemClock;

import com.telvavik.sdk.common.Address;
import com.telvavik.sdk.common.Country;
import com.telvavik.sdk.common.MapCoordinates;
import com.telvavik.sdk.common.Place;
import com.telvavik.sdk.common.SearchResult;
import com.telvavik.sdk.common.State;
import com.telvavik.sdk.internal.CountryAndStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a way to perform a country and state request to a search provider.
 * <p>
 * See {@link Request.CompletionListener} for information about handling the request results.
 */
public final class CountryAndStateRequest extends Request {
    /**
     * Supplied by SearchManager. The lookup is posted here and cancel drops this request's posts
     * from it, so it must be non-null.
     */
    private final Handler handler;
    private volatile boolean canceled;

    private CountryAndStateRequest(Builder builder) {
        super(builder);
        handler = builder.handler;
    }

    /**
     * Only this request's work still queued on the handler is dropped. A lookup already handed to
     * the search manager is not stopped, but its result is no longer delivered.
     */
    @Override
    public void cancel() {
        // there is no canceler, we just remove pending tasks
        canceled = true;
        handler.removeCallbacksAndMessages(this);
        setStatus(RequestStatus.CANCELED);
    }

    @Override
    protected void performRequest(CompletionListener listener) {
        // The lookup runs on the handler's thread, not the caller's.
        canceled = false;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // There is no failure path here. The listener only ever receives
                // onRequestCompleted, with exactly one result.
                getSearchManager().getCountryAndStateCode(getSearchLocation(), new CountryAndStateListener() {
                    @Override
                    public void onCountryAndStateReceived(Country country, State state) {
                        if (canceled) {
                            return;
                        }
                        Address address = new Address();
                        address.setCountry(country);
                        address.setState(state);

                        // The place keeps the queried location, not a position from the lookup;
                        // only country and state come back.
                        Place place = new Place(getSearchLocation());
                        place.setAddress(address);

                        SearchResult searchResult = new SearchResult(place);
                        List<SearchResult> searchResults = new ArrayList<>();
                        searchResults.add(searchResult);

                        // Status is set before notifying, so the listener reads SUCCESS from
                        // getStatus().
                        setStatus(RequestStatus.SUCCESS);
                        listener.onRequestCompleted(CountryAndStateRequest.this, searchResults);
                    }
                });
            }
        }, this, SystemClock.uptimeMillis());
    }

    /**
     * A class for creating {@code CountryAndStateRequest} instances.
     */
    public final static class Builder extends Request.Builder<Builder> {
        private Handler handler;

        /**
         * Constructor.
         *
         * @param searchManagerPrivate A {@code SearchManagerPrivate} instance
         *                             created by an SDK's {@link SearchManager}.
         * @param searchLocation       The initial search location.
         * @param handler              The handler the request is performed on.
         */
        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate,
                       MapCoordinates searchLocation, Handler handler) {
            super(searchManagerPrivate);

            this.handler = handler;
            this.setSearchLocation(searchLocation);
        }

        /**
         * Creates an instance of a request.
         *
         * @return A {@link Request} instance.
         */
        @Override
        public Request build() {
            return new CountryAndStateRequest(this);
        }
    }
}
