package fm.icelink;

/** The "a=sendrecv" attribute: media flows both ways. */
public class SDPSendReceiveAttribute extends SDPAttribute {
	public SDPSendReceiveAttribute () {
		// Only sets the name; getValue is not overridden here.
		super ("sendrecv");
	}
}
