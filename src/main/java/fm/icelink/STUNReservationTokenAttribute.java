package fm.icelink;

import fm.BitAssistant;

/**
 * RESERVATION-TOKEN (RFC 5766 14.9): the 8-byte token of a relayed port that a TURN server holds back.
 */
class STUNReservationTokenAttribute extends STUNAttribute {
	private byte[] _token;

	public byte[] getToken () {
		return _token;
	}

	/**
	 * The array is held as given, not copied.
	 */
	public void setToken (byte[] value) {
		_token = value;
	}

	public STUNReservationTokenAttribute (byte[] token) {
		setToken (token);
	}

	public static STUNReservationTokenAttribute fromValueBytes (byte[] valueBytes) {
		// Only the first 8 bytes of the value are kept.
		return new STUNReservationTokenAttribute (BitAssistant.subArray (valueBytes, 0, 8));
	}

	@Override
	byte[] getValueBytes () {
		return _token;
	}

	@Override
	public String toString () {
		return "RESERVATION-TOKEN " + BitAssistant.getHexString (_token);
	}
}
