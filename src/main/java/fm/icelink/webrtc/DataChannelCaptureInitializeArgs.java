package fm.icelink.webrtc;

/** Passed to a data-channel capture provider when it is initialized. */
public class DataChannelCaptureInitializeArgs extends fm.Dynamic {
	/**
	 * Carries no settings of its own.
	 */
	public DataChannelCaptureInitializeArgs () {
	}
}
