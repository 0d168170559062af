package library;

import androidx.documentfile.provider.DocumentFile;

import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;

import java.io.IOException;
import java.util.List;

/**
 * The video library as the app sees it: its items, their locks, its folder and its disk quota.
 * Callbacks and listener calls arrive on the thread that created the library.
 */
public interface LibraryApi {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * Loads the items that pass the filter, ordered by the given field.
     */
    void getItems(LibraryItemFilterType filter, LibraryItemOrderByField sort, boolean ascending, ItemsCallback callback);

    void setItemLockState(LibraryItem item, LibraryItemLockState lockState, LockCallback callback);

    void deleteItem(LibraryItem item, DeleteCallback callback);

    /**
     * The folder the library lives in.
     */
    DocumentFile getRootFolder();

    /**
     * Moves the library to another folder; its subfolders are created there.
     */
    void setRootFolder(DocumentFile root) throws IOException;

    /**
     * The quota in bytes that the library may fill.
     */
    void setMaxSize(long maxSizeBytes);

    /**
     * Bytes the library's items take.
     */
    long getUsedSize();

    /**
     * Bytes that may still be written: the rest of the quota, at most the free space on the disk.
     */
    long getFreeSpace();

    interface Listener {
        void onItemAdded(LibraryItem item);

        void onItemUpdated(LibraryItem item);

        void onItemDeleted(LibraryItem item);
    }

    interface ItemsCallback {
        void onItemsLoaded(List<LibraryItem> items);
    }

    interface LockCallback {
        void onComplete(boolean success);
    }

    interface DeleteCallback {
        void onComplete(boolean success);
    }
}
