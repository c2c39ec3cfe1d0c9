/*
 * Numbers the HTTP methods with fixed codes 1 to 6 and looks a method up by its code through a map
 * filled once when the enum loads.
 */
package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum HttpMethod {
	Get (1),
	Head (2),
	Post (3),
	Put (4),
	Patch (5),
	Delete (6);

	private static final Map<Integer, HttpMethod> valuesByAssignedValue = new HashMap<> ();

	static {
		// The static block runs after every constant is built, so each assigned value is already
		// set here.
		for (HttpMethod value : EnumSet.allOf (HttpMethod.class)) {
			valuesByAssignedValue.put (value.getAssignedValue (), value);
		}
	}

	private final int assignedValue;

	HttpMethod (int assignedValue) {
		this.assignedValue = assignedValue;
	}

	public int getAssignedValue () {
		return assignedValue;
	}

	/**
	 * Returns null for a code with no method, such as 0 or 7.
	 */
	public static HttpMethod getByAssignedValue (int assignedValue) {
		return valuesByAssignedValue.get (assignedValue);
	}
}
