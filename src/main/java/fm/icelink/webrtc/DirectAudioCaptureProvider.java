package fm.icelink.webrtc;

/**
 * Capture provider with no device of its own: frames come only from callers of sendFrame.
 */
public class DirectAudioCaptureProvider extends AudioCaptureProvider
{

    /**
     * Get the label for the provider.
     */
    public String getLabel()
    {
        return "Direct Audio";
    }

    /**
     * Initialize the provider.
     */
    public void initialize(AudioCaptureInitializeArgs args) {}

    /**
     * Destroy the provider.
     */
    public void destroy() {}

    /**
     * Get the names of all available capture devices.
     */
    public String[] getDeviceNames()
    {
        // Reports exactly one device, named with the provider label.
        return new String[]{getLabel()};
    }

    /**
     * Start the provider.
     */
    public boolean start()
    {
        // Always reports success, since there is no device to open.
        return true;
    }

    /**
     * Stop the provider.
     */
    public void stop() {}

    /**
     * Send a frame.
     */
    public void sendFrame(AudioBuffer audioBuffer, String[] labels)
    {
        // Frames sent while the provider is not running are dropped silently rather than raised.
        if (super.getIsRunning())
            super.raiseFrame(audioBuffer, labels);
    }

    /**
     * Send a frame.
     */
    public void sendFrame(AudioBuffer audioBuffer)
    {
        if (super.getIsRunning())
            super.raiseFrame(audioBuffer);
    }
}
