/*
 * Checks AlertSoundPlayer against Robolectric's shadow SoundPool. Each test builds a player and
 * pulls its private pool by reflection. It then completes loads by hand with notifyResourceLoaded
 * and reads back the playbacks the shadow recorded. Raw sound ids are resolved by name at run
 * time, so a missing sound fails with its name. The settings singleton is initialized in setUp,
 * before any player reads a volume or an alert name from it.
 */
package app.resources2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import androidx.preference.PreferenceManager;

import app.settings.AppPreferences;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Alert sounds as the capture service plays them: raw sounds chosen by name in the settings. */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundPlayerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // init has to run before a test touches the singleton; the first test stores the volume
        // through it.
        AppPreferences.getInstance().init(context);
    }

    @Test
    public void chosenSoundIsLoadedByNameAndPlayedAtTheSetVolume() throws Exception {
        AppPreferences.getInstance().setAlertsVolume(0.6f);
        // The volume is handed in as a value; passing the stored 0.6 lets the playback check show
        // that the setting reaches the pool.
        AlertSoundPlayer player = new AlertSoundPlayer(context, AppPreferences.getInstance().getAlertsVolume());
        // Shadows the pool the player created itself, so the loads and playbacks seen here are the
        // player's own.
        ShadowSoundPool pool = shadowOf(soundPool(player));
        int laneSound = raw("lane_departure_warning_0");

        // asked for while still loading: it plays once the load completes
        player.playLaneDeparture();
        // The shadow pool reports a load only when told, so nothing may have played yet.
        assertFalse(pool.wasResourcePlayed(laneSound));
        // A successful load-complete event sets off the pending play; assertVolume also requires
        // that it played exactly once.
        pool.notifyResourceLoaded(laneSound, true);
        assertVolume(0.6f, pool.getResourcePlaybacks(laneSound));

        // commit writes synchronously, so the reload below already sees the new name.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_alert_name_lane_departure", "lane_departure_warning_2").commit();
        // Re-reads the name for this one alert type; the newly named resource must still finish
        // loading before it can play.
        player.reload(AlertType.LANE_DEPARTURE);
        int chosen = raw("lane_departure_warning_2");
        pool.notifyResourceLoaded(chosen, true);
        // Changes the volume for later plays only; the second sound's single playback must be at
        // 0.25.
        player.setVolume(0.25f);
        player.playLaneDeparture();
        assertVolume(0.25f, pool.getResourcePlaybacks(chosen));
    }

    @Test
    public void throttledPlaysWaitForTheIntervalButImmediateOnesDoNot() throws Exception {
        // Volume 1 is passed directly, without going through the settings.
        AlertSoundPlayer player = new AlertSoundPlayer(context, 1f);
        ShadowSoundPool pool = shadowOf(soundPool(player));
        int signSound = raw("speed_sign_alert_over_speed_0");
        pool.notifyResourceLoaded(signSound, true);
        // With a 60 000 ms interval the second playSpeedLimit falls inside the window, so the
        // count stays at 1; playSpeedLimitNow ignores the window and makes it 2.
        player.setMinIntervalMillis(60_000);

        player.playSpeedLimit();
        player.playSpeedLimit();
        assertEquals(1, pool.getResourcePlaybacks(signSound).size());
        player.playSpeedLimitNow();
        assertEquals(2, pool.getResourcePlaybacks(signSound).size());

        // a failed load is dropped, so the next request loads the sound again
        int started = raw("recording_started_0");
        // The failure is reported before playNow, so the request has to start a fresh load, which
        // the next notification completes successfully.
        pool.notifyResourceLoaded(started, false);
        player.playNow(AlertType.RECORDING_STARTED);
        pool.notifyResourceLoaded(started, true);
        assertTrue(pool.wasResourcePlayed(started));
    }

    private int raw(String name) {
        // getIdentifier returns 0 for an unknown name, so the assertion names the missing sound
        // rather than letting a test run on id 0.
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        assertTrue(name, id != 0);
        return id;
    }

    /**
     * Requires exactly one playback with both channels at the given volume; the zero delta demands
     * the exact float that was set.
     */
    private static void assertVolume(float volume, List<ShadowSoundPool.Playback> playbacks) {
        assertEquals(1, playbacks.size());
        assertEquals(volume, playbacks.get(0).leftVolume, 0f);
        assertEquals(volume, playbacks.get(0).rightVolume, 0f);
    }

    private static SoundPool soundPool(AlertSoundPlayer player) throws Exception {
        // Reading the private field by name means that renaming it in AlertSoundPlayer breaks
        // every test here.
        Field field = AlertSoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(player);
    }
}
