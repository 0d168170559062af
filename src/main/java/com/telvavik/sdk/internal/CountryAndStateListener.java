package com.telvavik.sdk.internal;

import com.telvavik.sdk.common.Country;
import com.telvavik.sdk.common.State;

/**
 * Receives the country and state the engine finds for a location.
 */
public interface CountryAndStateListener {
    void onCountryAndStateReceived(Country country, State state);
}
