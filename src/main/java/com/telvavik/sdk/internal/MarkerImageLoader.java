/*
 * Turns marker images, given as a Drawable or an image file, into RGBA image data on background
 * threads and posts the result to a Handler the caller supplies. Each marker ID has at most one
 * registered load, because starting a load cancels that ID's previous one through a per-load
 * AtomicBoolean kept in imagesBeingLoaded. Decoded files go into a small LRU cache keyed by file,
 * and each entry is checked against the file size before it is reused. The callback gets null if
 * the load was cancelled or produced no data.
 */
package com.telvavik.sdk.internal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.collection.LruCache;

import mivono.android.navigationsystem.NavigationSystem;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MarkerImageLoader
{
    /**
     * The cache does not override sizeOf, so this counts entries, and at most eight decoded files
     * are kept.
     */
    private static final int FILE_CACHE_CAPACITY = 8;

    /**
     * The pool is static, so every loader shares these two threads and further loads wait in a
     * queue.
     */
    private final static ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(2);

    public interface Callback
    {
        void onFinished(NavigationSystem.ImageData imageData);
    }

    private final LruCache cacheForImagesFromFiles = new LruCache(FILE_CACHE_CAPACITY);

    /**
     * Maps each marker ID to the cancellation flag of its latest load, and is guarded by lock, as
     * the cache is.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Long, AtomicBoolean> imagesBeingLoaded = new HashMap<>();

    private final Object lock = new Object();

    private void doLoadImage(final long markerId,
                             File imagePath,
                             final Callback callback,
                             final Handler handler,
                             final AtomicBoolean cancelled)
    {
        final long imageFileSizeBytes = imagePath.length();

        // read the cache under the lock
        CachedImageData existingData;
        synchronized (lock)
        {
            existingData = (CachedImageData) cacheForImagesFromFiles.get(imagePath);
        }

        NavigationSystem.ImageData imageData = null;

        // a cached entry is reused only while the file size is unchanged
        if(existingData != null && existingData.fileSizeBytes == imageFileSizeBytes)
        {
            onImageDataLoaded(markerId, existingData.imageData, callback, handler, cancelled);
        }
        else // load from the file
        {
            // Decoding runs outside the lock. Two loads of one file may both decode, and the later
            // put replaces the earlier entry.
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
            if (bitmap != null)
            {
                imageData = NavigationSystem.bitmapToRgbaBytes(bitmap, cancelled);

                // Only non-null data is cached, so a failed conversion is tried again on the next
                // load.
                if(imageData != null)
                {
                    synchronized (lock)
                    {
                        cacheForImagesFromFiles.put(imagePath, new CachedImageData(imageData, imageFileSizeBytes));
                    }
                }
            }
            // Every path reaches this call, so the callback fires even when decoding failed, and
            // it then receives null.
            onImageDataLoaded(markerId, imageData, callback, handler, cancelled);
        }
    }

    /**
     * Loads that are already queued or running still finish and post, but their callbacks then
     * receive null.
     */
    public void cancelImageLoading()
    {
        synchronized (lock)
        {
            for(AtomicBoolean cancelledFlag : imagesBeingLoaded.values())
            {
                cancelledFlag.set(true);
            }

            imagesBeingLoaded.clear();
        }
    }

    public void loadImage(final long markerId, final Drawable drawable, final Callback callback,
                          final Handler handler)
    {
        // The flag must be registered before the task is submitted. A task submitted first could
        // finish before registration and leave a stale entry for this marker.
        cancelImageLoading(markerId);

        final AtomicBoolean cancelled = new AtomicBoolean();

        synchronized (lock)
        {
            imagesBeingLoaded.put(markerId, cancelled);
        }

        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                doLoadImage(markerId, drawable, callback, handler, cancelled);
            }
        });
    }

    public void cancelImageLoading(long markerId)
    {
        AtomicBoolean startedTaskCancelledFlag;
        synchronized (lock)
        {
            startedTaskCancelledFlag = imagesBeingLoaded.remove(markerId);
        }
        if (startedTaskCancelledFlag != null)
        {
            startedTaskCancelledFlag.set(true);
        }
    }

    public void loadImage(final long markerId, final File imagePath, final Callback callback,
                          final Handler handler)
    {
        cancelImageLoading(markerId);

        final AtomicBoolean cancelled = new AtomicBoolean();

        synchronized (lock)
        {
            imagesBeingLoaded.put(markerId, cancelled);
        }

        EXECUTOR_SERVICE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                doLoadImage(markerId, imagePath, callback, handler, cancelled);
            }
        });

    }

    private void doLoadImage(long markerId, Drawable drawable, Callback callback, Handler handler,
                             final AtomicBoolean cancelled)
    {
        NavigationSystem.ImageData imageData = NavigationSystem.drawableToRgbaBytes(drawable, cancelled);
        onImageDataLoaded(markerId, imageData, callback, handler, cancelled);
    }

    /**
     * Unregisters the marker if this load is still its registered one, then hands the result to
     * the Handler's thread.
     */
    private void onImageDataLoaded(final long markerId, final NavigationSystem.ImageData imageData,
                                   final Callback callback, final Handler handler, final AtomicBoolean cancelled)
    {
        synchronized (lock)
        {
            // This compares by identity because a newer load for the same marker may have replaced
            // this flag, and that newer entry must stay so it can still be cancelled.
            if (imagesBeingLoaded.get(markerId) == cancelled)
                imagesBeingLoaded.remove(markerId);
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final NavigationSystem.ImageData imageData_;
                // The flag is read on the Handler thread, so a cancel that arrives after the
                // worker finished still turns the result into null.
                if(cancelled.get())
                    imageData_ = null;
                else
                    imageData_ = imageData;

                callback.onFinished(imageData_);
            }
        });
    }

    /**
     * Pairs decoded data with the file size it had when it was read, and a size mismatch makes
     * doLoadImage decode the file again.
     */
    private final class CachedImageData
    {
        private NavigationSystem.ImageData imageData;
        private final long fileSizeBytes;

        private CachedImageData(NavigationSystem.ImageData imageData, long fileSizeBytes)
        {
            this.imageData = imageData;
            this.fileSizeBytes = fileSizeBytes;
        }
    }
}
