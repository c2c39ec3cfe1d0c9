package fm.icelink;

import java.util.HashMap;

/**
 * A network in the process, for tests: VirtualAdapters join it with an address each, and a
 * datagram sent to an address goes to the adapter that has it, without touching the real network.
 */
public class VirtualNetwork {
	private HashMap<String, VirtualAdapter> _adapters = new HashMap<String, VirtualAdapter> ();

	/**
	 * A later adapter with an address already present replaces the earlier one.
	 */
	synchronized void addAdapter (VirtualAdapter adapter) {
		_adapters.put (adapter.getIPAddress (), adapter);
	}

	synchronized VirtualAdapter getAdapter (String ipAddress) {
		return _adapters.get (ipAddress);
	}

	/** Delivers the packet to the port of the adapter with the address; with no such adapter it is lost, as on a real network. */
	public void send (VirtualPacket packet, String ipAddress, int port) {
		// Not synchronized itself; the lookup and the delivery each take their own lock.
		VirtualAdapter adapter = getAdapter (ipAddress);
		if (adapter != null) {
			adapter.deliver (packet, port);
		}
	}
}
