/*
 * Draws a red-themed gauge by layering seven painters on one canvas. On a size change the view
 * works out a shared center and radius and passes them to every painter. On a change of speed,
 * maximum speed or units it pushes new strings and a speed-to-maximum fraction into the text, fill
 * and needle painters, then calls invalidate to redraw. Each painter keeps its own geometry, so
 * onSizeChanged must run before drawing; the text painter's label points do not exist until then.
 */
package com.valsaren.components.speedometers.modern_red;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.valsaren.components.speedometers.BaseSpeedosView;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedArcStaticBackgroundPainter;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedCenterGradientPainter;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedCircleBackgroundPainter;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedDivisionsPainter;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedDynamicCirclePainter;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedDynamicLinePainter;
import com.valsaren.components.speedometers.modern_red.painters.ModernRedTextPainter;

public class ModernRedSpeedometerView extends BaseSpeedosView {
    private ModernRedDivisionsPainter divisionsPainter;
    private ModernRedTextPainter textPainter;

    private ModernRedArcStaticBackgroundPainter arcStaticBackground;
    private ModernRedCircleBackgroundPainter circleBackgroundPainter;
    private ModernRedDynamicCirclePainter dynamicCirclePainter;
    private ModernRedDynamicLinePainter dynamicLinePainter;
    private ModernRedCenterGradientPainter gradient;

    /**
     * Speed divided by maximum speed, not clamped here; at zero or below, onDraw skips the fill
     * and needle, while the two dynamic painters clamp their own copies to 0..1.
     */
    private float progress;

    public ModernRedSpeedometerView(Context context) {
        super(context);
        init(context);
    }

    public ModernRedSpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ModernRedSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ModernRedSpeedometerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Painters are only constructed here; none has any geometry until onSizeChanged hands it a
        // center and radius.
        circleBackgroundPainter = new ModernRedCircleBackgroundPainter(context);
        arcStaticBackground = new ModernRedArcStaticBackgroundPainter(context);

        divisionsPainter = new ModernRedDivisionsPainter();
        gradient = new ModernRedCenterGradientPainter();

        textPainter = new ModernRedTextPainter(context);
        dynamicCirclePainter = new ModernRedDynamicCirclePainter(context);
        dynamicLinePainter = new ModernRedDynamicLinePainter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order sets the layering: static arc, progress fill over it, tick lines across both,
        // needle, rim stroke, then the dark center disk and gradient covering the inner ends of
        // the wedges and ticks, and text last so it stays on top.
        arcStaticBackground.draw(canvas);
        if (progress > 0) dynamicCirclePainter.draw(canvas);
        divisionsPainter.draw(canvas);
        if (progress > 0) dynamicLinePainter.draw(canvas);
        circleBackgroundPainter.draw(canvas);
        gradient.draw(canvas);
        textPainter.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves of the smaller side, so the gauge fits: a 600x400 view gives center (300,
        // 200) and radius 200, and an odd side drops the half pixel.
        center = new Point(w / 2, h / 2);
        radius = Math.min(w, h) / 2;

        // Every painter receives the same Point instance and radius value.
        circleBackgroundPainter.onSizeChanged(center, radius);
        arcStaticBackground.onSizeChanged(center, radius);

        divisionsPainter.onSizeChanged(center, radius);
        gradient.onSizeChanged(center, radius);

        textPainter.onSizeChanged(center, radius);
        dynamicCirclePainter.onSizeChanged(center, radius);
        dynamicLinePainter.onSizeChanged(center, radius);
    }

    @Override
    protected void onMaxSpeedChanged() {
        super.onMaxSpeedChanged();
        textPainter.setMaximumSpeed(String.valueOf(getMaximumSpeed()));
        // Recomputed because the denominator changed: speed 60 against a new maximum of 240 gives
        // 0.25, which the painters turn into a 62.5 degree sweep.
        progress = (float) speed / (float) getMaximumSpeed();
        dynamicCirclePainter.setProgress(progress);
        dynamicLinePainter.setProgress(progress);
        invalidate();
    }

    @Override
    protected void onProgressValueChanged(int value) {
        // External progress values go through setSpeed, so the text and both dynamic painters
        // update together.
        setSpeed(value);
    }

    @Override
    protected void onSpeedUnitsChanged() {
        super.onSpeedUnitsChanged();
        // Refreshes the units label along with the maximum label and progress, the same steps
        // onMaxSpeedChanged takes.
        textPainter.setUnits(speedUnitText);
        textPainter.setMaximumSpeed(String.valueOf(getMaximumSpeed()));
        progress = (float) speed / (float) getMaximumSpeed();
        dynamicCirclePainter.setProgress(progress);
        dynamicLinePainter.setProgress(progress);
        invalidate();
    }

    @Override
    public void setSpeed(int speed) {
        super.setSpeed(speed);
        // The text shows the value as passed while the painters clamp progress, so speed 300 with
        // maximum 240 reads 300 but the fill stops at the end of the arc.
        textPainter.setSpeed(String.valueOf(speed));
        progress = (float) speed / (float) getMaximumSpeed();
        dynamicCirclePainter.setProgress(progress);
        dynamicLinePainter.setProgress(progress);
        invalidate();
    }
}
