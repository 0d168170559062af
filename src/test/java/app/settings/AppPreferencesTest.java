/*
 * Seeds the default SharedPreferences with version-1 settings, runs AppPreferences.init, then
 * checks both the getters and the raw stored strings. The version becomes 5, some old settings are
 * reset or dropped, invalid values are replaced, and missing ones are written out. A second init,
 * with the stored data already at version 5, must keep what the user changed afterwards.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.valsaren.components.speed_limits.SpeedLimitWarningMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** init brings settings of an older app version up to date and stores every setting in its canonical form. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void initMigratesAnOldVersionAndWritesCanonicalValues() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);
        // commit makes the seeded values visible before init reads them.
        stored.edit()
                .putInt("preferences_version", 1)
                .putBoolean("pref_lane_departure_warning", true)
                .putBoolean("pref_autofocus", false)
                .putString("pref_video_fragment_duration", "0")
                .putString("pref_sign_set", "old")
                .putString("pref_speed_units", "mph")
                .putString("pref_day_night_mode", "sepia")
                .commit();

        AppPreferences preferences = AppPreferences.getInstance();
        preferences.init(context);

        assertEquals(5, stored.getInt("preferences_version", -1));
        // The stored true and false both come back flipped, so the migration resets these two
        // settings rather than carrying them over.
        assertFalse(preferences.isLaneDepartureWarning());
        assertTrue(preferences.isAutofocus());
        // 8 GiB, that is 8 × 1024³ = 8 589 934 592 bytes; no seeded key supplies it.
        assertEquals(8L * 1024 * 1024 * 1024, preferences.getMaxDiskUsage());
        // The stored "0" is not kept: the getter gives 120, and the stored string becomes "120" as
        // checked below.
        assertEquals(120, preferences.getVideoFragmentDuration());
        // The obsolete key is removed from storage, not just ignored.
        assertFalse(stored.contains("pref_sign_set"));

        // A known value is kept, an unknown one is replaced by the default, and unset ones are filled in.
        assertEquals("mph", stored.getString("pref_speed_units", null));
        // "mph" survives and the getter maps it to units index 1.
        assertEquals(1, preferences.getSpeedUnits());
        assertEquals("auto", stored.getString("pref_day_night_mode", null));
        assertEquals("120", stored.getString("pref_video_fragment_duration", null));
        assertEquals("MANUAL", stored.getString("pref_recording_mode", null));
        assertEquals("MEDIUM", stored.getString("pref_accelerometer_threshold", null));
        assertEquals("SHOW_NEVER", stored.getString("pref_safety_camera_mode", null));
        assertEquals("500", stored.getString("pref_safety_camera_distance", null));
        // No key was seeded for this mode, so ADAS_ONLY is the default that init filled in.
        assertEquals(SpeedLimitWarningMode.ADAS_ONLY, preferences.getSpeedLimitWarningMode());
        assertEquals("lane_departure_warning_0", stored.getString("pref_alert_name_lane_departure", null));

        // A second start keeps what the user set since.
        stored.edit().putBoolean("pref_lane_departure_warning", true).commit();
        preferences.init(context);
        assertTrue(preferences.isLaneDepartureWarning());
    }
}
