/*
 * Looks up the country and state for the request's search location and reports them as a
 * one-element list of places. performRequest posts a task, tagged with this request as its token,
 * to the handler that SearchManager shares. The task calls the native lookup, and the callback
 * builds an Address and a Place. cancel sets a volatile flag that the callback checks and removes
 * any posts that are still pending, so a canceled request reaches the listener only if the
 * callback already passed the check.
 */
package com.valsaren.sdk.search;

import android.os.Handler;
import android.os.SystemClock;

import com.valsaren.sdk.common.Address;
import com.valsaren.sdk.common.Country;
import com.valsaren.sdk.common.MapCoordinates;
import com.valsaren.sdk.common.Place;
import com.valsaren.sdk.common.State;
import com.valsaren.sdk.internal.CountryAndStateListener;

import java.util.ArrayList;
import java.util.List;

public final class CountryAndStateRequest extends Request {

    private final Handler handler;
    /**
     * Volatile so that a write from cancel is seen by the callback on whichever thread it runs.
     */
    private volatile boolean canceled;

    private CountryAndStateRequest(final Builder builder) {
        super(builder);
        handler = builder.handler;
    }

    @Override
    public void cancel() {
        // The handler is the one owned by SearchManager, so only posts tagged with this
        // request are dropped.
        canceled = true;
        handler.removeCallbacksAndMessages(this);
        setStatus(RequestStatus.CANCELED);
    }

    @Override
    protected void performRequest(final CompletionListener listener) {
        // Reset on every start so that a request started again after cancel is not dropped by the
        // callback's check.
        canceled = false;
        // A time of uptimeMillis runs the task as soon as the queue reaches it; the this token is
        // what lets cancel remove it before then.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                getSearchManager().getCountryAndStateCode(getSearchLocation(), new CountryAndStateListener() {
                    @Override
                    public void onCountryAndStateReceived(Country country, State state) {
                        if (canceled) {
                            return;
                        }
                        Address address = new Address();
                        address.setCountry(country);
                        address.setState(state);
                        // The Place is built from the original search location, not from anything
                        // the lookup returned.
                        Place place = new Place(getSearchLocation());
                        place.setAddress(address);
                        List<Place> placeList = new ArrayList<>();
                        placeList.add(place);
                        // This path never calls onRequestFailed; the listener hears only of
                        // success or nothing.
                        setStatus(RequestStatus.SUCCESS);
                        listener.onRequestCompleted(CountryAndStateRequest.this, placeList);
                    }
                });
            }
        }, this, SystemClock.uptimeMillis());
    }

    public static final class Builder extends Request.Builder<Builder> {

        private Handler handler;

        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate, MapCoordinates location, Handler handler) {
            super(searchManagerPrivate);
            this.handler = handler;
            setSearchLocation(location);
        }

        @Override
        public Request build() {
            return new CountryAndStateRequest(this);
        }
    }
}
