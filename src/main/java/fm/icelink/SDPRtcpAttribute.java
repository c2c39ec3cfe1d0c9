package fm.icelink;

/** The "a=rtcp" attribute (RFC 3605): the port, and optionally the address, that RTCP uses. */
public class SDPRtcpAttribute extends SDPAttribute {
	private int _port;
	private String _address;

	/** A null address leaves the address out of the line. */
	public SDPRtcpAttribute (int port, String address) {
		super ("rtcp");
		update (port, address);
	}

	/** Points the attribute at another port and address. */
	public void update (int port, String address) {
		_port = port;
		_address = address;
	}

	@Override
	public String getValue () {
		// A null address gives just the port, such as "9".
		if (_address == null) {
			return Integer.toString (_port);
		}
		// With an address, the address type comes from the address itself, as on the o= line.
		return fm.StringExtensions.format ("{0} IN {1} {2}", _port, SDPConnectionData.getAddressType (_address), _address);
	}
}
