/*
 * Draws the growing part of the dial band as two pie wedges that start at Canvas angle 40 and
 * sweep clockwise by progress × 280 degrees. A solid wedge sits at 85% of the radius and a
 * radial-gradient wedge at 77% is drawn over it, so only an outer band keeps the solid color.
 * setProgress clamps and stores the value and onSizeChanged stores the geometry; both then rebuild
 * the ovals, sweep and shader through initProgressView.
 */
package com.valsaren.components.speedometers.modern_blue.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;
import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class BlueDynamicCirclePainter extends BaseSpeedoPainter {

    private RectF innerOval;
    private RectF outerOval;

    private Paint gradientPaint;

    private int innerColor;
    private int outerColor;

    private float progress;

    private float angleLength;

    public BlueDynamicCirclePainter(Context context) {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        innerColor = ContextCompat.getColor(context, ComponentResources.color.blue_royal);
        outerColor = ContextCompat.getColor(context, ComponentResources.color.blue_pale);

        paint.setColor(outerColor);

        innerOval = new RectF();
        outerOval = new RectF();
    }

    /**
     * Does nothing until a center is known; a progress set before that is kept and applied when
     * onSizeChanged runs.
     */
    private void initProgressView()
    {
        if (center == null)
            return;

        // For example, progress 0.5 gives a 140 degree sweep, ending at Canvas angle 180.
        angleLength = progress * 280;

        int circleInnerRadius = (int)(radius * 0.77f);
        int circleOutterRadius = (int)(radius * 0.85f);

        innerOval.set(center.x - circleInnerRadius, center.y - circleInnerRadius, center.x + circleInnerRadius, center.y + circleInnerRadius);
        outerOval.set(center.x - circleOutterRadius, center.y - circleOutterRadius, center.x + circleOutterRadius, center.y + circleOutterRadius);
        // With null positions the three colors are spread evenly from the center out to the inner
        // radius, starting fully transparent; CLAMP repeats the edge color beyond that radius.
        RadialGradient radialGradient = new RadialGradient(center.x, center.y, circleInnerRadius, new int[]{0, 0xff13203b, 0xff3074df}, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(radialGradient);
    }

    @Override
    public void draw(Canvas canvas) {
        // Order matters: the gradient wedge is painted second so it covers the solid wedge inside
        // 77% of the radius.
        canvas.drawArc(outerOval, 40, angleLength, true, paint);
        canvas.drawArc(innerOval, 40, angleLength, true, gradientPaint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);

        initProgressView();
    }

    /**
     * Values above 1 become 1 and values below 0 become 0, so the sweep stays within 0 to 280
     * degrees.
     */
    public void setProgress(float progress) {
        if (progress > 1)
            progress = 1;

        if (progress < 0)
            progress = 0;

        this.progress = progress;

        initProgressView();
    }
}
