/*
 * Strokes a thin rim arc just inside the outer edge, 260 degrees from 140, five degrees past each
 * end of the background wedges.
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

public class ModernRedCircleBackgroundPainter extends BaseSpeedoPainter {
    private RectF oval;

    public ModernRedCircleBackgroundPainter(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.blue_ghost));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        oval = new RectF();
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);

        // Integer division: radius 200 gives stroke 5, and a radius under 40 gives 0, which
        // Android draws as a hairline.
        int strokeWidth = radius / 40;
        paint.setStrokeWidth(strokeWidth);

        // Pulls the arc in by two stroke widths and writes the result back to this painter's
        // radius field: 200 becomes 190.
        radius = this.radius - strokeWidth * 2;
        this.radius = radius;

        oval.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // useCenter is false, so only the curved outline is stroked, with no spokes to the center.
        canvas.drawArc(oval, 140, 260, false,paint);
    }
}
