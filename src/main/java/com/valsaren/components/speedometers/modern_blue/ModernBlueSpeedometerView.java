/*
 * Assembles the modern blue speedometer from seven painter objects and keeps them in step with the
 * base view's speed, maximum and units. Each constructor runs init after the base constructor to
 * build the painters, and onSizeChanged gives them all one center and radius. Every change of
 * speed, maximum or units recomputes the fill fraction and the text values, then calls invalidate
 * so onDraw repaints the layers. The base view's speed, speedUnitText, center and radius fields
 * are read and written here directly.
 */
package com.valsaren.components.speedometers.modern_blue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.valsaren.components.speedometers.BaseSpeedosView;
import com.valsaren.components.speedometers.modern_blue.painters.BlueDivisionPainter;
import com.valsaren.components.speedometers.modern_blue.painters.BlueDynamicCirclePainter;
import com.valsaren.components.speedometers.modern_blue.painters.BlueDynamicProgressLinePainter;
import com.valsaren.components.speedometers.modern_blue.painters.BlueStaticCenterBlackCirclePainter;
import com.valsaren.components.speedometers.modern_blue.painters.BlueStaticCircleBackgroundPainter;
import com.valsaren.components.speedometers.modern_blue.painters.BlueStaticRingPainter;
import com.valsaren.components.speedometers.modern_blue.painters.BlueTextPainter;

public class ModernBlueSpeedometerView extends BaseSpeedosView {

    private BlueStaticCircleBackgroundPainter circleBackground;
    private BlueStaticCenterBlackCirclePainter centerBlackCircle;
    private BlueDivisionPainter division;
    private BlueStaticRingPainter ring;
    private BlueDynamicCirclePainter dynamicCircle;
    private BlueDynamicProgressLinePainter progressLine;
    private BlueTextPainter text;

    public ModernBlueSpeedometerView(Context context) {
        super(context);
        init(context);
    }

    public ModernBlueSpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ModernBlueSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ModernBlueSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        circleBackground = new BlueStaticCircleBackgroundPainter(context);
        centerBlackCircle = new BlueStaticCenterBlackCirclePainter();
        division = new BlueDivisionPainter();
        ring = new BlueStaticRingPainter(context);
        dynamicCircle = new BlueDynamicCirclePainter(context);
        progressLine = new BlueDynamicProgressLinePainter(context);
        text = new BlueTextPainter(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painters are drawn back to front, so each later one covers the earlier ones: the dynamic
        // circle lies over the background and under the black center, and the ring and text sit on
        // top of the division and progress line.
        circleBackground.draw(canvas);
        dynamicCircle.draw(canvas);
        centerBlackCircle.draw(canvas);
        division.draw(canvas);
        progressLine.draw(canvas);
        ring.draw(canvas);
        text.draw(canvas);
    }

    @Override
    protected void onMaxSpeedChanged() {
        super.onMaxSpeedChanged();

        // The float cast forces fractional division, so speed 60 with a maximum of 240 gives 0.25
        // instead of the integer 0. A new maximum changes this fraction even though the speed is
        // unchanged.
        float progress = (float) speed / getMaximumSpeed();

        dynamicCircle.setProgress(progress);
        progressLine.setProgress(progress);

        text.setMaximumSpeed(String.valueOf(getMaximumSpeed()));

        invalidate();
    }

    @Override
    protected void onProgressValueChanged(int progress) {
        // The progress input is used directly as the new speed.
        setSpeed(progress);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The view and all painters share one center and a radius taken from the shorter side, so
        // every layer lines up; e.g. 300 x 500 gives center (150, 250) and radius 150.
        center = new Point(w / 2, h / 2);
        radius = w > h ? h / 2 : w / 2;

        circleBackground.onSizeChanged(center, radius);
        centerBlackCircle.onSizeChanged(center, radius);
        division.onSizeChanged(center, radius);
        dynamicCircle.onSizeChanged(center, radius);
        progressLine.onSizeChanged(center, radius);
        ring.onSizeChanged(center, radius);
        text.onSizeChanged(center, radius);
    }

    @Override
    protected void onSpeedUnitsChanged() {
        super.onSpeedUnitsChanged();

        // A units change refreshes the unit label, the speed and maximum strings, and the fill
        // fraction together, so nothing is shown with mixed units.
        text.setUnits(speedUnitText);
        text.setSpeed(String.valueOf(speed));
        text.setMaximumSpeed(String.valueOf(getMaximumSpeed()));

        float progress = (float) speed / getMaximumSpeed();

        dynamicCircle.setProgress(progress);
        progressLine.setProgress(progress);

        invalidate();
    }

    @Override
    public void setSpeed(int speed) {
        // The base setter runs first; the text and the fraction then use the argument as passed.
        super.setSpeed(speed);

        text.setSpeed(String.valueOf(speed));

        float progress = (float) speed / getMaximumSpeed();

        dynamicCircle.setProgress(progress);
        progressLine.setProgress(progress);

        // invalidate only schedules onDraw; nothing is drawn synchronously here.
        invalidate();
    }
}
