package io.fabric.sdk.android;

import android.util.Log;

/**
 * Writes Fabric's messages to the platform log.
 */
public class Logger {

    /**
     * Both methods pass the caller's tag straight to android.util.Log.
     */
    public void d(String tag, String text) {
        Log.d(tag, text);
    }

    public void e(String tag, String text) {
        Log.e(tag, text);
    }
}
