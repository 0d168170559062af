package com.valsaren.components.units;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class for formatting distance, speed and time into text form with specified units.
 * <p>
 * Units systems: 0 - metric, 1 - imperial, 2 - USA.
 * Units codes: distance 0 - meters, 1 - kilometers, 2 - yards, 3 - miles, 4 - feet;
 * speed 0 - km/h, 1 - mph; time 0 - days, 1 - hours, 2 - minutes, 3 - seconds.
 */
public final class UnitsFormatter
{
    private NumberFormat mNumberFormat;
    private int mDistanceUnitsSystem = 0;
    private int mSpeedUnitsSystem = 0;

    /**
     * Constructor.
     * <p>
     * Note, the metric units system will be used by default.
     */
    public UnitsFormatter()
    {
        // Uses the default locale with at most one fraction digit, so 12.34 formats as "12.3".
        mNumberFormat = NumberFormat.getNumberInstance();
        mNumberFormat.setMaximumFractionDigits(1);
    }

    /**
     * Constructor.
     *
     * @param distanceUnitsSystem The units system used for distance units.
     * @param speedUnitsSystem    The units system used for speed units.
     */
    public UnitsFormatter(int distanceUnitsSystem, int speedUnitsSystem)
    {
        this();
        mDistanceUnitsSystem = distanceUnitsSystem;
        mSpeedUnitsSystem = speedUnitsSystem;
    }

    /**
     * Constructor.
     *
     * @param distanceUnitsSystem The units system used for distance units.
     * @param speedUnitsSystem    The units system used for speed units.
     * @param locale              The locale used formatting decimals and other stuff.
     */
    public UnitsFormatter(int distanceUnitsSystem, int speedUnitsSystem, Locale locale)
    {
        this(distanceUnitsSystem, speedUnitsSystem);
        setLocale(locale);
    }

    /**
     * Formats time span elements as array of labels.
     *
     * @param elements   The array returned by {@code dumpTimeSpan()}.
     * @param units      The output string array of time units (days, hours, minutes).
     * @param showSecond If true, a zero time span is shown as one minute.
     */
    public static void formatTimeSpan(int[] elements, String[] units, boolean showSecond)
    {
        // elements must hold at least 4 entries because elements[3] is read below. Only units is
        // length-checked.
        if (units.length < 3)
            return;

        int days = elements[0];
        int hours = elements[1];
        int minutes = elements[2];
        int second = elements[3];
        // More than one day shows days only: 2 d 5 h gives "2", "", "". Exactly one day is shown
        // as hours: 1 d 3 h 20 m gives "", "27", "".
        if (days > 1) {
            hours = 0;
            minutes = 0;
        }
        else if (days == 1)
        {
            days = 0;
            hours = 24 + hours;
            minutes = 0;
        }
        else if (hours == 0 && minutes == 0 && (second > 0 || showSecond))
        {
            minutes = 1;
        }

        units[0] = days > 0 ? Integer.toString(days) : "";
        units[1] = hours > 0 ? Integer.toString(hours) : "";
        units[2] = minutes > 0 ? Integer.toString(minutes) : "";
    }

    /**
     * Formats time span elements as array of labels with second.
     *
     * @param elements   The array returned by {@code dumpTimeSpan()}.
     * @param units      The output string array of time units (days, hours, minutes, seconds).
     * @param showSecond If true, a zero time span is shown as one minute.
     */
    public static void formatTimeSpanWithSeconds(int[] elements, String[] units, boolean showSecond)
    {
        // units needs at least 4 entries. Seconds are filled in whatever the larger units show.
        formatTimeSpan(elements, units, showSecond);
        final int second = elements[3];
        units[3] = second > 0 ? Integer.toString(second) : "";
    }

    /**
     * Formats {@code timeSpanSeconds} as array of labels.
     *
     * @param timeSpanSeconds Time span in seconds.
     * @param units           The output string array of time units (days, hours, minutes).
     * @param showSecond      If true, a zero time span is shown as one minute.
     */
    public static void formatTimeSpan(int timeSpanSeconds, String[] units, boolean showSecond)
    {
        int[] elements = new int[4];
        dumpTimeSpan(timeSpanSeconds, elements);
        formatTimeSpan(elements, units, showSecond);
    }

