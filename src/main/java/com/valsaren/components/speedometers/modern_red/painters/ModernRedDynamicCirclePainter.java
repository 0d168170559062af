/*
 * Fills the arc behind the scale up to the current progress with three nested pie wedges in
 * different colors. setProgress clamps the value and recomputes the sweep and ovals, and
 * onSizeChanged repeats that work for new geometry, so the two may come in either order. The
 * wedges are drawn from largest to smallest, which leaves bands: outerColor from 0.768 to 0.85 of
 * the radius, centerColor from 0.76 to 0.768, and innerColor inside.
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

public class ModernRedDynamicCirclePainter extends BaseSpeedoPainter {
    private float progress;
    private float angleLength;

    private RectF innerOval;
    private RectF centerOval;
    private RectF outerOval;

    private int innerColor;
    private int centerColor;
    private int outerColor;

    public ModernRedDynamicCirclePainter(Context context) {
        outerColor = ContextCompat.getColor(context, R.color.red_dark);
        centerColor = ContextCompat.getColor(context, R.color.orange_red);
        innerColor = ContextCompat.getColor(context, R.color.orange_tanne);

        paint = new Paint();
        paint.setAntiAlias(true);

        innerOval = new RectF();
        centerOval = new RectF();
        outerOval = new RectF();
    }

    private void initProgressView() {
        // setProgress can arrive before the first size change, while center is unset; the progress
        // is kept and this method runs again from onSizeChanged.
        if (center == null) return;
        // The sweep scales with the 250 degree dial: progress 0.4 gives 100 degrees, ending at
        // 245.
        angleLength = 250 * progress;

        int outerArcRadius = (int) (this.radius * 0.85);
        int centerArcRadius = (int) (this.radius * 0.768);
        int innerArcRadius = (int) (this.radius * 0.76);

        innerOval.set(center.x - innerArcRadius, center.y - innerArcRadius, center.x + innerArcRadius, center.y + innerArcRadius);
        centerOval.set(center.x - centerArcRadius, center.y - centerArcRadius, center.x + centerArcRadius, center.y + centerArcRadius);
        outerOval.set(center.x - outerArcRadius, center.y - outerArcRadius, center.x + outerArcRadius, center.y + outerArcRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(outerColor);
        // The wedges share the start angle 145 with the background and the first tick, so the fill
        // grows from the left end of the scale.
        canvas.drawArc(outerOval, 145, angleLength, true, paint);

        paint.setColor(centerColor);
        canvas.drawArc(centerOval, 145, angleLength, true, paint);

        paint.setColor(innerColor);
        canvas.drawArc(innerOval, 145, angleLength, true, paint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        initProgressView();
    }

    public void setProgress(float value) {
        // Clamping keeps the sweep within 0..250 even when speed exceeds the maximum.
        if (value > 1) value = 1;
        if (value < 0) value = 0;
        this.progress = value;
        initProgressView();
    }
}
