package app.files;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a folder into one zip archive (for example the log files the debug screen
 * mails).
 */
public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Writes the files of directory that the filter accepts into zipFile, by their names relative
     * to directory. Subfolders are packed too when recursive is set.
     */
    public static void zipDirectory(File directory, File zipFile, FileFilter filter, boolean recursive) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addFiles(out, directory, "", filter, recursive);
        }
    }

    private static void addFiles(ZipOutputStream out, File directory, String prefix, FileFilter filter, boolean recursive) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + directory);
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    addFiles(out, file, prefix + file.getName() + "/", filter, true);
                }
            } else if (filter == null || filter.accept(file)) {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
