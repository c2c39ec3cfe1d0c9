package fm.icelink.webrtc;

/** Passed to a data-channel render provider when it is initialized. */
public class DataChannelRenderInitializeArgs extends fm.Dynamic {
	/**
	 * Has no fields of its own beyond what fm.Dynamic gives.
	 */
	public DataChannelRenderInitializeArgs () {
	}
}
