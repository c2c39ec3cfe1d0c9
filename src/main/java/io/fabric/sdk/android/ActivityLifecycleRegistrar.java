package io.fabric.sdk.android;

import android.app.Application;

/**
 * Registers callbacks with the application, each behind an {@link ActivityCallbackForwarder}.
 */
class ActivityLifecycleRegistrar {

    private final Application application;

    ActivityLifecycleRegistrar(Application application) {
        this.application = application;
    }

    void registerLifecycleCallbacks(ActivityLifecycleManager.Callbacks callbacks) {
        // Each call registers a new forwarder; nothing here stops the same callbacks being
        // registered twice.
        application.registerActivityLifecycleCallbacks(new ActivityCallbackForwarder(this, callbacks));
    }
}
