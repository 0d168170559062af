/*
 * Implements LibraryItemFactory.MediaInfo as an immutable pair of a duration in milliseconds and a
 * non-null pixel Size, with value equality against any MediaInfo.
 */
package app.library;

import android.util.Size;

final class MediaItemInfo extends LibraryItemFactory.MediaInfo {
    private final long durationMs;
    private final Size size;

    MediaItemInfo(long durationMs, Size size) {
        this.durationMs = durationMs;
        // A null size fails here at construction, so equals, hashCode and toString can use size
        // without checks.
        if (size == null) {
            throw new NullPointerException("Null sizeInPixels");
        }
        this.size = size;
    }

    @Override
    public long durationMs() {
        return durationMs;
    }

    @Override
    public Size size() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryItemFactory.MediaInfo) {
            LibraryItemFactory.MediaInfo that = (LibraryItemFactory.MediaInfo) o;
            if (durationMs == that.durationMs() && size.equals(that.size())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The long duration is folded to 32 bits by xoring its high and low halves, then mixed
        // with the size hash using the multiplier 1000003.
        return ((int) (durationMs ^ durationMs >>> 32) ^ 1000003) * 1000003 ^ size.hashCode();
    }

    @Override
    public String toString() {
        return "MediaItemInfo{durationMillis=" + durationMs + ", sizeInPixels=" + size + "}";
    }
}
