/*
 * Holds one set of route styling values and three route markers (start, finish, intermediate
 * stop), which RouteDisplayParametersBuilder.build assembles and RouteVisualizerRequest passes,
 * together with routes, to native code. The styling values are boxed so that null can stand for a
 * setting the builder was never given. Each marker is flattened into a pixel byte array, a
 * two-element size list and a two-element anchor list, plus a flag telling whether its setter was
 * called. Fields are package-private, so code in this package can read them directly while other
 * code uses the getters.
 */
package com.telvavik.sdk.routevisualization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvavik.sdk.common.Color;

import java.util.ArrayList;

/**
 * Stores parameters for route display, created through a {@link RouteDisplayParametersBuilder}.
 */
public final class RouteDisplayParameters {

    /**
     * Null when built without setMinRouteWidth; the builder stores whatever float it is given,
     * with no range check against maxRouteWidth.
     */
    @Nullable final Float minRouteWidth;

    @Nullable final Float maxRouteWidth;

    @Nullable final Color routeColor;

    /**
     * Each Boolean toggle has three states: true, false, or null when the builder's matching
     * setter was not called.
     */
    @Nullable final Boolean showRouteHalo;

    @Nullable final Color routeHaloColor;

    @Nullable final Boolean showDirectionArrows;

    @Nullable final Boolean showWaypoints;

    @Nullable final Boolean showTraffic;

    /**
     * Becomes true once setStartMarker is called, even with a null marker, so a true flag
     * alongside a null startMarker separates a call with null from no call at all.
     */
    final boolean isStartMarkerSet;

    /**
     * Pixel bytes copied from the image data the builder obtained from the marker's Drawable; null
     * when there is no marker or that conversion returned no image data.
     */
    @Nullable final byte[] startMarker;

    /**
     * When built by the builder this always has two entries, width then height, and is [0, 0]
     * whenever startMarker is null.
     */
    final ArrayList<Integer> startMarkerSize;

    /**
     * Two entries, x then y, taken from the marker's PointF; falls back to [0.5, 0.5] when no
     * image data was produced.
     */
    final ArrayList<Float> startMarkerAnchorPoint;

    /**
     * The finish and intermediate-stop groups below follow the same four-field pattern and the
     * same defaults as the start marker group.
     */
    final boolean isFinishMarkerSet;

    @Nullable final byte[] finishMarker;

    final ArrayList<Integer> finishMarkerSize;

    final ArrayList<Float> finishMarkerAnchorPoint;

    final boolean isIntermediateStopMarkerSet;

    @Nullable final byte[] intermediateStopMarker;

    final ArrayList<Integer> intermediateStopMarkerSize;

    final ArrayList<Float> intermediateStopMarkerAnchorPoint;

    public RouteDisplayParameters(
            @Nullable Float minRouteWidth,
            @Nullable Float maxRouteWidth,
            @Nullable Color routeColor,
            @Nullable Boolean showRouteHalo,
            @Nullable Color routeHaloColor,
            @Nullable Boolean showDirectionArrows,
            @Nullable Boolean showWaypoints,
            @Nullable Boolean showTraffic,
            boolean isStartMarkerSet,
            @Nullable byte[] startMarker,
            ArrayList<Integer> startMarkerSize,
            ArrayList<Float> startMarkerAnchorPoint,
            boolean isFinishMarkerSet,
            @Nullable byte[] finishMarker,
            ArrayList<Integer> finishMarkerSize,
            ArrayList<Float> finishMarkerAnchorPoint,
            boolean isIntermediateStopMarkerSet,
            @Nullable byte[] intermediateStopMarker,
            ArrayList<Integer> intermediateStopMarkerSize,
            ArrayList<Float> intermediateStopMarkerAnchorPoint) {
        // Each argument is stored as given, with no copying or validation, so list sizes and nulls
        // depend entirely on the caller.
        this.minRouteWidth = minRouteWidth;
        this.maxRouteWidth = maxRouteWidth;
        this.routeColor = routeColor;
        this.showRouteHalo = showRouteHalo;
        this.routeHaloColor = routeHaloColor;
        this.showDirectionArrows = showDirectionArrows;
        this.showWaypoints = showWaypoints;
        this.showTraffic = showTraffic;

        this.isStartMarkerSet = isStartMarkerSet;
        this.startMarker = startMarker;
        this.startMarkerSize = startMarkerSize;
        this.startMarkerAnchorPoint = startMarkerAnchorPoint;

        this.isFinishMarkerSet = isFinishMarkerSet;
        this.finishMarker = finishMarker;
        this.finishMarkerSize = finishMarkerSize;
        this.finishMarkerAnchorPoint = finishMarkerAnchorPoint;

        this.isIntermediateStopMarkerSet = isIntermediateStopMarkerSet;
        this.intermediateStopMarker = intermediateStopMarker;
        this.intermediateStopMarkerSize = intermediateStopMarkerSize;
        this.intermediateStopMarkerAnchorPoint = intermediateStopMarkerAnchorPoint;
    }

