/*
 * Runs a Looper on its own thread. run prepares the looper, builds the subclass's handler and
 * calls onStart, then releases any threads waiting in awaitStarted. After Looper.loop returns, it
 * calls onStop.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread with Looper.
 */
abstract class LooperThread extends Thread {

    private final Object startLock = new Object();

    protected volatile Handler handler;

    private volatile boolean started;

    LooperThread(String tag) {
        super(tag);
    }

    protected abstract Handler createHandler();

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Blocks until run has created the handler and onStart has returned, so getHandler is non-null
     * afterwards. Interrupts are swallowed, and waiting goes on.
     */
    public final void awaitStarted() {
        synchronized (startLock) {
            while (!started) {
                try {
                    startLock.wait();
                }
                catch (InterruptedException ignored) {}
            }
        }
    }

    protected abstract void onStart();

    protected abstract void onStop();

    @Override
    public final void run() {
        // Looper.prepare must come before createHandler, so that the Handler is bound to this
        // thread's looper.
        Looper.prepare();
        handler = createHandler();
        onStart();

        synchronized (startLock) {
            started = true;
            startLock.notifyAll();
        }

        // Blocks until the looper quits; onStop then runs on this thread.
        Looper.loop();
        onStop();
    }

}
