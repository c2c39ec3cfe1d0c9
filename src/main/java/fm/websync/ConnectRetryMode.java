package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a value describing the client connection retry mode.
 */
public enum ConnectRetryMode {
	/** New connections are repeatedly attempted any time one is lost. */ 
	Aggressive(1),

	/** New connections are repeatedly attempted when the connection is lost,
	 * with a backoff interval that increases between retries.
	 */
	Intelligent(2),
	
	/** New connections are not repeatedly attempted. It is the responsibility of a client to reconnect if/when needed. */
	None(3),
	
	/** Same assigned value as Intelligent. */
	Default(ConnectRetryMode.Intelligent.getAssignedValue());
	
    ConnectRetryMode(int assignedValue) {
    	this.assignedValue = assignedValue;
    }

	private final int assignedValue;

	/** Gets a numeric value assigned to the current instance. */
    public int getAssignedValue() {
        // Default and Intelligent both return 2 but are different constants, so an identity check
        // against Intelligent is false for Default.
        return this.assignedValue;
    }
    
    /** Gets an instance corresponding to the given assigned value. */
    public static ConnectRetryMode getByAssignedValue(int assignedValue) {
    	// Value 2 yields Default, not Intelligent, because Default is put into the map later.
    	// Values 1 and 3 yield their own constants; anything else yields null.
    	return valuesByAssignedValue.get(assignedValue);
    }

    private static final Map<Integer, ConnectRetryMode> valuesByAssignedValue = new HashMap<>();

    // Later constants overwrite earlier ones that share an assigned value.
    static {
        for (ConnectRetryMode value : EnumSet.allOf(ConnectRetryMode.class)) {
            valuesByAssignedValue.put(value.getAssignedValue(), value);
        }
    }
}
