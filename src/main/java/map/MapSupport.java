package map;

import android.util.Size;

/**
 * The overlay's scale for a recording size: the overlay is laid out for a 1920-wide frame, so 1920
 * gives 1 and 1280 gives 2/3. The same figures are the mini-map's size in inches, a 4:3 box (1 x
 * 0.75 for 1920 wide).
 */
public final class MapSupport {
    private static final float REFERENCE_FRAME_WIDTH = 1920f;

    private MapSupport() {
    }

    public static float widthFor(Size recordingSize) {
        return recordingSize.getWidth() / REFERENCE_FRAME_WIDTH;
    }

    public static float heightFor(Size recordingSize) {
        return widthFor(recordingSize) * 3f / 4f;
    }
}
