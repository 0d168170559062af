/*
 * Pairs a Drawable with a PointF anchor; the builder turns it into pixel bytes, a width and
 * height, and the anchor's x and y.
 */
package com.telvavik.sdk.routevisualization;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

public final class RouteMarker {

    private final Drawable image;

    private final PointF anchorPoint;

    public RouteMarker(Drawable image, PointF anchorPoint) {
        this.image = image;
        this.anchorPoint = anchorPoint;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public Drawable getImage() {
        return image;
    }
}
