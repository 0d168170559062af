/*
 * Round-trips each settings converter: formatting a value and parsing the result must give that
 * same value back. Any unknown, empty or null stored string must give back the caller's fallback.
 * The converters built from the application Context cover units, day/night, recording, sensitivity
 * and alert modes. IntegerConverter and LongConverter cover plain numbers, and LongConverter also
 * takes float input.
 */
package converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.valsaren.components.speed_limits.SpeedLimitWarningMode;

import fenmevex.SignDetector;
import obtavex.CameraAlertMode;
import obtavex.SpeedingAlertSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings values survive the stored form, and a stored form the app does not know gives the fallback. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Checks every value in values, then three stored strings that no converter produces. The
     * fallback is expected back unchanged, so a null fallback also works, as the
     * BackgroundModeConverter case shows.
     */
    private static <T> void assertRoundTrip(StringValueConverter<T> converter, T[] values, T fallback) {
        for (T value : values) {
            assertEquals(value, converter.parse(converter.format(value), fallback));
        }
        assertEquals(fallback, converter.parse("no such value", fallback));
        assertEquals(fallback, converter.parse("", fallback));
        assertEquals(fallback, converter.parse(null, fallback));
    }

    @Test
    public void everyValueRoundTripsAndUnknownStoredValuesFallBack() {
        assertRoundTrip(new SpeedUnitsConverter(context), new Integer[]{0, 1}, 0);
        assertRoundTrip(new DistanceUnitsConverter(context), new Integer[]{0, 1}, 0);
        assertRoundTrip(new DayNightModeConverter(context), new Integer[]{0, 1, 2}, 0);
        // With null as the fallback, an unknown stored string parses to null for this converter.
        assertRoundTrip(new BackgroundModeConverter(context), app.resources2.RecordingMode.values(), null);
        assertRoundTrip(new RecordingModeConverter(context), app.settings.RecordingMode.values(), app.settings.RecordingMode.MANUAL);
        assertRoundTrip(new AccelerometerThresholdConverter(context), SignDetector.Sensitivity.values(), SignDetector.Sensitivity.MEDIUM);
        assertRoundTrip(new SafetyCameraModeConverter(context), CameraAlertMode.values(), CameraAlertMode.SHOW_NEVER);
        assertRoundTrip(new SafetyCameraRadarConverter(context), SpeedingAlertSetting.values(), SpeedingAlertSetting.DISABLED);
        assertRoundTrip(new SpeedLimitWarningModeConverter(context), SpeedLimitWarningMode.values(), SpeedLimitWarningMode.ADAS_ONLY);

        // The stored forms are the entry values the settings lists offer.
        assertEquals("mph", new SpeedUnitsConverter(context).format(1));
        // Formatting null gives null back, not a string.
        assertNull(new BackgroundModeConverter(context).format(null));

        IntegerConverter integers = new IntegerConverter();
        assertEquals(300, integers.parse(integers.format(300), 500));
        // Text that is not a number parses to the fallback 500 instead of throwing.
        assertEquals(500, integers.parse("three hundred", 500));
        assertEquals(500, integers.parse(null, 500));

        LongConverter longs = new LongConverter();
        long eightGiB = 8L * 1024 * 1024 * 1024;
        assertEquals(eightGiB, longs.parse(longs.format(eightGiB), 0L));
        // The float overload treats NaN and negative input as invalid and returns the fallback 7.
        assertEquals(7L, longs.parse(Float.NaN, 7L));
        assertEquals(7L, longs.parse(-1f, 7L));
    }
}
