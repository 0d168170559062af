/*
 * Finds the address at a location. performRequest starts the native reverse lookup with only the
 * listener and the builder's search location, and it keeps the returned canceler. Results arrive
 * through SearchRequestListener. The locale and max result count from the base builder are not
 * passed to the native call.
 */
package com.valsaren.sdk.search;

import com.valsaren.sdk.common.MapCoordinates;

import mivono.android.navigationsystem.internal.NativePointerHolder;

public final class ReverseGeocodingRequest extends Request {

    private Request.Canceler canceler;

    private ReverseGeocodingRequest(final Builder builder) {
        super(builder);
    }

    @Override
    public void cancel() {
        // Clearing the field makes a repeated cancel a no-op; cancel itself leaves the status
        // unchanged.
        if (canceler != null) {
            canceler.cancel();
            canceler = null;
        }
    }

    @Override
    public void performRequest(final CompletionListener listener) {
        canceler = getSearchManager().startReverseLookup(
                new SearchRequestListener(this, listener),
                getSearchLocation()
        );
    }

    public static final class Builder extends Request.Builder<Builder> {

        public Builder(SearchManager.SearchManagerPrivate searchManagerPrivate, MapCoordinates location) {
            super(searchManagerPrivate);
            // The location passes through the base setter, so it replaces the (0, 0) default.
            setSearchLocation(location);
        }

        @Override
        public Request build() {
            return new ReverseGeocodingRequest(this);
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
