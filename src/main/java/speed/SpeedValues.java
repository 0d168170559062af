package speed;

import app.welrenix.Region;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Turns the number on a speed-limit sign into km/h for the country it was seen in, and tells the
 * sign style a country uses. Countries are ISO 3166 alpha-3 codes in any case.
 */
public abstract class SpeedValues {

    /**
     * Countries whose signs give the limit in miles per hour.
     */
    private static final List<String> MPH_COUNTRIES = Arrays.asList("USA", "GBR", "LBR", "MMR");

    private static final double KILOMETRES_PER_MILE = 1.609344;

    /**
     * A sign reading 30 in the USA gives 48 km/h; the same sign in France gives 30. A null or
     * unknown country counts as km/h.
     */
    public static int toSpeed(int code, String country) {
        if (country != null && MPH_COUNTRIES.contains(country.toUpperCase(Locale.ROOT))) {
            return (int) Math.round(code * KILOMETRES_PER_MILE);
        }
        return code;
    }

    /**
     * US signs for the USA, EU signs for any other country, null while the country is unknown.
     */
    public static Region regionForCountry(String country) {
        if (country == null || country.isEmpty()) {
            return null;
        }
        return "USA".equalsIgnoreCase(country) ? Region.US : Region.EU;
    }
}
