/*
 * Loads marker images on worker threads and delivers RGBA image data through a caller-supplied
 * Handler. Each load is tied to a marker id and an AtomicBoolean cancel flag recorded in
 * imagesBeingLoaded. Starting a new load for an id cancels the previous one, and a finished worker
 * clears the entry only if it still holds its own flag. File loads keep decoded results keyed by
 * file and reuse them while the file length is unchanged. The lock guards both the id map and the
 * file store, while decoding runs outside it.
 */
package com.valsaren.sdk.internal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.g.g;

import mivono.android.navigationsystem.NavigationSystem;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MarkerImageLoader
{
	private static final int FILE_CACHE_CAPACITY = 8;

	private final class CachedImageData
	{
		private final long fileSizeBytes;
		private NavigationSystem.ImageData imageData;

		private CachedImageData( NavigationSystem.ImageData imageData, long fileSizeBytes )
		{
			this.imageData = imageData;
			this.fileSizeBytes = fileSizeBytes;
		}
	}

	public interface Callback
	{
		// imageData==null in case of error, OR in case if task has been cancelled
		void onFinished( final NavigationSystem.ImageData imageData );
	}

	/**
	 * Static, so every loader instance shares these two worker threads.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool( 2 );

	private final g<File, CachedImageData> cacheForImagesFromFiles = new g<>( FILE_CACHE_CAPACITY );

	/**
	 * Holds the cancel flag of the latest load for each id; entries leave on completion or
	 * cancellation.
	 */
	@SuppressLint( "UseSparseArrays" )
	private final HashMap< Long, AtomicBoolean > imagesBeingLoaded = new HashMap<>();

	private final Object lock = new Object();

	private void doLoadImage( final long id, final Drawable image, final Callback callback, final Handler callbackHandler, final AtomicBoolean cancelled )
	{
		onImageDataLoaded( id, NavigationSystem.drawableToRgbaBytes( image, cancelled ), callback, callbackHandler, cancelled );
	}

	private void doLoadImage( final long id, final File imageFile, final Callback callback, final Handler callbackHandler, final AtomicBoolean cancelled )
	{
		// Size is read before the lookup and stored with any new entry, so a file rewritten with a
		// different length is decoded again.
		final long fileSize = imageFile.length();
		final CachedImageData cachedImageData;
		synchronized ( lock )
		{
			cachedImageData = cacheForImagesFromFiles.get( imageFile );
		}
		final NavigationSystem.ImageData imageData;
		// Cached data is reused only while the file size has not changed
		if ( cachedImageData != null && cachedImageData.fileSizeBytes == fileSize )
		{
			imageData = cachedImageData.imageData;
		}
		else
		{
			// decodeFile returns null when the file is missing or cannot be decoded; that case
			// reaches the callback as null and stores nothing.
			final Bitmap bitmap = BitmapFactory.decodeFile( imageFile.getAbsolutePath() );
			if ( bitmap != null )
			{
				imageData = NavigationSystem.bitmapToRgbaBytes( bitmap, cancelled );
				if ( imageData != null )
				{
					synchronized ( lock )
					{
						cacheForImagesFromFiles.put( imageFile, new CachedImageData( imageData, fileSize ) );
					}
				}
			}
			else
			{
				imageData = null;
			}
		}
		onImageDataLoaded( id, imageData, callback, callbackHandler, cancelled );
	}

	/**
	 * The id's entry is dropped before posting if it still belongs to this load, so cancelling
	 * this load afterwards finds nothing to flag.
	 */
	private void onImageDataLoaded( final long id, final NavigationSystem.ImageData imageData, final Callback callback, final Handler callbackHandler,
			final AtomicBoolean cancelled )
	{
		synchronized ( lock )
		{
			// Reference comparison: after loadImage(5, a) then loadImage(5, b), a's worker finds
			// b's flag here and leaves it in place.
			if ( imagesBeingLoaded.get( id ) == cancelled )
			{
				imagesBeingLoaded.remove( id );
			}
		}
		callbackHandler.post( new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is read when the posted task runs, so a cancellation that arrives after
				// posting still turns the result into null.
				callback.onFinished( cancelled.get() ? null : imageData );
			}
		} );
	}

	public void cancelImageLoading()
	{
		synchronized ( lock )
		{
			// Flags every pending load so each of their callbacks later receives null; the map is
			// then emptied.
			for ( final AtomicBoolean cancelled : imagesBeingLoaded.values() )
			{
				cancelled.set( true );
			}
			imagesBeingLoaded.clear();
		}
	}

	public void cancelImageLoading( final long id )
	{
		final AtomicBoolean cancelled;
		synchronized ( lock )
		{
			cancelled = imagesBeingLoaded.remove( id );
		}
		if ( cancelled != null )
		{
			cancelled.set( true );
		}
	}

	public void loadImage( final long id, final Drawable image, final Callback callback, final Handler callbackHandler )
	{
		// Flags any earlier load for this id before the fresh flag replaces its entry.
		cancelImageLoading( id );
		final AtomicBoolean cancelled = new AtomicBoolean();
		synchronized ( lock )
		{
			imagesBeingLoaded.put( id, cancelled );
		}
		EXECUTOR_SERVICE.execute( new Runnable()
		{
			@Override
			public void run()
			{
				doLoadImage( id, image, callback, callbackHandler, cancelled );
			}
		} );
	}

	public void loadImage( final long id, final File imageFile, final Callback callback, final Handler callbackHandler )
	{
		cancelImageLoading( id );
		final AtomicBoolean cancelled = new AtomicBoolean();
		synchronized ( lock )
		{
			imagesBeingLoaded.put( id, cancelled );
		}
		EXECUTOR_SERVICE.execute( new Runnable()
		{
			@Override
			public void run()
			{
				doLoadImage( id, imageFile, callback, callbackHandler, cancelled );
			}
		} );
	}
}
