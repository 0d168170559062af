/*
 * Holds the values common to every library item, plus the generic builder that makes them. A
 * concrete builder fills the Builder fields through chained setters, and its build passes itself
 * to the package-private constructor, which copies each field. toBuilder goes the other way
 * through Builder(LibraryItem), so a changed copy starts with all the item's values. equals,
 * hashCode and toString cover the same eight fields. Equality also needs the same runtime class,
 * so items of two kinds never compare equal even with identical values.
 */
package library;

import android.net.Uri;
import android.util.Size;

import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;

import java.util.Date;
import java.util.Objects;

/**
 * One file of the video library, a video ({@link ItemBuilder}) or a photo
 * ({@link ItemBuilderFactory}). Items are immutable; {@link #toBuilder()} gives a builder for a
 * changed copy, e.g. after a thumbnail was made or the lock state changed.
 */
public abstract class LibraryItem {
    private final String id;
    private final Uri uri;
    private final Uri thumbnailUri;
    private final Date date;
    private final String mimeType;
    private final long sizeBytes;
    private final Size sizeInPixels;
    private final LibraryItemLockState lockState;

    /**
     * Takes each value from the builder as is, with no check. A builder whose setters were never
     * called gives a null id, uri, date and mime type and a size of 0 bytes.
     */
    LibraryItem(Builder<?> builder) {
        id = builder.id;
        uri = builder.uri;
        thumbnailUri = builder.thumbnailUri;
        date = builder.date;
        mimeType = builder.mimeType;
        sizeBytes = builder.sizeBytes;
        sizeInPixels = builder.sizeInPixels;
        lockState = builder.lockState;
    }

    public String getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Null until a thumbnail has been written.
     */
    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public Date getDate() {
        return date;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public Size getSizeInPixels() {
        return sizeInPixels;
    }

    public LibraryItemLockState getLockState() {
        return lockState;
    }

    /**
     * Calls the visitor's method for this item's kind.
     */
    public abstract void accept(ItemVisitor visitor);

    public abstract Builder<?> toBuilder();

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps equals symmetric across
        // subclasses: two kinds with equal fields are different items.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        LibraryItem that = (LibraryItem) o;
        // Every field takes part, thumbnailUri and lockState included. A copy made with a new
        // thumbnail or lock state is therefore not equal to the item it came from.
        return sizeBytes == that.sizeBytes
                && Objects.equals(id, that.id)
                && Objects.equals(uri, that.uri)
                && Objects.equals(thumbnailUri, that.thumbnailUri)
                && Objects.equals(date, that.date)
                && Objects.equals(mimeType, that.mimeType)
                && Objects.equals(sizeInPixels, that.sizeInPixels)
                && lockState == that.lockState;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items always have equal hash
        // codes.
        return Objects.hash(id, uri, thumbnailUri, date, mimeType, sizeBytes, sizeInPixels, lockState);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", uri=" + uri + ", thumbnailUri=" + thumbnailUri
                + ", date=" + date + ", mimeType=" + mimeType + ", sizeBytes=" + sizeBytes
                + ", sizeInPixels=" + sizeInPixels + ", lockState=" + lockState + "}";
    }

    /**
     * Builder of the common values; each setter returns the concrete builder, so calls chain into
     * the kind's own setters.
     */
    public abstract static class Builder<B extends Builder<B>> {
        private String id;
        private Uri uri;
        private Uri thumbnailUri;
        private Date date;
        private String mimeType;
        private long sizeBytes;
        /**
         * An item built without setSizeInPixels reports 0 x 0 rather than null, and one built
         * without setLockState is UNLOCKED.
         */
        private Size sizeInPixels = new Size(0, 0);
        private LibraryItemLockState lockState = LibraryItemLockState.UNLOCKED;

        Builder() {
        }

        /**
         * Assigns the item's own references, so only the values that change need setting before
         * build.
         */
        Builder(LibraryItem item) {
            id = item.id;
            uri = item.uri;
            thumbnailUri = item.thumbnailUri;
            date = item.date;
            mimeType = item.mimeType;
            sizeBytes = item.sizeBytes;
            sizeInPixels = item.sizeInPixels;
            lockState = item.lockState;
        }

        /**
         * Each concrete builder returns itself here. That lets the setters below return B rather
         * than Builder, so a chain such as setId(...).setUri(...) keeps the concrete builder type
         * and can go on into its own setters.
         */
        abstract B self();

        public B setId(String id) {
            this.id = id;
            return self();
        }

        public B setUri(Uri uri) {
            this.uri = uri;
            return self();
        }

        public B setThumbnailUri(Uri thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
            return self();
        }

        public B setDate(Date date) {
            this.date = date;
            return self();
        }

        public B setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return self();
        }

        public B setSizeBytes(long sizeBytes) {
            this.sizeBytes = sizeBytes;
            return self();
        }

        public B setSizeInPixels(Size sizeInPixels) {
            this.sizeInPixels = sizeInPixels;
            return self();
        }

        public B setLockState(LibraryItemLockState lockState) {
            this.lockState = lockState;
            return self();
        }

        public abstract LibraryItem build();
    }
}
