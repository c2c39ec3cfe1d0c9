package fm.icelink;

/** Which way media flows on a stream, as the SDP direction attributes give it. */
public enum Direction {
	SendReceive,
	/**
	 * Seen from this side: SendOnly sends media and does not receive it.
	 */
	SendOnly,
	ReceiveOnly,
	Inactive
}
