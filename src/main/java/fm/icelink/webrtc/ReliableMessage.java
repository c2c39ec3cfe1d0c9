package fm.icelink.webrtc;

/** A message waiting in a reliable data channel's outgoing buffer: its SCTP payload protocol identifier and its payload. */
class ReliableMessage {
	/**
	 * This is a long because an SCTP PPI is an unsigned 32-bit field, which an int can't hold in
	 * full.
	 */
	private long _ppi;
	private byte[] _payload;

	public ReliableMessage (long ppi, byte[] payload) {
		_ppi = ppi;
		_payload = payload;
	}

	public long getPPI () {
		return _ppi;
	}

	public byte[] getPayload () {
		return _payload;
	}
}
