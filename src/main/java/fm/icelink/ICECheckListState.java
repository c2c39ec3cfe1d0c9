package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * These are the states of a whole check list. Each has a fixed int value used for lookups.
 */
enum ICECheckListState 
{

	//
	// MEMBERS
	//

	Running(1),
	Completed(2),
	Failed(3);

	private final int value;
	 
	// A mapping between the int value and the enum.
	private static final Map<Integer, ICECheckListState> lookup  
								  = new HashMap<Integer, ICECheckListState>();
	 
	// Populating the lookup table.
	static 
	{
		for (ICECheckListState s : EnumSet.allOf(ICECheckListState.class))
			 lookup.put(s.getAssignedValue(), s);
	}

	//
	// CONSTRUCTORS
	//

	ICECheckListState(int assignedValue) 
	{
		this.value = assignedValue;
	}

	//
	// METHODS
	//

	// Get the associated enum with the int value.
	public static ICECheckListState getByAssignedValue(int assignedValue)
	{
		// Returns null for any value that has no state.
		return lookup.get(assignedValue);
	}

	// Get the assigned enum int value.
	public int getAssignedValue()
	{
		return this.value;
	}

}
