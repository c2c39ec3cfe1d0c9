package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * These are the states a candidate pair moves through during connectivity checks. Each state has a
 * fixed int value used for lookups.
 */
enum ICECandidatePairState 
{

	//
	// MEMBERS
	//

	Waiting(1),
	InProgress(2),
	Succeeded(3),
	Failed(4);

	private final int value;
	 
	// A mapping between the int value and the enum.
	private static final Map<Integer, ICECandidatePairState> lookup  
								  = new HashMap<Integer, ICECandidatePairState>();
	 
	// Populating the lookup table.
	static 
	{
		for (ICECandidatePairState s : EnumSet.allOf(ICECandidatePairState.class))
			 lookup.put(s.getAssignedValue(), s);
	}

	//
	// CONSTRUCTORS
	//

	ICECandidatePairState(int assignedValue) 
	{
		this.value = assignedValue;
	}

	//
	// METHODS
	//

	// Get the associated enum with the int value.
	public static ICECandidatePairState getByAssignedValue(int assignedValue)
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
