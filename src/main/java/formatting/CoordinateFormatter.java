package formatting;

import java.util.Locale;

/**
 * Formats GPS coordinates for the video overlay as degrees with five decimals and the hemisphere
 * letter, e.g. 52.52001° N and 13.40495° E.
 */
public final class CoordinateFormatter {
    private CoordinateFormatter() {
    }

    public static String formatLatitude(double latitude) {
        return format(latitude, latitude < 0 ? 'S' : 'N');
    }

    public static String formatLongitude(double longitude) {
        return format(longitude, longitude < 0 ? 'W' : 'E');
    }

    private static String format(double degrees, char hemisphere) {
        return String.format(Locale.US, "%.5f\u00b0 %c", Math.abs(degrees), hemisphere);
    }
}
