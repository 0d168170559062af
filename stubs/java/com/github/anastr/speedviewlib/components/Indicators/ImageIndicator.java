package com.github.anastr.speedviewlib.components.Indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the speedview library's image indicator (the library is not served by any Maven
 * repository): draws a drawable pointing up at 270 degrees, centred in the view and turned to the
 * speed.
 */
public class ImageIndicator extends Indicator<ImageIndicator> {
    private final Drawable image;

    public ImageIndicator(Context context, Drawable image) {
        super(context);
        this.image = image;
    }

    @Override
    public void draw(Canvas canvas, int viewWidth, int viewHeight, float degree) {
        if (image == null) {
            return;
        }
        float cx = viewWidth / 2f;
        float cy = viewHeight / 2f;
        canvas.save();
        canvas.rotate(degree + 90f, cx, cy);
        image.setBounds(0, 0, viewWidth, viewHeight);
        image.draw(canvas);
        canvas.restore();
    }
}
