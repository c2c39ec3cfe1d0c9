package fm.icelink.webrtc;

import java.util.ArrayList;

/**
 * Renders the incoming audio.
 */
public class IncomingAudioRenderProvider extends AudioRenderProvider
{
	/**
	 * Every rendered buffer is forwarded to each registered capture provider, so received audio
	 * can be sent on elsewhere.
	 */
	private ArrayList<OutgoingAudioCaptureProvider> __outgoingCaptureProviders = new ArrayList<OutgoingAudioCaptureProvider>();
	private Object __outgoingCaptureProvidersLock = new Object();
	/**
	 * Adds an outgoing capture provider to be used to render this audio. Each 
	 * added capture provider should have its sample rate set to the received 
	 * stream sample rate.
	 */
	public void addOutgoingCaptureProvider(OutgoingAudioCaptureProvider captureProvider)
	{
		synchronized (__outgoingCaptureProvidersLock)
		{
			__outgoingCaptureProviders.add(captureProvider);
		}
	}
	public void destroy()
	{
	}
	/**
	 * Gets the outgoing capture providers that are being rendered by this object.
	 */
	public OutgoingAudioCaptureProvider[] getOutgoingCaptureProviders()
	{
		synchronized (__outgoingCaptureProvidersLock)
		{
			// Returns a copy so callers can iterate without holding the lock.
			return __outgoingCaptureProviders.toArray(new OutgoingAudioCaptureProvider[0]);
		}
	}
	public void initialize(AudioRenderInitializeArgs args)
	{
	}
	/**
	 * Removes an outgoing capture provider.
	 */
	public void removeOutgoingCaptureProvider(OutgoingAudioCaptureProvider captureProvider)
	{
		synchronized (__outgoingCaptureProvidersLock)
		{
			__outgoingCaptureProviders.remove(captureProvider);
		}
	}
	public void render(AudioBuffer buffer)
	{
		// The lock is held for the whole fan-out, so add or remove waits until every provider has
		// the buffer.
		synchronized (__outgoingCaptureProvidersLock)
		{
			for(OutgoingAudioCaptureProvider provider : __outgoingCaptureProviders)
			{
				provider.addFrame(buffer);
			}
		}
	}
}
