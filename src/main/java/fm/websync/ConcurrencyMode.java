package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a value describing the client request concurrency mode.
 */
public enum ConcurrencyMode {
	/** Clients are limited to 1 active request at any time. */
	Low(1),

	/** Clients are allowed up to 2 active requests at any time. */
	High(2),

	/** Same assigned value as Low. */
	Default(ConcurrencyMode.Low.getAssignedValue());

    ConcurrencyMode(int assignedValue) {
    	this.assignedValue = assignedValue;
    }

	private final int assignedValue;

	/** Gets a numeric value assigned to the current instance. */
    public int getAssignedValue() {
        // Default and Low both return 1 but are different constants, so compare assigned values
        // rather than identities to treat them alike.
        return this.assignedValue;
    }
    
    /** Gets an instance corresponding to the given assigned value. */
    public static ConcurrencyMode getByAssignedValue(int assignedValue) {
    	// Value 1 yields Default, not Low, because Default is put into the map after Low. Unknown
    	// values such as 3 yield null.
    	return valuesByAssignedValue.get(assignedValue);
    }

    private static final Map<Integer, ConcurrencyMode> valuesByAssignedValue = new HashMap<>();

    // Later constants overwrite earlier ones that share an assigned value.
    static {
        // EnumSet iterates in declaration order, so Default always overwrites Low under key 1.
        for (ConcurrencyMode value : EnumSet.allOf(ConcurrencyMode.class)) {
            valuesByAssignedValue.put(value.getAssignedValue(), value);
        }
    }
}
