package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** How severe a log message is; a provider records the messages at or above its level. */
public enum LogLevel {
	Debug (1),
	Info (2),
	Warn (3),
	Error (4),
	Fatal (5);

	private static final Map<Integer, LogLevel> valuesByAssignedValue = new HashMap<> ();

	static {
		for (LogLevel value : EnumSet.allOf (LogLevel.class)) {
			valuesByAssignedValue.put (value.getAssignedValue (), value);
		}
	}

	private final int assignedValue;

	LogLevel (int assignedValue) {
		this.assignedValue = assignedValue;
	}

	public int getAssignedValue () {
		return assignedValue;
	}

	public static LogLevel getByAssignedValue (int assignedValue) {
		return valuesByAssignedValue.get (assignedValue);
	}
}
