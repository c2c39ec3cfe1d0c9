package fm.icelink.webrtc;

/** The state of a media stream track: live while it carries media, ended once it stops for good. */
public enum MediaStreamTrackState {
	Live,
	Ended
}
