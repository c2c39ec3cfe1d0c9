package fm.icelink;

/** Arguments for starting a signal provider. */
public class StartArgs extends fm.Dynamic {
	/**
	 * Has no fields; callers pass their own values through the dynamic properties.
	 */
	public StartArgs () {
	}
}
