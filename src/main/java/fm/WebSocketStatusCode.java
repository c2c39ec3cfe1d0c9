/*
 * Maps each close status code to its integer value and back. A table is filled once, when the enum
 * class loads, from every constant; Normal is the only one.
 */
package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** The status code sent in a WebSocket close frame. */
public enum WebSocketStatusCode {
	/** Normal closure (RFC 6455). */
	Normal (1000);

	private static final Map<Integer, WebSocketStatusCode> valuesByAssignedValue = new HashMap<> ();

	static {
		for (WebSocketStatusCode value : EnumSet.allOf (WebSocketStatusCode.class)) {
			valuesByAssignedValue.put (value.getAssignedValue (), value);
		}
	}

	private final int assignedValue;

	WebSocketStatusCode (int assignedValue) {
		this.assignedValue = assignedValue;
	}

	public int getAssignedValue () {
		return assignedValue;
	}

	/**
	 * Any value with no constant, such as 1001, gives null, so a caller must check for it.
	 */
	public static WebSocketStatusCode getByAssignedValue (int assignedValue) {
		return valuesByAssignedValue.get (assignedValue);
	}
}
