package fm.icelink;

/**
 * The class of a STUN message, with the class bits it sets in the message type (RFC 5389 6).
 */
public enum STUNMessageType {
	Request (0x0000),
	Indication (0x0010),
	SuccessResponse (0x0100),
	ErrorResponse (0x0110);

	private final int _assignedValue;

	private STUNMessageType (int assignedValue) {
		_assignedValue = assignedValue;
	}

	public int getAssignedValue () {
		return _assignedValue;
	}

	/** The class whose bits the message type holds. */
	public static STUNMessageType getByAssignedValue (int value) {
		for (STUNMessageType type : values ()) {
			// Only the class bits, 0x010 and 0x100, are compared. The four values cover every
			// combination, so null never comes back.
			if (type._assignedValue == (value & 0x0110)) {
				return type;
			}
		}
		return null;
	}
}
