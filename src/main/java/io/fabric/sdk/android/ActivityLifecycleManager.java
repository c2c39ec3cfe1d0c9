package io.fabric.sdk.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Holds the callbacks type through which Fabric follows the app's activities; an
 * {@link ActivityLifecycleRegistrar} registers them with the application.
 */
public class ActivityLifecycleManager {

    /**
     * Hears the lifecycle of each activity; every event is ignored unless overridden.
     */
    public abstract static class Callbacks {

        /**
         * Every method is empty, so a subclass overrides only the events it needs; the class is
         * abstract though it declares no abstract method.
         */
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
