/*
 * Computes and draws the twelve tick lines of the dial with one anti-aliased black paint.
 * onSizeChanged rebuilds the list of line endpoints from the new center and radius, and draw only
 * walks that list, so nothing appears until a size has been given.
 */
package com.valsaren.components.speedometers.modern_blue.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valsaren.components.speedometers.BaseSpeedoPainter;
import com.valsaren.components.speedometers.LinePoints;

import java.util.ArrayList;
import java.util.List;

public class BlueDivisionPainter extends BaseSpeedoPainter{

    private List<LinePoints> divisions;

    public BlueDivisionPainter() {
        super();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        divisions = new ArrayList<>();
    }

    @Override
    public void draw(Canvas canvas) {
        for (LinePoints points : divisions)
            canvas.drawLine(points.start.x, points.start.y, points.end.x, points.end.y, paint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);

        // Integer division: a radius of 450 gives a 2 px stroke, and any radius under 200 gives 0,
        // which Android paints as a hairline.
        paint.setStrokeWidth(radius / 200);

        int innerRadius = (int)(this.radius * 0.85f);

        // Angles here use sin for x and cos for y, so 0 degrees points straight down and positive
        // angles turn toward +x. The step is 280/13 ≈ 21.54, so the first tick sits at 50 − 21.54
        // ≈ 28.46 and the twelfth at 28.46 − 11 × 21.54 ≈ −208.46.
        double step = 280f / 13;
        double currentAngle = 50f - step;

        // Cleared first so repeated size changes replace the ticks instead of piling them up.
        divisions.clear();

        for (int i  = 0; i < 12; ++i)
        {
            Point innerPoint = new Point();
            Point outterPoint = new Point();

            // Each line runs from a point at 85% of the radius to the center itself.
            innerPoint.x = (int)(center.x + innerRadius * Math.sin(Math.toRadians(currentAngle)));
            outterPoint.x = center.x;

            innerPoint.y = (int)(center.y + innerRadius * Math.cos(Math.toRadians(currentAngle)));
            outterPoint.y = center.y;

            divisions.add(new LinePoints(innerPoint, outterPoint));

            currentAngle -= step;
        }
    }
}
