/*
 * Fills a black circle of half the radius at the dial center, reading the center and radius held
 * by BaseSpeedoPainter, so a size must be set before draw runs.
 */
package com.valsaren.components.speedometers.modern_blue.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class BlueStaticCenterBlackCirclePainter extends BaseSpeedoPainter {

    public BlueStaticCenterBlackCirclePainter() {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(center.x, center.y, radius / 2, paint);
    }
}
