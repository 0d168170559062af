/*
 * Static helpers that return the calling thread's id and delegate thread-local context-element
 * creation to T0_2.a.
 */
package app.filelock;

import F4.T0_2;

import l4.i_2;

public abstract class CoroutineUtils {
    public static final long currentThreadId() {
        Thread currentThread = Thread.currentThread();
        return currentThread.getId();
    }

    public static final i_2.b_2 asContextElement(final ThreadLocal localFd, Object value){
        return T0_2.a(localFd, value);
    }
}
