package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.fabric.sdk.android.services.common.AdvertisingInfoProvider;
import io.fabric.sdk.android.services.common.BackgroundPriorityRunnable;
import io.fabric.sdk.android.services.common.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The crash-reporting core, one per application, started by {@link #with(Context)}: it follows
 * the app's activities, keeping the one last created, started or resumed, and runs its background
 * work on one executor whose queued tasks (each a PriorityRunnable) go by priority. It is
 * initialized once that work, the advertising-info lookup, has reported. It sends nothing anywhere.
 */
public class Fabric {

    static final String TAG = "Fabric";
    private static final Logger logger = new Logger();
    /**
     * One thread and an unbounded priority queue: tasks run one at a time, and every queued task
     * must be Comparable, as PriorityRunnable is, or PriorityBlockingQueue throws
     * ClassCastException.
     */
    private static final ExecutorService executorService = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
            new NamedThreadFactory("Fabric Thread #", new AtomicLong(1)));
    static Fabric singleton;

    final Application application;
    final AtomicBoolean initialized = new AtomicBoolean();
    final InitializationCallback<Fabric> initializationCallback = new InitializationCallback<Fabric>() {
        @Override
        public void success(Fabric fabric) {
            logger.d(TAG, "Initialized");
        }

        @Override
        public void failure(Exception cause) {
            logger.e(TAG, "Initialization failed: " + cause);
        }
    };
    /**
     * Weak, so Fabric never keeps an activity from being collected; get() can return null at any
     * time.
     */
    WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private Fabric(Application application) {
        this.application = application;
    }

    /**
     * Starts Fabric for the context's application, once per application, and returns it.
     */
    public static synchronized Fabric with(Context context) {
        Application application = (Application) context.getApplicationContext();
        // A context from a different application replaces the singleton, and activity callbacks
        // are registered again for that application.
        if (singleton == null || singleton.application != application) {
            final Fabric fabric = new Fabric(application);
            new ActivityLifecycleRegistrar(application).registerLifecycleCallbacks(new FabricActivityCallbacks(fabric));
            // A count of 1 matches the single background task below, which is the only one
            // reporting to this latch.
            final InitializationLatchCallback latch = new InitializationLatchCallback(fabric, 1);
            executorService.execute(new BackgroundPriorityRunnable() {
                @Override
                public void onRun() {
                    latch.success(new AdvertisingInfoProvider(fabric.application).getAdvertisingInfo());
                }
            });
            // Assigned only after registration and queuing; with() is synchronized, so no other
            // caller sees the instance before then.
            singleton = fabric;
        }
        return singleton;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    public Fabric setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        return this;
    }
}
