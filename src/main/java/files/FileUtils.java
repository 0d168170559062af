package files;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * File and folder helpers over DocumentFile (file-backed folders and folders picked through the
 * storage access framework alike) and over plain Files, plus the file-name rules of the library.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The DocumentFile for a stored URI: a file URI, a picked folder tree or a single document.
     * Null when the URI is null or names nothing this app can open.
     */
    public static DocumentFile fromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() == null ? null : DocumentFile.fromFile(new File(uri.getPath()));
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        if (isTreeUri(uri)) {
            return DocumentFile.fromTreeUri(context, uri);
        }
        return DocumentFile.fromSingleUri(context, uri);
    }

    /**
     * Like fromUri, for callers that treat a URI that resolves to nothing as an error.
     */
    public static DocumentFile resolveFile(Context context, Uri uri) throws IOException {
        DocumentFile file = fromUri(context, uri);
        if (file == null) {
            throw new IOException("Cannot resolve " + uri);
        }
        return file;
    }

    private static boolean isTreeUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && "tree".equals(segments.get(0));
    }

    /**
     * The subfolder of that name; when it is missing it is created if create is set, else null.
     * Null too when a file has the name or the folder cannot be created.
     */
    public static DocumentFile createDirectory(DocumentFile parent, String name, boolean create) {
        DocumentFile existing = parent.findFile(name);
        if (existing != null) {
            return existing.isDirectory() ? existing : null;
        }
        return create ? parent.createDirectory(name) : null;
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean createDirectory(File directory) {
        return directory.isDirectory() || directory.mkdirs();
    }

    /**
     * Deletes the folder with everything in it; true when nothing of it is left.
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    child.delete();
                }
            }
        }
        return directory.delete() || !directory.exists();
    }

    /**
     * The thumbnail of a library media file: the file of the same name with a .jpg extension in
     * the .thumbnails folder beside the file's folder. Null when there is none.
     */
    public static DocumentFile findFile(Context context, DocumentFile file) {
        String name = file.getName();
        DocumentFile folder = file.getParentFile();
        DocumentFile root = folder != null ? folder.getParentFile() : null;
        DocumentFile thumbnails = root != null ? root.findFile(".thumbnails") : null;
        if (name == null || thumbnails == null) {
            return null;
        }
        return thumbnails.findFile(normalizeName(name) + ".jpg");
    }

    /**
     * Whether the app may delete the file: an existing file, not a folder, that it can write.
     */
    public static boolean isRemovable(DocumentFile file) {
        return file.exists() && !file.isDirectory() && file.canWrite();
    }

    public static List<DocumentFile> listFiles(DocumentFile folder) {
        return new ArrayList<>(Arrays.asList(folder.listFiles()));
    }

    /**
     * The files (not folders) directly in the folder that the filter accepts.
     */
    public static List<DocumentFile> filterFiles(DocumentFile folder, Predicate<DocumentFile> filter) {
        List<DocumentFile> result = new ArrayList<>();
        for (DocumentFile file : folder.listFiles()) {
            if (!file.isDirectory() && filter.test(file)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * The part after the last dot, without the dot; "" when there is none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name without its extension: "clip.lck.mp4" gives "clip.lck".
     */
    public static String normalizeName(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * The name up to its first dot, without extension or lock suffix: "clip.lck.mp4" gives "clip".
     */
    public static String getBaseName(String name) {
        int dot = name.indexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * The name with every character other than letters, digits, '.', '-' and '_' replaced by '_',
     * so it can serve as an id.
     */
    public static String sanitize(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
