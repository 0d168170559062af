package daynight;

import androidx.appcompat.app.AppCompatDelegate;

import app.settings.AppPreferences;

/**
 * Applies the stored day/night setting to every AppCompat screen: 0 follows the system, 1 is
 * always day, 2 always night.
 */
public final class DayNightHelper {

    private DayNightHelper() {
    }

    public static void apply() {
        switch (AppPreferences.getInstance().getDayNightMode()) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
