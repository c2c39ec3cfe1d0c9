package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * When local candidates are signalled: Early puts the ones gathered before a short timeout into
 * the offer or answer, Late sends every candidate on its own. Each mode has a fixed int value.
 */
public enum CandidateMode {
	/**
	 * Fixed int values, so a stored or signalled mode doesn't depend on the order of the
	 * constants.
	 */
	Early(1),
	Late(2);

	private static final Map<Integer, CandidateMode> lookup = new HashMap<Integer, CandidateMode> ();

	static {
		for (CandidateMode t : EnumSet.allOf (CandidateMode.class))
			lookup.put (t.getAssignedValue (), t);
	}

	private final int value;

	private CandidateMode (int value) {
		this.value = value;
	}

	public int getAssignedValue () {
		return value;
	}

	/** Returns the mode with the given int value, or null if there is none. */
	public static CandidateMode getByAssignedValue (int value) {
		// 0 and any other unassigned value give null.
		return lookup.get (value);
	}
}
