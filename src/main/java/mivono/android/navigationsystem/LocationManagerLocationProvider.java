/*
 * Wraps the Android LocationManager as an ILocationProvider. startLocationUpdates registers one
 * shared listener with every provider the manager reports, adds a GNSS status callback, and can
 * add an NMEA listener. Each incoming fix is weighed by isBetterLocation against the stored
 * currentLocation. Only fixes judged better replace it and are passed to every registered
 * ILocationHandler. Provider enable and disable callbacks maintain a set of enabled non-passive
 * providers: handlers hear enabled when that set turns non-empty and failed when it empties.
 * stopLocationUpdates undoes the registrations and reports disabled, and a second start while
 * already started does nothing.
 */
package mivono.android.navigationsystem;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class used to obtain location provider with provider registration and
 * management in android system
 */

@SuppressLint("MissingPermission")
class LocationManagerLocationProvider implements ILocationProvider {
    /**
     * Window, measured from when the current non-GPS fix was received, during which a much less
     * accurate, non-moving GPS fix is not preferred just for being GPS. It is 20 s in nanoseconds,
     * on the same clock as the receive times built in onLocationChanged.
     */
    private static final long MAX_TIME_TO_IGNORE_GPS_LOCATIONS_NANOS = 20L /*seconds*/ * 1000L * 1000L * 1000L;
    /**
     * An accuracy loss above this many meters counts as significant. It is compared with the
     * truncated integer difference of the two getAccuracy values.
     */
    private static final long SIGNIFICANT_ACCURACY_DELTA_METERS = 200;
    private static final long ONE_TRILLION = 1000L * 1000L * 1000L;
    /**
     * Fixes whose own elapsed-realtime timestamps differ by more than 120 s are decided on age
     * alone: the newer wins and the older loses.
     */
    private static final long LOCATION_OBSOLETION_INTERVAL_NANOS = 120L /*seconds*/ * 1000L * 1000L * 1000L;

    /**
     * Copy-on-write, so a handler can register or unregister from inside a callback while a
     * notification loop runs; each loop iterates a snapshot.
     */
    private final CopyOnWriteArrayList<ILocationHandler> locationHandlers = new CopyOnWriteArrayList<ILocationHandler>();
    /**
     * Names of enabled providers other than passive. Its transitions between empty and non-empty
     * drive onEnabled and onFailed, and as a set it ignores repeated enables of the same name.
     */
    private final HashSet<String> enabledNonPassiveLocationProviders = new HashSet<String>();
    private final LocationManager locationManager;
    /**
     * Built once in the constructor and used only by getBestProvider to decide whether any enabled
     * provider fits.
     */
    private final Criteria locationCriteria;
    /**
     * One listener instance is registered for every provider, so fixes and provider changes from
     * all of them arrive here and share the same currentLocation state.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] onLocationChanged, provider: " + location.getProvider() + " location: " + location + " CURRENT location: " + currentLocation);
            // Receive time in nanoseconds, derived from elapsed realtime in milliseconds; e.g.
            // 5000 ms becomes 5,000,000,000 ns. Precision is only whole milliseconds.
            long currentNanotime = SystemClock.elapsedRealtime() * 1000L * 1000L;

            // The stored fix and its receive time are replaced before handlers run, so a handler
            // calling getCurrentLocation already sees the new fix. Rejected fixes reach no
            // handler.
            if (isBetterLocation(location, currentNanotime, currentLocation, currentLocationNanotime)) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] onLocationChanged: new location is better, number of handlers: " + locationHandlers.size());
                currentLocation = location;
                currentLocationNanotime = currentNanotime;

                for (ILocationHandler handler : locationHandlers) {
                    handler.onLocationUpdated(location);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderDisabled: " + provider);

            // Passive is never put in the set, and without a manager nothing is tracked, so such
            // callbacks change nothing.
            if (locationManager == null || isPassiveProvider(provider)) {
                if (locationManager == null) {
                    Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderDisabled: locationManager is null");
                }

                if (isPassiveProvider(provider)) {
                    Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderDisabled: provider is passive");
                }

                return;
            }

            // The remove result shows whether this provider was tracked, so disabling an untracked
            // provider, or disabling one twice, cannot trigger a failure.
            boolean wasEnabled = enabledNonPassiveLocationProviders.remove(provider);
            Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderDisabled: was enabled: " + wasEnabled);

            // Failure is reported only on the transition to empty; e.g. with {gps, network},
            // disabling gps leaves network and reports nothing, and then disabling network empties
            // the set and handlers get onLocationProviderFailed.
            if (wasEnabled && enabledNonPassiveLocationProviders.isEmpty()) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderDisabled: no enabled non-passive providers left");
                onFailed();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderEnabled: " + provider);

            if (locationManager == null || isPassiveProvider(provider)) {
                if (locationManager == null) {
                    Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderEnabled: locationManager is null");
                }

                if (isPassiveProvider(provider)) {
                    Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderEnabled: provider is passive");
                }

                return;
            }

            // Emptiness is read before the add so onEnabled fires only for the first provider;
            // e.g. {} plus gps fires it, while adding network afterwards does not.
            boolean wasEmpty = enabledNonPassiveLocationProviders.isEmpty();
            enabledNonPassiveLocationProviders.add(provider);

            if (wasEmpty) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] onProviderEnabled: adding first non-passive location provider");
                onEnabled();
            }

            // Runs on every enable; startLocationUpdates returns at once when updates are already
            // marked started, so repeated enables do not register the listener again.
            startLocationUpdates();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged and do not affect the provider set or handlers.
            Logger.LogI(String.format(
                    Locale.US, "[GPS] [LocationManagerLocationProvider] onStatusChanged: %s, status: %s", provider, dumpLocationStatus(status)));
        }
    };
    /**
     * Passed as the minimum time between updates, in milliseconds, for every provider
     * registration.
     */
    private final int locationUpdateIntervalInMSec;
    private final boolean isNmeaEnabled;
    private final GpsStatusListener gpsStatusListener;
    private final GnssStatusCallback gnssStatusCallback;

