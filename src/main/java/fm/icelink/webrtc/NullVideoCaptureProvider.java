/*
 * Video capture provider with no frame source of its own. Its label is the only device name and
 * both front and rear device numbers are 0. There is no preview control, start reports success,
 * and the lifecycle methods do nothing.
 */
package fm.icelink.webrtc;

public class NullVideoCaptureProvider extends VideoCaptureProvider
{
    public String getLabel()
    {
        return "Null Video Capture";
    }
    
    public NullVideoCaptureProvider()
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

    public int getFrontDeviceNumber()
    {
        return 0;
    }

    public int getRearDeviceNumber()
    {
        return 0;
    }

    public void initialize(VideoCaptureInitializeArgs args)
    {
        
    }

    public boolean start()
    {
        return true;
    }

    public void stop()
    {
        
    }

    public Object getPreviewControl()
    {
        return null;
    }
}
