package fm.icelink.webrtc;

/** An audio render provider that discards everything it is given. */
public class NullAudioRenderProvider extends AudioRenderProvider {
	public NullAudioRenderProvider () {
	}

	/**
	 * Every method is a no-op, so a stream runs without playing audio.
	 */
	public void initialize (AudioRenderInitializeArgs args) {
	}

	public void render (AudioBuffer buffer) {
	}

	public void destroy () {
	}
}
