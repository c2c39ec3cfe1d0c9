package fm.websync.subscribers;

import java.util.EnumSet;
import java.util.HashMap;

/** 
 * Specifies the reason for a subscriber change.
 */
public enum SubscriberChangeType
{
	/** 
	 * The client has subscribed to the channel.
	 */
	Subscribe(1),

	/** 
	 * The client has unsubscribed from the channel.
	 */
	Unsubscribe(2);

	/**
	* Lookup table.
	*/

	private static final HashMap<Integer, SubscriberChangeType> byAssignedValue = new HashMap<Integer, SubscriberChangeType>();

	static
	{
		// Builds the reverse map once at class load; assigned values must stay unique or a later
		// constant overwrites an earlier one.
		for (SubscriberChangeType type : EnumSet.allOf(SubscriberChangeType.class))
		{
			byAssignedValue.put(type.getAssignedValue(), type);
		}
	}

	/** 
	 * The value assigned to this enum field.
	 * @name assignedValue
	 */
	private final int assignedValue;

	/** 
	 * The value assigned to this enum field.
	 * @name getAssignedValue
	 */
	public int getAssignedValue()
	{
		return assignedValue;
	}

	/** 
	 * Initializes a new instance of the <see cref="SubscriberChangeType"/> class.
	 * @param assignedValue The value assigned to this enum field.
	 * @name SubscriberChangeType
	 */
	SubscriberChangeType(int assignedValue)
	{
		this.assignedValue = assignedValue;
	}

	/** 
	 * Retrieves an enum-value by its assigned value.
	 * @param value The value assigned to the enum field.
	 * @return @type{SubscriberChangeType}
	 * @name getByAssignedValue
	 * @static
	 */
	public static SubscriberChangeType getByAssignedValue(int value)
	{
		// Returns null for any value that has no constant, for example 0 or 3.
		return byAssignedValue.get(value);
	}
}
