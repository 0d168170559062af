/*
 * Lays out and draws the numeric speed labels of the classic dial. onSizeChanged fixes the center,
 * radius, text sizes and inward offsets, then initPoints places a TextPoint every 10 or 20 speed
 * units along the arc. draw renders each label, switching size, weight and color on one shared
 * Paint. A label whose text equals the speed-limit string is drawn yellow, and setSpeedLimit
 * updates that flag in place without rebuilding the positions.
 */
package com.valsaren.components.speedometers.classic.painter.static_painter.speed_text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.valsaren.components.speedometers.Painter;
import com.valsaren.components.speedometers.SpeedosValues;

import java.util.ArrayList;
import java.util.List;

public class ClassicSpeedValuePainter implements Painter {

    private Point center;
    private int radius;
    private boolean miles;
    
    private Paint fontPaint;
    private Typeface defaultTypeface;
    private Typeface boldTypeface;
    private List<TextPoint> points;
    private int textDefaultOffset;
    private int textSmallOffset;
    private int defaultTextSize;
    private int smallTextSize;
    private int maxSpeed;

    private String speedLimit;

    public ClassicSpeedValuePainter(boolean miles) {
        this.miles = miles;
        points = new ArrayList<>();
        initPainter();
    }

    private void initPainter() {
        defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        
        fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setColor(Color.WHITE);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        fontPaint.setTypeface(boldTypeface);
    }

    @Override
    public void draw(Canvas canvas) {
        for (TextPoint data : points) {
            // The Paint is shared by every label, so size, typeface and color are set again for
            // each label instead of carrying over from the previous one.
            fontPaint.setTextSize(data.isSmall ? smallTextSize : defaultTextSize);
            fontPaint.setTypeface(data.isSmall ? defaultTypeface : boldTypeface);
            fontPaint.setColor(data.isSpeedLimit ? Color.YELLOW : Color.WHITE);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // and centers the glyphs vertically on the computed point.
            canvas.drawText(
                    data.text,
                    data.point.x,
                    data.point.y - (fontPaint.descent() + fontPaint.ascent()) / 2f,
                    fontPaint
            );
        }
    }

    protected void initPoints() {
        if (center == null) {
            return;
        }

        points = new ArrayList<>();
        int deltaCount = maxSpeed / 10;

        double startAngle = -0.884955688954301;
        double endAngle = SpeedosValues.CLASSIC_END_ANGLE;
        double deltaAngle = Math.abs(endAngle - startAngle) / deltaCount;
        // Miles with a maximum below 150 get a label every 10 units; everything else gets one
        // every 20. Kilometres with 240 give 0, 20, … 240 (13 labels), miles with 140 give 0 to
        // 140 (15 labels), and miles with 160 fall back to step 2.
        int step = miles && deltaCount < 15 ? 1 : 2;
        
        double angle = startAngle;
        boolean isSmall = false;
        int textOffset = textDefaultOffset;

        for (int i = 0; i <= deltaCount; i+=step) {
            Point point = new Point();
            point.x = (int) (center.x + (radius - textOffset) * Math.sin(angle));
            point.y = (int) (center.y + (radius - textOffset) * Math.cos(angle));
            // The label is the speed in plain decimal, so a speed limit matches only that exact
            // string, e.g. "120".
            String text = String.valueOf(i * 10);
            // This check also runs here, so the highlight survives any rebuild caused by size,
            // units or maximum speed.
            boolean isSpeedLimit = TextUtils.equals(speedLimit, text);
            points.add(new TextPoint(text, point, isSmall, isSpeedLimit));
            
            // in miles every other label is small and drawn closer to the edge
            if (miles && step == 1) {
                isSmall = !isSmall;
                textOffset = isSmall ? textSmallOffset : textDefaultOffset;
            }
            
            // Advancing by step times the per-10-unit angle keeps the labels at the same start
            // angle and spacing as the division ticks.
            angle -= step * deltaAngle;
        }
    }

    public boolean isMiles() {
        return miles;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // The horizontal center is w / 2.03, slightly left of the middle (197 instead of 200 for w
        // = 400), while the radius still comes from the shorter side.
        center = new Point((int) (w / 2.03), h / 2);
        radius = w > h ? h / 2 : w / 2;

        // For radius 210 this gives a default size of 30, a small size of 20, and offsets of 63
        // and 55 pixels in from the rim.
        defaultTextSize = radius / 7;
        smallTextSize = (int) (defaultTextSize / 1.5d);

        textDefaultOffset = (int) (radius / 3.3d);
        textSmallOffset = (int) (radius / 3.8d);

        initPoints();
    }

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

    /**
     * TextUtils.equals treats two nulls as equal and treats null as unequal to any label, so
     * passing null clears every highlight.
     */
    public void setSpeedLimit(String speedLimit) {
        this.speedLimit = speedLimit;
        for (TextPoint data : points) {
            data.isSpeedLimit = TextUtils.equals(data.text, speedLimit);
        }
    }

    /**
     * Holds one label's text, position and style flags; after creation only isSpeedLimit changes.
     */
    private class TextPoint {
        public String text;
        public boolean isSmall;
        public Point point;
        public boolean isSpeedLimit;

        public TextPoint(String text, Point point, boolean isSmall, boolean isSpeedLimit) {
            this.text = text;
            this.point = point;
            this.isSmall = isSmall;
            this.isSpeedLimit = isSpeedLimit;
        }
    }
}
