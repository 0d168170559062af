package app.store;

import android.content.Context;
import android.net.Uri;
import android.util.Size;

import androidx.sqlite.db.SimpleSQLiteQuery;

import app.items.dao.ItemDao;

import com.telvavik.android.dashcamsdk.library.internal.data.AppDatabase;
import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;

import converters.Converters2;

import java.util.ArrayList;
import java.util.List;

import library.ItemBuilder;
import library.ItemBuilderFactory;
import library.LibraryItem;

import media.MediaItem;

/**
 * The video library's item store: the only bridge between VideoLibrary and the Room database.
 * Items are kept as rows of the items table; the type column holds the file's MIME type, so
 * "image/..." rows are photos and every other row is a video. Calls block on the database and
 * run on the library's executor.
 */
public class LibraryStore {
    private static final String IMAGE_TYPES = "image/%";

    private static LibraryStore instance;

    private final ItemDao itemDao;

    LibraryStore(ItemDao itemDao) {
        this.itemDao = itemDao;
    }

    public static synchronized LibraryStore getInstance(Context context) {
        if (instance == null) {
            instance = new LibraryStore(AppDatabase.getInstance(context.getApplicationContext()).itemDao());
        }
        return instance;
    }

    /**
     * Items that pass the filter, ordered by the field; LOCKED takes manual and automatic locks.
     */
    public List<LibraryItem> queryItems(LibraryItemFilterType filter, LibraryItemOrderByField sort, boolean ascending) {
        StringBuilder sql = new StringBuilder("SELECT * FROM items");
        List<Object> args = new ArrayList<>();
        switch (filter) {
            case VIDEO:
                sql.append(" WHERE (type IS NULL OR type NOT LIKE ?)");
                args.add(IMAGE_TYPES);
                break;
            case IMAGE:
                sql.append(" WHERE type LIKE ?");
                args.add(IMAGE_TYPES);
                break;
            case LOCKED:
                sql.append(" WHERE lock_state IS NOT NULL AND lock_state != ?");
                args.add(LibraryItemLockState.UNLOCKED.name());
                break;
            case ALL:
            default:
                break;
        }
        sql.append(" ORDER BY ").append(orderColumn(sort)).append(ascending ? " ASC" : " DESC");
        List<MediaItem> rows = itemDao.queryItems(new SimpleSQLiteQuery(sql.toString(), args.toArray()));
        List<LibraryItem> items = new ArrayList<>(rows.size());
        for (MediaItem row : rows) {
            items.add(toLibraryItem(row));
        }
        return items;
    }

    private static String orderColumn(LibraryItemOrderByField sort) {
        switch (sort) {
            case ENDED:
                return "date_created + IFNULL(duration, 0)";
            case FILE_SIZE:
                return "file_size";
            case DURATION:
                return "duration";
            case CREATED:
            default:
                return "date_created";
        }
    }

    /**
     * Adds the item, or replaces the row with the same id.
     */
    public void addItem(LibraryItem item) {
        itemDao.insertItem(toMediaItem(item));
    }

    public void updateItem(LibraryItem item) {
        itemDao.updateItem(toMediaItem(item));
    }

    /**
     * File URIs of all stored items, in a list the caller may change.
     */
    public List<Uri> getCachedUris() {
        return new ArrayList<>(itemDao.getAllFileUris());
    }

    public LibraryItem getItem(Uri fileUri) {
        MediaItem row = itemDao.findByFileUri(Converters2.uriToString(fileUri));
        return row != null ? toLibraryItem(row) : null;
    }

    public void removeItemByUri(Uri fileUri) {
        itemDao.deleteByUri(fileUri);
    }

    public void removeItem(String id) {
        itemDao.deleteById(id);
    }

    /**
     * Removes and returns the oldest unlocked item, else the oldest automatically locked one;
     * null when only manually locked items (or none) are left.
     */
    public LibraryItem getOldestItem() {
        MediaItem row = itemDao.findNextToDelete();
        return row != null ? toLibraryItem(row) : null;
    }

    private static MediaItem toMediaItem(LibraryItem item) {
        Long duration = item instanceof ItemBuilder ? ((ItemBuilder) item).getDurationMs() : null;
        Size size = item.getSizeInPixels();
        return new MediaItem(item.getId(), item.getMimeType(), item.getThumbnailUri(), item.getUri(),
                item.getDate(), duration, item.getSizeBytes(),
                size != null ? size.getWidth() : 0, size != null ? size.getHeight() : 0,
                item.getLockState());
    }

    private static LibraryItem toLibraryItem(MediaItem row) {
        LibraryItem.Builder<?> builder;
        if (row.type != null && row.type.startsWith("image/")) {
            builder = ItemBuilderFactory.builder();
        } else {
            builder = ItemBuilder.builder().setDurationMs(row.duration != null ? row.duration : 0);
        }
        return builder.setId(row.id)
                .setUri(row.fileUri)
                .setThumbnailUri(row.thumbnailUri)
                .setDate(row.dateCreated)
                .setMimeType(row.type)
                .setSizeBytes(row.fileSize != null ? row.fileSize : 0)
                .setSizeInPixels(new Size(row.widthInPixels, row.heightInPixels))
                .setLockState(row.lockState != null ? row.lockState : LibraryItemLockState.UNLOCKED)
                .build();
    }
}
