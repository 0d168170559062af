/*
 * Assembles the classic gauge from eight painter objects, each owning one layer. The view builds
 * them in init and forwards every size change, so each painter recomputes its own centre and
 * radius. Speed, maximum speed, unit and limit changes are pushed into the painters, followed by
 * invalidate. onDraw then paints the layers back to front, so each painter must have seen
 * onSizeChanged before its first draw. The arrow's position is held as a fraction of the maximum
 * speed and is refreshed whenever either the speed or the maximum changes.
 */
package com.valsaren.components.speedometers.classic;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;

import com.valsaren.components.speedometers.BaseSpeedosView;
import com.valsaren.components.speedometers.classic.painter.dynamic_painter.ClassicArrowPainter;
import com.valsaren.components.speedometers.classic.painter.dynamic_painter.ClassicCurrentSpeedPainter;
import com.valsaren.components.speedometers.classic.painter.static_painter.ClassicCenterCirclePainter;
import com.valsaren.components.speedometers.classic.painter.static_painter.ClassicCircleBackgroundPainter;
import com.valsaren.components.speedometers.classic.painter.static_painter.division.ClassicDivisionDefaultPainter;
import com.valsaren.components.speedometers.classic.painter.static_painter.division.ClassicDivisionSmallPainter;
import com.valsaren.components.speedometers.classic.painter.static_painter.speed_text.ClassicSpeedUnitTextPainter;
import com.valsaren.components.speedometers.classic.painter.static_painter.speed_text.ClassicSpeedValuePainter;

/**
 * Classic type of Speedometer
 */
public class ClassicSpeedometerView extends BaseSpeedosView {

	/**
	 * One painter per layer. All are created in init, and each keeps its own geometry derived from
	 * the last onSizeChanged it received.
	 */
	private ClassicArrowPainter arrowPainter;
	private ClassicCenterCirclePainter centerCirclePainter;
	private ClassicCircleBackgroundPainter circleBackgroundPainter;
	private ClassicCurrentSpeedPainter currentSpeedPainter;
	private ClassicDivisionDefaultPainter divisionDefaultPainter;
	private ClassicDivisionSmallPainter divisionSmallPainter;
	private ClassicSpeedUnitTextPainter speedUnitTextPainter;
	private ClassicSpeedValuePainter speedValueDefaultPainter;

	/**
	 * Each constructor ends with init, so the painter fields are filled once construction returns.
	 */
	public ClassicSpeedometerView(Context context) {
		super(context);
		init(context);
	}

	public ClassicSpeedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClassicSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ClassicSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	@Override
	public void init(Context context) {
		// The painters are created after super.init, so they read this.miles and getMaximumSpeed()
		// as that call left them. The division and value painters are the ones that take a maximum
		// speed, and here they receive it up front.
		super.init(context);

		circleBackgroundPainter = new ClassicCircleBackgroundPainter();
		centerCirclePainter = new ClassicCenterCirclePainter(context);
		speedUnitTextPainter = new ClassicSpeedUnitTextPainter();
		divisionDefaultPainter = new ClassicDivisionDefaultPainter(this.miles);
		divisionSmallPainter = new ClassicDivisionSmallPainter(this.miles);
		speedValueDefaultPainter = new ClassicSpeedValuePainter(this.miles);
		currentSpeedPainter = new ClassicCurrentSpeedPainter();
		arrowPainter = new ClassicArrowPainter(context);

		divisionDefaultPainter.setMaxSpeed(getMaximumSpeed());
		divisionSmallPainter.setMaxSpeed(getMaximumSpeed());
		speedValueDefaultPainter.setMaxSpeed(getMaximumSpeed());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Painters draw back to front, and each later call paints over the earlier ones. The arrow
		// therefore covers the scale, and the centre circle, drawn last, covers the arrow's base.
		super.onDraw(canvas);

		// Draw the background first
		circleBackgroundPainter.draw(canvas);
		// Then draw the mph or km/hr on the background
		speedUnitTextPainter.draw(canvas);
		divisionDefaultPainter.draw(canvas);
		divisionSmallPainter.draw(canvas);
		speedValueDefaultPainter.draw(canvas);
		currentSpeedPainter.draw(canvas);
		arrowPainter.draw(canvas);
		centerCirclePainter.draw(canvas);
	}

	@Override
	protected void onMaxSpeedChanged() {
		super.onMaxSpeedChanged();
		divisionDefaultPainter.setMaxSpeed(getMaximumSpeed());
		divisionSmallPainter.setMaxSpeed(getMaximumSpeed());
		speedValueDefaultPainter.setMaxSpeed(getMaximumSpeed());
		// Progress is speed over maximum as a float; for example, speed 60 with maximum 240 gives
		// 0.25. The cast matters because integer division would give 0 for every speed below the
		// maximum.
		arrowPainter.setSpeedProgress((float)speed / getMaximumSpeed());
		invalidate();
	}

	@Override
	protected void onProgressValueChanged(int value) {
		// Progress input is routed through setSpeed, so the text, the arrow and the redraw stay in
		// step.
		setSpeed(value);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The view's own radius is the whole shorter side, whereas each painter derives its radius
		// from half the shorter side on its own.
		radius = (w > h) ? h : w;
		center = new Point(w / 2, h / 2);

		// Each painter recomputes its geometry from the new w and h; none of them reads the view's
		// radius or center.
		circleBackgroundPainter.onSizeChanged(w, h);
		centerCirclePainter.onSizeChanged(w, h);
		speedUnitTextPainter.onSizeChanged(w, h);
		divisionDefaultPainter.onSizeChanged(w, h);
		divisionSmallPainter.onSizeChanged(w, h);
		speedValueDefaultPainter.onSizeChanged(w, h);
		currentSpeedPainter.onSizeChanged(w, h);
		arrowPainter.onSizeChanged(w, h);

	}

	@Override
	protected void onSpeedUnitsChanged() {
		// A unit change resends miles and a freshly read getMaximumSpeed() to the scale painters.
		// It then recomputes the arrow from the stored speed field against that maximum.
		speedUnitTextPainter.setText(speedUnitText);
		divisionDefaultPainter.onUnitsChanged(miles, getMaximumSpeed());
		divisionSmallPainter.onUnitsChanged(miles,getMaximumSpeed());
		speedValueDefaultPainter.onUnitsChanged(miles, getMaximumSpeed());
		arrowPainter.setSpeedProgress((float)speed / getMaximumSpeed());
		invalidate();
	}

	@Override
	public void setSpeed(int speed) {
		super.setSpeed(speed);

		// The text and the progress use the argument itself; for example, 88 is shown as "88".
		String tempSpeed = String.valueOf(speed);

		currentSpeedPainter.setText(tempSpeed);
		arrowPainter.setSpeedProgress((float)speed / getMaximumSpeed());

		// Redraw view
		invalidate();
	}

	@Override
	public void setSpeedLimit(int speed) {
		// A zero or negative limit is ignored, which leaves the previous limit text in place and
		// skips the redraw.
		if(speed > 0) {
			speedValueDefaultPainter.setSpeedLimit(String.valueOf(speed));
			invalidate();
		}
	}

}
