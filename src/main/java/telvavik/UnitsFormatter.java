package telvavik;

import java.util.Locale;

/**
 * The units formatter. Provides means to format units into human-readable string based on the given locale.
 */
public class UnitsFormatter 
{
    /**
     * Specifies supported units.
     */
    public enum Unit
    {
        METERS,
        KILOMETERS,
        YARDS,
        MILES,
        DAYS,
        HOURS,
        MINUTES,
        KILOMETERS_PER_HOUR,
        MILES_PER_HOUR,
        METERS_PER_SECOND
    }

    /**
     * Specifies the width of the format (i.e. abbreviated style)
     */
    public enum FormatWidth
    {
        WIDE,
        SHORT,
        NARROW
    }

    /**
     * Formats specified value according to specified unit.
     * @param value Value to be formatted.
     * @param unit Unit to format value into.
     * @param locale The Locale to use to format numbers and units into a string.
     * @param width The desired width for the result.
     * @return A formatted string (human readable) for the specified value.
     */
    static public String format(
        double value,
        Unit unit,
        Locale locale,
        FormatWidth width)
    {
        // Enums cross as ordinals, so the native side depends on declaration order. Reordering or
        // inserting a constant changes what every later one means.
        return format(
            value,
            unit.ordinal(),
            localeToString(locale),
            width.ordinal());
    }

    /**
     * Builds a language-country tag: en_US gives "en-US" and plain English gives "en". Script and
     * variant are dropped. A locale with only a country gives "-US".
     */
    static private String localeToString(Locale locale)
    {
        final String language = locale.getLanguage();
        final String country = locale.getCountry();

        return country.isEmpty() ? language : language + "-" + country;
    }

    /**
     * The locale arrives as the tag from localeToString, not as a Locale object.
     */
    static native private String format(
        double value,
        int unit,
        String locale,
        int width);
}
