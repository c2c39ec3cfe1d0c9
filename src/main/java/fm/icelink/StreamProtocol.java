package fm.icelink;

/** The protocol a stream carries: RTP media or SCTP data. */
public enum StreamProtocol {
	/**
	 * Moving or inserting a constant changes the ordinal values of those after it.
	 */
	Rtp,
	Sctp
}
