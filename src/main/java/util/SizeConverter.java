package util;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.Size;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Video and camera size helpers: picking the supported size closest to a wanted one, converting
 * the camera's sizes and aligning sizes for the encoder.
 */
public final class SizeConverter {
    private SizeConverter() {
    }

    /**
     * The size whose area is nearest the target's; among equals, the one whose aspect ratio is
     * nearest. The target itself when the list is null or empty.
     */
    public static Size closestSize(List<Size> sizes, Size target) {
        if (sizes == null || sizes.isEmpty()) {
            return target;
        }
        Size best = null;
        long bestAreaDiff = Long.MAX_VALUE;
        double bestRatioDiff = Double.MAX_VALUE;
        double targetRatio = (double) target.getWidth() / target.getHeight();
        long targetArea = (long) target.getWidth() * target.getHeight();
        for (Size size : sizes) {
            long areaDiff = Math.abs((long) size.getWidth() * size.getHeight() - targetArea);
            double ratioDiff = Math.abs((double) size.getWidth() / size.getHeight() - targetRatio);
            if (areaDiff < bestAreaDiff || (areaDiff == bestAreaDiff && ratioDiff < bestRatioDiff)) {
                best = size;
                bestAreaDiff = areaDiff;
                bestRatioDiff = ratioDiff;
            }
        }
        return best;
    }

    public static Size closestSize(Size[] sizes, Size target) {
        return closestSize(sizes == null ? null : Arrays.asList(sizes), target);
    }

    public static Size convert(Camera.Size size) {
        return new Size(size.width, size.height);
    }

    /** Both sides rounded down to a multiple of alignment (encoders want even sizes). */
    public static Size alignTo(Size size, int alignment) {
        return new Size(size.getWidth() / alignment * alignment, size.getHeight() / alignment * alignment);
    }

    public static String describe(CamcorderProfile profile) {
        if (profile == null) {
            return "null";
        }
        return String.format(Locale.US, "%dx%d@%dfps, %d bps, codec %d, %ds",
                profile.videoFrameWidth, profile.videoFrameHeight, profile.videoFrameRate,
                profile.videoBitRate, profile.videoCodec, profile.duration);
    }
}
