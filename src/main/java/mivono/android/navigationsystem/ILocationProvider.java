package mivono.android.navigationsystem;

import android.location.Location;

/**
 * A source of device locations that passes them to its registered handlers.
 */
public interface ILocationProvider {
	void registerLocationHandler(ILocationHandler handler);

	void unregisterLocationHandler(ILocationHandler handler);

	void startLocationUpdates();

	void stopLocationUpdates();

	boolean areLocationUpdatesStarted();

	Location getCurrentLocation();

	Location getLastKnownLocation();
}
