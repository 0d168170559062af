/*
 * Animates a TextView's uniform scale between two captured states. Both k and n store the view's X
 * scale under one key through u0. createAnimator reads those values back, using 1 for a missing
 * value, and returns a float animator that writes each frame's value to both the X and Y scale of
 * the end view. It returns no animator when either state is missing, either view is not a
 * TextView, or the two scales are equal.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.Transition;

import java.util.Map;

public class z_2 extends Transition {
    private static final String PROPNAME_SCALE = "android:textscale:scale";

    /**
     * Only the X scale is recorded. For a view that is not a TextView the key is never stored,
     * which createAnimator would read as scale 1.
     */
    private void u0(androidx.transition.TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            transitionValues.values.put(PROPNAME_SCALE, textView.getScaleX());
        }
    }
    @Override
    public void k(androidx.transition.TransitionValues transitionValues) {
        u0(transitionValues);
    }

    @Override
    public void n(androidx.transition.TransitionValues transitionValues) {
        u0(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, androidx.transition.TransitionValues startValues, androidx.transition.TransitionValues endValues) {
        if (startValues == null || endValues == null || !(startValues.view instanceof TextView) || !(endValues.view instanceof TextView)) {
            return null;
        }
        final TextView textView = (TextView) endValues.view;
        Map<String, Object> startValuesMap = startValues.values;
        Map<String, Object> endValuesMap = endValues.values;
        // A missing key falls back to 1, so a start of 0.5 with no recorded end animates from 0.5
        // to 1.
        float startSize = startValuesMap.get(PROPNAME_SCALE) != null ? (float) startValuesMap.get(PROPNAME_SCALE) : 1f;
        float endSize = endValuesMap.get(PROPNAME_SCALE) != null ? (float) endValuesMap.get(PROPNAME_SCALE) : 1f;
        // This is an exact float comparison, so only identical scales skip the animation.
        if (startSize == endSize) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // One animated value drives both axes, so the result is uniform even if the view's
                // Y scale differed at the start.
                textView.setScaleX(animatedValue);
                textView.setScaleY(animatedValue);
            }
        });
        return animator;
    }
}
