package com.telvavik.sdk.positioning;

import com.telvavik.sdk.common.MapCoordinates;

/** A position as the engine places it: the coordinates, and whether they were snapped to a road. */
public final class Position {
    private final MapCoordinates coordinates;
    private final boolean snapped;

    Position(MapCoordinates coordinates, boolean snapped) {
        this.coordinates = coordinates;
        this.snapped = snapped;
    }

    public MapCoordinates coordinates() {
        return coordinates;
    }

    public boolean isSnapped() {
        return snapped;
    }
}
