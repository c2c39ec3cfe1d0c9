package fm.icelink.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import fm.Log;
import fm.SingleFunction;
import media.video.AndroidCapturer;
import media.video.Buffer;
import media.video.CaptureEvent;
import media.video.Plane;
import media.video.Scale;

/**
 * Wraps an AndroidCapturer and registers itself as its CaptureEvent listener, so frames and log
 * messages come back through the callbacks below.
 */
public class AndroidVideoCaptureProvider extends VideoCaptureProvider implements CaptureEvent {
    AndroidCapturer capturer;

    public Camera getCamera()
    {
        return capturer.getCamera();
    }


    /**
     * Static and shared by every instance. It is used only when a constructor is given no preview
     * factory of its own.
     */
    private static SingleFunction<Context, TextureView> _createCameraView = null;

    public static SingleFunction<Context, TextureView> getCreateCameraView() {
        return _createCameraView;
    }

    /**
     * If you wish to use a custom preview control, then implement it here.
     * @param value Creation function.
     */
    public static void setCreatePreview(SingleFunction<Context, TextureView> value) {
        _createCameraView = value;
    }

    /**
     * Create a new default Android video capture provider instance.
     */
    public AndroidVideoCaptureProvider() {
        this(DefaultProviders.getAndroidContext());
    }

    /**
     * Create a new default Android video capture provider instance.
     *
     * @param scale The scaling option to use when rendering frames.
     */
    public AndroidVideoCaptureProvider(LayoutScale scale) {
        this(DefaultProviders.getAndroidContext(), scale);
    }

    /**
     * Create a new default Android video capture provider instance.
     * @param scale             The scaling option to use when rendering frames.
     * @param createCameraView  The desired preview creation function.
     */
    public AndroidVideoCaptureProvider(final LayoutScale scale, final SingleFunction<Context, TextureView> createCameraView) {
        this(DefaultProviders.getAndroidContext(), scale, createCameraView);
    }

    /**
     * Create a new default Android video capture provider instance.
     *
     * @param context The Android application context.
     */
    public AndroidVideoCaptureProvider(final Context context) {
        this(context, LayoutScale.Contain);
    }

    /**
     * Create a new default Android video capture provider instance.
     *
     * @param context The Android application context.
     * @param scale   The scaling option to use when previewing frames.
     */
    public AndroidVideoCaptureProvider(final Context context, final LayoutScale scale) {
        this(context, scale, null);
    }

    /**
     * Create a new default Android video capture provider instance.
     *
     * @param context           The Android application context.
     * @param scale             The scaling option to use when rendering frames.
     * @param createCameraView  The desired preview creation function.
     */
    public AndroidVideoCaptureProvider(final Context context, final LayoutScale scale, final SingleFunction<Context, TextureView> createCameraView) {

        try {

            // The preview view and capturer are built inside a UI-thread runnable. Any failure is
            // logged rather than thrown, so construction always returns.
            DefaultAndroidProviders.runOnUIThread(true, new Runnable() {

                @Override
                public void run() {

                    // Preview source precedence: the constructor argument, then the static
                    // factory, then a plain TextureView on the application context. Each later
                    // step runs only if the earlier one produced null.
                    TextureView cameraView = null;

                    try {

                        if (cameraView == null && createCameraView != null) {
                            cameraView = createCameraView.invoke(context);
                        }

                        if (cameraView == null && AndroidVideoCaptureProvider.getCreateCameraView() != null) {
                            cameraView = AndroidVideoCaptureProvider.getCreateCameraView().invoke(context);
                        }

                        if (cameraView == null) {
                            cameraView = new TextureView(context.getApplicationContext());
                        }

                        // The scale is mapped by its assigned value, so LayoutScale and Scale must
                        // keep matching assigned values.
                        capturer = new AndroidCapturer(context, Scale.getByAssignedValue(scale.getAssignedValue()), cameraView);
                    } catch (Exception ex) {
                        Log.error("Could not create Android video capturer.", ex);
                    }
                }

            });


        } catch (Exception ex) {
            Log.error("Could not create Android video capturer.", ex);
        }
    }

