package fm.icelink;

import java.util.regex.Pattern;

/** An IP address and port. */
public class TransportAddress {
	private static final Pattern ipv4Pattern = Pattern.compile ("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	/**
	 * Loose: any hex digits, colons and dots with at least one colon, plus an optional zone such
	 * as "%eth0".
	 */
	private static final Pattern ipv6Pattern = Pattern.compile ("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*(%[0-9A-Za-z]+)?$");

	private String _ipAddress;
	private int _port;

	public String getIPAddress () { return _ipAddress; }
	public void setIPAddress (String value) { _ipAddress = value; }
	public int getPort () { return _port; }
	public void setPort (int value) { _port = value; }

	public TransportAddress (String ipAddress, int port) {
		setIPAddress (ipAddress);
		setPort (port);
	}

	/** True when both hold the same IP address and port. */
	public boolean equals (TransportAddress other) {
		// The IP text is compared exactly, so two spellings of one IPv6 address are unequal.
		return other != null && _port == other.getPort () && (_ipAddress == null ? other.getIPAddress () == null : _ipAddress.equals (other.getIPAddress ()));
	}

	/** Gives "ip:port". */
	@Override
	public String toString () {
		return fm.StringExtensions.format ("{0}:{1}", _ipAddress, fm.IntegerExtensions.toString (_port));
	}

	/** True when the text is an IPv4 or IPv6 address literal rather than a host name. */
	public static boolean isIPAddress (String value) {
		return value != null && (ipv4Pattern.matcher (value).matches () || ipv6Pattern.matcher (value).matches ());
	}

	/** True for the wildcard ("any") addresses 0.0.0.0 and ::. */
	public static boolean isAny (String ipAddress) {
		if (ipAddress == null) {
			return false;
		}
		if (ipAddress.equals ("0.0.0.0")) {
			return true;
		}
		// Any colon form made only of zeros and colons, such as "::" or "0:0::0".
		return ipAddress.indexOf (':') >= 0 && ipAddress.replace (":", "").replace ("0", "").isEmpty ();
	}
}
