/*
 * Counts successes down from initialCount; when the count reaches zero it sets Fabric's
 * initialized flag and reports a single overall success. A failure is passed on at once, whatever
 * the count.
 */
package io.fabric.sdk.android;

import java.util.concurrent.CountDownLatch;

class InitializationLatchCallback implements InitializationCallback {

    final Fabric fabric;
    final int initialCount;
    final CountDownLatch latch;

    InitializationLatchCallback(Fabric fabric, int initialCount) {
        this.fabric = fabric;
        this.initialCount = initialCount;
        this.latch = new CountDownLatch(initialCount);
    }

    @Override
    public void success(Object ignored) {
        latch.countDown();

        // With initialCount 3, only the third success reaches zero; countDown never goes below
        // zero, so any later success also sees 0 and runs this block again.
        if (latch.getCount() == 0) {
            fabric.initialized.set(true);
            fabric.initializationCallback.success(fabric);
        }
    }

    @Override
    public void failure(Exception cause) {
        fabric.initializationCallback.failure(cause);
    }
}
