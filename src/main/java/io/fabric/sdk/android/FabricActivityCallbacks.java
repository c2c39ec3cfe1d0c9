/*
 * Keeps Fabric's current activity up to date by passing the activity from created, started and
 * resumed events to setCurrentActivity; the other lifecycle events fall through to the base
 * Callbacks class.
 */
package io.fabric.sdk.android;

import android.app.Activity;
import android.os.Bundle;

class FabricActivityCallbacks extends ActivityLifecycleManager.Callbacks {

    final Fabric fabric;

    FabricActivityCallbacks(Fabric fabric) {
        this.fabric = fabric;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.fabric.setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.fabric.setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // All three events set the same value, so whichever of them fires last decides the current
        // activity.
        this.fabric.setCurrentActivity(activity);
    }
}
