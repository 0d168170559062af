/*
 * Keeps a library of video and image files under a root folder in step with LibraryStore, tracks
 * byte totals (all, locked, manually locked) and per-resolution stats, and reports changes to
 * listeners. Setting a root creates the media, protected and .thumbnails subfolders and starts a
 * background scan. The scan marks files in protected folders as locked, diffs what it found
 * against the store and announces the items. Lock state lives in the file name, so a lock change
 * renames the file before the store row and counters follow. Results reach callers through a
 * Handler, and lock and delete results wait for a running scan to end.
 */
package app.library;

import app.welrenix.Logger2;

import library.ItemBuilder;
import com.valsaren.android.dashcamsdk.library.LibraryItemLockState;
import library.LibraryApi;
import com.valsaren.android.dashcamsdk.library.LibraryItemFilterType;
import library.LibraryItem;
import com.valsaren.android.dashcamsdk.library.LibraryItemOrderByField;

import files.FileUtils;
import result.Callback;
import result.Result;
import androidx.documentfile.provider.DocumentFile;
import app.store.LibraryStore;
import media.MediaFiles;
import app.media.ThumbnailGenerator;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class VideoLibrary implements LibraryApi {
    private static final String TAG = "VideoLibrary";

    /**
     * Copy-on-write so posted runnables can iterate listeners while other threads add or remove
     * them.
     */
    private final List<LibraryApi.Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the library, so
     * every callback and listener call runs on that thread, in posting order.
     */
    private final Handler handler = new Handler();
    /**
     * Callbacks held back while a scan runs; guarded by its own monitor and flushed by
     * runPendingTasks when the scan ends.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();

    private DocumentFile rootFolder;
    private final Context appContext;
    private LibraryItemFactory itemFactory;
    /**
     * Starts unlimited, so until setMaxSize is given a smaller value getFreeSpace is bounded only
     * by the storage's available space.
     */
    private long maxSizeBytes = Long.MAX_VALUE;
    /**
     * The media folder is always the first entry, which getMediaFolderFile and
     * getMediaFolderDocument rely on; the protected folders follow when present.
     */
    private final List<DocumentFile> mediaFolders = new ArrayList<>();
    private final LibraryStore store;
    /**
     * Guards totalSizeBytes, lockedBytes, manualLockedBytes and statsBySize, which scans, saves,
     * deletes and lock changes update from different threads.
     */
    private final Object lock = new Object();
    /**
     * Per pixel size, Bounds.end sums item bytes and Bounds.start sums durations of items that are
     * ItemBuilder instances.
     */
    private final Map<Size, Bounds> statsBySize = new HashMap<>();
    private DocumentFile thumbnailFolder;

    /**
     * False while a new root is being applied; set true once its scan has been submitted, not when
     * the scan finishes.
     */
    private boolean ready;
    private long totalSizeBytes;
    /**
     * Manually locked bytes are also counted in lockedBytes.
     */
    private long manualLockedBytes;
    private long lockedBytes;

    /**
     * Runs scans, queries, saves, lock changes and deletes, up to four at once, so their
     * completion order is not fixed.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Single thread used only for the store updates that follow renames in updateFileLockState,
     * kept off the shared pool.
     */
    private final ExecutorService renameExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the running scan, or null when none runs; isUpdating reads it to decide whether
     * runWhenIdle queues or posts.
     */
    private final AtomicReference<Future<?>> updateTask = new AtomicReference<>(null);
    /**
     * Holds the running removeOldest job so a second call can be refused while it runs.
     */
    private final AtomicReference<Future<?>> removeTask = new AtomicReference<>(null);
    /**
     * Identity of the latest scan; a scan that finds another object here stops and leaves
     * updateTask and pending tasks to the newer scan.
     */
    private volatile Object scanToken;

    /**
     * Applying the root creates the subfolders and starts the first scan; if media or .thumbnails
     * cannot be created the constructor throws IOException.
     */
    public VideoLibrary(Context context, DocumentFile rootFolder) throws IOException {
        appContext = context.getApplicationContext();
        store = LibraryStore.getInstance(context);
        applyRootFolder(rootFolder);
        setMaxSize(maxSizeBytes);
    }

    /**
     * Used by the scan for each found item: counts its bytes and stats under lock, then posts
     * onItemAdded so listeners run on the handler thread.
     */
    private void notifyItemAdded(LibraryItem item) {
        synchronized (lock) {
            long size = item.getSizeBytes();
            totalSizeBytes += size;
            if (item.getLockState().isLocked()) {
                lockedBytes += size;
                if (item.getLockState().isManual()) {
                    manualLockedBytes += size;
                }
            }
            updateStats(item);
        }
        Runnable notifyRunnable = () -> {
            for (LibraryApi.Listener listener : listeners) {
                listener.onItemAdded(item);
            }
        };
        handler.post(notifyRunnable);
    }

    /**
     * Caller must hold lock, since statsBySize is a plain HashMap. A bucket is created the first
     * time a pixel size is seen; two 1920x1080 items of 100 and 50 bytes leave end at 150 for that
     * size.
     */
    private void updateStats(LibraryItem item) {
        Size size = item.getSizeInPixels();
        Bounds bounds = statsBySize.get(size);
        if (bounds == null) {
            bounds = new Bounds();
            statsBySize.put(size, bounds);
        }
        bounds.end += item.getSizeBytes();
        if (item instanceof ItemBuilder) {
            bounds.start += ((ItemBuilder) item).getDurationMs();
        }
    }

    /**
     * Interrupts a running scan and clears updateTask so isUpdating turns false at once and
     * runWhenIdle stops queueing.
     */
    private void cancelUpdate() {
        if (isUpdating()) {
            Future<?> updating = updateTask.get();
            if (updating != null) {
                boolean cancelled = updating.cancel(true);
                updateTask.set(null);
                Logger2.debug(TAG, "cancel Loading: " + cancelled);
            }
        }
    }

    /**
     * Posts r to the handler at once if no scan is active, otherwise parks it in pendingTasks
     * until the scan's end flushes it; both sides take the pendingTasks monitor.
     */
    private void runWhenIdle(Runnable r) {
        synchronized (pendingTasks) {
            if (!isUpdating()) {
                handler.post(r);
            } else {
                pendingTasks.add(r);
            }
        }
    }

    /**
     * Posts queued tasks to the handler in the order they were queued, then empties the list.
     */
    private void runPendingTasks() {
        synchronized (pendingTasks) {
            Logger2.debug(TAG, "VideoLibrary executePendingTasks: " + pendingTasks.size());
            pendingTasks.forEach(handler::post);
            pendingTasks.clear();
        }
    }

    /**
     * Reads lock state from the file name alone: an .alck ending means automatic, .lck manual, and
     * anything else or a missing name unlocked.
     */
    public static LibraryItemLockState getLockState(DocumentFile file) {
        String name = file.getName();
        if (name == null) {
            Logger2.info(TAG, "File " + file.getUri() + " doesn't have a name");
            return LibraryItemLockState.UNLOCKED;
        }
        String fileName = FileUtils.normalizeName(name);
        if (fileName.endsWith(".alck")) return LibraryItemLockState.LOCKED_AUTOMATIC;
        if (fileName.endsWith(".lck")) return LibraryItemLockState.LOCKED_MANUAL;
        return LibraryItemLockState.UNLOCKED;
    }

    private long readTotalSize() {
        synchronized (lock) {
            return totalSizeBytes;
        }
    }

    /**
     * A scan counts as running only while its future is set and not finished.
     */
    private boolean isUpdating() {
        Future<?> future = updateTask.get();
        return future != null && !future.isDone() && !future.isCancelled();
    }

    public boolean isLocked(DocumentFile file) {
        return getLockState(file).isLocked();
    }

    /**
     * Stops the scan and drops queued callbacks, so lock-change or delete callbacks queued during
     * the scan are not called.
     */
    public void release() {
        Logger2.debug(TAG, "VideoLibrary release");
        cancelUpdate();
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    @Override
    public void addListener(LibraryApi.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(LibraryApi.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void getItems(LibraryItemFilterType filter, LibraryItemOrderByField sort, boolean ascending, LibraryApi.ItemsCallback consumer) {
        // Queries the store on the executor and hands the list to the consumer on the handler
        // thread; startTime only feeds the log line.
        long startTime = System.currentTimeMillis();
        executor.execute(() -> {
            List<LibraryItem> items = store.queryItems(filter, sort, ascending);
            Runnable notifyRunnable = () -> {
                Logger2.debug(TAG, "getItems items: " + items.size() + ", loaded in " + (System.currentTimeMillis() - startTime));
                consumer.onItemsLoaded(items);
            };
            handler.post(notifyRunnable);
        });
    }

    // A calverel root folder contains only the known library subfolders
    public static boolean isCalverelRoot(DocumentFile folder) {
        // The folder name must match exactly and every child must carry one of the five expected
        // names, so an empty folder with that name qualifies and a child with no name makes it
        // fail.
        String rootName = folder.getName();
        if (rootName == null || !rootName.equals("ValsarenCalverel")) return false;
        Set<String> expected = new HashSet<>(Arrays.asList("logs", ".thumbnails", "media", "protected_auto", "protected"));
        for (DocumentFile file : folder.listFiles()) {
            if (!expected.contains(file.getName())) return false;
        }
        return true;
    }

    /**
     * A file whose visit or createItem throws is logged and skipped; an exception outside the
     * per-file try ends the walk but returns the items found so far.
     */
    private List<LibraryItem> loadMediaFiles(List<DocumentFile> roots, VideoLibrary.MediaFileVisitor visitor) {
        Logger2.debug(TAG, "load MediaFiles start");
        List<LibraryItem> items = new ArrayList<>();
        try {
            for (DocumentFile folder : roots) {
                // Only video and image files are taken, and only directly from each media folder.
                // The visitor runs before createItem, so the item is built from the file after any
                // lock rename.
                for (DocumentFile file : FileUtils.filterFiles(folder, it -> MediaFiles.isVideo(it) || MediaFiles.isImage(it))) {
                    try {
                        if (visitor != null) {
                            visitor.visit(file, folder);
                        }
                        LibraryItem item = itemFactory.createItem(file);
                        items.add(item);
                    } catch (Exception e) {
                        Logger2.info(TAG, "load MediaFiles error: " + e);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.info(TAG, "load MediaFiles error: " + e);
        }
        Logger2.debug(TAG, "load MediaFiles finished result: " + items.size());
        return items;
    }

    /**
     * A missing file fails at once on the calling thread; otherwise the item is built, stored and
     * counted on the executor.
     */
    public void saveNewFile(DocumentFile file, ResultCallback callback) {
        Logger2.debug(TAG, "Save New File. Uri: " + file.getUri());
        if (!file.exists()) {
            callback.accept(new Result.Failure(new Exception("file is not exists")));
            return;
        }
        executor.execute(() -> {
            LibraryItem item = itemFactory.createItem(file);
            Logger2.debug(TAG, "Save New File. Item: " + item);
            store.addItem(item);
            synchronized (lock) {
                long bytes = item.getSizeBytes();
                totalSizeBytes += bytes;
                if (item.getLockState().isLocked()) {
                    lockedBytes += bytes;
                    if (item.getLockState().isManual()) {
                        manualLockedBytes += bytes;
                    }
                }
                updateStats(item);
            }
            // Success and onItemAdded are posted before the thumbnail is made, in that order on
            // the same handler, so callers get the item first and its thumbnail later through
            // onItemUpdated.
            Runnable updateRunnable = () -> callback.accept(new Result.Success(item));
            handler.post(updateRunnable);
            Runnable updateListenersRunnable = () -> {
                for (LibraryApi.Listener listener : listeners) {
                    listener.onItemAdded(item);
                }
            };
            handler.post(updateListenersRunnable);
            // The thumbnail URI is null when generation returns null, and the rebuilt item is
            // saved either way.
            DocumentFile thumbnailFile = ThumbnailGenerator.generate(appContext, file, thumbnailFolder, false);
            Uri thumbnailUri = thumbnailFile != null ? thumbnailFile.getUri() : null;
            LibraryItem updatedItem = item.toBuilder().setThumbnailUri(thumbnailUri).build();
            store.updateItem(updatedItem);
            Runnable notifyRunnable = () -> {
                for (LibraryApi.Listener listener : listeners) {
                    listener.onItemUpdated(updatedItem);
                }
            };
            handler.post(notifyRunnable);
        });
    }

    @Override
    public void setItemLockState(LibraryItem item, LibraryItemLockState lockState, LibraryApi.LockCallback callback) {
        Logger2.debug(TAG, "update Lock state by item: " + item);
        // Both outcomes go through runWhenIdle, so the callback waits until a running scan ends;
        // only an IOException yields false.
        executor.execute(() -> {
            try {
                updateLockState(item, lockState);
                runWhenIdle(() -> callback.onComplete(true));
            } catch (IOException e) {
                Logger2.info(TAG, "setItemLockState error: " + e);
                runWhenIdle(() -> callback.onComplete(false));
            }
        });
    }

    /**
     * Does nothing when the file already has the requested state. Otherwise the file is renamed,
     * the item is rebuilt with the file's Uri after the rename, and the counters move to the new
     * state before the row is saved.
     */
    private void updateLockState(LibraryItem item, LibraryItemLockState lockState) throws IOException {
        Logger2.debug(TAG, "update library item lock state: " + item.getId());
        DocumentFile videoFile = FileUtils.resolveFile(appContext, item.getUri());
        LibraryItemLockState currentLockState = getLockState(videoFile);
        if (currentLockState == lockState) return;
        applyLockState(videoFile, lockState);
        DocumentFile updatedFile = videoFile;
        LibraryItem updatedItem = item.toBuilder().setUri(updatedFile.getUri()).setLockState(lockState).build();
        moveLockedBytes(currentLockState, lockState, item.getSizeBytes());
        storeLockState(updatedItem);
    }

    /**
     * Saves the row at once but defers onItemUpdated until no scan is running.
     */
    private void storeLockState(LibraryItem updatedItem) {
        store.updateItem(updatedItem);
        Runnable task = () -> {
            Logger2.debug(TAG, "item lock state updated: " + updatedItem);
            for (LibraryApi.Listener listener : listeners) {
                listener.onItemUpdated(updatedItem);
            }
        };
        runWhenIdle(task);
    }

    /**
     * Takes the bytes out of the old state's counters and adds them to the new one's; 100 bytes
     * going from LOCKED_MANUAL to LOCKED_AUTOMATIC leave lockedBytes unchanged and lower
     * manualLockedBytes by 100.
     */
    private void moveLockedBytes(LibraryItemLockState from, LibraryItemLockState to, long bytes) {
        synchronized (lock) {
            if (from.isLocked()) {
                lockedBytes -= bytes;
                if (from.isManual()) manualLockedBytes -= bytes;
            }
            if (to.isLocked()) {
                lockedBytes += bytes;
                if (to.isManual()) manualLockedBytes += bytes;
            }
        }
    }

    public DocumentFile updateFileLockState(DocumentFile file, LibraryItemLockState lockState) throws IOException {
        Logger2.debug(TAG, "update video file lock state: " + file.getUri());
        // A manual request never overrides an automatic lock; the file is returned unchanged. An
        // IOException from the rename goes to the caller.
        if (lockState.isManual() && getLockState(file).isAutomatic()) return file;
        if (getLockState(file) == lockState) return file;
        // The Uri is read before and after the rename: the old one finds the store row, the new
        // one replaces it in the row.
        Uri oldUri = file.getUri();
        applyLockState(file, lockState);
        Uri newUri = file.getUri();
        // A saved fragment's row follows its renamed file, in rename order; the fragment being
        // recorded has no row yet.
        renameExecutor.execute(() -> {
            // Runs after the rename, so counters move from the state the row recorded to the new
            // one; without a row nothing is counted.
            LibraryItem item = store.getItem(oldUri);
            if (item != null) {
                moveLockedBytes(item.getLockState(), lockState, item.getSizeBytes());
                storeLockState(item.toBuilder().setUri(newUri).setLockState(lockState).build());
            }
        });
        return file;
    }

    /**
     * Builds base name, state marker and extension: with base clip and extension mp4,
     * LOCKED_MANUAL gives clip.lck.mp4 and UNLOCKED appends no marker, giving clip.mp4. No rename
     * is tried when the name already matches; a failed rename throws IOException.
     */
    private static void applyLockState(DocumentFile file, LibraryItemLockState lockState) throws IOException {
        String name = file.getName();
        if (name == null) {
            throw new IOException("File " + file.getUri() + " doesn't have a name");
        }
        String base = FileUtils.getBaseName(name);
        String ext = FileUtils.getExtension(name);
        StringBuilder sb = new StringBuilder(base);
        switch (lockState) {
            case LOCKED_AUTOMATIC:
                sb.append(".alck");
                break;
            case LOCKED_MANUAL:
                sb.append(".lck");
                break;
        }
        sb.append(".").append(ext);
        String updatedName = sb.toString();
        if (!updatedName.equals(name) && !file.renameTo(updatedName)) {
            throw new IOException("Failed to rename file " + file.getUri());
        }
    }

    @Override
    public DocumentFile getRootFolder() {
        return getCurrentRoot();
    }

    @Override
    public void setRootFolder(DocumentFile root) throws IOException {
        applyRootFolder(root);
    }

    /**
     * Returns at once for the current root. Otherwise it cancels the running scan, replaces the
     * item factory and rebuilds mediaFolders before a new scan starts; rootFolder is already
     * replaced if a required folder then fails and IOException is thrown.
     */
    public void applyRootFolder(DocumentFile folder) throws IOException {
        if (folder.equals(this.rootFolder)) return;
        cancelUpdate();
        ready = false;
        this.rootFolder = folder;
        itemFactory = new LibraryItemFactory(appContext);
        // create common folders
        DocumentFile mediaFolder = FileUtils.createDirectory(rootFolder, "media", true);
        if (mediaFolder == null) throw new IOException("Unable to create directory media");
        mediaFolders.clear();
        mediaFolders.add(mediaFolder);
        DocumentFile protectedFolder = FileUtils.createDirectory(rootFolder, "protected", false);
        if (protectedFolder != null) mediaFolders.add(protectedFolder);
        DocumentFile protectedAutoFolder = FileUtils.createDirectory(rootFolder, "protected_auto", false);
        if (protectedAutoFolder != null) mediaFolders.add(protectedAutoFolder);
        thumbnailFolder = FileUtils.createDirectory(rootFolder, ".thumbnails", true);
        if (thumbnailFolder == null) throw new IOException("Unable to create directory .thumbnails");

        startUpdate();
        ready = true;
    }

    /**
     * Counters, stats and the new token are reset under lock before the scan is submitted, so the
     * scan rebuilds the totals from zero through notifyItemAdded.
     */
    private void startUpdate() {
        long startTime = System.currentTimeMillis();
        Logger2.debug(TAG, "update start");

        Object token = new Object();
        synchronized (lock) {
            scanToken = token;
            this.totalSizeBytes = 0;
            statsBySize.clear();
            manualLockedBytes = 0;
            lockedBytes = 0;
        }

        Future<?> future = executor.submit(() -> {
            try {
                // update items total size and stats
                VideoLibrary.MediaFileVisitor visitor = new VideoLibrary.ProtectedLockVisitor();
                List<LibraryItem> items = loadMediaFiles(mediaFolders, visitor);
                // A newer startUpdate replaced the token while files were read, so this scan
                // neither syncs the store nor announces items.
                if (scanToken != token) return;
                syncItems(items);
                // Every scanned item is announced and counted, including those the store already
                // had; syncItems only changes the store.
                for (LibraryItem item : items) {
                    if (scanToken != token) break;
                    notifyItemAdded(item);
                }

                Logger2.debug(TAG, "update finished in: " + (System.currentTimeMillis() - startTime) / 1000 + "sec");
            } catch (Exception e) {
                Logger2.info(TAG, "futureUpdating exception: " + e);
            } finally {
                // Only the latest scan clears updateTask and flushes pending tasks, so an outdated
                // scan cannot release tasks while the newer one still runs.
                if (scanToken == token) {
                    updateTask.set(null);
                    runPendingTasks();
                }
            }
        });
        updateTask.set(future);
    }

    /**
     * Diffs scanned items against the store by Uri: store {a, b} and scan {b, c} give common {b},
     * so a is removed with its thumbnail and c is added with a fresh one. The list is copied so
     * the caller's full list, used for announcing, is not trimmed.
     */
    private void syncItems(List<LibraryItem> libraryItems) {
        // compare common items (diff)
        List<Uri> cachedItemUris = store.getCachedUris();
        libraryItems = new ArrayList<>(libraryItems);
        List<Uri> commonUris = new ArrayList<>();
        for (LibraryItem item : libraryItems) {
            Uri uri = item.getUri();
            if (cachedItemUris.contains(uri)) {
                commonUris.add(uri);
            }
        }
        Logger2.debug(TAG, "syncItems cachedItemUris: " + cachedItemUris.size() + ", libraryItems: " + libraryItems.size());
        // remove duplicated items
        for (Uri uri : commonUris) {
            cachedItemUris.remove(uri);
            libraryItems.removeIf(item -> item.getUri().equals(uri));
        }
        // remove items (thumbnail files + store items)
        if (!cachedItemUris.isEmpty()) {
            // Any exception while deleting an old thumbnail is logged, and the row is removed
            // anyway.
            cachedItemUris.forEach(uri -> {
                try {
                    LibraryItem cachedItem = store.getItem(uri);
                    DocumentFile thumbnailFile = FileUtils.resolveFile(appContext, cachedItem.getThumbnailUri());
                    if (thumbnailFile != null && thumbnailFile.exists()) {
                        Logger2.debug(TAG, "deleted " + thumbnailFile.delete() + ", syncItems thumbnail: " + thumbnailFile.getUri());
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "syncItems remove thumbnail error: ", e);
                }
                store.removeItemByUri(uri);
            });
        }
        // add items (thumbnail files + store items)
        if (!libraryItems.isEmpty()) {
            // If thumbnail generation throws or returns null, the item is stored without a new
            // thumbnail URI.
            libraryItems.forEach(libraryItem -> {
                try {
                    DocumentFile videoFile = FileUtils.resolveFile(appContext, libraryItem.getUri());
                    DocumentFile thumbnailFile = ThumbnailGenerator.generate(appContext, videoFile, thumbnailFolder, true);
                    if (thumbnailFile != null) {
                        Logger2.debug(TAG, "added syncItems thumbnail: " + thumbnailFile.getUri());
                        Uri thumbnailUri = thumbnailFile.getUri();
                        libraryItem = libraryItem.toBuilder().setThumbnailUri(thumbnailUri).build();
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "syncItems add thumbnail error: ", e);
                }
                store.addItem(libraryItem);
            });
        }
    }

    @Override
    public void deleteItem(LibraryItem item, LibraryApi.DeleteCallback callback) {
        Logger2.debug(TAG, "delete by item: " + item.getId());
        executor.execute(() -> deleteItemFiles(item, callback));
    }

    /**
     * Deletes oldest items until at least totalSizeBytes bytes are counted: with a target of 300
     * and oldest items of 200 and 150 bytes it stops at 350 and reports success; if the store runs
     * out after 200 it reports failure. A target of zero or less succeeds without deleting. The
     * parameter shadows the field, reached through this.
     */
    public void removeOldest(long totalSizeBytes, Callback callback) {
        Logger2.debug(TAG, "Remove oldest item. totalSizeBytes: " + totalSizeBytes);
        Future<?> future = removeTask.get();
        // One run at a time: a second call is answered with a LibraryException failure on the
        // handler.
        if (future != null && !future.isDone() && !future.isCancelled()) {
            Logger2.debug(TAG, "Remove oldest item. The removing of the oldest items is already running.");
            Runnable errorRunnable = () -> callback.onResult(new Result.Failure(new VideoLibrary.LibraryException("The removing of the oldest items is already running.")));
            handler.post(errorRunnable);
            return;
        }
        future = executor.submit(() -> {
            long result = 0L;
            while (result < totalSizeBytes) {
                LibraryItem item = store.getOldestItem();
                Logger2.debug(TAG, "Remove oldest item. Cached item: " + item);
                if (item != null) {
                    try {
                        DocumentFile mediaFile = FileUtils.resolveFile(appContext, item.getUri());
                        boolean fileDeleted = deleteFile(mediaFile);
                        Logger2.debug(TAG, "Remove oldest item. File deleted: " + fileDeleted + ", uri: " + mediaFile.getUri());
                    } catch (IOException e) {
                        Logger2.error(TAG, "Remove oldest item. Can't remove file: " + item.getUri(), e);
                    }
                    try {
                        DocumentFile thumbnailFile = FileUtils.resolveFile(appContext, item.getThumbnailUri());
                        if (thumbnailFile != null && thumbnailFile.exists()) {
                            Logger2.debug(TAG, "Remove oldest item. Thumbnail file deleted: " + thumbnailFile.delete() + ", uri: " + thumbnailFile.getUri());
                        }
                    } catch (IOException e) {
                        Logger2.error(TAG, "Remove oldest item. Can't remove thumbnail file: " + item.getThumbnailUri(), e);
                    }
                    // Counters and stats are lowered and the bytes counted toward the target
                    // whatever the delete attempts above returned.
                    synchronized (lock) {
                        long bytes = item.getSizeBytes();
                        this.totalSizeBytes -= bytes;
                        if (item.getLockState().isLocked()) {
                            lockedBytes -= bytes;
                            if (item.getLockState().isManual()) {
                                manualLockedBytes -= bytes;
                            }
                        }
                        result += bytes;
                        Logger2.debug(TAG, "Remove oldest item. removedBytes: " + result);
                        subtractStats(item);
                    }
                } else {
                    Logger2.debug(TAG, "Remove oldest item. No items to remove.");
                    break;
                }
            }
            Logger2.debug(TAG, "Remove oldest item. Result: " + (result >= totalSizeBytes));
            long finalResult = result;
            Runnable finalRunnable = () -> {
                if (finalResult >= totalSizeBytes) {
                    callback.onResult(new Result.Success(null));
                } else {
                    callback.onResult(new Result.Failure(new Exception("Remove oldest item error.")));
                }
            };
            handler.post(finalRunnable);
            // Cleared after the result is posted, so a new call is accepted from then on.
            removeTask.set(null);
        });
        removeTask.set(future);
    }

    /**
     * Only when the media file is deleted or already absent are the thumbnail, store row, counters
     * and stats removed and listeners told; otherwise the callback gets false. Both results wait
     * for a running scan through runWhenIdle.
     */
    private void deleteItemFiles(LibraryItem item, LibraryApi.DeleteCallback callback) {
        DocumentFile videoFile = null, thumbnailFile = null;
        try {
            videoFile = FileUtils.resolveFile(appContext, item.getUri());
        } catch (IOException e) {
            Logger2.info(TAG, "delete can't open file: " + item.getUri());
        }
        if (videoFile != null && deleteFile(videoFile)) {
            Logger2.debug(TAG, "delete videoFile: " + videoFile.getUri());
            if (item.getThumbnailUri() != null) {
                try {
                    thumbnailFile = FileUtils.resolveFile(appContext, item.getThumbnailUri());
                } catch (IOException e) {
                    Logger2.info(TAG, "delete can't open thumbnail file: " + item.getThumbnailUri());
                }
                if (thumbnailFile != null && thumbnailFile.exists()) {
                    Logger2.debug(TAG, "delete thumbnail: " + thumbnailFile.getUri());
                    thumbnailFile.delete();
                }
            }
            store.removeItem(item.getId());
            synchronized (lock) {
                long bytes = item.getSizeBytes();
                totalSizeBytes -= bytes;
                if (item.getLockState().isLocked()) {
                    lockedBytes -= bytes;
                    if (item.getLockState().isManual()) {
                        manualLockedBytes -= bytes;
                    }
                }
                subtractStats(item);
            }
            runWhenIdle(() -> {
                for (LibraryApi.Listener listener : listeners) {
                    listener.onItemDeleted(item);
                }
                callback.onComplete(true);
            });
        } else {
            runWhenIdle(() -> callback.onComplete(false));
        }
    }

    /**
     * Caller holds lock. Mirrors updateStats: a pixel size with no bucket is ignored, and an
     * emptied bucket stays in the map with zero totals.
     */
    private void subtractStats(LibraryItem item) {
        Size size = item.getSizeInPixels();
        Bounds bounds = statsBySize.get(size);
        if (bounds != null) {
            bounds.end -= item.getSizeBytes();
            if (item instanceof ItemBuilder) {
                bounds.start -= ((ItemBuilder) item).getDurationMs();
            }
        }
    }

    /**
     * A file that no longer exists counts as deleted. The file findFile returns for it is also
     * deleted when isRemovable allows, but that outcome does not change the result.
     */
    private boolean deleteFile(DocumentFile file) {
        boolean deleteResult = true;
        if (file.exists()) {
            deleteResult = file.delete();
        }
        DocumentFile thumbnail = FileUtils.findFile(appContext, file);
        if (thumbnail != null && FileUtils.isRemovable(thumbnail)) {
            thumbnail.delete();
        }
        return deleteResult;
    }

    public DocumentFile getCurrentRoot() {
        return rootFolder;
    }

    public long getMaxSize() {
        return maxSizeBytes;
    }

    @Override
    public void setMaxSize(long maxSizeBytes) {
        this.maxSizeBytes = maxSizeBytes;
    }

    @Override
    public long getUsedSize() {
        return readTotalSize();
    }

    @Override
    public long getFreeSpace() {
        // Free space is the smaller of the configured headroom and the storage's available space,
        // floored at zero: max 10000, used 7000 and available 2000 give 2000; used above max gives
        // negative headroom and so 0.
        long statSize = getMaxSize() - getUsedSize();
        long available = MediaFiles.getAvailableSpace(appContext, getRootFolder());
        return Math.max(0, Math.min(statSize, available));
    }

    /**
     * Both use the first entry of mediaFolders, which after a root is applied is always the media
     * folder.
     */
    public DocumentFile getMediaFolderFile() throws IOException {
        return MediaFiles.toImageFile(mediaFolders.get(0));
    }

    public DocumentFile getMediaFolderDocument() throws IOException {
        return MediaFiles.toDocumentFile(mediaFolders.get(0));
    }

    /**
     * Called by loadMediaFiles for each media file, together with the media folder it lies in,
     * before the item is built from it.
     */
    public interface MediaFileVisitor {
        boolean visit(DocumentFile file, DocumentFile folder);
    }

    public class LibraryException extends Exception {
        public LibraryException(String message) {
            super(message);
        }
    }

    public interface ResultCallback {
        void accept(Result<LibraryItem> result);
    }

    /**
     * Renames files found in protected to carry the manual marker and those in protected_auto the
     * automatic one, so getLockState later reads the lock from the name; files in other folders
     * are left alone. Returns false when the folder has no name or the rename fails.
     */
    private static class ProtectedLockVisitor implements VideoLibrary.MediaFileVisitor {
        @Override
        public boolean visit(DocumentFile file, DocumentFile folder) {
            String name = folder.getName();
            if (name == null) return false;

            LibraryItemLockState lockState = LibraryItemLockState.UNLOCKED;
            switch (name) {
                case "protected":
                    lockState = LibraryItemLockState.LOCKED_MANUAL;
                    break;
                case "protected_auto":
                    lockState = LibraryItemLockState.LOCKED_AUTOMATIC;
                    break;
            }
            if (lockState != LibraryItemLockState.UNLOCKED) {
                try {
                    applyLockState(file, lockState);
                } catch (IOException e) {
                    Logger2.error(TAG, "Failed to rename file " + file.getUri(), e);
                    return false;
                }
            }
            return true;
        }
    }
}
