/*
 * Draws the dial's outer rim as a white, anti-aliased stroked circle with a solid blur. Its
 * centre, radius, stroke width and blur filter are all set on each size change, and draw reads
 * them.
 */
package com.valsaren.components.speedometers.classic.painter.static_painter;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valsaren.components.speedometers.Painter;

/**
 * creates a circular background for your speedometer
 */

public class ClassicCircleBackgroundPainter implements Painter {

	private Paint paint;
	private Point center;

	private int radius;

	public ClassicCircleBackgroundPainter() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawCircle(center.x, center.y, radius, paint);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		center = new Point(w / 2, h / 2);

		radius = (w > h) ? h / 2 : w / 2;

		// The stroke width is a fiftieth of the radius, and the ring is pulled in by two widths;
		// for example, 400x300 gives radius 150, stroke 3 and a drawn radius of 144. Below radius
		// 50 the width is 0, which Android draws as a hairline.
		int strokeWidth = radius / 50;
		paint.setStrokeWidth(strokeWidth);
		radius -= 2 * strokeWidth;

		// SOLID keeps the stroke itself opaque and adds a 10-pixel blur outside its edge.
		paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
	}
}
