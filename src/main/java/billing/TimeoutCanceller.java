/*
 * Runnable that, when run, cancels a still-pending Future with interruption, logs a warning and
 * then runs an optional timeout callback.
 */
package billing;

import com.google.android.gms.internal.play_billing.zze;

import java.util.concurrent.Future;

public final class TimeoutCanceller implements Runnable {
    public final Future task;
    public final Runnable onTimeout;

    public TimeoutCanceller(Future future, Runnable runnable) {
        this.task = future;
        this.onTimeout = runnable;
    }

    @Override
    public final void run() {
        Future future = this.task;
        Runnable runnable = this.onTimeout;
        // A task that has already finished or been cancelled is left alone, and onTimeout is not
        // run.
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
