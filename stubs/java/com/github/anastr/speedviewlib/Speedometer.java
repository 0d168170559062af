package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.anastr.speedviewlib.components.Indicators.Indicator;

/**
 * Stand-in for the speedview library's round speedometer (not served by any Maven repository).
 * It draws only its indicator, turned from 135 to 405 degrees over the speed range; the dial,
 * ticks and text of the real view are not drawn.
 */
public class Speedometer extends Gauge {
    private static final float START_DEGREE = 135f;
    private static final float END_DEGREE = 405f;

    private Indicator<?> indicator;

    public Speedometer(Context context) {
        super(context);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(Indicator<?> indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public float getDegree() {
        return START_DEGREE + (END_DEGREE - START_DEGREE) * getOffsetSpeed();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas, getWidth(), getHeight(), getDegree());
        }
    }
}
