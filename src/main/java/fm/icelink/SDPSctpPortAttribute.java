package fm.icelink;

/** The "a=sctp-port" attribute (RFC 8841): the SCTP port of a data channel section. */
public class SDPSctpPortAttribute extends SDPAttribute {
	private int _port;

	/**
	 * Holds the port as given; no range check.
	 */
	public SDPSctpPortAttribute (int port) {
		super ("sctp-port");
		_port = port;
	}

	@Override
	public String getValue () {
		return Integer.toString (_port);
	}
}
