package fm.icelink.webrtc;

import java.util.ArrayList;

/**
 * Renders the incoming video.
 */
public class IncomingVideoRenderProvider extends VideoRenderProvider
{
	/**
	 * Every rendered frame is forwarded to each registered capture provider, so received video can
	 * be sent on elsewhere.
	 */
	private ArrayList<OutgoingVideoCaptureProvider> __outgoingCaptureProviders = new ArrayList<OutgoingVideoCaptureProvider>();
	private Object __outgoingCaptureProvidersLock = new Object();
	/**
	 * Adds an outgoing capture provider to be used to render this video. Each 
	 * added capture provider should have its frame rate set to the received 
	 * stream frame rate.
	 */
	public void addOutgoingCaptureProvider(OutgoingVideoCaptureProvider captureProvider)
	{
		synchronized (__outgoingCaptureProvidersLock)
		{
			__outgoingCaptureProviders.add(captureProvider);
		}
	}
	public void destroy()
	{
	}
	public Object getControl()
	{
		return null;
	}
	/**
	 * Gets the outgoing capture providers that are being rendered by this object.
	 */
	public OutgoingVideoCaptureProvider[] getOutgoingCaptureProviders()
	{
		synchronized (__outgoingCaptureProvidersLock)
		{
			// Returns a copy so callers can iterate without holding the lock.
			return __outgoingCaptureProviders.toArray(new OutgoingVideoCaptureProvider[0]);
		}
	}
	public void initialize(VideoRenderInitializeArgs args)
	{
	}
	/**
	 * Removes an outgoing capture provider.
	 */
	public void removeOutgoingCaptureProvider(OutgoingVideoCaptureProvider captureProvider)
	{
		synchronized (__outgoingCaptureProvidersLock)
		{
			__outgoingCaptureProviders.remove(captureProvider);
		}
	}
	public void render(VideoBuffer buffer)
	{
		// The lock is held for the whole fan-out, so add or remove waits until every provider has
		// the frame.
		synchronized (__outgoingCaptureProvidersLock)
		{
			for(OutgoingVideoCaptureProvider provider : __outgoingCaptureProviders)
			{
				provider.addFrame(buffer);
			}
		}
	}
}
