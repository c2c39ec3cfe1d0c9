package fm.icelink;

/** The "a=inactive" attribute: no media flows. */
public class SDPInactiveAttribute extends SDPAttribute {
	/**
	 * Only sets the name; getValue is not overridden here.
	 */
	public SDPInactiveAttribute () {
		super ("inactive");
	}
}
