/*
 * Paints the fixed dark background as three stacked pie wedges spanning 250 degrees clockwise from
 * 145 to 35, leaving a 110 degree gap centered on the bottom. The inner wedge covers most of the
 * outer one, so only a band of outerColor shows near the edge.
 */
package com.valsaren.components.speedometers.modern_red.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.valsaren.components.R;
import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class ModernRedArcStaticBackgroundPainter extends BaseSpeedoPainter {

    private RectF centerOval;
    private RectF outerOval;

    private int centerColor;
    private int outerColor;
    private int sideLineColor;

    public ModernRedArcStaticBackgroundPainter(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        centerColor = ContextCompat.getColor(context, R.color.brown_blomble);
        outerColor = ContextCompat.getColor(context, R.color.brown_maroon);
        sideLineColor = ContextCompat.getColor(context, R.color.red_stage);

        centerOval = new RectF();
        outerOval = new RectF();
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        // Example radius 200: inner wedge 154, outer 170, leaving a 16 pixel band between them.
        int centerArcRadius = (int) (radius * 0.77);
        int outerArcRadius = (int) (radius * 0.85);

        centerOval.set(center.x - centerArcRadius, center.y - centerArcRadius , center.x + centerArcRadius, center.y + centerArcRadius);
        outerOval.set(center.x - outerArcRadius,center.y - outerArcRadius , center.x + outerArcRadius, center.y + outerArcRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        // The red wedge runs from 144.3 to 395.7, 0.7 degrees wider on each side, so once the
        // outer wedge covers it only thin red edges remain along both straight sides.
        paint.setColor(sideLineColor);
        canvas.drawArc(outerOval, 144.3f, 251.4f, true, paint);

        paint.setColor(outerColor);
        canvas.drawArc(outerOval, 145, 250, true, paint);

        paint.setColor(centerColor);
        canvas.drawArc(centerOval, 145, 250, true, paint);
    }
}
