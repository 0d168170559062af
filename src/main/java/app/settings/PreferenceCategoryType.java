/*
 * Lists the settings categories a screen can contain, and each constant acts as a factory through
 * its own createCategory override. Settings fragments pass a constant to
 * PreferenceScreenBuilder.addCategory instead of a ready category. Every constant except WithLove
 * builds a plain PreferenceCategory and sets its title from a string resource. WithLove returns a
 * WithLovePreferenceCategory and sets no title here.
 */
package app.settings;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import com.valsaren.android.calverel.preferences.views.WithLovePreferenceCategory;

import app.resources2.StringResources;

/**
 * Each call to createCategory makes a new category bound to the given context, so no category
 * object is shared between screens.
 */
public enum PreferenceCategoryType {
    AdasCategory {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            // The title is set from a resource id, so it is resolved against the given context's
            // strings.
            preferenceCategory.setTitle(StringResources.pref_adas);
            return preferenceCategory;
        }
    },

    AlertsVolume {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_alerts_volume);
            return preferenceCategory;
        }
    },

    General {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_general);
            return preferenceCategory;
        }
    },

    MaxDiskSpaceUsed {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_max_disk_usage);
            return preferenceCategory;
        }
    },

    Recording {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_recording);
            return preferenceCategory;
        }
    },

    Other {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_other);
            return preferenceCategory;
        }
    },

    WithLove {
        @Override
        public PreferenceCategory createCategory(Context context) {
            // Returns the custom subclass as it is; any title comes from that class, not from
            // here.
            return new WithLovePreferenceCategory(context);
        }
    },

    DeveloperSettings {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.developer_settings);
            return preferenceCategory;
        }
    },

    Sounds {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_sounds);
            return preferenceCategory;
        }
    },

    SafetyCameras {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_safety_cameras);
            return preferenceCategory;
        }
    },

    BetaFeatures {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_beta_features);
            return preferenceCategory;
        }
    },

    /**
     * Used by AboutFragment for its single category.
     */
    About {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(StringResources.pref_about);
            return preferenceCategory;
        }
    };

    /**
     * Abstract, so a new constant will not compile until it supplies its own factory body.
     */
    public abstract PreferenceCategory createCategory(Context context);
}
