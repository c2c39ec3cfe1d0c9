/*
 * Audio capture provider with no frame source of its own. Its label is the only device name, start
 * always reports success, and initialize, stop and destroy do nothing.
 */
package fm.icelink.webrtc;

public class NullAudioCaptureProvider extends AudioCaptureProvider
{
    public String getLabel()
    {
        return "Null Audio Capture";
    }
    
    public NullAudioCaptureProvider()
    {
        
    }

    public void destroy()
    {
        
    }

    public String[] getDeviceNames()
    {
        return new String[]
        {
            getLabel()
        };
    }

    public void initialize(AudioCaptureInitializeArgs args)
    {
        
    }

    public boolean start()
    {
        return true;
    }

    public void stop()
    {
        
    }
}
