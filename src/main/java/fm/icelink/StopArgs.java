package fm.icelink;

/** Arguments for stopping a signal provider. */
public class StopArgs extends fm.Dynamic {
	/**
	 * Has no fields; callers pass their own values through the dynamic properties.
	 */
	public StopArgs () {
	}
}
