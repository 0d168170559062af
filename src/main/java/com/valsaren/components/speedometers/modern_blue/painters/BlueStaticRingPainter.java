/*
 * Strokes the outline of the dial band: an outer arc at 87.5% of the radius plus a radial border
 * line at each end reaching in to 77%. onSizeChanged resets and rebuilds the single path from the
 * new center and radius, and draw only strokes it, so before any size change the path is empty.
 */
package com.valsaren.components.speedometers.modern_blue.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;
import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class BlueStaticRingPainter extends BaseSpeedoPainter {

    private Path ring;

    public BlueStaticRingPainter(Context context) {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, ComponentResources.color.blue_charlotte));
        paint.setStyle(Paint.Style.STROKE);

        ring = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(ring, paint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        // A radius of 500 gives a 4 px stroke; below 125 the cast yields 0, which is drawn as a
        // hairline.
        paint.setStrokeWidth((int)(radius * 0.008f));

        int ringOutterRadius = (int)(this.radius * 0.875f);
        int ringInnerRadius = (int)(this.radius * 0.77f);

        RectF ringRect = new RectF();
        ringRect.set(center.x - ringOutterRadius, center.y - ringOutterRadius, center.x + ringOutterRadius, center.y + ringOutterRadius);

        Line leftBorder = new Line();
        Line rightBorder = new Line();

        // In the sin-for-x, cos-for-y form, 128.20 degrees equals Canvas angle 90 − 128.20 =
        // −38.20, that is 321.80, next to where the arc below ends (38 + 284 = 322).
        leftBorder.start.x = (int)(center.x + ringOutterRadius * Math.sin(Math.toRadians(128.20f)));
        leftBorder.start.y = (int)(center.y + ringOutterRadius * Math.cos(Math.toRadians(128.20f)));

        leftBorder.end.x = (int)(center.x + ringInnerRadius * Math.sin(Math.toRadians(128.20f)));
        leftBorder.end.y = (int)(center.y + ringInnerRadius * Math.cos(Math.toRadians(128.20f)));

        // 411.78 degrees maps to Canvas angle 90 − 411.78 + 360 = 38.22, next to the arc start at
        // 38.
        rightBorder.start.x = (int)(center.x + ringOutterRadius * Math.sin(Math.toRadians(411.78f)));
        rightBorder.start.y = (int)(center.y + ringOutterRadius * Math.cos(Math.toRadians(411.78f)));

        rightBorder.end.x = (int)(center.x + ringInnerRadius * Math.sin(Math.toRadians(411.78f)));
        rightBorder.end.y = (int)(center.y + ringInnerRadius * Math.cos(Math.toRadians(411.78f)));

        ring.reset();
        ring.moveTo(leftBorder.end.x, leftBorder.end.y);
        ring.lineTo(leftBorder.start.x, leftBorder.start.y);
        // addArc begins its own contour, so the arc is not joined to the border lines; their
        // endpoints only lie close together.
        ring.addArc(ringRect, 38, 284);

        ring.moveTo(rightBorder.start.x, rightBorder.start.y);
        ring.lineTo(rightBorder.end.x, rightBorder.end.y);
        ring.close();
    }

    /**
     * Pair of points where start is the outer end and end the inner end, as the borders above use
     * it.
     */
    private class Line
    {
        public Point start;
        public Point end;

        public Line(Point inner, Point outter) {
            this.end = inner;
            this.start = outter;
        }

        /**
         * Allocates both points so callers can set coordinates directly.
         */
        public Line() {
            this.start = new Point();
            this.end = new Point();
        }
    }
}
