package fm.icelink.webrtc;

/** Raised when a video render provider mutes. */
public class VideoRenderMutedArgs extends fm.Dynamic {
	/**
	 * mute() sets this to the provider that raised the event.
	 */
	private VideoRenderProvider _renderProvider;

	public VideoRenderProvider getRenderProvider () { return _renderProvider; }
	public void setRenderProvider (VideoRenderProvider value) { _renderProvider = value; }

	public VideoRenderMutedArgs () {
	}
}
