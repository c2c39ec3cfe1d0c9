package fm;

import java.net.InetAddress;

/**
 * The work of a {@link DnsRequest}, run on its thread: it resolves the request's name and hands
 * the addresses (an empty array when the name cannot be resolved) and the request's state to its
 * callback.
 */
public class DnsRequestResolver extends SingleAction<ManagedThread> {
	private final DnsRequest request;

	public DnsRequestResolver (DnsRequest request) {
		this.request = request;
	}

	@Override
	public void invoke (ManagedThread thread) {
		String[] addresses;
		try {
			InetAddress[] resolved = InetAddress.getAllByName (request.getName ());
			addresses = new String[resolved.length];
			for (int i = 0; i < resolved.length; i++) {
				addresses[i] = resolved[i].getHostAddress ();
			}
		} catch (Exception ex) {
			Log.debug (StringExtensions.format ("Could not resolve {0}.", request.getName ()), ex);
			addresses = new String[0];
		}
		request.getCallback ().invoke (addresses, request.getState ());
	}
}
