/*
 * Builds threads with the JDK default factory, running each task inside a PriorityRunnableWrapper
 * and naming each thread with the prefix plus the next value of a caller-supplied counter.
 */
package io.fabric.sdk.android.services.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {

    final String threadNamePrefix;
    final AtomicLong threadCounter;

    public NamedThreadFactory(String threadNamePrefix, AtomicLong threadCounter) {
        this.threadNamePrefix = threadNamePrefix;
        this.threadCounter = threadCounter;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = Executors.defaultThreadFactory().newThread(new PriorityRunnableWrapper(this, r));
        // getAndIncrement is atomic, so concurrent calls get distinct numbers: prefix "x-" with
        // the counter at 5 names this thread "x-5" and the next one "x-6".
        thread.setName(threadNamePrefix + threadCounter.getAndIncrement());
        return thread;
    }

}
