package fm.icelink.webrtc;

import fm.SingleFunction;

/**
 * Provides access to default WebRTC providers.
 */
public class DefaultProviders {

    /**
     * Starts from the platform check in the static block and changes only through forceMobile and
     * forceDesktop, so a forced value stays until forced again.
     */
    private static boolean _isMobile;
    public static boolean isMobile() {
        return _isMobile;
    }

    public static void forceMobile() {
        _isMobile = true;
    }

    public static void forceDesktop() {
        _isMobile = false;
    }

    static {
        // Only the initial value; the provider getters below test Platform.isAndroid() directly,
        // so forcing mobile or desktop does not change which providers are returned.
        _isMobile = Platform.isAndroid();
    }

    /**
     * Set the Android {@link android.app.Activity}.
     */
    @Deprecated
    public static void setAndroidActivity(android.app.Activity activity)
    {
        // Kept only as a pass-through so older callers still reach the Android providers;
        // setAndroidContext is the non-deprecated route.
        DefaultAndroidProviders.setAndroidActivity(activity);
    }

    /**
     * Set the Android {@link android.content.Context}.
     */
    public static void setAndroidContext(android.content.Context context)
    {
        DefaultAndroidProviders.setAndroidContext(context);
    }

    /**
     * Get the Android {@link android.content.Context}.
     */
    public static android.content.Context getAndroidContext()
    {
        return DefaultAndroidProviders.getAndroidContext();
    }

    /**
     * Get the default audio capture provider.
     */
    public static AudioCaptureProvider getAudioCaptureProvider()
    {
        // Each call builds a new provider off Android rather than sharing one instance.
        return (Platform.isAndroid())
                ? DefaultAndroidProviders.getAudioCaptureProvider()
                : new SoundAudioCaptureProvider();
    }

    /**
     * Get the default video capture provider, or null when not on Android.
     */
    public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale layoutScale)
    {
        // Callers off Android must handle null, since no desktop capture provider is chosen here.
        return (Platform.isAndroid())
                ? DefaultAndroidProviders.getVideoCaptureProvider(layoutScale)
                : null;
    }

    /**
     * Get the default audio render provider creation function.
     */
    public static SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
    {
        return new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>()
        {
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs results)
            {
                // The platform is checked each time the function runs, not when it is created, and
                // the args are ignored.
                return (Platform.isAndroid())
                        ? DefaultAndroidProviders.getAudioRenderProvider()
                        : new SoundAudioRenderProvider();
            }
        };
    }

    /**
     * Get the default video render provider creation function.
     */
    public static SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider(final LayoutScale layoutScale)
    {
        return new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>()
        {
            public VideoRenderProvider invoke(CreateVideoRenderProviderArgs results)
            {
                // The same layoutScale captured here is used for every provider this function
                // creates.
                return (Platform.isAndroid())
                        ? DefaultAndroidProviders.getVideoRenderProvider(layoutScale)
                        : new PanelVideoRenderProvider(layoutScale);
            }
        };
    }
}
