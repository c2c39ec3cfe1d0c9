package fm.icelink;

/**
 * EVEN-PORT (RFC 5766 14.6): asks for an even relayed port and, with the R bit, for the next
 * higher port to be held back too.
 */
class STUNEvenPortAttribute extends STUNAttribute {
	boolean _reserveNextHigher;

	public boolean getReserveNextHigher () {
		return _reserveNextHigher;
	}

	public void setReserveNextHigher (boolean value) {
		_reserveNextHigher = value;
	}

	public STUNEvenPortAttribute (boolean reserveNextHigher) {
		setReserveNextHigher (reserveNextHigher);
	}

	public static STUNEvenPortAttribute fromValueBytes (byte[] valueBytes) {
		// Only the R bit, the top bit of the first byte, is read. The other bits are reserved.
		return new STUNEvenPortAttribute ((valueBytes[0] & 0x80) != 0);
	}

	@Override
	byte[] getValueBytes () {
		// One byte: 0x80 with R set, else 0.
		return new byte[] { (byte)(_reserveNextHigher ? 0x80 : 0) };
	}

	@Override
	public String toString () {
		return "EVEN-PORT " + _reserveNextHigher;
	}
}
