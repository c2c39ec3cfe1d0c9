/*
 * Enumerates event types, each with a fixed integer code, and maps codes back to constants through
 * a table filled once at class initialization.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EventType {
	BeforeBinding(1),
	BeforeAllocate(2),
	BeforeRefresh(3),
	BeforeCreatePermission(4),
	BeforeSend(5),
	BeforeReceive(6),
	BeforeConnect(7),
	BeforeConnectionBind(8),
	/**
	 * After codes equal the matching Before code plus 10, for example BeforeSend 5 and AfterSend
	 * 15.
	 */
	AfterBinding(11),
	AfterAllocate(12),
	AfterRefresh(13),
	AfterCreatePermission(14),
	AfterSend(15),
	AfterReceive(16),
	AfterConnect(17),
	AfterConnectionBind(18);

	private static final Map<Integer, EventType> lookup = new HashMap<Integer, EventType>();

	static
	{
		for (EventType t : EnumSet.allOf(EventType.class))
			lookup.put(t.getAssignedValue(), t);
	}

	private final int value;

	private EventType(int value)
	{
		this.value = value;
	}

	public int getAssignedValue()
	{
		return value;
	}

	/**
	* Get the event type given the integer value.
	*/
	public static EventType getByAssignedValue(int value)
	{
		// Returns null for an unassigned code such as 9 or 0.
		return lookup.get(value);
	}

}
