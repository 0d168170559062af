/*
 * Abstract speedometer View that holds the speed, the unit choice and a maximum for each unit. It
 * drives an integer ValueAnimator whose frames go to onProgressValueChanged for subclasses to
 * render. Subclasses must call init before any animation method, because init creates the
 * animator. A change to a maximum fires onMaxSpeedChanged only for the unit currently in use.
 */
package com.valsaren.components.speedometers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valsaren.components.speedometers.util.MathUtils;

abstract public class BaseSpeedosView extends View {

    /**
     * The cast to Integer holds because values are only ever set through setIntValues. Each
     * frame's value is stored after the subclass has handled it.
     */
    private class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final Integer value = (Integer)animation.getAnimatedValue();
            onProgressValueChanged(value);
            lastProgressAnimatorValue = value;
        }
    }

    protected String speedUnitText;
    protected boolean miles;
    protected int maxSpeedKM = 180;
    protected int maxSpeedML = 120;

    protected int speed;

    protected Point center;
    protected int radius;

    protected ValueAnimator progressAnimator;
    protected float lastProgressAnimatorValue;
    private int animatedSpeed;

    public BaseSpeedosView(Context context) {
        super(context);
    }

    public BaseSpeedosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSpeedosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public BaseSpeedosView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAnimator() {
        progressAnimator = new ValueAnimator();
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ProgressAnimatorListener());
    }

    /**
     * A request made while an animation runs is dropped, not queued. The duration is 11 ms per
     * unit of difference, so going from 40 to 100 takes 660 ms.
     */
    public void animateChangeSpeed(int fromValue, int toValue) {
        if (fromValue == toValue) {
            return;
        }
        if (progressAnimator.isRunning()) {
            return;
        }
        progressAnimator.setIntValues(fromValue, toValue);
        progressAnimator.setDuration(Math.abs(fromValue - toValue) * 11);
        progressAnimator.start();
    }

    /**
     * Sweeps from 0 up to the maximum for the current unit and back to 0 over the given duration,
     * without checking whether an animation is running.
     */
    public void animateProgress(long duration) {
        progressAnimator.setIntValues(0, getMaximumSpeed(), 0);
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }


    public int getMaxSpeedKM() {
        return maxSpeedKM;
    }

    public int getMaxSpeedML() {
        return maxSpeedML;
    }

    public int getMaximumSpeed() {
        return miles ? maxSpeedML : maxSpeedKM;
    }

    /**
     * Returning false lets the framework skip the offscreen buffer when drawing this view with
     * alpha.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Also puts the view on a hardware layer.
     */
    protected void init(Context context) {
        initAnimator();
        setHardwareAcceleration(true);
    }

    public boolean isMiles() {
        return miles;
    }

    protected void onMaxSpeedChanged() {}

    protected abstract void onProgressValueChanged(int value);

    protected void onSpeedUnitsChanged() {}

    public void removeOnAnimationListener(Animator.AnimatorListener listener) {
        progressAnimator.removeListener(listener);
    }

    /**
     * The stored speed is not updated here, so each call animates from the last value passed to
     * setSpeed.
     */
    public void setAnimatedSpeed(int speed) {
        animateChangeSpeed(this.speed, speed);
    }

    public void setHardwareAcceleration(boolean hardwareAcceleration) {
        if (hardwareAcceleration) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * The result of toNearestMultipleOf with step 20 is stored only when it differs. The hook
     * fires only while km/h is in use.
     */
    public void setMaxSpeedKM(int maximumSpeedKM) {
        int finalMaxSpeedKM = MathUtils.toNearestMultipleOf(maximumSpeedKM, 20);
        if (finalMaxSpeedKM != maxSpeedKM) {
            maxSpeedKM = finalMaxSpeedKM;
            if (!miles) {
                onMaxSpeedChanged();
            }
        }

    }

    /**
     * Same as the km/h setter, with step 10, and the hook fires only while miles are in use.
     */
    public void setMaxSpeedML(int maximumSpeedML) {
        int finalMaxSpeedML = MathUtils.toNearestMultipleOf(maximumSpeedML, 10);
        if (finalMaxSpeedML != maxSpeedML) {
            maxSpeedML = finalMaxSpeedML;
            if (miles) {
                onMaxSpeedChanged();
            }
        }
    }

    public void setOnAnimationListener(Animator.AnimatorListener listener) {
        progressAnimator.addListener(listener);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpeedLimit(int i) {
    }

    /**
     * Switching the unit also switches which maximum getMaximumSpeed returns.
     */
    public void setSpeedUnit(boolean milesPerHour, String text) {
        miles = milesPerHour;
        speedUnitText = text;
        onSpeedUnitsChanged();
    }

    public void stopAnimator() {
        progressAnimator.cancel();
    }
}
