package fm.icelink;

/** The values of the "a=setup" attribute (RFC 4145). */
public class SDPSetup {
	/** The offerer can take either role. */
	public static String getActPass () { return "actpass"; }
	/** This side opens the connection (the DTLS client). */
	public static String getActive () { return "active"; }
	/** This side waits for the connection (the DTLS server). */
	public static String getPassive () { return "passive"; }
}
