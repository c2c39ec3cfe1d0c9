package fm.icelink;

import java.net.InetAddress;

/** A local IP address with its subnet mask and the speed of its adapter in bits per second. */
class ICELocalAddress {
	private String _ipAddress;
	private String _mask;
	private long _adapterSpeed;

	public String getIPAddress () { return _ipAddress; }
	/** The subnet mask in address form, such as "255.255.255.0", or as a prefix length, such as "64". */
	public String getMask () { return _mask; }
	public long getAdapterSpeed () { return _adapterSpeed; }

	public ICELocalAddress (String ipAddress, String mask, long adapterSpeed) {
		_ipAddress = ipAddress;
		_mask = mask;
		_adapterSpeed = adapterSpeed;
	}

	/** True when the address is on this address's subnet; false when either is not an address literal of the same family. */
	public boolean isLocalAddress (String ipAddress) {
		try {
			if (!TransportAddress.isIPAddress (_ipAddress) || !TransportAddress.isIPAddress (ipAddress)) {
				return false;
			}
			byte[] local = InetAddress.getByName (_ipAddress).getAddress ();
			byte[] other = InetAddress.getByName (ipAddress).getAddress ();
			if (local.length != other.length) {
				return false;
			}
			// With a null mask every byte stays zero, so any address of the same family counts as
			// local.
			byte[] mask = new byte[local.length];
			// A mask in address form is used as it is; any other non-null mask is read as a prefix
			// length.
			if (TransportAddress.isIPAddress (_mask)) {
				mask = InetAddress.getByName (_mask).getAddress ();
			} else if (_mask != null) {
				int bits = Integer.parseInt (_mask);
				for (int i = 0; i < mask.length; i++) {
					// Each byte gets bits - 8*i leading ones, clamped to 0..8; a prefix of 20
					// gives 255, 255, 240, 0.
					mask[i] = (byte) (0xff << (8 - Math.max (0, Math.min (8, bits - 8 * i))));
				}
			}
			// A mask of the other family cannot be applied, so the address is not local.
			if (mask.length != local.length) {
				return false;
			}
			for (int i = 0; i < local.length; i++) {
				if ((local[i] & mask[i]) != (other[i] & mask[i])) {
					return false;
				}
			}
			return true;
		} catch (Exception ex) {
			// A prefix that isn't a number, or a failed lookup, counts as not local.
			return false;
		}
	}

	@Override
	public String toString () {
		return fm.StringExtensions.format ("{0} (mask {1}, {2} bps)", _ipAddress, _mask, fm.LongExtensions.toString (_adapterSpeed));
	}
}
