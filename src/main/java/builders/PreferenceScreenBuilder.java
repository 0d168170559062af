package builders;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

/**
 * Starts building a settings screen in code, either over an existing screen or over a new one made
 * by the fragment's PreferenceManager. The rows are added through the returned
 * PreferenceListBuilder.
 */
public class PreferenceScreenBuilder {

    public PreferenceListBuilder withScreen(PreferenceScreen screen) {
        return new PreferenceListBuilder(screen);
    }

    public PreferenceListBuilder createScreen(PreferenceManager preferenceManager, Context context) {
        return withScreen(preferenceManager.createPreferenceScreen(context));
    }

    /**
     * An icon of 0 means the screen has no icon.
     */
    public PreferenceListBuilder createTitledScreen(PreferenceManager preferenceManager, Context context, @StringRes int title, @DrawableRes int icon, String key) {
        PreferenceScreen screen = preferenceManager.createPreferenceScreen(context);
        screen.setTitle(title);
        if (icon != 0) {
            screen.setIcon(icon);
        }
        screen.setKey(key);
        return withScreen(screen);
    }
}
