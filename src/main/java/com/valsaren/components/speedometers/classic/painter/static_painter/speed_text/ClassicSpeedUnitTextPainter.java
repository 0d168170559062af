/*
 * Draws one horizontally centered text string, the unit label, above the dial center; the owner
 * supplies the string through setText, and onSizeChanged sets its position and font size.
 */
package com.valsaren.components.speedometers.classic.painter.static_painter.speed_text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valsaren.components.speedometers.Painter;

public class ClassicSpeedUnitTextPainter implements Painter {

    private Point center;
    private int radius;

    private Paint fontPaint;
    private String text;

    /**
     * The miles flag is ignored, and the text stays empty until setText supplies it.
     */
    public ClassicSpeedUnitTextPainter(boolean miles) {
        this();
    }

    public ClassicSpeedUnitTextPainter() {
        text = "";
        fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setColor(Color.WHITE);
        fontPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        // With CENTER alignment, x is the middle of the text; the baseline sits radius / 3.5 above
        // the center, e.g. about 57 pixels for radius 200.
        canvas.drawText(text, center.x, center.y - radius / 3.5f, fontPaint);
    }

    public String getText() {
        return text;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        center = new Point(w / 2, h / 2);
        radius = w > h ? h / 2 : w / 2;

        // The font size is the shorter side divided by 17, e.g. 23 for a 480 x 400 view.
        int defaultFontSize = w > h ? h / 17 : w / 17;
        fontPaint.setTextSize(defaultFontSize);
    }

    public void setText(String text) {
        this.text = text;
    }
}
