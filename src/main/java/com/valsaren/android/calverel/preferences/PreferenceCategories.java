/*
 * Each constant builds one titled category for the android.preference settings screen. Callers
 * reach the constants through PreferenceCategoryFactory and get a new, unattached
 * PreferenceCategory on each createCategory call. Most constants create a plain PreferenceCategory
 * and set its title from a string resource. WithLove instead returns the LovePreferenceCategory
 * subclass and sets no title here.
 */
package com.valsaren.android.calverel.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;

import com.valsaren.android.calverel.R;
import com.valsaren.android.calverel.preferences.views.LovePreferenceCategory;

public enum PreferenceCategories implements PreferenceCategoryFactory {
    AdasCategory {
        // Each constant overrides createCategory in its own body. The enum itself supplies no
        // createCategory, so a new constant without a body would not compile.
        @Override
        public PreferenceCategory createCategory(Context context) {
            // The title is given as a resource id, so it resolves through the category's context
            // rather than being fixed text.
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_adas);
            return c;
        }
    },
    AlertsVolume {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_alerts_volume);
            return c;
        }
    },
    General {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_general);
            return c;
        }
    },
    MaxDiskSpaceUsed {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_max_disk_usage);
            return c;
        }
    },
    Recording {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_recording);
            return c;
        }
    },
    Other {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_other);
            return c;
        }
    },
    /**
     * Sets no title here. The category is built from the context alone, unlike every other
     * constant.
     */
    WithLove() {
        @Override
        public PreferenceCategory createCategory(Context context) {
            return new LovePreferenceCategory(context);
        }
    },
    DeveloperSettings {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.developer_settings);
            return c;
        }
    },
    Sounds {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_sounds);
            return c;
        }
    },
    SafetyCameras {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_safety_cameras);
            return c;
        }
    },
    BetaFeatures {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_beta_features);
            return c;
        }
    },
    About {
        @Override
        public PreferenceCategory createCategory(Context context) {
            PreferenceCategory c = new PreferenceCategory(context);
            c.setTitle(R.string.pref_about);
            return c;
        }
    };
}
