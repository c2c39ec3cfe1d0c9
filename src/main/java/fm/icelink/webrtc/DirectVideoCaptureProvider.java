package fm.icelink.webrtc;

/**
 * Video capture provider with no camera: frames are pushed in through sendFrame.
 */
public class DirectVideoCaptureProvider extends VideoCaptureProvider
{

    /**
     * Initialize the provider.
     */
    public void initialize(VideoCaptureInitializeArgs args) {}

    /**
     * Destroy the provider.
     */
    public void destroy() {}

    /**
     * Get the label for the provider.
     */
    public String getLabel()
    {
        return "Direct Video";
    }

    /**
     * Get the names of all available capture devices.
     */
    public String[] getDeviceNames()
    {
        // Must match getLabel if the label changes, since the name is repeated rather than read
        // from it.
        return new String[]{"Direct Video"};
    }

    /**
     * Get the device number for the front-facing camera.
     */
    public int getFrontDeviceNumber()
    {
        // Front and rear both map to device 0, the only entry in getDeviceNames.
        return 0;
    }

    /**
     * Get the device number for the rear-facing camera.
     */
    public int getRearDeviceNumber()
    {
        return 0;
    }

    /**
     * Get the preview control.
     */
    public Object getPreviewControl()
    {
        // No preview exists, so callers must accept a null preview control.
        return null;
    }

    /**
     * Start the provider.
     */
    public boolean start()
    {
        return true;
    }

    /**
     * Stop the provider.
     */
    public void stop() {}

    /**
     * Send a frame.
     */
    public void sendFrame(VideoBuffer videoBuffer, String[] labels)
    {
        // Frames sent before start or after stop are dropped without error.
        if (super.getIsRunning())
            super.raiseFrame(videoBuffer, labels);
    }

    /**
     * Send a frame.
     */
    public void sendFrame(VideoBuffer videoBuffer)
    {
        if (super.getIsRunning())
            super.raiseFrame(videoBuffer);
    }
}
