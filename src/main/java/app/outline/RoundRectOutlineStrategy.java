/*
 * Gives a view a rounded-rectangle outline from the shared shape model and bounds. Each
 * updateOutline takes the radius from the model's corner size, then marks the outline ready when
 * the shape is a plain rectangle or its edges reduce to one round rect. In the edge case, the
 * bounds are widened on one side and the radius is replaced by the edge size. The provider
 * installed in the constructor reads those bounds and that radius; when the outline isn't ready,
 * or clipping is forced, the view is redrawn instead.
 */
package app.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Strategy for handling round rect and edge treatment shapes using ViewOutlineProvider */
class RoundRectOutlineStrategy extends OutlineStrategy {
    /**
     * The radius handed to setRoundRect. updateOutline and the edge path write it, and the
     * provider reads it.
     */
    private float outlineRadius = 0;
    /**
     * True only after the last updateOutline found a shape that a round rect can express.
     */
    private boolean outlineReady = false;

    RoundRectOutlineStrategy(View view) {
        setupOutlineProvider(view);
    }

    /** Calculates the corner radius from shape model and bounds. */
    private float computeCornerRadius() {
        if (shapeModel != null && bounds != null) {
            return shapeModel.cornerSize.calculateSize(bounds);
        }
        return 0;
    }

    /** Sets up the outline provider for the view. */
    private void setupOutlineProvider(View view) {
        view.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The coordinates are cast from float to int, which drops the fraction
                        // (10.7 becomes 10); the radius stays a float.
                        if (shapeModel != null && !bounds.isEmpty()) {
                            outline.setRoundRect(
                                    (int) bounds.left,
                                    (int) bounds.top,
                                    (int) bounds.right,
                                    (int) bounds.bottom,
                                    outlineRadius);
                        }
                    }
                });
    }

    /** Returns true if the shape bounds represent a rectangle. */
    private boolean isRectShape() {
        return !bounds.isEmpty() && shapeModel != null && shapeModel.isRectBounds(bounds);
    }

    /**
     * Calculates round rect bounds for edge treatment shapes. Some shapes, when using
     * ViewOutlineProvider, can be simply represented by a round rect outline.
     */
    private boolean applyEdgeOutline() {
        // When called through updateOutline, a plain rectangle never gets here, because
        // isRectShape is checked first and || skips this call.
        if (bounds.isEmpty()
                || shapeModel == null
                || !edgeEnabled
                || shapeModel.isRectBounds(bounds)
                || !hasEdgeTreatments(shapeModel)) {
            return false;
        }

        float leftEdgeSize = shapeModel.getLeftEdge().calculateSize(bounds);
        float topEdgeSize = shapeModel.getTopEdge().calculateSize(bounds);
        float rightEdgeSize = shapeModel.getRightEdge().calculateSize(bounds);
        float bottomEdgeSize = shapeModel.getBottomEdge().calculateSize(bounds);

        // Example: bounds 0,0,100,40 with top and bottom edges of 20 and no side edges become
        // -20,0,100,40, with radius 20. The bounds change in place, so the provider draws the
        // moved rectangle.
        if (leftEdgeSize == 0
                && rightEdgeSize == 0
                && topEdgeSize == bottomEdgeSize) {
            bounds.set(bounds.left - topEdgeSize, bounds.top, bounds.right, bounds.bottom);
            outlineRadius = topEdgeSize;
            return true;
        } else if (leftEdgeSize == 0
                && topEdgeSize == 0
                && rightEdgeSize == bottomEdgeSize) {
            // Each branch moves one side of the shared bounds by the matching edge size and uses
            // that size as the radius. Only these four patterns are handled.
            bounds.set(bounds.left, bounds.top - rightEdgeSize, bounds.right, bounds.bottom);
            outlineRadius = rightEdgeSize;
            return true;
        } else if (topEdgeSize == 0
                && bottomEdgeSize == 0
                && leftEdgeSize == rightEdgeSize) {
            bounds.set(bounds.left, bounds.top, bounds.right + leftEdgeSize, bounds.bottom);
            outlineRadius = leftEdgeSize;
            return true;
        } else if (rightEdgeSize == 0
                && bottomEdgeSize == 0
                && leftEdgeSize == topEdgeSize) {
            bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + leftEdgeSize);
            outlineRadius = leftEdgeSize;
            return true;
        }

        // Other combinations are not supported
        return false;
    }

    // Whether all four corners of the model are CornerTreatment instances
    private static boolean hasEdgeTreatments(ShapeModel model) {
        return model.getTopLeftCorner() instanceof CornerTreatment
                && model.getTopRightCorner() instanceof CornerTreatment
                && model.getBottomLeftCorner() instanceof CornerTreatment
                && model.getBottomRightCorner() instanceof CornerTreatment;
    }

    @Override
    void updateOutline(View view) {
        outlineRadius = computeCornerRadius();
        // The radius is reset from the corner size first, so an edge radius from an earlier call
        // does not carry over. The edge check runs only when the shape isn't a plain rectangle.
        outlineReady = isRectShape() || applyEdgeOutline();

        view.setClipToOutline(!shouldUseClipping());
        if(shouldUseClipping()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    @Override
    boolean shouldUseClipping() {
        // The redraw path is used whenever no round rect fits the shape, or when clipping is
        // forced.
        return !outlineReady || forceClipping;
    }
}