    /**
     * Returns formatted time span as array of {@link ValueWithUnits}.
     *
     * @param timeSpanSeconds Time span in seconds.
     * @return Formatted time span.
     */
    public static List<ValueWithUnits> formatTimeSpan(int timeSpanSeconds)
    {
        // Minutes are added only when fewer than two larger units were added. For example, 3 h 15
        // m gives [3 h, 15 min] and 2 d 5 h gives [2 d]. Zero seconds gives [1 min] because
        // showSecond is true.
        String[] formattedUnits = new String[3];
        formatTimeSpan(timeSpanSeconds, formattedUnits, true);
        List<ValueWithUnits> units = new ArrayList<>();
        if (!formattedUnits[0].isEmpty())
            units.add(new ValueWithUnits(formattedUnits[0], 0));
        if (!formattedUnits[1].isEmpty())
            units.add(new ValueWithUnits(formattedUnits[1], 1));
        if (units.size() < 2) {
            if (!formattedUnits[2].isEmpty())
                units.add(new ValueWithUnits(formattedUnits[2], 2));
        }
        return units;
    }

    /**
     * Returns formatted seconds of the time span as array of {@link ValueWithUnits}.
     *
     * @param timeSpanSeconds Time span in seconds.
     * @return Formatted seconds; empty if there are none.
     */
    public static List<ValueWithUnits> formatTimeSpanWithSeconds(int timeSpanSeconds)
    {
        int[] elements = new int[4];
        dumpTimeSpan(timeSpanSeconds, elements);
        String[] formattedUnits = new String[4];
        formatTimeSpanWithSeconds(elements, formattedUnits, true);
        List<ValueWithUnits> units = new ArrayList<>();
        // Only the seconds part is returned. A whole number of minutes gives an empty list.
        if (!formattedUnits[3].isEmpty())
            units.add(new ValueWithUnits(formattedUnits[3], 3));
        return units;
    }

    /**
     * Dumps {@code second} as days, hours, minutes, seconds elements.
     *
     * @param second   Time span in seconds.
     * @param elements The destination array.
     */
    public static void dumpTimeSpan(int second, int[] elements)
    {
        // A shorter array is left untouched. For example, 90061 s gives 1, 1, 1, 1.
        if (elements.length < 4)
            return;

        int day = second / (60 * 60 * 24);
        second -= day * (60 * 60 * 24);

        int hour = second / (60 * 60);
        second = second - hour * (60 * 60);

        int minute = second / (60);
        second = second - minute * (60);

        elements[0] = day;
        elements[1] = hour;
        elements[2] = minute;
        elements[3] = second;
    }

    public static void formatDistanceImperial(int distanceMeters, ValueWithUnits result, NumberFormat format)
    {
        // 1 m = 1.09361 yd, truncated. For example, 5000 m gives 5468 yd, about 3.1 mi.
        int yards = (int) (distanceMeters * 1.09361);
        float miles = yards / 1760.0F;
        // 100 mi and more are rounded to whole miles. From 2 to 100 mi, one decimal comes from
        // format.
        if (miles >= 100.0F)
        {
            result.setValue(format.format(Math.round(miles)));
            result.setUnits(3);
            result.setNumberValue(Math.round(miles));
            result.setNumberUnits(3);
            return;
        }
        if (miles >= 2.0F)
        {
            result.setValue(format.format(miles));
            result.setUnits(3);
            result.setNumberValue(miles);
            result.setNumberUnits(3);
            return;
        }
        // From a quarter mile (440 yd) up to 2 mi, the distance is shown in quarter miles. The
        // 660, 1100 and 1540 yd limits are 3/8, 5/8 and 7/8 mile, so the part past a whole mile
        // rounds to the nearest quarter. For example, 3000 yd gives 1 + 1240 and shows "1¾". 1800
        // yd shows "1".
        if (yards >= 440)
        {
            int units = 0;
            float numberValue = 0.0F;
            String fraction = "";
            if (yards >= 1760) {
                yards -= 1760;
                units++;
            }
            if (yards >= 1540)
            {
                units++;
            }
            else if (yards >= 1100)
            {
                fraction = fraction + "¾";
                numberValue = 0.75F;
            }
            else if (yards >= 660)
            {
                fraction = fraction + "½";
                numberValue = 0.5F;
            }
            else if (yards >= 440)
            {
                fraction = fraction + "¼";
                numberValue = 0.25F;
            }
            if (units != 0) {
                result.setValue(units + fraction);
            } else {
                // Under one mile only the fraction is shown, for example "½", with a number value
                // of 0.5.
                result.setValue(fraction);
            }
            result.setUnits(3);
            result.setNumberValue(units + numberValue);
            result.setNumberUnits(3);
            return;
        }
        // Below a quarter mile, yards are rounded down: by 50 from 300, by 25 from 100, by 10 from
        // 10, and under 10 left as is. String.valueOf is used, so there is no locale grouping.
        if (yards >= 300)
        {
            yards = yards / 50 * 50;
        }
        else if (yards >= 100)
        {
            yards = yards / 25 * 25;
        }
        else if (yards >= 10)
        {
            yards = yards / 10 * 10;
        }
        result.setValue(String.valueOf(yards));
        result.setUnits(2);
        result.setNumberValue(yards);
        result.setNumberUnits(2);
    }

