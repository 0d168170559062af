/*
 * Draws the minor ticks of the classic dial by reusing the main painter's sizing, drawing and
 * change handling. Only the tick dimensions and positions are overridden. Each minor tick lands
 * halfway between two main ticks, so there is one fewer minor tick than main ticks.
 */
package com.valsaren.components.speedometers.classic.painter.static_painter.division;

import android.graphics.Point;

import com.valsaren.components.speedometers.LinePoints;
import com.valsaren.components.speedometers.SpeedosValues;

import java.util.ArrayList;

public class ClassicDivisionSmallPainter extends ClassicDivisionDefaultPainter {

    public ClassicDivisionSmallPainter(boolean miles) {
        super(miles);
    }

    @Override
    protected void initLine() {
        // Halves the base length and width, then moves the inset inward by half the new length.
        // Radius 230 gives length 10, width 3 and inset 19 + 5 = 24, so the short tick is centered
        // on the main ticks' band (24 to 34 inside 19 to 39).
        super.initLine();

        lineLength /= 2;
        lineWidth /= 2;
        lineOffset += lineLength / 2;
    }

    @Override
    protected void initPoints() {
        if (center == null) {
            return;
        }

        points = new ArrayList<>();

        int deltaCount = maxSpeed / 10;

        double startAngle = -0.884955688954301;
        double endAngle = SpeedosValues.CLASSIC_END_ANGLE;
        double deltaAngle = Math.abs(endAngle - startAngle) / deltaCount;
        // small divisions sit halfway between the main ones
        double angle = startAngle - deltaAngle / 2d;

        // Strictly less than deltaCount: maxSpeed 240 gives 24 minor ticks between the 25 main
        // ones, and a maximum below 10 adds none.
        for (int i = 0; i < deltaCount; i++) {
            Point start = new Point();
            Point end = new Point();

            start.x = (int) (center.x + (radius - lineOffset) * Math.sin(angle));
            end.x = (int) (center.x + (radius - lineOffset - lineLength) * Math.sin(angle));

            start.y = (int) (center.y + (radius - lineOffset) * Math.cos(angle));
            end.y = (int) (center.y + (radius - lineOffset - lineLength) * Math.cos(angle));

            points.add(new LinePoints(start, end));

            angle -= deltaAngle;
        }
    }
}
