/*
 * Audio capture provider driven from outside: callers push frames through addFrame, which raises
 * them via the base class, optionally tagged with device names. start, stop and initialize do
 * nothing, and getDeviceNames returns null.
 */
package fm.icelink.webrtc;

public class OutgoingAudioCaptureProvider extends AudioCaptureProvider
{
	public String getLabel()
	{
		return "Outgoing Audio Capture";
	}
	
	public OutgoingAudioCaptureProvider()
	{
		
	}
	
	public void destroy()
	{
		
	}
	
	public String[] getDeviceNames()
	{
		return null;
	}
	
	public void initialize(AudioCaptureInitializeArgs args)
	{
		
	}
	
	public void addFrame(AudioBuffer audioBuffer, String[] deviceNames)
	{
		super.raiseFrame(audioBuffer, deviceNames);
	}
	
	public void addFrame(AudioBuffer audioBuffer)
	{
		super.raiseFrame(audioBuffer);
	}
	
	public boolean start()
	{
		return true;
	}
	
	public void stop()
	{
		
	}
}
