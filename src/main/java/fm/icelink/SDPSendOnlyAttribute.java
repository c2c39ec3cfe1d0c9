package fm.icelink;

/** The "a=sendonly" attribute: this side only sends media. */
public class SDPSendOnlyAttribute extends SDPAttribute {
	/**
	 * Only sets the name; getValue is not overridden here.
	 */
	public SDPSendOnlyAttribute () {
		super ("sendonly");
	}
}
