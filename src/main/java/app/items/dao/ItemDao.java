/*
 * Declares the item table's reads and writes as abstract methods and builds one delete policy on
 * top of them: take the oldest unlocked item, else the oldest automatically locked one, then
 * delete it by id.
 */
package app.items.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import android.net.Uri;

import java.util.List;

import media.MediaItem;

public abstract class ItemDao {
    public abstract List<Uri> getAllFileUris();

    public abstract List<MediaItem> queryItems(SupportSQLiteQuery query);

    public abstract MediaItem findOldestAutoLocked();

    public abstract MediaItem findOldestUnlocked();

    /** Deletes and returns the oldest unlocked item, or else the oldest automatically locked one. */
    public MediaItem findNextToDelete() {
        MediaItem oldestItem = findOldestUnlocked();
        // Manually locked items match neither lookup, so when only those exist the method deletes
        // nothing and returns null.
        if (oldestItem == null) {
            oldestItem = findOldestAutoLocked();
        }

        if (oldestItem != null) {
            // The returned object is the row as read before its deletion; the count deleteById
            // returns is not checked.
            deleteById(oldestItem.id);
        }

        return oldestItem;
    }

    public abstract void insertItem(MediaItem item);

    public abstract int updateItem(MediaItem item);

    public abstract int deleteById(String uuid);

    public abstract int deleteByUri(Uri fileUri);

    public abstract MediaItem findByFileUri(String fileUri);
}
