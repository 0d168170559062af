package converters;

import android.net.Uri;

import java.util.Date;

/**
 * Room type converters of the library database: URIs as strings, dates as epoch milliseconds.
 */
public final class Converters2 {
    private Converters2() {
    }

    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public static Uri stringToUri(String value) {
        return value == null ? null : Uri.parse(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date timestampToDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
