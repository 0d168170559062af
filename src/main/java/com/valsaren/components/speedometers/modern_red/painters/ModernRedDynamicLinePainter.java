/*
 * Draws the white needle and a thin white progress line just outside the fill. The needle is a
 * narrow triangle reaching from half the radius out to 0.865 of it, pointing at the progress
 * angle. The line is a stroked arc at 0.86 of the radius. Geometry is rebuilt on each setProgress
 * or onSizeChanged, and draw only replays the stored Path and oval.
 */
package com.valsaren.components.speedometers.modern_red.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class ModernRedDynamicLinePainter extends BaseSpeedoPainter {
    private float progress;
    private float angleLength;
    private double progressAngle;

    private RectF lineOval;
    private Path arrow;

    public ModernRedDynamicLinePainter() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        lineOval = new RectF();
        arrow = new Path();
    }

    private void initProgressView() {
        if (center == null) return;
        angleLength = 250 * progress;
        // progressAngle is in drawArc degrees, clockwise from three o'clock: progress 0 gives 145
        // and progress 1 gives 395.
        progressAngle = 145 + angleLength;

        int innerArcRadius = (int) (this.radius * 0.5);
        // Integer division: radius 200 gives width 2, and a radius under 80 gives 0, a hairline.
        int width = this.radius / 80;
        int outerArcRadius = (int) (this.radius * 0.865);
        int lineOvalRadius = (int) (this.radius * 0.86);
        paint.setStrokeWidth(width);

        lineOval.set(
                center.x - lineOvalRadius,
                center.y - lineOvalRadius,
                center.x + lineOvalRadius,
                center.y + lineOvalRadius
        );

        // A fresh Path replaces the previous needle, so old triangles do not build up.
        arrow = new Path();
        Point point1 = new Point();
        Point point2 = new Point();
        Point point3 = new Point();

        // Converts to the from-straight-down convention used with sin for x and cos for y; the
        // value is in degrees and toRadians converts it. Progress 0 gives -55, the same direction
        // as the first tick.
        double radians = 90 - progressAngle;

        // The tip lies at half the radius, on the edge of the black center disk drawn after the
        // needle.
        point1.x = (int) (center.x + innerArcRadius * Math.sin(Math.toRadians(radians)));
        point1.y = (int) (center.y + innerArcRadius * Math.cos(Math.toRadians(radians)));

        // The two base corners sit at 0.865 of the radius, about one degree either side of the
        // tip's direction, which makes a thin wedge.
        point2.x = (int) (center.x + outerArcRadius * Math.sin(Math.toRadians(radians + 1)));
        point2.y = (int) (center.y + outerArcRadius * Math.cos(Math.toRadians(radians + 1)));

        point3.x = (int) (center.x + outerArcRadius * Math.sin(Math.toRadians(radians - 1.01)));
        point3.y = (int) (center.y + outerArcRadius * Math.cos(Math.toRadians(radians - 1.01)));

        arrow.setFillType(Path.FillType.EVEN_ODD);
        arrow.moveTo(point1.x, point1.y);
        arrow.lineTo(point2.x, point2.y);
        arrow.lineTo(point3.x, point3.y);
        arrow.lineTo(point1.x, point1.y);

        arrow.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // One paint serves both shapes, so its style is set before each.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrow, paint);

        paint.setStyle(Paint.Style.STROKE);
        // The arc starts at 144.3 and adds 1.667 degrees to the sweep, running slightly past both
        // ends of the fill: at progress 0.5 it covers 126.667 degrees, up to 270.967.
        canvas.drawArc(lineOval, 144.3f, angleLength + 1.667f, false, paint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        initProgressView();
    }

    public void setProgress(float value) {
        if (value > 1) value = 1;
        if (value < 0) value = 0;
        this.progress = value;
        initProgressView();
    }
}
