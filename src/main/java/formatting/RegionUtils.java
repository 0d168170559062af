package formatting;

import android.content.Context;

import app.welrenix.Region;

import calverel.core.StringResources;

/**
 * Region and unit helpers for the video overlay: the speed limit sign style follows the country
 * the car is in, and the speed label follows the chosen unit.
 */
public final class RegionUtils {
    private RegionUtils() {
    }

    /**
     * The region of an ISO 3166 country code (three or two letters); the United States use US
     * signs, every other or unknown country EU signs.
     */
    public static Region regionOf(String countryCode) {
        if (countryCode != null
                && (countryCode.equalsIgnoreCase("USA") || countryCode.equalsIgnoreCase("US"))) {
            return Region.US;
        }
        return Region.EU;
    }

    /**
     * The speed unit label: index 0 is kilometres per hour, 1 is miles per hour.
     */
    public static String unitLabel(Context context, int unitIndex) {
        return context.getString(unitIndex == 1
                ? StringResources.Units_MilesPerHour : StringResources.Units_KilometersPerHour);
    }
}
