/*
 * Turns a DocumentFile into a LibraryItem. createItem takes the date, id, URI, MIME type, byte
 * length and lock state from the file itself. It then picks a metadata reader by whether
 * MediaFiles reports an image. The video path opens the content through the application context's
 * ContentResolver and reads duration, width and height with MediaMetadataRetriever; the image path
 * decodes only the bitmap header. Either reader can return null when the content cannot be opened,
 * and createItem then falls back to zero duration and a 0x0 size.
 */
package app.library;

import app.welrenix.Logger2;

import library.ItemBuilder;
import library.ItemBuilderFactory;
import library.LibraryItem;

import androidx.documentfile.provider.DocumentFile;
import media.MediaFiles;
import files.FileUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds a LibraryItem from a DocumentFile. Images get only their pixel size; every other file is
 * treated as video and also gets a duration.
 */
class LibraryItemFactory {
    /**
     * Application context rather than the caller's, so a long-lived factory does not keep a
     * short-lived context such as an Activity reachable; both readers resolve content through it.
     */
    private final Context appContext;


    LibraryItemFactory(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns null only when the file cannot be opened or given to the retriever as a data source.
     * Once a source is set, each value is parsed on its own, so an unreadable field becomes 0
     * while the other fields are kept.
     */
    @Nullable
    private static MediaInfo readVideoInfo(@NonNull Context context, @NonNull DocumentFile file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        ParcelFileDescriptor descriptor = null;

        try {
            // Any failure here, including a null descriptor or a source the retriever rejects,
            // lands in the catch below. That catch frees the retriever before returning null,
            // because the release at the end of the method is skipped on that path.
            descriptor = context.getContentResolver().openFileDescriptor(file.getUri(), "r");
            retriever.setDataSource(descriptor.getFileDescriptor());
        } catch (Exception e) {
            Logger2.info(LibraryItemFactory.class.getSimpleName(),
                    String.format(Locale.US, "Cannot load info from %s: %s", file.getUri(), e));
            releaseRetriever(retriever);
            return null;
        } finally {
            // Runs for the early null return and for the normal path alike, so the descriptor
            // opened above is closed once either way.
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException ignore) {
                    Logger2.error(LibraryItemFactory.class.getSimpleName(), "close()", ignore);
                }
            }
        }

        long durationMs = 0;
        try {
            String duration = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            // extractMetadata gives the duration as a decimal string of milliseconds, so "12345"
            // becomes 12345. A missing key yields null, which parseLong rejects, so the duration
            // stays 0.
            durationMs = Long.parseLong(duration);
        } catch (Exception e) {
            Logger2.info(LibraryItemFactory.class.getSimpleName(),
                    String.format(Locale.US, "Cannot read duration from %s: %s", file.getUri(), e));
        }

        int width = 0;
        int height = 0;
        // Width and height share one try. If width parses as 1920 but height is missing, the catch
        // resets both, so the item never carries a half-known size such as 1920x0.
        try {
            String widthStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            width = Integer.parseInt(widthStr);
            String heightStr = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            height = Integer.parseInt(heightStr);
        } catch (Exception e) {
            Logger2.info(LibraryItemFactory.class.getSimpleName(),
                    String.format(Locale.US, "Cannot read width and height from %s: %s", file.getUri(), e));
            width = 0;
            height = 0;
        }

        // Releases the retriever on the success path. The early-return path already released it in
        // its catch, so each retriever is released exactly once.
        releaseRetriever(retriever);
        return MediaInfo.create(durationMs, new Size(width, height));
    }

    /**
     * Logs and swallows failures from release, so cleanup never turns a completed read into an
     * exception.
     */
    private static void releaseRetriever(@NonNull MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Logger2.info(LibraryItemFactory.class.getSimpleName(),
                    String.format(Locale.US, "Cannot release retriever: %s", e));
        }
    }

    /**
     * With inJustDecodeBounds set, decodeFileDescriptor reads only the image header and fills
     * outWidth and outHeight without allocating pixels. Duration is always 0 for images.
     */
    @Nullable
    private static MediaInfo decodeImageSize(@NonNull Context context, @NonNull DocumentFile file) {
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor descriptor = null;

        try {
            descriptor = context.getContentResolver().openFileDescriptor(file.getUri(), "r");
            BitmapFactory.decodeFileDescriptor(
                    descriptor.getFileDescriptor(), null, options);
            return MediaInfo.create(0, new Size(options.outWidth, options.outHeight));
        } catch (FileNotFoundException e) {
            Logger2.info(LibraryItemFactory.class.getSimpleName(),
                    String.format(Locale.US, "Cannot read info from %s: %s", file.getUri(), e));
            return null;
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException ignore) {
                    Logger2.error(LibraryItemFactory.class.getSimpleName(), "close()", ignore);
                }
            }
        }
    }

    @NonNull
    LibraryItem createItem(@NonNull DocumentFile file) {
        // A file with no date gets the epoch, new Date(0), so every item has a non-null date.
        Date date = MediaFiles.getDate(file);
        if (date == null) {
            date = new Date(0);
        }

        String itemId;
        // Named files take their id from FileUtils.sanitize of the name. Unnamed files get a
        // random UUID, so an unnamed file receives a different id on each call.
        if (file.getName() != null) {
            itemId = FileUtils.sanitize(file.getName());
        } else {
            itemId = UUID.randomUUID().toString();
        }

        Uri uri = file.getUri();

        // Anything MediaFiles does not report as an image goes down the video path. If the
        // retriever cannot read it, the item ends up with duration 0 and size 0x0.
        if (!MediaFiles.isImage(file)) {
            MediaInfo info = readVideoInfo(appContext, file);
            return ItemBuilder.builder()
                    .setId(itemId)
                    .setUri(uri)
                    .setMimeType(file.getType())
                    .setDate(date)
                    .setSizeBytes(file.length())
                    .setDurationMs(info != null ? info.durationMs() : 0)
                    .setLockState(VideoLibrary.getLockState(file))
                    .setSizeInPixels(info != null ? info.size() : new Size(0, 0))
                    .build();
        } else {
            // The image branch builds through ItemBuilderFactory and sets no duration; a null info
            // still yields a 0x0 size.
            MediaInfo info = decodeImageSize(appContext, file);
            return ItemBuilderFactory.builder()
                    .setId(itemId)
                    .setUri(uri)
                    .setMimeType(file.getType())
                    .setDate(date)
                    .setSizeBytes(file.length())
                    .setLockState(VideoLibrary.getLockState(file))
                    .setSizeInPixels(info != null ? info.size() : new Size(0, 0))
                    .build();
        }
    }

    /**
     * Value pair returned by both readers: duration in milliseconds (0 for images and for
     * unreadable durations) and the pixel size.
     */
    @AutoValue
    public static abstract class MediaInfo {
        public static MediaInfo create(long durationMs, @NonNull Size size) {
            return new MediaItemInfo(durationMs, size);
        }

        public abstract long durationMs();

        @NonNull
        public abstract Size size();
    }
}
