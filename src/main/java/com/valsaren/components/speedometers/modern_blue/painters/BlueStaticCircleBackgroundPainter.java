/*
 * Paints the fixed backdrop of the dial band: two 280 degree pie wedges from Canvas angle 40, the
 * outer one at 85% of the radius and the inner one at 77% drawn over it, which leaves a ring in
 * the outer color. onSizeChanged only resizes the ovals, and draw sets the colors on the one
 * paint.
 */
package com.valsaren.components.speedometers.modern_blue.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;
import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class BlueStaticCircleBackgroundPainter extends BaseSpeedoPainter {

    private RectF innerOval;
    private RectF outerOval;

    private int innerColor;
    private int outerColor;


    public BlueStaticCircleBackgroundPainter(Context context) {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);

        innerColor = ContextCompat.getColor(context, ComponentResources.color.blue_wild_yonder);
        outerColor = ContextCompat.getColor(context, ComponentResources.color.blue_pale_light);

        innerOval = new RectF();
        outerOval = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        // One paint is recolored before each wedge; the inner wedge must come second for the ring
        // to stay visible.
        paint.setColor(outerColor);
        canvas.drawArc(outerOval, 40, 280, true, paint);
        paint.setColor(innerColor);
        canvas.drawArc(innerOval, 40, 280, true, paint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);

        // Same radii as the dynamic circle; a radius of 400 gives 308 and 340, a 32 px band.
        int circleInnerRadius = (int)(radius * 0.77f);
        int circleOutterRadius = (int)(radius * 0.85f);

        innerOval.set(center.x - circleInnerRadius, center.y - circleInnerRadius, center.x + circleInnerRadius, center.y + circleInnerRadius);
        outerOval.set(center.x - circleOutterRadius, center.y - circleOutterRadius, center.x + circleOutterRadius, center.y + circleOutterRadius);
    }
}
