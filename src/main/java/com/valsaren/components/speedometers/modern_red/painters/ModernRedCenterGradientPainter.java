/*
 * Darkens the middle of the gauge with a solid black disk at half the radius, then a radial
 * gradient circle out to 0.8 of the radius. The gradient colors are transparent, 0xBB black and
 * transparent, and with null positions they are spread evenly. The shading is therefore clear at
 * the center, darkest at 0.4 of the radius and clear again at the edge.
 */
package com.valsaren.components.speedometers.modern_red.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class ModernRedCenterGradientPainter extends BaseSpeedoPainter {
    private int innerRadius;
    private Paint centerCirclePaint;

    public ModernRedCenterGradientPainter() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        centerCirclePaint = new Paint();
        centerCirclePaint.setAntiAlias(true);
        centerCirclePaint.setColor(Color.BLACK);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        // Half the radius, 100 for radius 200; the gradient circle drawn over this disk is
        // transparent at the center, so the disk stays solid.
        innerRadius = (int) (radius * 0.5);

        // A RadialGradient is fixed to one center and radius, so it is rebuilt on every size
        // change.
        RadialGradient gradient = new RadialGradient(
                center.x,
                center.y,
                this.radius * 0.8f,
                new int[]{0x000000, 0xBB000000, 0x000000},
                null,
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, innerRadius, centerCirclePaint);
        canvas.drawCircle(center.x, center.y, radius * 0.8f, paint);
    }
}
