package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the gauge base view of the speedview library, which is not served by any Maven
 * repository. It only keeps the current speed inside its range and redraws when it changes; it
 * has none of the library's ticks, sections or animations.
 */
public abstract class Gauge extends View {
    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;

    protected Gauge(Context context) {
        super(context);
    }

    protected Gauge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves to the speed at once, clamped to the gauge's range.
     */
    public void setSpeedAt(float speed) {
        float clamped = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (clamped != this.speed) {
            this.speed = clamped;
            invalidate();
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Position of the speed in the range, 0 at the minimum and 1 at the maximum.
     */
    protected float getOffsetSpeed() {
        return (speed - minSpeed) / (maxSpeed - minSpeed);
    }
}