    public static void formatDistanceMetric(int distanceMeters, ValueWithUnits result, NumberFormat format)
    {
        // 100 km and more shows whole km. From 1 to 100 km, one decimal. Below 1 km, metres are
        // rounded down: 437 gives 400, 180 gives 175, 57 gives 50.
        double km = (double) distanceMeters / 1000.0;
        if (km >= 100.0)
        {
            result.setValue(format.format(Math.round(km)));
            result.setUnits(1);
            result.setNumberValue(Math.round(km));
            result.setNumberUnits(1);
            return;
        }
        if (km >= 1.0)
        {
            result.setValue(format.format(km));
            result.setUnits(1);
            result.setNumberValue((float) km);
            result.setNumberUnits(1);
            return;
        }
        int rounding = 1;
        if (distanceMeters >= 300)
        {
            rounding = 50;
        }
        else if (distanceMeters >= 100)
        {
            rounding = 25;
        }
        else if (distanceMeters >= 10)
        {
            rounding = 10;
        }
        int m = (distanceMeters / rounding) * rounding;
        result.setValue(format.format(m));
        result.setUnits(0);
        result.setNumberValue(m);
        result.setNumberUnits(0);
    }

    public static void formatDistanceUSA(int distanceMeters, ValueWithUnits result, NumberFormat format)
    {
        // 1 m = 3.28084 ft, truncated. The mile is 5280 ft and a quarter mile is 1320 ft. The
        // 1980, 3300 and 4620 ft limits are 3/8, 5/8 and 7/8 mile, rounding to the nearest quarter
        // as in the imperial case.
        int feets = (int) (distanceMeters * 3.28084);
        float miles = feets / 5280.0F;
        if (miles > 100.0F)
        {
            result.setValue(format.format(Math.round(miles)));
            result.setUnits(3);
            result.setNumberValue(Math.round(miles));
            result.setNumberUnits(3);
            return;
        }
        if (miles >= 2.0F)
        {
            result.setValue(format.format(miles));
            result.setUnits(3);
            result.setNumberValue(miles);
            result.setNumberUnits(3);
            return;
        }
        if (feets >= 1320)
        {
            int units = 0;
            float numberValue = 0.0F;
            String fraction = "";
            if (feets >= 5280) {
                feets -= 5280;
                units++;
            }
            if (feets >= 4620)
            {
                units++;
            }
            else if (feets >= 3300)
            {
                fraction = fraction + "¾";
                numberValue = 0.75F;
            }
            else if (feets >= 1980)
            {
                fraction = fraction + "½";
                numberValue = 0.5F;
            }
            else if (feets >= 1320)
            {
                fraction = fraction + "¼";
                numberValue = 0.25F;
            }
            if (units != 0) {
                result.setValue(units + fraction);
            } else {
                result.setValue(fraction);
            }
            result.setUnits(3);
            result.setNumberValue(units + numberValue);
            result.setNumberUnits(3);
            return;
        }
        // Feet are rounded down: by 100 from 700, by 50 from 500, by 25 from 200, by 10 from 10.
        if (feets >= 700)
        {
            feets = feets / 100 * 100;
        }
        else if (feets >= 500)
        {
            feets = (feets / 50) * 50;
        }
        else if (feets >= 200)
        {
            feets = (feets / 25) * 25;
        }
        else if (feets >= 10)
        {
            feets = (feets / 10) * 10;
        }
        result.setValue(String.valueOf(feets));
        result.setUnits(4);
        result.setNumberValue(feets);
        result.setNumberUnits(4);
    }

