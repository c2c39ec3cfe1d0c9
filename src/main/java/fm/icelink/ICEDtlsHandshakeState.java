package fm.icelink;

/** The progress of a component's DTLS handshake. */
enum ICEDtlsHandshakeState {
	/**
	 * Finished and Failed are the two end states.
	 */
	Inactive,
	Running,
	Finished,
	Failed
}
