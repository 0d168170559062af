/*
 * Draws the gauge text: the current speed large in the middle, the units label above it, a fixed 0
 * at the lower left and the maximum at the lower right. The view pushes strings through the three
 * setters, and draw only reads them. onSizeChanged must run before draw, because it creates the
 * label points and sets the text sizes.
 */
package com.valsaren.components.speedometers.modern_red.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.valsaren.components.R;
import com.valsaren.components.speedometers.BaseSpeedoPainter;

public class ModernRedTextPainter extends BaseSpeedoPainter {
    private Paint speedPaint;
    private String speed;
    private String maximumSpeed;
    private String units;

    private Paint sideSpeedPaint;
    private Point leftSpeedPoint;
    private Point rightSpeedPoint;

    private Paint unitPaint;

    public ModernRedTextPainter(Context context) {
        speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        speedPaint.setColor(Color.WHITE);
        speedPaint.setTextAlign(Paint.Align.CENTER);
        speedPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        sideSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sideSpeedPaint.setColor(Color.WHITE);
        sideSpeedPaint.setTextAlign(Paint.Align.CENTER);
        sideSpeedPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(ContextCompat.getColor(context, R.color.brown_saddle));
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onSizeChanged(Point center, int radius) {
        super.onSizeChanged(center, radius);
        // Sizes scale with the radius: radius 200 gives 90 (truncated from 90.9), then 22 and 33
        // by integer division.
        speedPaint.setTextSize((int) (this.radius / 2.2));
        unitPaint.setTextSize(this.radius / 9);
        sideSpeedPaint.setTextSize(this.radius / 6);

        leftSpeedPoint = new Point();
        rightSpeedPoint = new Point();

        // Labels sit at radius minus radius/3.8, cast to int: radius 200 gives 147.
        int speedTextRaduis = this.radius;
        // Angle -40 from straight down points to the lower left; with center (300, 200) and radius
        // 200, x = 300 - 94.5 truncated to 205 and y = 200 + 112.6 truncated to 312.
        leftSpeedPoint.x = (int) (center.x + (int) (speedTextRaduis - speedTextRaduis / 3.8f) * Math.sin(Math.toRadians(-40)));
        leftSpeedPoint.y = (int) (center.y + (int) (speedTextRaduis - speedTextRaduis / 3.8f) * Math.cos(Math.toRadians(-40)));

        // -320 is the same direction as 40, the mirror point at the lower right.
        rightSpeedPoint.x = (int) (center.x + (int) (speedTextRaduis - speedTextRaduis / 3.8f) * Math.sin(Math.toRadians(-320)));
        rightSpeedPoint.y = (int) (center.y + (int) (speedTextRaduis - speedTextRaduis / 3.8f) * Math.cos(Math.toRadians(-320)));
    }

    @Override
    public void draw(Canvas canvas) {
        // A null or empty value is replaced in the field itself, so before any setSpeed the center
        // shows 0.
        if (TextUtils.isEmpty(speed)) speed = "0";
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centered vertically on center.y.
        canvas.drawText(speed, center.x, center.y - (speedPaint.descent() + speedPaint.ascent()) / 2, speedPaint);


        if (TextUtils.isEmpty(units)) units = "";
        // The units baseline sits radius/3.5 above the center, about 57 pixels for radius 200.
        canvas.drawText(units, center.x, center.y - (radius / 3.5f), unitPaint);


        if (TextUtils.isEmpty(maximumSpeed)) maximumSpeed = "";

        // The 0 is right-aligned so it ends at the left label point; the alignment goes back to
        // CENTER for the maximum label and for the next frame.
        sideSpeedPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("0", leftSpeedPoint.x, leftSpeedPoint.y, sideSpeedPaint);
        sideSpeedPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(maximumSpeed, rightSpeedPoint.x, rightSpeedPoint.y, sideSpeedPaint);
    }

    /**
     * The setters only store the string; the view calls invalidate after using them.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setMaximumSpeed(String maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
