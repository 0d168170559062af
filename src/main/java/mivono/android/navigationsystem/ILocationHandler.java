package mivono.android.navigationsystem;

import android.location.Location;

/**
 * Receives what a location provider reports: fixes, NMEA sentences and provider state.
 */
public interface ILocationHandler {
	void onLocationUpdated(Location location);

	void onNmeaReceived(long timeInMs, String nmea);

	void onLocationProviderEnabled();

	void onLocationProviderDisabled();

	void onLocationProviderFailed();
}
