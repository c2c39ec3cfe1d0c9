package fm.icelink.webrtc;

/** Passed to the complete callback of UserMedia.getMedia, after success or failure. */
public class GetMediaCompleteArgs extends BaseMediaArgs {
	/**
	 * Carries nothing beyond BaseMediaArgs.
	 */
	public GetMediaCompleteArgs () {
	}
}
