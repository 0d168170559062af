package com.valsaren.android.calverel.preferences.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import java.util.Set;

public class MultiSelectListPreferenceWithSummary extends MultiSelectListPreference {

    public MultiSelectListPreferenceWithSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiSelectListPreferenceWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreferenceWithSummary(Context context) {
        super(context);
    }

    /**
     * A "%s" summary becomes the labels of the selected values, joined in entry order. For
     * example, entries A,B,C with values a,b,c and selection {c,a} give "A, C". Entries beyond the
     * shorter array are skipped, and an empty selection gives an empty summary.
     */
    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        // Return default summary when not using "%s"
        if (!TextUtils.equals(summary, "%s")) {
            return summary;
        }
        Set<String> values = getValues();
        CharSequence[] labels = getEntries();
        CharSequence[] valuesSet = getEntryValues();
        // Builder for summary
        StringBuilder builder = new StringBuilder();
        // Total entries
        int total = Math.min(labels.length, valuesSet.length);
        // For all total entries
        for (int i = 0; i < total; i++) {
            // Get current value
            String value = valuesSet[i].toString();
            // Check if selected
            if (values.contains(value)) {
                // If it's not empty insert comma and space
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                // Add to list
                builder.append(labels[i]);
            }
        }

        return builder;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void setValues(Set<String> values) {
        // An equal set is ignored, so notifyChanged() only runs when the selection really changes.
        if (!getValues().equals(values)) {
            super.setValues(values);
            notifyChanged();
        }
    }
}
