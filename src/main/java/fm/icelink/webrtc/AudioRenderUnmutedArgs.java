/*
 * Carries the provider to unmute listeners; AudioRenderProvider.unmute fills it in after clearing
 * its muted flag.
 */
package fm.icelink.webrtc;

/** Raised when an audio render provider unmutes. */
public class AudioRenderUnmutedArgs extends fm.Dynamic {
	private AudioRenderProvider _renderProvider;

	public AudioRenderProvider getRenderProvider () { return _renderProvider; }
	public void setRenderProvider (AudioRenderProvider value) { _renderProvider = value; }

	public AudioRenderUnmutedArgs () {
	}
}
