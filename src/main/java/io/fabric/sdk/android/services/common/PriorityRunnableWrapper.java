/*
 * Runs a plain Runnable through BackgroundPriorityRunnable's onRun hook, keeping the creating
 * NamedThreadFactory alongside it.
 */
package io.fabric.sdk.android.services.common;

/**
 * Wraps a Runnable as a BackgroundPriorityRunnable.
 */
class PriorityRunnableWrapper extends BackgroundPriorityRunnable {

    final NamedThreadFactory factory;
    final Runnable runnable;

    PriorityRunnableWrapper(NamedThreadFactory factory, Runnable runnable) {
        this.factory = factory;
        this.runnable = runnable;
    }

    @Override
    public void onRun() {
        runnable.run();
    }
}
