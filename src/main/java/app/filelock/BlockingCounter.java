/*
 * Counts outstanding blocks behind a closed flag. block() raises the count and reports true unless
 * the counter is closed, and unblock() lowers it and rejects going below zero.
 */
package app.filelock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import v4.a_2;

public final class BlockingCounter {
    private final a_2 closeAction;

    private final AtomicInteger blockCount = new AtomicInteger(0);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    private boolean isClosed() {
        return this.closed.get();
    }

    public BlockingCounter(final a_2 closeAction) {
        this.closeAction = closeAction;
    }

    /**
     * Returns false without touching the count when the closed flag reads true; the monitor keeps
     * the check and the increment together.
     */
    public boolean block() {
        synchronized (this) {
            boolean blocked = false;
            if (!isClosed()) {
                this.blockCount.incrementAndGet();
                blocked = true;
            }
            return blocked;
        }
    }

    public void unblock() {
        synchronized (this) {
            this.blockCount.decrementAndGet();
            if (this.blockCount.get() < 0) {
                throw new IllegalStateException("Unbalanced call to unblock() detected.");
            }
        }
    }
}
