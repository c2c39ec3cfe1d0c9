package io.fabric.sdk.android.services.concurrency;

/**
 * A task for a priority queue: queued tasks of higher priority run first.
 */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {

    /**
     * This task's priority, 0 unless overridden; higher runs first.
     */
    public int getPriority() {
        return 0;
    }

    @Override
    public int compareTo(PriorityRunnable other) {
        // Arguments swapped so higher priority sorts first: PriorityBlockingQueue takes the
        // smallest. For priorities 0 and -1, the 0 task compares lower and runs first.
        return Integer.compare(other.getPriority(), getPriority());
    }
}
