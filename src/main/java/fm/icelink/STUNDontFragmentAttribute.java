package fm.icelink;

/**
 * DONT-FRAGMENT (RFC 5766 14.8): asks the TURN server to set the DF bit on relayed packets. It has no value.
 */
class STUNDontFragmentAttribute extends STUNAttribute {
	public STUNDontFragmentAttribute () {
	}

	/**
	 * The value is empty on the wire, so any bytes received are ignored.
	 */
	public static STUNDontFragmentAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNDontFragmentAttribute ();
	}

	@Override
	byte[] getValueBytes () {
		return new byte[0];
	}

	@Override
	public String toString () {
		return "DONT-FRAGMENT";
	}
}
