/*
 * Lets coroutine code wait for a Google Play services Task: a task that is already finished is
 * answered at once; otherwise a completion listener resumes the suspended continuation with the
 * result, the failure or a cancellation. The optional CancellationTokenSource is cancelled when
 * the waiting side is cancelled. The public overload passes null, so that hook is not installed
 * there.
 */
package tasks;

import F4.m_2;
import F4.n_2;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import h4.o_2;
import h4.p_2;
import h4.v_2;

import java.util.concurrent.CancellationException;

import l4.e_2;

import m4.b_2;

import n4.h_2;

import v4.l_2;

public abstract class TasksKt {
    public static final Object await(Task task, e_2 continuation) {
        return await(task, null, continuation);
    }

    private static final Object await(Task task, CancellationTokenSource cancellationTokenSource, e_2 continuation) {
        // Fast path: failure is checked before cancellation, so a completed task with an exception
        // rethrows that exception as is, and only a cancelled task without one raises
        // CancellationException.
        if (task.isComplete()) {
            Exception exception = task.getException();
            if (exception != null) {
                throw sneakyThrow(exception);
            }
            if (task.isCanceled()) {
                throw new CancellationException("Task " + task + " was cancelled normally.");
            }
            return task.getResult();
        }
        n_2 cancellableContinuation = new n_2(b_2.b(continuation), 1);
        m_2 continuationToResume = cancellableContinuation;
        cancellableContinuation.D();
        // DirectExecutor runs the callback on whichever thread completes the task, with no hop to
        // another executor; as in the fast path, a failure takes precedence over cancellation.
        task.addOnCompleteListener(DirectExecutor.INSTANCE, new OnCompleteListener() {
            @Override
            public final void onComplete(Task completedTask) {
                Exception failure = completedTask.getException();
                if (failure == null) {
                    if (completedTask.isCanceled()) {
                        m_2.a_2.a(continuationToResume, null, 1, null);
                        return;
                    }
                    continuationToResume.g(o_2.b(completedTask.getResult()));
                    return;
                }
                continuationToResume.g(o_2.b(p_2.a(failure)));
            }
        });
        if (cancellationTokenSource != null) {
            // Cancels the token source when the awaiting coroutine is cancelled
            final class CancelTokenOnCancellation extends w4.m_2 implements l_2 {
                CancelTokenOnCancellation() {
                    super(1);
                }

                public final void onCancellation(Throwable cause) {
                    cancellationTokenSource.cancel();
                }

                @Override
                public Object i(Object cause) {
                    onCancellation((Throwable) cause);
                    return v_2.a;
                }
            }
            cancellableContinuation.r(new CancelTokenOnCancellation());
        }
        Object result = cancellableContinuation.A();
        if (result == b_2.c()) {
            h_2.c(continuation);
        }
        return result;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the original throwable, checked or not,
        // propagates unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