    /**
     * Set only after the listener and the GNSS callback are registered, and cleared by
     * stopLocationUpdates. It is the guard that makes startLocationUpdates a one-shot until
     * stopped.
     */
    private boolean locationUpdatesStarted = false;
    private GpsStatus.NmeaListener nmeaListener;
    /**
     * Updated together with currentLocationNanotime only in onLocationChanged; the nanotime is
     * when the fix was received, not the fix's own timestamp.
     */
    private Location currentLocation;
    private long currentLocationNanotime;

    private class GpsStatusListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int state) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] onGpsStatusChanged: " + dumpGpsEvent(state));

            switch (state) {
                case GpsStatus.GPS_EVENT_STARTED:
                    startLocationUpdates();
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    onFailed();
                    break;
            }
        }
    }

    /**
     * GNSS engine start re-runs startLocationUpdates, which is a no-op once started. Engine stop
     * reports failure to handlers but leaves the started flag and the registrations as they are.
     */
    private class GnssStatusCallback extends GnssStatus.Callback {

        @Override
        public void onStarted() {
            startLocationUpdates();
        }

        @Override
        public void onStopped() {
            onFailed();
        }
    }

    /**
     * Criteria ask for fine accuracy, bearing and speed, allow cost and high power, and skip
     * altitude. The manager from getSystemService is checked for null by every method that uses
     * it.
     */
    LocationManagerLocationProvider(Context context, int locationUpdateIntervalInMSec, boolean isNmeaEnabled) {
        this.locationUpdateIntervalInMSec = locationUpdateIntervalInMSec;
        this.isNmeaEnabled = isNmeaEnabled;
        this.locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationCriteria.setAltitudeRequired(false);
        locationCriteria.setBearingRequired(true);
        locationCriteria.setCostAllowed(true);
        locationCriteria.setPowerRequirement(Criteria.POWER_HIGH);
        locationCriteria.setSpeedRequired(true);

        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gnssStatusCallback = new GnssStatusCallback();
        this.gpsStatusListener = null;
    }

    /**
     * Turns GpsStatus event codes into names for log lines only; codes not listed become
     * <UNKNOWN>.
     */
    private static String dumpGpsEvent(int gpsEvent) {
        switch (gpsEvent) {
            case GpsStatus.GPS_EVENT_STARTED:
                return "GPS_EVENT_STARTED";
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                return "GPS_EVENT_FIRST_FIX";
            case GpsStatus.GPS_EVENT_STOPPED:
                return "GPS_EVENT_STOPPED";
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                return "GPS_EVENT_SATELLITE_STATUS";
            default:
                return "<UNKNOWN>";
        }
    }

    /**
     * Turns provider status codes into names for the onStatusChanged log line only.
     */
    private static String dumpLocationStatus(int status) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                return "OUT_OF_SERVICE";
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                return "TEMPORARILY_UNAVAILABLE";
            case LocationProvider.AVAILABLE:
                return "AVAILABLE";
            default:
                return "<UNKNOWN>";
        }
    }

    /**
     * With enabledOnly set to true, getBestProvider names only an enabled provider matching the
     * criteria, or returns null. startLocationUpdates uses that to choose between enabled and
     * failed.
     */
    private String getBestGpsProviderName() {
        if (locationManager == null) {
            Logger.LogI("locationManager == null");
            return null;
        }
        return locationManager.getBestProvider(locationCriteria, true);
    }

    /**
     * Positive when l1 is newer; e.g. l1 at 130 s and l2 at 5 s of elapsed realtime give
     * 125,000,000,000 ns, beyond the 120 s obsolescence threshold.
     */
    private static long getLocationTimeDeltaNanos(Location l1, Location l2) {
        return getLocationTimeDeltaNanosJellyBean(l1, l2);
    }

    @TargetApi(17)
    private static long getLocationTimeDeltaNanosJellyBean(Location l1, Location l2) {
        return l1.getElapsedRealtimeNanos() - l2.getElapsedRealtimeNanos();
    }

    /**
     * Checks in order: a null new fix loses and a missing current fix makes the new one win; a GPS
     * fix over a non-GPS one can win early; fixes more than 120 s apart are settled by age; a new
     * fix without speed loses to a current one with speed; then more accurate wins, newer and not
     * less accurate wins, and newer from the same provider and at most 200 m worse wins. Anything
     * else loses. The receive times matter only to the GPS rule.
     */
    private static boolean isBetterLocation(Location location, long locationReceiveNanos, Location currentBestLocation, long currentLocationReceiveNanos) {
        Logger.LogI("[GPS] [LocationManagerLocationProvider]\nisBetterLocation\ncurrent: " + currentBestLocation + "\nnew    : " + location);

        if (location == null) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, location is null");
            return false;
        }
        if (currentBestLocation == null) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, CURRENT location is null");
            return true;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The delta is truncated to whole meters; e.g. new 12.7 vs current 10.2 gives 2, so less
        // accurate, while 10.9 vs 10.2 gives 0, neither more nor less. A new fix without accuracy
        // counts as less accurate whenever the current one has accuracy, and nothing is less
        // accurate than a current fix without accuracy.
        boolean isLessAccurate = currentBestLocation.hasAccuracy() && (accuracyDelta > 0 || !location.hasAccuracy());
        boolean isMoreAccurate = location.hasAccuracy() && accuracyDelta < 0;
        // E.g. new 250 m vs current 30 m gives 220, above 200, so significantly less accurate.
        boolean isSignificantlyLessAccurate = currentBestLocation.hasAccuracy() && (accuracyDelta > SIGNIFICANT_ACCURACY_DELTA_METERS || !location.hasAccuracy());

        // A GPS fix replacing a non-GPS one wins unless it is over 200 m worse and not moving;
        // even then it wins once 20 s have passed since the current fix was received. E.g. current
        // network 30 m, new GPS 250 m at speed 0: received 10 s later it falls through to the
        // checks below, and received 25 s later it is accepted.
        if (!isGpsLocation(currentBestLocation) && isGpsLocation(location)) {
            if (!isSignificantlyLessAccurate || location.getSpeed() > 0) {
                return true;
            } else if (locationReceiveNanos - currentLocationReceiveNanos >= MAX_TIME_TO_IGNORE_GPS_LOCATIONS_NANOS) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, accepting GPS location, because the previous one was not from the GPS provider, and enough time has passed");
                return true;
            }
        }

        // Check whether the new location fix is newer or older
        long timeDeltaNanos = getLocationTimeDeltaNanos(location, currentBestLocation);
        // Uses the fixes' own timestamps; e.g. a delta of +150 s is significantly newer and -150 s
        // significantly older, and anything within ±120 s is left to the speed and accuracy rules
        // below.
        boolean isSignificantlyNewer = timeDeltaNanos > LOCATION_OBSOLETION_INTERVAL_NANOS;
        boolean isSignificantlyOlder = timeDeltaNanos < -LOCATION_OBSOLETION_INTERVAL_NANOS;
        boolean isNewer = timeDeltaNanos > 0;

        // If it's been more than two minutes (location is obsolete) since the current location, then use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, isSignificantlyNewer");
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, isSignificantlyOlder");
            return false;
        }

        // If the receive location has no speed, but current location has speed - then skip this location
        if (currentBestLocation.hasSpeed() && !location.hasSpeed()) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, the received location has no speed, but the last one has, skipping...");
            return false;
        }

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // A more accurate fix wins even when up to 120 s older than the current one.
        if (isMoreAccurate) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, isMoreAccurate");
            return true;
        } else if (isNewer && !isLessAccurate) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, isNewer && !isLessAccurate");
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, isNewer && !isSignificantlyLessAccurate && isFromSameProvider");
            return true;
        }

        Logger.LogI("[GPS] [LocationManagerLocationProvider] isBetterLocation, " + String.format(Locale.US, "NOT BETTER, timeDeltaNanos: %d, accuracyDelta: %d, isFromSameProvider: %b", timeDeltaNanos, accuracyDelta, isFromSameProvider));
        return false;
    }

    private static boolean isGpsLocation(Location location) {
        // Compares the provider name with GPS_PROVIDER; a null location never counts as GPS.
        return location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER);
    }

    private static boolean isPassiveProvider(final String providerName) {
        // TextUtils.equals accepts null, and a null name is not passive.
        return TextUtils.equals(providerName, LocationManager.PASSIVE_PROVIDER);
    }

    private static boolean isSameProvider(final String provider1, final String provider2) {
        // Two null names count as the same provider.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * Reached only from stopLocationUpdates.
     */
    private void onDisabled() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] onDisabled, number of handlers: " + locationHandlers.size());

        for (final ILocationHandler handler : locationHandlers) {
            handler.onLocationProviderDisabled();
        }
    }

    /**
     * After notifying handlers, seeds currentLocation with the best cached fix when none exists
     * yet. It goes through the listener, so it passes isBetterLocation, which any non-null fix
     * does against a null current, and it reaches handlers as an ordinary update.
     */
    private void onEnabled() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] onEnabled, number of handlers: " + locationHandlers.size());

        for (final ILocationHandler handler : locationHandlers) {
            handler.onLocationProviderEnabled();
        }

        // If there is no actual location, set last known as current
        if (currentLocation == null) {
            Location lastLoc = getLastKnownLocation();
            if (lastLoc != null) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] onEnabled, sending last known location");
                locationListener.onLocationChanged(lastLoc);
            }
        }
    }

    /**
     * Only notifies handlers; the started flag, the provider set and the registrations stay
     * unchanged.
     */
    private void onFailed() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] onFailed, number of handlers: " + locationHandlers.size());

        for (final ILocationHandler handler : locationHandlers) {
            handler.onLocationProviderFailed();
        }
    }

    /**
     * getAllProviders lists providers whether enabled or not, so the listener is registered with
     * each one and hears its later enable and disable callbacks. minDistance 0 leaves only the
     * time interval to limit updates. Returns false only for a null manager or a null list.
     */
    private boolean requestLocationUpdates(final int timeoutRequest) {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] requestLocationUpdates() called, timeoutRequest: " + timeoutRequest);

        if (locationManager == null) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] locationManager == null");
            return false;
        }

        List<String> providers = locationManager.getAllProviders();
        if (providers == null) {
            Logger.LogE("[GPS] [LocationManagerLocationProvider] getAllProviders returned null!");
            return false;
        }

        for (String provider : providers) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] requestLocationUpdates for provider " + provider);
            locationManager.requestLocationUpdates(provider, timeoutRequest, 0.0f, locationListener);
        }

        return true;
    }

    /**
     * Rebuilds the set from the providers enabled right now, minus passive, so later enable and
     * disable transitions are measured against the real state; without a manager the set stays
     * empty.
     */
    private void updateEnabledNonPassiveLocationProviders() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] updateEnabledNonPassiveLocationProviders");
        enabledNonPassiveLocationProviders.clear();

        if (locationManager != null) {
            enabledNonPassiveLocationProviders.addAll(locationManager.getProviders(true /* enabled only */));
            enabledNonPassiveLocationProviders.remove(LocationManager.PASSIVE_PROVIDER);
        }

        Logger.LogI("[GPS] [LocationManagerLocationProvider] updateEnabledNonPassiveLocationProviders: " + Arrays.toString(enabledNonPassiveLocationProviders.toArray(new String[0])));
    }

    @Override
    public boolean areLocationUpdatesStarted() {
        return locationUpdatesStarted;
    }

    @Override
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Picks the best cached fix across enabled providers. Both receive times are passed as 0, so
     * the 20 s GPS rule never fires and the choice rests on the fixes' own timestamps, speed and
     * accuracy. Providers with no cached fix return null and are skipped, because a null new fix
     * is never better. Returns null when no provider has a fix.
     */
    @Override
    public Location getLastKnownLocation() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] getLastKnownLocation");

        if (locationManager == null) {
            Logger.LogE("[GPS] [LocationManagerLocationProvider] getLastKnownLocation: locationManager == null");
            return null;
        }

        Location bestLocation = null;

        for (String provider : locationManager.getProviders(true /* enabled only */)) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] getLastKnownLocation: getting last known location from provider " + provider);

            Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
            if (isBetterLocation(lastKnownLocation, 0, bestLocation, 0)) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] getLastKnownLocation: location is better");
                bestLocation = lastKnownLocation;
            }
        }

        Logger.LogI("[GPS] [LocationManagerLocationProvider] getLastKnownLocation: returning " + bestLocation);
        return bestLocation;
    }

    @Override
    public void registerLocationHandler(ILocationHandler handler) {
        // The list keeps duplicates, so a handler registered twice is notified twice.
        locationHandlers.add(handler);
    }

    /**
     * Order: return if already started; report failure if there is no manager or the update
     * requests fail, leaving the flag false so a later call retries; register the GNSS callback;
     * mark started; rebuild the provider set; then report enabled or failed from the best
     * provider.
     */
    @Override
    public void startLocationUpdates() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] startLocationUpdates()");

        if (locationUpdatesStarted) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] startLocationUpdates, location updates have already been started");
            return;
        }

        if (locationManager == null) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] startLocationUpdates, locationManager is null!");
            onFailed();
            return;
        }

        if (!requestLocationUpdates(locationUpdateIntervalInMSec)) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] requestLocationUpdates failed");
            onFailed();
            return;
        }

        // Request for GPS status updates
        Logger.LogI("[GPS] [LocationManagerLocationProvider] adding GPS status listener");
        // From here on, GNSS engine start and stop drive startLocationUpdates and onFailed through
        // gnssStatusCallback.
        locationManager.registerGnssStatusCallback(gnssStatusCallback, null);

        locationUpdatesStarted = true;

        // Try to initialize with already known devices
        updateEnabledNonPassiveLocationProviders();

        // The best provider decides only which notification follows; the listener stays registered
        // either way.
        String bestProviderName = getBestGpsProviderName();
        Logger.LogI("[GPS] [LocationManagerLocationProvider] bestProviderName = " + bestProviderName);

        // It will return provider name only if there is an enabled one
        if (bestProviderName != null && !isPassiveProvider(bestProviderName)) {
            // onEnabled may push the best cached fix to handlers immediately, before any live
            // update arrives.
            onEnabled();

            if (isNmeaEnabled) {
                Logger.LogI("[GPS] [LocationManagerLocationProvider] NMEA is enabled");

                // Created only when a usable provider exists and NMEA is switched on. It is kept
                // in the field so stopLocationUpdates can remove it, and each sentence is passed
                // with its timestamp to every handler.
                nmeaListener = new GpsStatus.NmeaListener() {
                    @Override
                    public void onNmeaReceived(long timestamp, String nmea) {
                        Logger.LogI("Nmea data received: " + timestamp + " " + nmea);

                        for (final ILocationHandler handler : locationHandlers) {
                            handler.onNmeaReceived(timestamp, nmea);
                        }
                    }
                };
                locationManager.addNmeaListener(nmeaListener);
                Logger.LogI("NmeaListener added");
            }
        } else {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] bestProviderName is null or passive");

            // The started flag stays true and the requests stay registered, so a later provider
            // enable can still report enabled through the listener.
            onFailed();
        }
    }

    /**
     * Unregisters whether or not updates were started, and always tells handlers disabled.
     * currentLocation is kept, so getCurrentLocation still returns the last fix, and the next
     * start compares new fixes against it.
     */
    @Override
    public void stopLocationUpdates() {
        Logger.LogI("[GPS] [LocationManagerLocationProvider] stopLocationUpdates");

        if (locationManager != null) {
            Logger.LogI("[GPS] [LocationManagerLocationProvider] removing GPS status listener");
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            locationManager.removeUpdates(locationListener);
            if (nmeaListener != null) {
                locationManager.removeNmeaListener(nmeaListener);
                nmeaListener = null;
            }
        }

        locationUpdatesStarted = false;
        onDisabled();
    }

    @Override
    public void unregisterLocationHandler(ILocationHandler handler) {
        // Removes one occurrence of the handler; a handler registered twice stays once.
        locationHandlers.remove(handler);
    }
}
