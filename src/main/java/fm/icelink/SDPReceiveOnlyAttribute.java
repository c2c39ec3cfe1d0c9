package fm.icelink;

/** The "a=recvonly" attribute: this side only receives media. */
public class SDPReceiveOnlyAttribute extends SDPAttribute {
	/**
	 * Only sets the name; getValue is not overridden here.
	 */
	public SDPReceiveOnlyAttribute () {
		super ("recvonly");
	}
}
