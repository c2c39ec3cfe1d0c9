package io.fabric.sdk.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solberix.activities.UrlInitializerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Fabric as the app's start joins it. */
@RunWith(RobolectricTestRunner.class)
public class FabricTest {
    @Test
    public void appStartFollowsActivitiesAndGoesOnWithoutAdvertisingService() throws Exception {
        // setup() drives the activity through create, start and resume.
        ActivityController<UrlInitializerActivity> first = Robolectric.buildActivity(UrlInitializerActivity.class).setup();
        Fabric fabric = Fabric.singleton;
        assertSame(fabric.application, first.get().getApplication());
        assertSame(first.get(), fabric.currentActivity.get());
        // the advertising-info lookup finds no service, reports, and the app goes on
        for (int i = 0; i < 500 && !fabric.initialized.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Once initialized, with() gives back the same singleton.
        assertSame(fabric, Fabric.with(first.get()));
        assertSame(true, fabric.initialized.get());
        assertFalse(first.get().isFinishing());
        // pausing, stopping and destroying leave the activity in front; the next one takes its place
        first.pause().stop().destroy();
        assertSame(first.get(), fabric.currentActivity.get());
        // Only a newly built activity replaces the current one.
        UrlInitializerActivity second = Robolectric.buildActivity(UrlInitializerActivity.class).setup().get();
        assertSame(second, fabric.currentActivity.get());
    }
}
