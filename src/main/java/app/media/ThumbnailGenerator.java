/*
 * Makes a JPEG thumbnail at most 320 pixels wide, named after the media file's normalized name,
 * inside the thumbnail folder. generate first reuses or deletes an existing thumbnail. It then
 * gets a bitmap: photos are decoded with power-of-two subsampling, and anything else is read as a
 * video frame at time 0. Finally it scales the bitmap down and writes it into a newly created
 * document. Any failing step returns null, and both bitmaps are recycled once writing ends.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;

import app.welrenix.Logger2;

import files.FileUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import media.MediaFiles;

/**
 * Writes the library's thumbnails: a JPEG, at most 320 pixels wide, of a video's first frame or of
 * a photo, into the thumbnail folder under the media file's name.
 */
public final class ThumbnailGenerator {
    private static final String TAG = "ThumbnailGenerator";
    private static final int MAX_WIDTH = 320;
    private static final int JPEG_QUALITY = 80;

    private ThumbnailGenerator() {
    }

    /**
     * @param reuseExisting whether a thumbnail already in the folder under this name is returned
     *                      instead of being written again (a rescan of known files).
     * @return the thumbnail, or null when none could be made.
     */
    public static DocumentFile generate(Context context, DocumentFile file, DocumentFile thumbnailFolder, boolean reuseExisting) {
        // Without a name there is nothing to key the thumbnail by, so null is returned.
        if (file == null || thumbnailFolder == null || file.getName() == null) {
            return null;
        }
        String name = FileUtils.normalizeName(file.getName());
        DocumentFile existing = thumbnailFolder.findFile(name + ".jpg");
        if (existing != null) {
            if (reuseExisting) {
                return existing;
            }
            // When not reusing, the old thumbnail is deleted before a new document is created
            // under the same name.
            existing.delete();
        }
        // Only files MediaFiles.isImage accepts are decoded as pictures; every other file goes to
        // the video frame reader.
        Bitmap frame = MediaFiles.isImage(file) ? decodeImage(context, file) : readVideoFrame(context, file);
        if (frame == null) {
            Logger2.info(TAG, "No picture for the thumbnail of " + file.getUri());
            return null;
        }
        Bitmap thumbnail = scale(frame);
        DocumentFile target = thumbnailFolder.createFile("image/jpeg", name);
        if (target == null) {
            return null;
        }
        // A null descriptor throws NullPointerException here, which the RuntimeException branch
        // catches.
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(target.getUri(), "w");
             OutputStream stream = new BufferedOutputStream(new FileOutputStream(descriptor.getFileDescriptor()))) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } catch (IOException | RuntimeException e) {
            Logger2.error(TAG, "Cannot write thumbnail " + target.getUri(), e);
            // Deletes the partly written document so no broken thumbnail is left under this name.
            target.delete();
            return null;
        } finally {
            // scale returns the frame itself when it is already narrow enough, so the frame is
            // recycled only once.
            if (thumbnail != frame) {
                thumbnail.recycle();
            }
            frame.recycle();
        }
        return target;
    }

    private static Bitmap readVideoFrame(Context context, DocumentFile file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, file.getUri());
            // Asks for the sync frame closest to the start. The result can be null, and the caller
            // handles that.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            Logger2.info(TAG, "Cannot read a frame of " + file.getUri() + ": " + e);
            return null;
        } finally {
            try {
                // Release failures are swallowed so cleanup never replaces the frame or null
                // already chosen.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // Nothing is left to free.
            }
        }
    }

    private static Bitmap decodeImage(Context context, DocumentFile file) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(file.getUri(), "r")) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the decoded width would stay at least 320. Example: a
            // width of 4000 gives 2000, 1000 and 500 for sizes 2, 4 and 8, then stops at 250, so
            // the sample is 8. The 500-pixel result is narrowed by scale. A failed bounds read
            // leaves the width 0 and the sample 1.
            while (bounds.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        } catch (IOException | RuntimeException e) {
            Logger2.info(TAG, "Cannot decode " + file.getUri() + ": " + e);
            return null;
        }
    }

    private static Bitmap scale(Bitmap frame) {
        if (frame.getWidth() <= MAX_WIDTH) {
            return frame;
        }
        // Keeps the aspect ratio. For example, 500×375 gives a height of 375 × 320 / 500 = 240. A
        // very wide frame such as 10000×10 would round to 0, so the height is held at 1.
        int height = Math.max(1, Math.round(frame.getHeight() * (float) MAX_WIDTH / frame.getWidth()));
        return Bitmap.createScaledBitmap(frame, MAX_WIDTH, height, true);
    }
}
