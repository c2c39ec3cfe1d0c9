/*
 * Background task that fetches advertising info again and stores it through the provider, but only
 * when the result differs from the info it was built with.
 */
package io.fabric.sdk.android.services.common;

import io.fabric.sdk.android.Fabric;

class StoreAdvertisingInfoRunnable extends BackgroundPriorityRunnable {

    final AdvertisingInfoProvider provider;
    final AdvertisingInfo info;

    StoreAdvertisingInfoRunnable(AdvertisingInfoProvider provider, AdvertisingInfo info) {
        this.provider = provider;
        this.info = info;
    }

    @Override
    public void onRun() {
        final AdvertisingInfo infoToStore = provider.fetchAdvertisingInfo();
        // info must be non-null or this throws; a null fetch result compares unequal and is passed
        // to storeAdvertisingInfo.
        if (!info.equals(infoToStore)) {
            Fabric.getLogger().d("Fabric",
                    "Asychronously getting Advertising Info and storing it to preferences");

            provider.storeAdvertisingInfo(infoToStore);
        }
    }
}