    /**
     * Getters hand out the stored arrays and lists themselves rather than copies, so a caller that
     * edits one also changes this object.
     */
    public byte[] getFinishMarker() {
        return finishMarker;
    }

    public ArrayList<Float> getFinishMarkerAnchorPoint() {
        return finishMarkerAnchorPoint;
    }

    public ArrayList<Integer> getFinishMarkerSize() {
        return finishMarkerSize;
    }

    public byte[] getIntermediateStopMarker() {
        return intermediateStopMarker;
    }

    public ArrayList<Float> getIntermediateStopMarkerAnchorPoint() {
        return intermediateStopMarkerAnchorPoint;
    }

    public ArrayList<Integer> getIntermediateStopMarkerSize() {
        return intermediateStopMarkerSize;
    }

    public boolean getIsFinishMarkerSet() {
        return isFinishMarkerSet;
    }

    public boolean getIsIntermediateStopMarkerSet() {
        return isIntermediateStopMarkerSet;
    }

    public boolean getIsStartMarkerSet() {
        return isStartMarkerSet;
    }

    public Float getMaxRouteWidth() {
        return maxRouteWidth;
    }

    public Float getMinRouteWidth() {
        return minRouteWidth;
    }

    public Color getRouteColor() {
        return routeColor;
    }

    public Color getRouteHaloColor() {
        return routeHaloColor;
    }

    public Boolean getShowDirectionArrows() {
        return showDirectionArrows;
    }

    public Boolean getShowRouteHalo() {
        return showRouteHalo;
    }

    public Boolean getShowTraffic() {
        return showTraffic;
    }

    public Boolean getShowWaypoints() {
        return showWaypoints;
    }

    public byte[]  getStartMarker() {
        return startMarker;
    }

    public ArrayList<Float> getStartMarkerAnchorPoint() {
        return startMarkerAnchorPoint;
    }

    public ArrayList<Integer> getStartMarkerSize() {
        return startMarkerSize;
    }

    @Override
    @NonNull
    public String toString() {
        // Marker byte arrays are concatenated through Object.toString, so they appear as a
        // type-and-hash token rather than their contents, while the lists print their elements.
        return "RouteDisplayParameters{"
                + "minRouteWidth=" + minRouteWidth + ","
                + "maxRouteWidth=" + maxRouteWidth + "," + "routeColor=" + routeColor + ","
                + "showRouteHalo=" + showRouteHalo + ","
                + "routeHaloColor=" + routeHaloColor + ","
                + "showDirectionArrows=" + showDirectionArrows + ","
                + "showWaypoints=" + showWaypoints + ","
                + "showTraffic=" + showTraffic + ","

                + "isStartMarkerSet=" + isStartMarkerSet + ","
                + "startMarker=" + startMarker + ","
                + "startMarkerSize=" + startMarkerSize + ","
                + "startMarkerAnchorPoint=" + startMarkerAnchorPoint + ","

                + "isFinishMarkerSet=" + isFinishMarkerSet + ","
                + "finishMarker=" + finishMarker + ","
                + "finishMarkerSize=" + finishMarkerSize + ","
                + "finishMarkerAnchorPoint=" + finishMarkerAnchorPoint + ","

                + "isIntermediateStopMarkerSet=" + isIntermediateStopMarkerSet + ","
                + "intermediateStopMarker=" + intermediateStopMarker + ","
                + "intermediateStopMarkerSize=" + intermediateStopMarkerSize + ","
                + "intermediateStopMarkerAnchorPoint=" + intermediateStopMarkerAnchorPoint
                + "}";
    }
}
