/*
 * Precomputes black tick lines, each running from a point on the dial edge to the center, and
 * replays them on every draw. The lines are rebuilt only when the size changes.
 */
package com.valsaren.components.speedometers.modern_red.painters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valsaren.components.speedometers.BaseSpeedoPainter;
import com.valsaren.components.speedometers.LinePoints;

import java.util.ArrayList;
import java.util.List;

public class ModernRedDivisionsPainter extends BaseSpeedoPainter {
    private List<LinePoints> divisions;

    public ModernRedDivisionsPainter() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        divisions = new ArrayList<>();
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        // Integer division: radius 200 gives stroke width 1, and a radius under 125 gives 0, a
        // hairline.
        paint.setStrokeWidth(radius / 125);
        radius = (int) (this.radius * 0.85);
        // The loop runs with <=, so 13 gives 14 lines bounding 13 intervals of about 19.23
        // degrees.
        int divisionCount = 13;

        double angleStep = 250f / divisionCount;
        // Angles here are measured from straight down, with x from sine and y from cosine; -55
        // matches drawArc's 145 and the last angle, -305, matches 35, so the ticks line up with
        // the arc ends.
        double startAngle = -55;

        // Drop the lines computed for the previous size
        divisions.clear();

        for (int i = 0; i <= divisionCount; i++)
        {
            Point start = new Point();
            Point end = new Point();

            // Example radius 200, center (300, 200): the tick radius is 170, and the first start
            // point is x = 300 - 139.3, truncated to 160, and y = 200 + 97.5, truncated to 297.
            start.x = (int) (center.x + radius * Math.sin(Math.toRadians(startAngle)));
            end.x = center.x;

            start.y = (int) (center.y + radius * Math.cos(Math.toRadians(startAngle)));
            end.y = center.y;

            divisions.add(new LinePoints(start, end));
            startAngle -= angleStep;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (LinePoints line: divisions) {
            canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, paint);
        }
    }
}
