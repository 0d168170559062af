/*
 * Draws the current speed as bold, white, centred text below the dial centre, sized and placed
 * from the view's shorter side. setText only stores the string, so the owner must invalidate to
 * show it.
 */
package com.valsaren.components.speedometers.classic.painter.dynamic_painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.valsaren.components.speedometers.Painter;

/**
 * draws the current speed number text for your speedometer
 */
public class ClassicCurrentSpeedPainter implements Painter {

	private Paint fontPaint;
	private Point center;
	private int   radius;
	private String text = "";

	public ClassicCurrentSpeedPainter(){
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setColor(Color.WHITE);
		fontPaint.setTextAlign(Paint.Align.CENTER);
		fontPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	}

	@Override
	public void draw(Canvas canvas) {
		// The baseline sits radius/1.7 below the centre; for a 700x500 view, radius 250 puts it at
		// y 250+147 = 397, with a text size of 500/7 = 71. This needs onSizeChanged first, since
		// center starts null.
		canvas.drawText(text, center.x, center.y + radius / 1.7f, fontPaint);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		center = new Point(w / 2, h / 2);
		radius = (w > h) ? h / 2 : w / 2;

		int textSize = (w > h) ? h / 7 : w / 7;

		fontPaint.setTextSize(textSize);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
