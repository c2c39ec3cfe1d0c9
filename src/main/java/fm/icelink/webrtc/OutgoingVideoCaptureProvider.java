/*
 * Video capture provider driven from outside: callers push frames through addFrame, which raises
 * them via the base class, optionally with device names. The lifecycle methods do nothing and
 * start reports success. getDeviceNames and getPreviewControl return null, and both device numbers
 * are 0.
 */
package fm.icelink.webrtc;

public class OutgoingVideoCaptureProvider extends VideoCaptureProvider
{
	public String getLabel()
	{
		return "Outgoing Video Capture";
	}
	
	public OutgoingVideoCaptureProvider()
	{
		
	}
	
	public void destroy()
	{
		
	}
	
	public String[] getDeviceNames()
	{
		return null;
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
	
	public void addFrame(VideoBuffer videoBuffer, String[] deviceNames)
    {
        super.raiseFrame(videoBuffer, deviceNames);
    }
	
	public void addFrame(VideoBuffer videoBuffer)
	{
		super.raiseFrame(videoBuffer);
	}
}
