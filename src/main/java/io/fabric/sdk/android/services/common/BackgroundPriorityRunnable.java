package io.fabric.sdk.android.services.common;

import android.os.Process;

import io.fabric.sdk.android.services.concurrency.PriorityRunnable;

/**
 * A task run at background thread priority; queued, it yields to tasks of normal priority.
 */
public abstract class BackgroundPriorityRunnable extends PriorityRunnable {

    @Override
    public final void run() {
        // Lowers the priority of the executor thread itself, which stays lowered for any later
        // task run on it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        onRun();
    }

    @Override
    public int getPriority() {
        // Below the default 0, so a queued task of this kind runs after normal-priority ones.
        return -1;
    }

    protected abstract void onRun();
}
