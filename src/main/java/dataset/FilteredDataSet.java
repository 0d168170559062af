package dataset;

import android.os.Handler;
import android.os.Looper;

import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;

import library.LibraryApi;
import library.LibraryItem;

/**
 * The media list rows of one library, limited to the chosen kind of item. It reloads when the
 * filter changes or items are added, and follows updates and deletions row by row.
 */
public class FilteredDataSet extends MediaDataSet implements LibraryApi.Listener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LibraryApi library;
    private LibraryItemFilterType filter = LibraryItemFilterType.ALL;

    public FilteredDataSet(LibraryApi library) {
        this.library = library;
        if (library != null) {
            library.addListener(this);
            reload();
        }
    }

    /**
     * Stops following the library, once the screen that shows these rows lets them go.
     */
    public void release() {
        if (library != null) {
            library.removeListener(this);
        }
    }

    public void setFilter(LibraryItemFilterType filter) {
        if (this.filter != filter) {
            this.filter = filter;
            reload();
        }
    }

    private void reload() {
        if (library == null) {
            return;
        }
        final LibraryItemFilterType requested = filter;
        library.getItems(requested, LibraryItemOrderByField.CREATED, false, items -> mainHandler.post(() -> {
            // A result for a filter that has been replaced meanwhile is dropped.
            if (requested == filter) {
                setItems(items);
            }
        }));
    }

    @Override
    public void delete(int position, DeleteCallback callback) {
        Object row = getRow(position);
        if (library == null || !(row instanceof LibraryItem)) {
            callback.onResult(false);
            return;
        }
        final LibraryItem item = (LibraryItem) row;
        library.deleteItem(item, success -> mainHandler.post(() -> {
            if (success) {
                int index = indexOfItem(item);
                if (index >= 0) {
                    removeRow(index);
                }
            }
            callback.onResult(success);
        }));
    }

    @Override
    public void onItemAdded(LibraryItem item) {
        mainHandler.post(this::reload);
    }

    @Override
    public void onItemUpdated(LibraryItem item) {
        mainHandler.post(() -> {
            int index = indexOfItem(item);
            if (index >= 0) {
                replaceRow(index, item);
            }
        });
    }

    @Override
    public void onItemDeleted(LibraryItem item) {
        mainHandler.post(() -> {
            int index = indexOfItem(item);
            if (index >= 0) {
                removeRow(index);
            }
        });
    }
}
