/*
 * Plain mutable holder of one stored item: the constructor assigns each argument to its field as
 * given, and callers may change fields afterwards.
 */
package media;

import android.net.Uri;

import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;

import java.util.Date;

/**
 * One row of the library's {@code items} table, as {@code ItemDaoImpl} binds and reads it.
 */
public class MediaItem {
    public String id;
    public String type;
    public Uri thumbnailUri;
    public Uri fileUri;
    public Date dateCreated;
    /**
     * duration and fileSize are boxed Long and may be null; the pixel sizes are plain ints and
     * cannot be.
     */
    public Long duration;
    public Long fileSize;
    public int widthInPixels;
    public int heightInPixels;
    public LibraryItemLockState lockState;

    public MediaItem(String id, String type, Uri thumbnailUri, Uri fileUri, Date dateCreated,
            Long duration, Long fileSize, int widthInPixels, int heightInPixels,
            LibraryItemLockState lockState) {
        this.id = id;
        this.type = type;
        this.thumbnailUri = thumbnailUri;
        this.fileUri = fileUri;
        this.dateCreated = dateCreated;
        this.duration = duration;
        this.fileSize = fileSize;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
        this.lockState = lockState;
    }
}
