package com.telvavik.sdk.routevisualization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvavik.sdk.common.Color;

import mivono.android.navigationsystem.NavigationSystem;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects display options. Every field stays null, or false for the flags, until its setter is
 * called. Marker images are converted to bytes only in build().
 */
public class RouteDisplayParametersBuilder {

    Float minRouteWidth;

    Float maxRouteWidth;

    Color routeColor;

    Boolean showRouteHalo;

    Color routeHaloColor;

    Boolean showDirectionArrows;

    Boolean showWaypoints;

    Boolean showTraffic;

    /**
     * Becomes true on any setStartMarker call, including one with null, and nothing sets it back
     * to false.
     */
    boolean isStartMarkerSet = false;

    RouteMarker startMarker;

    boolean isFinishMarkerSet = false;

    RouteMarker finishMarker;

    boolean isIntermediateStopMarkerSet = false;

    RouteMarker intermediateStopMarker;

    @NonNull
    public RouteDisplayParameters build() {

        // Conversion runs on every build call. One builder can produce several parameter objects,
        // each with its own freshly copied pixel arrays.
        MarkerParameters startMarkerParameters = new MarkerParameters(startMarker);
        MarkerParameters finishMarkerParameters = new MarkerParameters(finishMarker);
        MarkerParameters intermediateStopMarkerParameters = new MarkerParameters(intermediateStopMarker);

        return new RouteDisplayParameters(minRouteWidth,
                maxRouteWidth,
                routeColor,
                showRouteHalo,
                routeHaloColor,
                showDirectionArrows,
                showWaypoints,
                showTraffic,
                isStartMarkerSet,
                startMarkerParameters.imageBuffer,
                startMarkerParameters.size,
                startMarkerParameters.anchorPoint,
                isFinishMarkerSet,
                finishMarkerParameters.imageBuffer,
                finishMarkerParameters.size,
                finishMarkerParameters.anchorPoint,
                isIntermediateStopMarkerSet,
                intermediateStopMarkerParameters.imageBuffer,
                intermediateStopMarkerParameters.size,
                intermediateStopMarkerParameters.anchorPoint);
    }

    // Copies the whole pixel buffer, from its start up to its limit, into a new array.
    static private byte[] getImagePixels(NavigationSystem.ImageData ImageData) {
        // The array is sized by the limit and the buffer is rewound to position 0, so get reads
        // from the very start. Without the rewind, a buffer that was already read would have fewer
        // remaining bytes than the array, and get would throw BufferUnderflowException. The cast
        // binds the call to Buffer.rewind() rather than a covariant subclass override.
        byte[] pixels = new byte[ImageData.pixels.limit()];
        ((Buffer) ImageData.pixels).rewind();
        ImageData.pixels.get(pixels);
        return pixels;
    }

    /**
     * Turns an optional marker into the three values stored per marker. A null marker and a failed
     * image conversion give the same fallback: no bytes, size [0, 0], anchor [0.5, 0.5].
     */
    static private class MarkerParameters {
        @Nullable
        final byte[] imageBuffer;

        final ArrayList<Integer> size;

        final ArrayList<Float> anchorPoint;

        MarkerParameters(@Nullable RouteMarker marker) {
            if (marker != null) {
                // This conversion may return null, which sends the marker to the fallback branch
                // below.
                NavigationSystem.ImageData imageData = NavigationSystem.drawableToRgbaBytes(marker.getImage());
                if (imageData != null) {
                    imageBuffer = getImagePixels(imageData);
                    size = new ArrayList<>(Arrays.asList(imageData.width, imageData.height));
                    // The marker's anchor point must be non-null here. Its x and y are stored in
                    // that order, matching width then height above.
                    anchorPoint = new ArrayList<>(Arrays.asList(marker.getAnchorPoint().x, marker.getAnchorPoint().y));
                } else {
                    imageBuffer = null;
                    // Boxed locals make Arrays.asList produce List<Integer> and List<Float>.
                    // Wrapping that in ArrayList gives the field type and a resizable list instead
                    // of the fixed-size view.
                    Integer zero = 0;
                    size = new ArrayList<> (Arrays.asList(zero, zero));
                    Float half = 0.5f;
                    anchorPoint = new ArrayList<> (Arrays.asList(half, half));
                }
            } else {
                imageBuffer = null;
                Integer zero = 0;
                size = new ArrayList<> (Arrays.asList(zero, zero));
                Float half = 0.5f;
                anchorPoint = new ArrayList<> (Arrays.asList(half, half));
            }
        }
    }

    /**
     * A route marker will be displayed
     * on the finish point in an automatically built route.
     * @param marker Route marker.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setFinishMarker(@Nullable RouteMarker marker) {
        this.finishMarker = marker;
        this.isFinishMarkerSet = true;
        return this;
    }

    /**
     * A route marker will be displayed
     * on the intermediate stop waypoint in an automatically built route.
     * @param marker Route marker.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setIntermediateStopMarker(@Nullable RouteMarker marker) {
        this.intermediateStopMarker = marker;
        this.isIntermediateStopMarkerSet = true;
        return this;
    }

    /**
     * @param maxRouteWidth Maximum route width.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setMaxRouteWidth(float maxRouteWidth) {
        this.maxRouteWidth = maxRouteWidth;
        return this;
    }

    /**
     * @param minRouteWidth Minimum route width.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setMinRouteWidth(float minRouteWidth) {
        this.minRouteWidth = minRouteWidth;
        return this;
    }

    /**
     * Route color.
     * @param routeColor Displayed route color.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setRouteColor(@NonNull Color routeColor) {
        this.routeColor = routeColor;
        return this;
    }

    /**
     * Route halo color.
     * @param routeHaloColor Color of the halo around the route.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setRouteHaloColor(@NonNull Color routeHaloColor) {
        this.routeHaloColor = routeHaloColor;
        return this;
    }

    /**
     * @param showDirectionArrows Whether direction arrows are shown.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setShowDirectionArrows(boolean showDirectionArrows) {
        this.showDirectionArrows = showDirectionArrows;
        return this;
    }

    /**
     * @param showRouteHalo Whether the route halo is shown.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setShowRouteHalo(boolean showRouteHalo) {
        this.showRouteHalo = showRouteHalo;
        return this;
    }

    /**
     * @param showTraffic Whether traffic is shown on the route.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setShowTraffic(boolean showTraffic) {
        this.showTraffic = showTraffic;
        return this;
    }

    /**
     * @param showWaypoints Whether waypoints are shown.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setShowWaypoints(boolean showWaypoints) {
        this.showWaypoints = showWaypoints;
        return this;
    }

    /**
     * A route marker will be displayed
     * on the starting point in an automatically built route.
     * @param marker Route marker.
     * @return The builder itself.
     */
    @NonNull
    public RouteDisplayParametersBuilder setStartMarker(@Nullable RouteMarker marker) {
        this.startMarker = marker;
        this.isStartMarkerSet = true;
        return this;
    }
}
