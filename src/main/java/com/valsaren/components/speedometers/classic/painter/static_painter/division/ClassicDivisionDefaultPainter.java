/*
 * Computes and draws the main tick marks of the classic dial. onSizeChanged derives center and
 * radius from the view size, initLine scales tick length, inset and width from that radius, and
 * initPoints turns the maximum speed into one LinePoints per 10 speed units. draw strokes every
 * stored pair with one shared Paint. Changing units or the maximum speed rebuilds the list, and
 * the setters skip the rebuild when the value is unchanged.
 */
package com.valsaren.components.speedometers.classic.painter.static_painter.division;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valsaren.components.speedometers.LinePoints;
import com.valsaren.components.speedometers.Painter;
import com.valsaren.components.speedometers.SpeedosValues;

import java.util.ArrayList;
import java.util.List;

public class ClassicDivisionDefaultPainter implements Painter {

    protected Point center;
    protected int radius;

    protected int lineWidth;
    protected int lineLength;
    protected int lineOffset;

    protected Paint paint;
    protected List<LinePoints> points;
    protected boolean miles;
    protected int maxSpeed;

    public ClassicDivisionDefaultPainter(boolean miles) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        this.miles = miles;
    }

    @Override
    public void draw(Canvas canvas) {
        for (LinePoints data : points) {
            canvas.drawLine(data.start.x, data.start.y, data.end.x, data.end.y, paint);
        }
    }

    protected void initLine() {
        // Sizes scale with the radius: for radius 230 a tick is 20 long (230 / 11.5), inset 19
        // from the rim (230 / 12 truncated) and 6 wide.
        lineLength = (int) (radius / 11.5);
        lineOffset = radius / 12;
        lineWidth = radius / 35;
    }

    protected void initPoints() {
        points = new ArrayList<>();
        if (center == null) {
            return;
        }

        // One step per 10 speed units plus the zero tick, so maxSpeed 240 gives 24 steps and 25
        // ticks. Below 10 the count is 0; the double division raises no exception and only the
        // start tick is added.
        int deltaCount = maxSpeed / 10;

        double startAngle = -0.884955688954301;
        double endAngle = SpeedosValues.CLASSIC_END_ANGLE;
        double angle = startAngle;
        double deltaAngle = Math.abs(endAngle - startAngle) / deltaCount;

        for (int i = 0; i <= deltaCount; i++) {
            Point start = new Point();
            Point end = new Point();

            // x uses sin and y uses cos, so angle 0 points straight down from the center; each
            // tick runs from radius - lineOffset inward by lineLength.
            start.x = (int) (center.x + (radius - lineOffset) * Math.sin(angle));
            end.x = (int) (center.x + (radius - lineOffset - lineLength) * Math.sin(angle));

            start.y = (int) (center.y + (radius - lineOffset) * Math.cos(angle));
            end.y = (int) (center.y + (radius - lineOffset - lineLength) * Math.cos(angle));

            points.add(new LinePoints(start, end));

            angle -= deltaAngle;
        }
    }

    public boolean miles() {
        return miles;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        center = new Point(w / 2, h / 2);
        radius = w > h ? h / 2 : w / 2;

        // initLine must run before initPoints, which reads lineOffset and lineLength, and before
        // the stroke width is taken from lineWidth.
        initLine();
        initPoints();
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * Always rebuilds the ticks, unlike the setters below, which rebuild only when the value
     * actually changes.
     */
    public void onUnitsChanged(boolean miles, int maxSpeed) {
        this.miles = miles;
        this.maxSpeed = maxSpeed;
        initPoints();
    }

    public void setMaxSpeed(int maxSpeed) {
        if (this.maxSpeed != maxSpeed) {
            this.maxSpeed = maxSpeed;
            initPoints();
        }
    }

    public void setMiles(boolean miles) {
        if (this.miles != miles) {
            this.miles = miles;
            initPoints();
        }
    }
}
