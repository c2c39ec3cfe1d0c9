package fm.icelink;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * A network adapter with an address of its own on a VirtualNetwork. Datagrams sent to the address
 * wait here, by port, until a socket bound to the port takes them; virtual TCP sockets listen on
 * its ports.
 */
public class VirtualAdapter {
	private String _ipAddress;
	private VirtualNetwork _network;
	/**
	 * Per-port queues with no limit; datagrams queue even when no socket is bound to the port.
	 */
	private HashMap<Integer, ArrayDeque<VirtualPacket>> _deliveries = new HashMap<Integer, ArrayDeque<VirtualPacket>> ();
	private HashMap<Integer, VirtualTcpSocket> _listeners = new HashMap<Integer, VirtualTcpSocket> ();
	/**
	 * 49152 is the start of the dynamic port range; each getFreePort call hands out the next one.
	 */
	private int _nextPort = 49152;

	public String getIPAddress () {
		return _ipAddress;
	}

	public VirtualNetwork getNetwork () {
		return _network;
	}

	/** The oldest datagram waiting for the port, or null when none is. */
	public synchronized VirtualPacket getDelivery (int port) {
		ArrayDeque<VirtualPacket> packets = _deliveries.get (port);
		return packets == null ? null : packets.poll ();
	}

	synchronized void deliver (VirtualPacket packet, int port) {
		ArrayDeque<VirtualPacket> packets = _deliveries.get (port);
		if (packets == null) {
			packets = new ArrayDeque<VirtualPacket> ();
			_deliveries.put (port, packets);
		}
		packets.add (packet);
	}

	synchronized VirtualTcpSocket getListener (int port) {
		return _listeners.get (port);
	}

	/** Makes the socket the one that listens on the port; null stops listening there. */
	synchronized void setListener (int port, VirtualTcpSocket socket) {
		if (socket == null) {
			_listeners.remove (port);
		} else {
			_listeners.put (port, socket);
		}
	}

	/** A port for a socket that connects out without having been bound. */
	synchronized int getFreePort () {
		return _nextPort++;
	}

	/** Joins the network with the address. */
	public VirtualAdapter (VirtualNetwork network, String ipAddress) {
		_network = network;
		// The address is set before registering because the network keys adapters by it.
		_ipAddress = ipAddress;
		network.addAdapter (this);
	}
}
