/*
 * Base for objects that draw on a canvas inside a circle; the center and radius arrive through
 * onSizeChanged, and subclasses supply the paint.
 */
package com.valsaren.components.speedometers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public abstract class BaseSpeedoPainter {

    protected Point center;
    protected int radius;

    protected Paint paint;

    abstract public void draw(Canvas canvas);

    public void onSizeChanged(Point center, int radius) {
        this.center = center;
        this.radius = radius;
    }
}
