/*
 * Turns the asynchronous service-binding callbacks into a blocking wait. onServiceConnected puts
 * the binder into a one-slot queue, and getBinder polls that queue for up to 200 ms. Disconnection
 * empties the queue, so a later getBinder does not receive a binder from an earlier connection.
 */
package io.fabric.sdk.android.services.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A one time use blocking ServiceConnection that hands out the connected Binder,
 * waiting at most a short timeout for it.
 */
final class BlockingServiceConnection implements ServiceConnection {

    private static final int BINDER_TIMEOUT_MS = 200;

    private final LinkedBlockingQueue<IBinder> binderQueue;
    /**
     * Drives only the repeat-call error log; a second getBinder call still polls the queue.
     */
    private boolean binderRequested = false;

    BlockingServiceConnection() {
        // Capacity 1: a second connect before the binder is taken makes put block until the slot
        // frees.
        binderQueue = new LinkedBlockingQueue<>(1);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binderQueue.clear();
    }

    public IBinder getBinder() {
        if (binderRequested) {
            Fabric.getLogger().e("Fabric", "getBinder already called");
        }
        binderRequested = true;
        IBinder result = null;
        try {
            // Yields null if no binder arrives within the timeout, or if the wait is interrupted.
            result = binderQueue.poll(BINDER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Ignore
        }

        return result;
    }
}
