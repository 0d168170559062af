/*
 * Writes a 4096-byte file into the default library folder and fakes the volume's free space with
 * ShadowStatFs. It then checks the largest and smallest disk budgets offered for that folder. The
 * expected maximum is the free space plus what the library already holds. The expected minimum is
 * 1 GiB, but it drops to the maximum when the maximum is smaller.
 */
package common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The bounds the disk-usage slider offers for a library folder. */
@RunWith(RobolectricTestRunner.class)
public class AppStringsTest {
    private static final long MIB = 1024L * 1024L;

    @Test
    public void diskBoundsCountTheLibraryAndTheFreeSpace() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DocumentFile library = AppStrings.getDefaultVideoLibraryFolder(context);
        File folder = new File(library.getUri().getPath(), "media");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "clip.mp4"))) {
            out.write(new byte[4096]);
        }

        // 4 KiB blocks: 3 GiB free on the volume.
        ShadowStatFs.registerStats(library.getUri().getPath(), 1_000_000, 786_432, 786_432);
        // 786432 free blocks of 4096 bytes make 3 GiB (3072 MiB). The 4096-byte clip already in
        // the library is added to that.
        assertEquals(3072 * MIB + 4096, AppStrings.getMaxDiskBytes(context, library));
        assertEquals(1024 * MIB, AppStrings.getMinDiskBytes(context, library));

        // With less than the minimum free, the minimum is all there is.
        ShadowStatFs.registerStats(library.getUri().getPath(), 1_000_000, 1000, 1000);
        // 1000 blocks of 4096 bytes leave 4,096,000 bytes free. With the clip added, the maximum
        // stays below 1 GiB, so the minimum equals the maximum.
        assertEquals(4_096_000 + 4096, AppStrings.getMaxDiskBytes(context, library));
        assertEquals(4_096_000 + 4096, AppStrings.getMinDiskBytes(context, library));
    }
}
