/*
 * Checks the name helpers that lock-marked library files rest on, and the conversion of stored
 * URIs into DocumentFile and File. The name cases cover a lock marker before the extension, a name
 * with no extension, a leading-dot name and characters that become underscores. The URI cases
 * cover a file URI, a non-file scheme, null, and creating a directory that may or may not exist.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The name rules the library's locks rest on, and stored URIs back to files. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void lockSuffixesAndExtensionsAreToldApart() {
        // "clip.lck.mp4" normalizes to "clip.lck": the real extension is dropped and the lock
        // marker stays.
        assertEquals("clip.lck", FileUtils.normalizeName("clip.lck.mp4"));
        // For "clip.alck.mp4", the base name leaves out the marker and the extension is only the
        // last part.
        assertEquals("clip", FileUtils.getBaseName("clip.alck.mp4"));
        assertEquals("mp4", FileUtils.getExtension("clip.alck.mp4"));
        assertEquals("", FileUtils.getExtension("README"));
        // A leading-dot name such as ".thumbnails" is kept whole, not split into an empty name and
        // an extension.
        assertEquals(".thumbnails", FileUtils.normalizeName(".thumbnails"));
        // The space and the slash both become underscores, so the result is a single name with no
        // path separator.
        assertEquals("20260101_120000_a_b.mp4", FileUtils.sanitize("20260101_120000 a/b.mp4"));
    }

    @Test
    public void storedUrisResolveOrFail() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "library");
        assertTrue(folder.mkdirs());

        DocumentFile file = FileUtils.fromUri(context, Uri.fromFile(folder));
        assertTrue(file.isDirectory());
        assertEquals(folder, new File(file.getUri().getPath()));
        // A URI with the https scheme gives null from fromUri, and resolveFile throws IOException
        // for that same URI.
        assertNull(FileUtils.fromUri(context, Uri.parse("https://example.com/clip.mp4")));
        assertNull(FileUtils.fromUri(context, null));
        try {
            FileUtils.resolveFile(context, Uri.parse("https://example.com/clip.mp4"));
            throw new AssertionError("an unresolvable URI must fail");
        } catch (IOException expected) {
            // The callers report it.
        }

        DocumentFile media = FileUtils.createDirectory(file, "media", true);
        assertTrue(media.isDirectory());
        // The third argument decides whether a missing directory is created. True makes "media",
        // false then finds that same directory, and false for a missing "protected" gives null.
        assertEquals(media.getUri(), FileUtils.createDirectory(file, "media", false).getUri());
        assertNull(FileUtils.createDirectory(file, "protected", false));
    }
}
