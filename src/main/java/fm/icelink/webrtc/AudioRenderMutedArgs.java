package fm.icelink.webrtc;

/** Raised when an audio render provider mutes. */
public class AudioRenderMutedArgs extends fm.Dynamic {
	/**
	 * The provider that raised the event.
	 */
	private AudioRenderProvider _renderProvider;

	public AudioRenderProvider getRenderProvider () { return _renderProvider; }
	public void setRenderProvider (AudioRenderProvider value) { _renderProvider = value; }

	public AudioRenderMutedArgs () {
	}
}