    /**
     * Hours do not wrap at 24, so 90061 s gives "25:01:01". Locale.US keeps ASCII digits.
     */
    public static String formatDuration(int seconds)
    {
        int hours = seconds / 3600;
        seconds -= hours * 3600;

        int minutes = seconds / 60;
        seconds -= minutes * 60;

        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static void formatSpeedKilometersPerHour(int kilometersPerHour, boolean round, ValueWithUnits result)
    {
        int value = kilometersPerHour;
        if (round)
            value = toNearestMultipleOf(value, 5);

        result.setValue(Integer.toString(value));
        result.setUnits(0);
        result.setNumberValue(value);
        result.setNumberUnits(0);
    }

    public static void formatSpeedMilesPerHour(int kilometersPerHour, boolean round, ValueWithUnits result)
    {
        // 1 km/h = 0.621371 mph. For example, 100 km/h gives 62 mph, and rounded to a multiple of
        // 5 gives 60.
        int value = (int) Math.round(kilometersPerHour * 0.621371);
        if (round)
            value = toNearestMultipleOf(value, 5);

        result.setValue(Integer.toString(value));
        result.setUnits(1);
        result.setNumberValue(value);
        result.setNumberUnits(1);
    }

    /**
     * Rounds to the nearest multiple, with halves rounding up: 62 gives 60, 63 gives 65. A zero
     * multiplicand returns value unchanged.
     */
    public static int toNearestMultipleOf(int value, int multiplicand)
    {
        if (multiplicand == 0)
            return value;

        return Math.round((float) value / multiplicand) * multiplicand;
    }

    /**
     * Sets units system used for distances formatting.
     *
     * @param distanceUnitsSystem The units system.
     */
    public void setDistanceUnitsSystem(int distanceUnitsSystem)
    {
        mDistanceUnitsSystem = distanceUnitsSystem;
    }

    /**
     * Returns currently used units system for formatting distances.
     *
     * @return The units system.
     */
    public int getDistanceUnitsSystem()
    {
        return mDistanceUnitsSystem;
    }

    /**
     * Sets locale used for decimals formatting.
     *
     * @param locale The locale to be used.
     */
    public void setLocale(Locale locale) {

        // A new instance does not keep the old settings, so the one-digit limit must be applied
        // again.
        mNumberFormat = NumberFormat.getNumberInstance(locale);
        mNumberFormat.setMaximumFractionDigits(1);
    }

    /**
     * Formats {@code distanceMeters} according to the current distance units system.
     *
     * @param distanceMeters The distance in meters to be formatted.
     * @param result         The result.
     */
    public void formatDistance(int distanceMeters, ValueWithUnits result)
    {
        // An unknown system code leaves result unchanged.
        switch (mDistanceUnitsSystem)
        {
            case 0: // metric
                formatDistanceMetric(distanceMeters, result, mNumberFormat);
                break;

            case 1: // imperial
                formatDistanceImperial(distanceMeters, result, mNumberFormat);
                break;

            case 2: // USA
                formatDistanceUSA(distanceMeters, result, mNumberFormat);
                break;
        }
    }

    /**
     * Returns currently used units system for formatting speed.
     *
     * @return The units system.
     */
    public int getSpeedUnitsSystem()
    {
        return mSpeedUnitsSystem;
    }

    /**
     * Sets {@code speedUnitsSystem} used for speed formatting.
     *
     * @param speedUnitsSystem The speed units system.
     */
    public void setSpeedUnitsSystem(int speedUnitsSystem)
    {
        mSpeedUnitsSystem = speedUnitsSystem;
    }

    /**
     * Formats {@code speedMetersPerSec} according to the current speed units system.
     *
     * @param speedMetersPerSec The speed to be formatted.
     * @param speed             The result.
     */
    public void formatSpeed(int speedMetersPerSec, ValueWithUnits speed)
    {
        formatSpeed(speedMetersPerSec, false, speed);
    }

    /**
     * Formats {@code speedMetersPerSec} to {@code speed} according to the current speed units system.
     *
     * @param speedMetersPerSec The speed to be formatted.
     * @param round             If {@code true} value will be rounded to a multiple of 5,
     *                          otherwise no rounding will be done.
     * @param speed             The result.
     */
    public void formatSpeed(int speedMetersPerSec, boolean round, ValueWithUnits speed)
    {
        // The value is passed on unchanged to the formatters, which treat it as km/h. Imperial and
        // USA both show mph. An unknown code leaves speed unchanged.
        switch (mSpeedUnitsSystem)
        {
            case 0: // metric
                formatSpeedKilometersPerHour(speedMetersPerSec, round, speed);
                break;

            case 1: // imperial
            case 2: // USA
                formatSpeedMilesPerHour(speedMetersPerSec, round, speed);
                break;
        }
    }

    public void formatSpeedRounded(int speedMetersPerSec, ValueWithUnits speed)
    {
        formatSpeed(speedMetersPerSec, true, speed);
    }


}
