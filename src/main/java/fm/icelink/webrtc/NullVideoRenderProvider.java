package fm.icelink.webrtc;

/** A video render provider that discards everything it is given and has no view. */
public class NullVideoRenderProvider extends VideoRenderProvider {
	public NullVideoRenderProvider () {
	}

	public void initialize (VideoRenderInitializeArgs args) {
	}

	public void render (VideoBuffer buffer) {
	}

	public void destroy () {
	}

	/**
	 * No view, so a layout has nothing to place for this provider.
	 */
	public Object getControl () {
		return null;
	}
}
