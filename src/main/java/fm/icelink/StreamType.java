package fm.icelink;

/** The media type of a stream, as in the SDP m= line. */
public enum StreamType {
	/**
	 * Declaration order fixes each ordinal, so new types belong at the end.
	 */
	Audio,
	Video,
	Text,
	Application,
	Message
}
