/*
 * Reads the advertising id and its limit-ad-tracking flag, and caches both in the app's private
 * preferences file. getAdvertisingInfo uses the cached pair when it holds an id, and queues a
 * StoreAdvertisingInfoRunnable with that pair on Fabric's executor. Otherwise fetchAdvertisingInfo
 * binds to the service, makes two binder calls through call and unbinds, and storeAdvertisingInfo
 * then writes the result or clears both keys. Failing to find, bind or query the service ends in
 * null rather than an exception.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import io.fabric.sdk.android.Fabric;

/**
 * Gives the device's advertising id, asked of the platform's advertising-id service and kept in
 * preferences. Where no such service answers it gives none and nothing else changes; it does its
 * asking off the main thread, since it waits for the service.
 */
public class AdvertisingInfoProvider {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final String PREFKEY_ADVERTISING_ID = "advertising_id";
    private static final String PREFKEY_LIMIT_AD_TRACKING = "limit_ad_tracking_enabled";

    private final Context context;
    private final SharedPreferences preferences;

    public AdvertisingInfoProvider(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("io.fabric.sdk.android", Context.MODE_PRIVATE);
    }

    /**
     * The stored info, refreshed in the background; with none stored, the info asked now, or null.
     */
    public AdvertisingInfo getAdvertisingInfo() {
        // A missing key reads as the empty default, so a cache with no id counts as nothing stored
        // and the service is asked below.
        AdvertisingInfo stored = new AdvertisingInfo(preferences.getString(PREFKEY_ADVERTISING_ID, ""),
                preferences.getBoolean(PREFKEY_LIMIT_AD_TRACKING, false));
        if (!TextUtils.isEmpty(stored.advertisingId)) {
            // Fabric's executor has a single thread, so when this runs on it, as it does from
            // Fabric.with, the queued task can start only after the current one returns.
            Fabric.getExecutorService().execute(new StoreAdvertisingInfoRunnable(this, stored));
            return stored;
        }
        AdvertisingInfo info = fetchAdvertisingInfo();
        storeAdvertisingInfo(info);
        return info;
    }

    AdvertisingInfo fetchAdvertisingInfo() {
        BlockingServiceConnection connection = new BlockingServiceConnection();
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // No installed package offers the service, so there is nothing to bind to.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
        } catch (SecurityException e) {
            return null;
        }
        try {
            IBinder binder = connection.getBinder();
            if (binder == null) {
                return null;
            }
            // The first call's reply is read as the id string. The second call is sent with the
            // extra int, and its reply is read as a flag where any nonzero int means true.
            Parcel id = call(binder, 1, false);
            Parcel limit = call(binder, 2, true);
            return new AdvertisingInfo(id.readString(), limit.readInt() != 0);
        } catch (Exception e) {
            Fabric.getLogger().e("Fabric", "Could not read the advertising id: " + e);
            return null;
        } finally {
            context.unbindService(connection);
        }
    }

    private static Parcel call(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(SERVICE_INTERFACE);
        if (withFlag) {
            data.writeInt(1);
        }
        binder.transact(code, data, reply, 0);
        // readException throws if the service replied with an exception, which
        // fetchAdvertisingInfo logs before returning null; the reply itself is handed back
        // unrecycled for the caller to read.
        reply.readException();
        data.recycle();
        return reply;
    }

    void storeAdvertisingInfo(AdvertisingInfo info) {
        // Null or empty info removes both keys, so the next getAdvertisingInfo asks the service
        // again instead of returning a cached pair.
        if (info != null && !TextUtils.isEmpty(info.advertisingId)) {
            preferences.edit().putString(PREFKEY_ADVERTISING_ID, info.advertisingId)
                    .putBoolean(PREFKEY_LIMIT_AD_TRACKING, info.limitAdTrackingEnabled).apply();
        } else {
            preferences.edit().remove(PREFKEY_ADVERTISING_ID).remove(PREFKEY_LIMIT_AD_TRACKING).apply();
        }
    }
}
