/*
 * Builds and paints the needle as a filled triangle whose tip sits near the dial edge and whose
 * base corners sit close to the centre. onSizeChanged fixes the centre, radius, tip inset and base
 * size from the view size, and setSpeedProgress stores the fraction of maximum speed. Both of
 * these rebuild the path, and draw only paints the last path built. Until onSizeChanged has run,
 * no path is built, because initArrow returns while center is null.
 */
package com.valsaren.components.speedometers.classic.painter.dynamic_painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import androidx.core.content.ContextCompat;

import com.valsaren.components.ComponentResources;
import com.valsaren.components.speedometers.Painter;
import com.valsaren.components.speedometers.SpeedosValues;

/**
 * draws the speed arrow for your speedometer
 */
public class ClassicArrowPainter implements Painter {

	protected Paint paint;
	protected Path arrow;
	protected Point center;

	protected int radius;
	protected int lineOffset;
	protected int arrowWidth;
	/**
	 * Fraction of the maximum speed: 0 puts the arrow at its start angle and 1 puts it at
	 * SpeedosValues.CLASSIC_END_ANGLE, with values in between interpolated linearly.
	 */
	protected float speedProgress = 0;

	public ClassicArrowPainter(Context context) {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(ContextCompat.getColor(context, ComponentResources.color.red_torch));
	}

	private void initArrow() {
		if(center == null)
			return;

		arrow = new Path();

		Point arrowEnd = new Point();
		Point arrowBase1 = new Point();
		Point arrowBase2 = new Point();

		// the arrow starts at angle -0.884955688954301 for zero speed
		double currentArrowAngle = (SpeedosValues.CLASSIC_END_ANGLE - -0.884955688954301) * speedProgress + -0.884955688954301;

		// Angles are measured from straight down and grow toward positive x, because x uses sin
		// and y uses cos on a canvas whose y axis points down. An angle of 0 puts the tip directly
		// below center, lineOffset inside the radius.
		arrowEnd.x = (int) (center.x + (radius - lineOffset) * Math.sin(currentArrowAngle));
		arrowEnd.y = (int) (center.y + (radius - lineOffset) * Math.cos(currentArrowAngle));

		// The two base corners sit arrowWidth from the centre at 45 degrees either side of the
		// needle's direction, so they are about 1.41 times arrowWidth apart.
		double arrowBase1Angle = currentArrowAngle - Math.PI / 4;
		arrowBase1.x =(int) (center.x + arrowWidth * Math.sin(arrowBase1Angle));
		arrowBase1.y = (int) (center.y + arrowWidth * Math.cos(arrowBase1Angle));

		double arrowBase2Angle = currentArrowAngle + Math.PI / 4;
		arrowBase2.x = (int) (center.x + arrowWidth * Math.sin(arrowBase2Angle));
		arrowBase2.y = (int) (center.y + arrowWidth * Math.cos(arrowBase2Angle));

		// The path runs tip, corner, corner and back to tip, then closes, giving a single triangle
		// for the FILL paint.
		arrow.setFillType(Path.FillType.EVEN_ODD);
		arrow.moveTo(arrowEnd.x, arrowEnd.y);
		arrow.lineTo(arrowBase1.x, arrowBase1.y);
		arrow.lineTo(arrowBase2.x, arrowBase2.y);
		arrow.lineTo(arrowEnd.x, arrowEnd.y);
		arrow.close();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(arrow, paint);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		center = new Point(w / 2, h / 2);
		// For example, a 400x300 view gives radius 150 and a tip inset of 15, so the tip reaches
		// 135 from the centre, and the base corners sit 10 from the centre.
		radius = (w > h) ? h / 2 : w / 2;
		lineOffset = radius / 10;
		arrowWidth = radius / 15;
		initArrow();
	}

	public void setSpeedProgress(float speedProgress) {
		this.speedProgress = speedProgress;
		initArrow();
	}
}
