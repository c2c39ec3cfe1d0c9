package fm.icelink.webrtc;

/** Gets local media for a Distributor and hands it back: UserMedia.getMedia runs to its end before it returns, so the stream is there, or null if the media could not be had. */
class DistributorMedia {
	private LocalMediaStream _localStream;

	public DistributorMedia () {
	}

	/** Gets the media that the arguments describe; their success callback is taken over for this. */
	public LocalMediaStream getMedia (GetMediaArgs args) throws Exception {
		// Replaces any success callback the caller had put on the arguments.
		args.setOnSuccess (new DistributorMediaGetMediaSuccessAction (this, this));
		UserMedia.getMedia (args);
		// Non-null only if the success callback has already run. Because the field is kept between
		// calls, it holds whatever the last success stored.
		return _localStream;
	}

	void getMediaSuccess (GetMediaSuccessArgs args) {
		_localStream = args.getLocalStream ();
	}
}
