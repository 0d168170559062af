package com.valsaren.android.calverel.preferences.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import app.resources2.IdRes;
import app.resources2.LayoutRes;

import app.settings.LongFormatter;

import log.AppLog;

import graphics.Drawables;

/**
 * seek bar preference backed by a slider, optionally showing the formatted current value.
 */
public class SeekBarPreference extends Preference implements Slider.OnSliderTouchListener, Slider.OnChangeListener {

    /**
     * the slider widget
     */
    private Slider slider;
    /**
     * summary text view showing the formatted value
     */
    private TextView summaryView;
    /**
     * icon res id for slider
     */
    private int iconResId;

    /**
     * flag for showing summary
     */
    private boolean showSummary;

    /**
     * value formatter implementation
     */
    private LongFormatter valueFormatter;
    /**
     * tag for logs
     */
    private final String tag = this.getClass().getName();
    /**
     * min value for slider
     */
    private int minValue;
    /**
     * max value for slider
     */
    private int maxValue = 100;

    /**
     * current value for slider
     */
    private int value;

    /**
     * value change listener
     */
    private OnValueChangedListener onChangeListener;

    /**
     * Integer slider preference. value is kept within the object and pushed to the slider; the
     * range is minValue..maxValue, 0..100 until set.
     */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private float getValue() {
        return value;
    }

    private void init(Context context, AttributeSet attrs) {
        // Created here so setValue and setEnabled have a slider before the first bind. Binding
        // replaces it with the one from the layout.
        slider = new Slider(context, attrs);
        setLayoutResource(LayoutRes.preference_seek_bar);
        // The change listeners store the value in the unit its readers use (a volume fraction,
        // bytes), so the slider position itself is never written under the key.
        setPersistent(false);
    }

    /**
     * Any exception from the slider is logged and swallowed, so setValue never throws because of
     * it.
     */
    private void updateSliderValue() {
        try {
            if (slider != null) {
                slider.setValueFrom(minValue);
                slider.setValueTo(maxValue);
                slider.setValue(value);
            }
        } catch (Exception e) {
            AppLog.error(tag, "Error updating seek bar preference", e);
        }
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {

    }

    /**
     * Binds this Preference to the given {@link PreferenceViewHolder}.
     *
     * @param holder The {@link PreferenceViewHolder} to use when binding the
     *               view
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View subView = holder.itemView;
        // Any failure while binding is only logged, which can leave the row partly set up.
        try {
            slider = (Slider) subView.findViewById(IdRes.seekBar);
            final ImageView imageView = (ImageView) subView.findViewById(IdRes.icon);
            imageView.setImageDrawable(Drawables.getDrawable(subView.getContext(), iconResId));
            summaryView = (TextView) subView.findViewById(IdRes.summary);
            summaryView.setVisibility(showSummary ? View.VISIBLE : View.GONE);
            if (showSummary && valueFormatter != null) {
                summaryView.setText(valueFormatter.format(value));
            }
            slider.clearOnChangeListeners();
            slider.clearOnSliderTouchListeners();
            // The range is applied before the value, so the value is placed within the new bounds.
            slider.setValueFrom(minValue);
            slider.setValueTo(maxValue);
            slider.setValue(value);
            slider.addOnChangeListener(this);
            slider.addOnSliderTouchListener(this);
            slider.setLabelFormatter(valueFormatter != null ? new ValueLabelFormatter() : null);
        } catch (Exception e) {
            AppLog.error(tag, "Error binding view: " + e.toString());
        }

        // A disabled row also disables its slider.
        if (subView != null && !subView.isEnabled()) {
            slider.setEnabled(false);
        }
    }

    /**
     * Notifies the change listener of the current value when a touch has ended.
     *
     * @param slider
     */
    @Override
    public void onStopTrackingTouch(Slider slider) {
        if (onChangeListener != null) {
            onChangeListener.onValueChanged(value);
        }
    }

    /**
     * Called when the value changed, either because it was initially set, or because the the value
     * was set by user action. This is called on UI thread.
     *
     * @param slider
     * @param value
     * @param fromUser
     */
    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        // Slider floats are rounded to int, e.g. 41.5 becomes 42. The value is stored even when
        // callChangeListener(...) returns false; only the summary update depends on it.
        this.value = Math.round(value);
        if (callChangeListener(this.value)) {
            if (summaryView != null && showSummary && valueFormatter != null) {
                summaryView.setText(valueFormatter.format(this.value));
            }
        }
    }


    /**
     * @param dependency       The {@link Preference} that this Preference depends on
     * @param disableDependent Set true to disable this Preference
     */
    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);

        // Disable movement of seek bar when dependent is disabled
        if (slider != null) {
            slider.setEnabled(!disableDependent);
        }
    }

    public void setValueFormatter(LongFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Stored only; the slider picks up new bounds at the next bind or setValue.
     */
    public void setMaxValue(int value) {
        this.maxValue = value;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a float, 50 when the attribute is absent.
        return a.getFloat(index, 50);
    }

    public void setMinValue(int value) {
        this.minValue = value;
    }

    public void setOnChangeListener(OnValueChangedListener listener) {
        this.onChangeListener = listener;
    }

    /**
     * Not clamped to minValue..maxValue here; the slider itself is updated at once.
     */
    public void setValue(int value) {
        this.value = value;
        persistFloat(getValue());
        updateSliderValue();
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    /**
     * Enable or disable this widget
     * @param enabled whether should be enabled or disabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // slider is never null here, because the constructor creates one.
        slider.setEnabled(enabled);
    }

    /**
     * set new icon res id
     * @param value new icon res id
     */
    @Override
    public void setIcon(int value) {
        // The id is only kept for the next bind, and super.setIcon is not called.
        this.iconResId = value;
    }

    /**
     * custom formatter implementor
     */
    private class ValueLabelFormatter implements LabelFormatter {

        /**
         * Formats the value for display in the label.
         *
         * @param value
         * @return formatted label
         */
        @Override
        public String getFormattedValue(float value) {
            // Rounded the same way as stored values, so the label matches the summary.
            return valueFormatter.format(Math.round(value));
        }
    }

    /**
     * value change listener for seek bar, notified when the user stops moving the slider.
     */
    public interface OnValueChangedListener {
        void onValueChanged(int newValue);
    }
}
