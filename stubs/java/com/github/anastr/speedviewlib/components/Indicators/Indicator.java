package com.github.anastr.speedviewlib.components.Indicators;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stand-in for the speedview library's indicator base (the library is not served by any Maven
 * repository): something the speedometer draws turned to the current speed's degree.
 */
public abstract class Indicator<I extends Indicator<I>> {
    private final float density;

    protected Indicator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    protected float getDensity() {
        return density;
    }

    /**
     * Draws the indicator into a view of the given size, turned by degree around its centre.
     */
    public abstract void draw(Canvas canvas, int viewWidth, int viewHeight, float degree);
}
