/*
 * Static helper that forwards to Canvas.saveLayerAlpha and returns its save count, plus a callback
 * interface for drawing onto a canvas.
 */
package ixbevel;

import android.graphics.Canvas;

public abstract class CanvasUtils {
    public static int saveLayerWithAlpha(Canvas canvas, float l, float t, float r, float b, int alpha) {
        return canvas.saveLayerAlpha(l, t, r, b, alpha);
    }

    public interface CanvasDrawer {
        void draw(Canvas canvas);
    }
}
