/*
 * Paints the hub as three filled concentric discs: light grey outside, dark grey in the middle and
 * black inside. All three are scaled from a fortieth of the view's shorter side in onSizeChanged,
 * which must run before draw because draw reads center.
 */
package com.valsaren.components.speedometers.classic.painter.static_painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;
import com.valsaren.components.speedometers.Painter;

public class ClassicCenterCirclePainter implements Painter {

	private Paint paint = new Paint();

	private Point center;
	private int radius;
	private int externalColor;
	private int mediumColor;
	private int innerColor;

	public ClassicCenterCirclePainter(Context context) {
		paint.setAntiAlias(true);
		// An opaque black literal, the only one of the three colours not read from resources.
		innerColor = 0xFF000000;
		mediumColor = ContextCompat.getColor(context, ComponentResources.color.grey_cod);
		externalColor = ContextCompat.getColor(context, ComponentResources.color.grey_light);
	}

	@Override
	public void draw(Canvas canvas) {
		// The largest disc is drawn first, so each smaller one covers its middle and leaves a
		// ring. A 400-pixel shorter side gives radius 10, and so discs of 22, 17 and 10 pixels.
		paint.setColor(externalColor);
		canvas.drawCircle(center.x, center.y, radius * 2.2f, paint);

		paint.setColor(mediumColor);
		canvas.drawCircle(center.x, center.y, radius * 1.7f, paint);

		paint.setColor(innerColor);
		canvas.drawCircle(center.x, center.y, radius, paint);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		center = new Point(w / 2, h / 2);

		radius = (w > h) ? h / 40 : w / 40;
	}
}
