package map;

import android.util.Size;

import app.camera.OverlayConfiguration;

/**
 * Whether a recording carries the map overlay, and the overlay's size (in dp) for a recording
 * size: a 4:3 box whose width is a fixed share of the frame width, 200 x 150 for 1920 wide.
 */
public final class MapSupport {
    private static final float FRAME_WIDTH_PER_MAP_WIDTH = 9.6f;

    private MapSupport() {
    }

    /**
     * Whether the recording carries the host's overlay view at all: any overlay configuration.
     */
    public static boolean isMapSupported(OverlayConfiguration config) {
        return config != null;
    }

    public static boolean isMapEnabled(OverlayConfiguration config) {
        return config != null && config.isMapEnabled();
    }

    public static float widthFor(Size recordingSize) {
        return recordingSize.getWidth() / FRAME_WIDTH_PER_MAP_WIDTH;
    }

    public static float heightFor(Size recordingSize) {
        return widthFor(recordingSize) * 3f / 4f;
    }
}
