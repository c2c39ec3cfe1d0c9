/*
 * Adapts the platform's Application.ActivityLifecycleCallbacks to an
 * ActivityLifecycleManager.Callbacks object, so it can be registered with the Application. Each of
 * the seven lifecycle events is handed straight to callbacks with the same arguments, with no
 * filtering or reordering. The registrar passed in is only stored; none of the methods here read
 * it.
 */
package io.fabric.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbackForwarder implements Application.ActivityLifecycleCallbacks {

    final ActivityLifecycleRegistrar manager;
    final ActivityLifecycleManager.Callbacks callbacks;

    ActivityCallbackForwarder(ActivityLifecycleRegistrar manager, ActivityLifecycleManager.Callbacks callbacks) {
        this.manager = manager;
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Events arrive on whatever thread the platform delivers lifecycle callbacks on, and run
        // the target's handler synchronously there.
        callbacks.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        callbacks.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        callbacks.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        callbacks.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        callbacks.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        callbacks.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        callbacks.onActivityDestroyed(activity);
    }
}
