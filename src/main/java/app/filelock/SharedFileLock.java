/*
 * Serializes work on a named file. Threads in this process queue on one ReentrantLock per
 * filename, and an optional FileLock extends the exclusion to other processes. withLock() takes
 * the thread lock and then the file lock, runs the callback, and releases both in reverse order.
 * Failures while taking the file lock go to the error callback.
 */
package app.filelock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import v4.a_2;
import v4.l_2;

public final class SharedFileLock {
    public static final LockFactory GLOBAL_BLOCKER = new LockFactory();
    /**
     * Guarded by the LockFactory monitor; entries are only added, so every instance built for the
     * same filename gets the same lock.
     */
    private static final Map<String, ReentrantLock> LOCKS_BY_NAME = new LinkedHashMap();
    private final ReentrantLock threadLock;
    private final FileLock fileLock;

    public SharedFileLock(final String filename, final boolean useFileLock) {
        LockFactory lockFactory = GLOBAL_BLOCKER;
        this.threadLock = lockFactory.lockFor(filename);
        this.fileLock = useFileLock ? lockFactory.newFileLock(filename) : null;
    }

    public final Object withLock(final a_2 onLocked, final l_2 onLockError) {
        this.threadLock.lock();
        boolean acquired = false;
        Object result;
        try {
            FileLock fileLock = this.fileLock;
            if (fileLock != null) {
                fileLock.acquire();
            }
            // Set only once the file lock is held, so exceptions from onLocked or from release()
            // are rethrown unchanged.
            acquired = true;
            try {
                result = onLocked.b();
            } finally {
                FileLock fileLock2 = this.fileLock;
                if (fileLock2 != null) {
                    fileLock2.release();
                }
            }
        } catch (Throwable error) {
            try {
                // Only failures while acquiring the lock go to onLockError; failures of the locked block propagate.
                if (acquired) {
                    throw error;
                }
                onLockError.i(error);
                throw new h4.d_2();
            } finally {
                this.threadLock.unlock();
            }
        }
        // The catch path unlocks in its own finally, so the thread lock is released once on every
        // exit.
        this.threadLock.unlock();
        return result;
    }

    public static final class LockFactory {
        /**
         * Private, so GLOBAL_BLOCKER is the only instance and its monitor guards the shared map.
         */
        private LockFactory() {
        }

        private final ReentrantLock lockFor(String filename) {
            ReentrantLock reentrantLock;
            synchronized (this) {
                Map<String, ReentrantLock> map = SharedFileLock.LOCKS_BY_NAME;
                ReentrantLock existing = map.get(filename);
                if (existing == null) {
                    existing = new ReentrantLock();
                    map.put(filename, existing);
                }
                reentrantLock = existing;
            }
            return reentrantLock;
        }

        private final FileLock newFileLock(String filename) {
            return new FileLock(filename);
        }
    }
}
