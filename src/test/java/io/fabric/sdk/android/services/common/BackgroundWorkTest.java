/*
 * Checks the shared executor from Fabric.getExecutorService and AdvertisingInfoProvider, whose
 * lookups run on that executor. The first test holds the worker with a latch so that two later
 * tasks wait in the queue together, and their run order then shows priority rather than submission
 * order. awaitQueuedWork relies on that ordering: it queues a low-priority latch task and blocks
 * until it has run, so that earlier work has finished before the provider is asserted on.
 */
package io.fabric.sdk.android.services.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.concurrency.PriorityRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fabric's executor and the advertising-info lookup that runs on it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    @Test
    public void executorRunsHigherPrioritiesFirst() throws Exception {
        ExecutorService executor = Fabric.getExecutorService();
        CountDownLatch started = new CountDownLatch(1);
        // gate holds the first task on the worker thread, and done counts down once for each of
        // the two tasks queued behind it.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        List<String> seen = new ArrayList<>();
        executor.execute(new PriorityRunnable() {
            @Override
            public void run() {
                seen.add(Thread.currentThread().getName());
                started.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Waiting here ensures the worker is busy before the next two tasks go in, so neither can
        // start before both are queued.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        executor.execute(new BackgroundPriorityRunnable() {
            @Override
            public void onRun() {
                seen.add("background");
                done.countDown();
            }
        });
        executor.execute(new PriorityRunnable() {
            @Override
            public void run() {
                seen.add("normal");
                done.countDown();
            }
        });
        // Releasing the gate lets the worker drain the queue. "normal" was queued after
        // "background" yet must run first.
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The first entry is the worker's thread name, which doubles as the failure message.
        assertTrue(seen.get(0), seen.get(0).matches("Fabric Thread #\\d+"));
        assertEquals(Arrays.asList("normal", "background"), seen.subList(1, 3));
    }

    @Test
    public void withoutAdvertisingServiceNoInfoIsGivenAndStoredInfoIsDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdvertisingInfoProvider provider = new AdvertisingInfoProvider(context);
        // the app's own start-up lookup runs on the executor too: it ends first
        awaitQueuedWork();
        assertNull(provider.getAdvertisingInfo());
        // info kept from before is given at once, and the refresh that finds no service drops it
        provider.storeAdvertisingInfo(new AdvertisingInfo("kept-id", true));
        assertEquals(new AdvertisingInfo("kept-id", true), provider.getAdvertisingInfo());
        // This lets the background refresh queued since the last wait run. It finds no service and
        // clears the stored info.
        awaitQueuedWork();
        assertNull(provider.getAdvertisingInfo());
    }

    /** Waits until the executor has run what was queued before. */
    private static void awaitQueuedWork() throws Exception {
        CountDownLatch refreshed = new CountDownLatch(1);
        // queued below the refresh, this runs once the refresh has run
        Fabric.getExecutorService().execute(new BackgroundPriorityRunnable() {
            @Override
            public int getPriority() {
                // Overriding the priority puts this task behind the queued refresh, since the
                // executor takes higher priorities first, as the first test checks.
                return -2;
            }

            @Override
            public void onRun() {
                refreshed.countDown();
            }
        });
        // The five-second bound makes a stuck executor fail the test instead of hanging it.
        assertTrue(refreshed.await(5, TimeUnit.SECONDS));
    }
}
