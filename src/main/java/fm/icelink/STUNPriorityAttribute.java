/*
 * Keeps a priority as a long, read from and written to a four-byte network-order integer value, so
 * numbers at or above 2^31 stay positive.
 */
package fm.icelink;

import fm.BitAssistant;

/**
 * PRIORITY (RFC 5245 19.1): the priority that a peer-reflexive candidate learned from this check would get.
 */
class STUNPriorityAttribute extends STUNAttribute {
	private long _priority;

	public long getPriority () {
		return _priority;
	}

	public void setPriority (long value) {
		_priority = value;
	}

	public STUNPriorityAttribute (long priority) {
		setPriority (priority);
	}

	public static STUNPriorityAttribute fromValueBytes (byte[] valueBytes) {
		return new STUNPriorityAttribute (BitAssistant.toLongFromIntegerNetwork (valueBytes, 0));
	}

	@Override
	byte[] getValueBytes () {
		return BitAssistant.getIntegerBytesFromLongNetwork (_priority);
	}

	@Override
	public String toString () {
		return "PRIORITY " + _priority;
	}
}
