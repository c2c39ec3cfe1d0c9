package fm.icelink;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This machine's IP addresses, read from the network interfaces that are up. Loopback addresses
 * are given only when a family has no other, so that a machine without a network still links to
 * itself; IPv6 link-local addresses are left out, and the others are given without a scope.
 */
class LocalNetwork {
	/** The addresses of a family, with their prefix lengths and adapter speeds. */
	public static ICELocalAddress[] getLocalAddresses (AddressType addressType) {
		ArrayList<ICELocalAddress> addresses = new ArrayList<ICELocalAddress> ();
		ArrayList<ICELocalAddress> loopback = new ArrayList<ICELocalAddress> ();
		try {
			for (NetworkInterface adapter : Collections.list (NetworkInterface.getNetworkInterfaces ())) {
				if (!adapter.isUp ()) {
					continue;
				}
				for (InterfaceAddress address : adapter.getInterfaceAddresses ()) {
					boolean ipv6 = address.getAddress () instanceof Inet6Address;
					// isLinkLocalAddress is also true for IPv4 169.254.x.x, so link-local
					// addresses of either family are skipped.
					if (ipv6 != (addressType == AddressType.IPv6) || address.getAddress ().isLinkLocalAddress ()) {
						continue;
					}
					// An IPv6 host address may end in %scope, so splitting at % keeps only the
					// address. The prefix length goes as text, for example "24".
					ICELocalAddress localAddress = new ICELocalAddress (address.getAddress ().getHostAddress ().split ("%")[0], Integer.toString (address.getNetworkPrefixLength ()), getAdapterSpeed (adapter));
					(adapter.isLoopback () ? loopback : addresses).add (localAddress);
				}
			}
		} catch (Exception ex) {
			fm.Log.error ("Could not read the local network addresses.", ex);
		}
		// Loopback is given only when no other address of the family was found. After an error,
		// the addresses read before it are still returned.
		return (addresses.isEmpty () ? loopback : addresses).toArray (new ICELocalAddress[0]);
	}

	/** The speed of an adapter in bits per second, where the system tells it (Linux), else 0. */
	private static long getAdapterSpeed (NetworkInterface adapter) {
		try (BufferedReader reader = new BufferedReader (new FileReader ("/sys/class/net/" + adapter.getName () + "/speed"))) {
			// The file holds megabits per second, so 1000 gives 1000000000. Negative readings are
			// clamped to 0. A missing file or a value that cannot be read gives 0.
			return Math.max (0, Long.parseLong (reader.readLine ().trim ())) * 1000000;
		} catch (Exception ex) {
			return 0;
		}
	}

	/** The IP addresses of one family (IPv6 or IPv4). */
	public static String[] getIPAddresses (boolean ipv6) {
		ICELocalAddress[] localAddresses = getLocalAddresses (ipv6 ? AddressType.IPv6 : AddressType.IPv4);
		String[] ipAddresses = new String[localAddresses.length];
		for (int i = 0; i < localAddresses.length; i++) {
			ipAddresses[i] = localAddresses[i].getIPAddress ();
		}
		return ipAddresses;
	}

	/** The family of an IP address literal; null for anything else. */
	public static AddressType getAddressType (String ipAddress) {
		if (!TransportAddress.isIPAddress (ipAddress)) {
			return null;
		}
		// Only IP literals reach this line, so any colon marks IPv6, including IPv4-mapped forms
		// with dots.
		return ipAddress.indexOf (':') >= 0 ? AddressType.IPv6 : AddressType.IPv4;
	}
}
