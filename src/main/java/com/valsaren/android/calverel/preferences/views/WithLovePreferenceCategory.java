/*
 * Preference category that differs from the platform class only by the custom layout it sets when
 * constructed.
 */
package com.valsaren.android.calverel.preferences.views;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import app.resources2.LayoutRes;

public class WithLovePreferenceCategory  extends PreferenceCategory {
    public WithLovePreferenceCategory(Context context) {
        super(context);
        setLayoutResource(LayoutRes.preference_with_love);
    }
}
