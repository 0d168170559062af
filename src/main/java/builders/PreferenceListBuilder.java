package builders;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.settings.PreferenceCategoryType;

import com.valsaren.android.calverel.preferences.CalverelPreferenceType;

/**
 * Adds categories and rows to one screen in call order. Each category is put on the screen first
 * and then takes the rows that follow it; rows added before any category go on the screen itself.
 */
public class PreferenceListBuilder {

    private final PreferenceScreen screen;
    private PreferenceGroup group;

    PreferenceListBuilder(PreferenceScreen screen) {
        this.screen = screen;
        this.group = screen;
    }

    public PreferenceListBuilder addCategory(PreferenceCategoryType categoryType) {
        PreferenceCategory category = categoryType.createCategory(screen.getContext());
        // A group can only take rows once it is attached to the screen's PreferenceManager.
        screen.addPreference(category);
        group = category;
        return this;
    }

    public PreferenceListBuilder addPreference(CalverelPreferenceType preferenceType, Context context) {
        group.addPreference(preferenceType.createPreference(context));
        return this;
    }

    /**
     * Extras are the intent extras of the settings screen; without any, the row keeps the lists it
     * had.
     */
    public PreferenceListBuilder addPreferenceWithExtras(CalverelPreferenceType preferenceType, Context context, Bundle extras) {
        CalverelPreferenceType type = extras != null ? preferenceType.withArguments(extras) : preferenceType;
        group.addPreference(type.createPreference(context));
        return this;
    }

    public PreferenceScreen build() {
        return screen;
    }
}
