/*
 * Draws the moving progress indicator: a stroked arc just inside 85% of the radius from Canvas
 * angle 40 over progress × 280 degrees, plus a filled triangular pointer whose tip sits at half
 * the radius and whose base straddles the arc end. setProgress and onSizeChanged both feed
 * initProgressView, which rebuilds the stroke width, arc oval and pointer path once a center is
 * known. draw then reuses one paint for both shapes.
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

public class BlueDynamicProgressLinePainter extends BaseSpeedoPainter {

    private RectF lineOval;
    private Path arrow;

    private float progress;
    private float angleLength;

    private double progressAngle;

    public BlueDynamicProgressLinePainter(Context context) {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(ContextCompat.getColor(context, ComponentResources.color.blue_persian));

        lineOval = new RectF();
        arrow = new Path();
    }

    private void initProgressView()
    {
        if (center == null)
            return;

        angleLength = progress * 280;
        // progressAngle is the Canvas angle, clockwise from +x, where the arc ends.
        progressAngle = 40 + angleLength;

        int innerRadius = (int)(radius * 0.5);
        // Integer division: radius 450 gives a 10 px line.
        int lineStroke = radius / 45;
        int lineInnerRadius = (int)(radius * 0.84000003f);
        int outterRadius = (int)(radius * 0.85f);


        paint.setStrokeWidth(lineStroke);

        lineOval.set(center.x - lineInnerRadius, center.y - lineInnerRadius, center.x + lineInnerRadius, center.y + lineInnerRadius);

        // A fresh path on each call keeps the previous pointer from remaining in it.
        arrow = new Path();
        Point inner = new Point();
        Point ext1 = new Point();
        Point ext2 = new Point();

        // Converts the Canvas angle to the sin-for-x, cos-for-y form used below. Progress 0.5
        // gives progressAngle 180 and baseOffset −90, putting the tip at (center.x − innerRadius,
        // center.y), left of center.
        double baseOffset = 90 - progressAngle;
        inner.x = (int)(center.x + innerRadius * Math.sin(Math.toRadians(baseOffset)));
        inner.y = (int)(center.y + innerRadius * Math.cos(Math.toRadians(baseOffset)));

        // The base corners sit 1.5 degrees either side of the arc end on the 85% circle, giving a
        // thin wedge that narrows toward the center.
        ext1.x = (int)(center.x + outterRadius * Math.sin(Math.toRadians(baseOffset + 1.5f)));
        ext1.y = (int)(center.y + outterRadius * Math.cos(Math.toRadians(baseOffset + 1.5f)));

        ext2.x = (int)(center.x + outterRadius * Math.sin(Math.toRadians(baseOffset - 1.5f)));
        ext2.y = (int)(center.y + outterRadius * Math.cos(Math.toRadians(baseOffset - 1.5f)));

        arrow.setFillType(Path.FillType.EVEN_ODD);
        arrow.moveTo(inner.x, inner.y);
        arrow.lineTo(ext1.x, ext1.y);
        arrow.lineTo(ext2.x, ext2.y);
        arrow.lineTo(inner.x, inner.y);
        arrow.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // The style is switched on the shared paint before each shape, so the fill has to be set
        // before the path is drawn or the pointer would come out as an outline.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrow, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The extra 1.5 degrees carries the line to the far base corner of the pointer, so even at
        // progress 0 a short arc is drawn.
        canvas.drawArc(lineOval, 40, angleLength + 1.5f, false, paint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);

        initProgressView();
    }

    public void setProgress(float progress) {
        if (progress > 1)
            progress = 1;

        if (progress < 0)
            progress = 0;

        this.progress = progress;

        initProgressView();
    }
}
