/*
 * Draws the dial's text: the current speed at the center, the unit label above it, and a fixed "0"
 * and the maximum speed near the two ends of the scale. The setters only store strings.
 * onSizeChanged scales the three paints to the radius and places the two end labels, and it must
 * run before draw, which reads those points. draw replaces a null or empty speed with "0" and
 * empty units or maximum with "", writing the substitute back into the field.
 */
package com.valsaren.components.speedometers.modern_blue.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;
import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class BlueTextPainter extends BaseSpeedoPainter {

    private Paint speedPaint;
    private Paint unitPaint;
    private Paint sideSpeedPaint;

    private String speed;
    private String units;

    private String maximumSpeed;

    private Point maxSpeedPoint;
    private Point minSpeedPoint;

    public BlueTextPainter(Context context) {
        super();

        speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        speedPaint.setColor(Color.WHITE);
        speedPaint.setTextAlign(Paint.Align.CENTER);
        speedPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        sideSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sideSpeedPaint.setColor(Color.WHITE);
        sideSpeedPaint.setTextAlign(Paint.Align.CENTER);
        sideSpeedPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(ContextCompat.getColor(context, ComponentResources.color.blue_horizon));
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(speed))
            speed = "0";
        // The baseline offset centers the glyphs vertically: with ascent −80 and descent 20 the
        // baseline lands at center.y + 30.
        canvas.drawText(speed, center.x, center.y - (speedPaint.descent() + speedPaint.ascent()) / 2, speedPaint);

        if (TextUtils.isEmpty(units))
            units = "";
        // The units sit radius/3.5 above center, for example 100 px for radius 350.
        canvas.drawText(units, center.x, center.y - radius / 3.5f, unitPaint);

        if (TextUtils.isEmpty(maximumSpeed))
            maximumSpeed = "";

        sideSpeedPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("0", minSpeedPoint.x, minSpeedPoint.y, sideSpeedPaint);

        sideSpeedPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(maximumSpeed, maxSpeedPoint.x, maxSpeedPoint.y, sideSpeedPaint);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);

        // Text sizes follow the radius; radius 440 gives speed text of 200 px.
        speedPaint.setTextSize((int)(this.radius / 2.2));
        unitPaint.setTextSize(this.radius / 9);
        sideSpeedPaint.setTextSize(this.radius / 6);

        minSpeedPoint = new Point();
        maxSpeedPoint = new Point();

        // The "0" label goes at sin/cos angle 55, which is Canvas angle 35, just before the Canvas
        // angle 40 where the other painters start their arcs, on a circle at 80% of the radius.
        int innerRadius = (int)(this.radius * 0.80f);

        minSpeedPoint.x = (int)(center.x + innerRadius * Math.sin(Math.toRadians(55.0f)));
        minSpeedPoint.y = (int)(center.y + innerRadius * Math.cos(Math.toRadians(55.0f)));

        // The maximum label uses angle −245, which is Canvas angle 90 + 245 = 335, just past the
        // arc end at 320, on a closer circle at 70% of the radius.
        int outterRadius = (int)(this.radius * 0.70f);
        maxSpeedPoint.x = (int)(center.x + outterRadius * Math.sin(Math.toRadians(-245.0f)));
        maxSpeedPoint.y = (int)(center.y + outterRadius * Math.cos(Math.toRadians(-245.0f)));
    }

    /**
     * Only stored; the new text appears on the next draw.
     */
    public void setMaximumSpeed(String maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
