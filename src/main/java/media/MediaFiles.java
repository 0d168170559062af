package media;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import files.FileUtils;

/**
 * Helpers for the media files of the library and the app's own files: date-stamped names, the
 * kind of a file, the plain File behind a file-backed DocumentFile and the free space of a volume.
 */
public final class MediaFiles {
    /** Sorts in time order and holds no character that a file system rejects. */
    private static final String FILE_NAME_DATE_PATTERN = "yyyyMMdd_HHmmss";

    private MediaFiles() {
    }

    public static String formatFileName(Date date) {
        return new SimpleDateFormat(FILE_NAME_DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * The date in the file's name when it starts with one (see formatFileName), else its last
     * modification time; null when neither is known.
     */
    public static Date getDate(DocumentFile file) {
        String name = file.getName();
        if (name != null && name.length() >= FILE_NAME_DATE_PATTERN.length()) {
            SimpleDateFormat format = new SimpleDateFormat(FILE_NAME_DATE_PATTERN, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(name.substring(0, FILE_NAME_DATE_PATTERN.length()));
            } catch (ParseException ignored) {
                // Not a date-stamped name.
            }
        }
        long modified = file.lastModified();
        return modified > 0 ? new Date(modified) : null;
    }

    public static boolean isVideo(DocumentFile file) {
        String type = mimeType(file);
        return type != null && type.startsWith("video/");
    }

    public static boolean isImage(DocumentFile file) {
        String type = mimeType(file);
        return type != null && type.startsWith("image/");
    }

    private static String mimeType(DocumentFile file) {
        if (file.isDirectory()) {
            return null;
        }
        String type = file.getType();
        if (type == null || "application/octet-stream".equals(type)) {
            String name = file.getName();
            String extension = name == null ? "" : FileUtils.getExtension(name).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * The File behind a file-backed DocumentFile; null for a document of a content provider.
     */
    public static File toFile(DocumentFile file) {
        Uri uri = file == null ? null : file.getUri();
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return null;
        }
        return new File(uri.getPath());
    }

    /**
     * A new, empty MP4 file in the folder, named by the current time.
     */
    public static DocumentFile toDocumentFile(DocumentFile folder) throws IOException {
        return createFile(folder, "video/mp4");
    }

    /**
     * A new, empty JPEG file in the folder, named by the current time.
     */
    public static DocumentFile toImageFile(DocumentFile folder) throws IOException {
        return createFile(folder, "image/jpeg");
    }

    private static DocumentFile createFile(DocumentFile folder, String mimeType) throws IOException {
        String name = formatFileName(new Date());
        DocumentFile file = folder.createFile(mimeType, name);
        if (file == null) {
            throw new IOException("Cannot create " + name + " in " + folder.getUri());
        }
        return file;
    }

    /**
     * Bytes free to the app on the volume that holds the folder. For a folder of a content
     * provider, whose volume cannot be told, the shared storage volume is measured.
     */
    public static long getAvailableSpace(Context context, DocumentFile folder) {
        File file = toFile(folder);
        if (file == null) {
            file = Environment.getExternalStorageDirectory();
        }
        // StatFs needs an existing path: measure the nearest existing parent.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            return new StatFs(file.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