    @Override
    public void initialize(VideoCaptureInitializeArgs args) {

        if (capturer == null) return;

        // -1 is passed when no desired device number is set.
        capturer.setDesiredDeviceNumber((getDesiredDeviceNumber().getHasValue()) ? getDesiredDeviceNumber().getValue() : -1);
        capturer.setDesiredWidth(getDesiredWidth());
        capturer.setDesiredHeight(getDesiredHeight());
        capturer.setDesiredFrameRate(getDesiredFrameRate());
        capturer.initialize(this);

    }

    @Override
    public void destroy() {

        if (capturer != null) capturer.destroy();

    }

    @Override
    public boolean start() {

        if (capturer == null) return false;

        // The desired device is pushed again here so a change made after initialize still applies.
        // The actual device is read back because the capturer may open a different one.
        capturer.setDesiredDeviceNumber((getDesiredDeviceNumber().getHasValue()) ? getDesiredDeviceNumber().getValue() : -1);
        boolean result = capturer.start();
        setDeviceNumber(capturer.getDeviceNumber());
        return result;

    }

    @Override
    public void stop() {

        if (capturer != null) capturer.stop();

    }

    @Override
    public boolean mutePreview() {

        // The base class updates the mute state first, and that state is then copied to the
        // capturer. The null check covers a capturer that failed to build.
        boolean result = super.mutePreview();
        if (capturer != null) capturer.setIsPreviewMuted(getIsPreviewMuted());
        return result;

    }

    @Override
    public boolean unmutePreview() {

        boolean result = super.unmutePreview();
        if (capturer != null) capturer.setIsPreviewMuted(getIsPreviewMuted());
        return result;

    }

    @Override
    public void onBufferCaptured(Buffer buffer) {

        try {
            // Mute state is re-synced on every frame, so changes made through base-class methods
            // not overridden here still reach the capturer.
            if (capturer.getIsMuted() != getIsMuted()) capturer.setIsMuted(getIsMuted());
            if (capturer.getIsPreviewMuted() != getIsPreviewMuted()) capturer.setIsPreviewMuted(getIsPreviewMuted());

            // Only plane descriptors are rebuilt here. Each VideoPlane is handed the same data
            // reference the capturer's plane returns.
            VideoPlane[] planes = new VideoPlane[buffer.getPlanes().length];
            for (int i = 0; i < buffer.getPlanes().length; ++i) {
                Plane plane = buffer.getPlanes()[i];
                planes[i] = new VideoPlane(plane.getData(), plane.getStride(), plane.getIndex(), plane.getLength());
            }

            // Frames are always tagged NV21, whatever the capturer delivered.
            VideoBuffer nativeVideoBuffer = new VideoBuffer(buffer.getWidth(), buffer.getHeight(), buffer.getRotate(), planes, VideoFormat.NV21);

            raiseFrame(nativeVideoBuffer);

        } catch (Exception ex) {
            Log.error("Could not process captured Android video.", ex);
        }

    }

    @Override
    public String[] getDeviceNames() {

        return capturer.getDeviceNames();

    }

    @Override
    public String getLabel() {

        return capturer.getLabel();

    }

    @Override
    public Object getPreviewControl() {

        return capturer.getPreviewControl();

    }

    @Override
    public int getFrontDeviceNumber() {

        return capturer.getFrontDeviceNumber();

    }

    @Override
    public int getRearDeviceNumber() {

        return capturer.getRearDeviceNumber();

    }

    /**
     * Capturer log callbacks are forwarded unchanged to fm.Log at the matching level.
     */
    @Override
    public void onDebugMessageLogged(String message) {

        Log.debug(message);

    }

    @Override
    public void onInfoMessageLogged(String message) {

        Log.info(message);

    }

    @Override
    public void onWarnMessageLogged(String message) {

        Log.warn(message);

    }

    @Override
    public void onErrorMessageLogged(String message) {

        Log.error(message);

    }

    @Override
    public void onFatalMessageLogged(String message) {

        Log.fatal(message);

    }

}
