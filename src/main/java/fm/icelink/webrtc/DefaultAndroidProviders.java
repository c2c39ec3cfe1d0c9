/*
 * Supplies default Android audio and video capture and render providers built from one stored
 * application context, and runs work on the main thread. setAndroidContext must be called before
 * the capture providers or the video render provider are requested; until then those getters log
 * an error and return null. runOnUIThread posts work to the main looper and can block until it
 * finishes, then passes any exception it threw back to the caller.
 */
package fm.icelink.webrtc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fm.Log;

public class DefaultAndroidProviders {

    // A runnable that keeps the exception thrown while it ran.
    interface RunnableWithException extends Runnable {
        Exception getException();
    }

    private static Context _applicationContext = null;

    @Deprecated
    public static void setAndroidActivity(Activity activity) {
        setAndroidContext(activity);
    }

    public static void setAndroidContext(Context context) {
        // Keeps the application context rather than the argument itself, so a passed Activity is
        // not held; a null context throws NullPointerException.
        _applicationContext = context.getApplicationContext();
    }

    public static Context getAndroidContext() {
        return _applicationContext;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(false, runnable);
    }

    public static void runOnUIThread(
        final boolean synchronous,
        final Runnable runnable)
    {
        // Monitor the caller waits on, notified by the posted runnable when it is done, whether it
        // finished or threw.
        final Object block = new Object();
        RunnableWithException r = new RunnableWithException() {

            private Exception _exception;

            @Override
            public Exception getException() {
                return _exception;
            }

            public void run() {
                try {
                    runnable.run();
                }
                catch (Exception e) {
                    _exception = e;
                }
                finally {
                    synchronized (block) {
                        block.notify();
                    }
                }
            }

        };
        boolean await = synchronous;
        Looper mainLooper = Looper.getMainLooper();
        // Already on the main thread: the work runs inline, and await is set so a captured
        // exception is rethrown even when asynchronous execution was requested.
        if (mainLooper.getThread() == Thread.currentThread()) {
            r.run();
            await = true;
        }
        else {
            // The lock is held from the post until wait releases it, so the runnable's notify
            // cannot happen before the caller is waiting.
            synchronized (block) {
                new Handler(mainLooper).post(r);
                if (await) {
                    try {
                        block.wait();
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        // An exception from an asynchronous post is stored but not reported here.
        if (await) {
            Exception exception = r.getException();
            if (exception != null) { throw rethrow(exception); }
        }
    }

    public static AudioCaptureProvider getAudioCaptureProvider() {
        AudioCaptureProvider audioCaptureProvider_result = null;

        if (_applicationContext == null) {
            Log.error("Could not create default audio capture provider. An Android context must first be supplied by " +
                "calling DefaultProviders.setAndroidContext(...).");
        }
        else {
            audioCaptureProvider_result = new AndroidAudioCaptureProvider(_applicationContext);
        }

        return audioCaptureProvider_result;
    }

    public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale layoutScale) {
        VideoCaptureProvider videoCaptureProvider_result = null;

        if (_applicationContext == null) {
            Log.error("Could not create default video capture provider. An Android context must first be supplied by " +
                "calling DefaultProviders.setAndroidContext(...).");
        }
        else {
            videoCaptureProvider_result = new AndroidVideoCaptureProvider(_applicationContext, layoutScale);
        }

        return videoCaptureProvider_result;
    }

    /**
     * Needs no context, so it is created even before setAndroidContext is called.
     */
    public static AudioRenderProvider getAudioRenderProvider() {
        AudioRenderProvider audioRenderProvider_result = null;
        audioRenderProvider_result = new AndroidAudioRenderProvider();
        return audioRenderProvider_result;
    }

    public static VideoRenderProvider getVideoRenderProvider(LayoutScale layoutScale) {
        VideoRenderProvider videoRenderProvider_result = null;

        if (_applicationContext == null) {
            Log.error("Could not create default video capture provider. An Android context must first be supplied by " +
                "calling DefaultProviders.setAndroidContext(...).");
        }
        else {
            videoRenderProvider_result = new OpenGLVideoRenderProvider(_applicationContext, layoutScale);
        }

        return videoRenderProvider_result;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
