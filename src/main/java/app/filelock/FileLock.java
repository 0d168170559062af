/*
 * Wraps an exclusive OS file lock on a sibling lock file. acquire() opens the file and blocks in
 * FileChannel.lock(), and release() closes the channel, which drops the lock. The channel field is
 * the only state, and null means unlocked.
 */
package app.filelock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public final class FileLock {
    private final String lockPath;
    private FileChannel channel;

    public FileLock(final String filename) {
        // For example, "data/cache" locks "data/cache.lck".
        this.lockPath = filename + ".lck";
    }

    public final void acquire() {
        try {
            // A second acquire() while the channel is open returns at once, so calls neither nest
            // nor count.
            if (this.channel == null) {
                try {
                    File parentFile = new File(this.lockPath).getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }

                    this.channel = new FileOutputStream(new File(this.lockPath)).getChannel();
                    FileChannel fileChannel = this.channel;
                    if (fileChannel != null) {
                        fileChannel.lock();
                    }
                    return;
                } catch (Throwable e) {
                    // Closing here keeps a failed lock() from leaving the opened stream behind
                    // before the field is reset.
                    FileChannel channel = this.channel;
                    if (channel != null) {
                        channel.close();
                    }

                    this.channel = null;
                    throw new IllegalStateException(
                            "Unable to lock file: '" + this.lockPath + "'.",
                            e);
                }
            }
            return;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void release() {
        try {
            FileChannel fileChannel = this.channel;
            if (fileChannel == null) {
                return;
            }

            try {
                fileChannel.close();
            } finally {
                // Resetting in finally leaves the object reusable even when close() throws.
                this.channel = null;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }

    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
