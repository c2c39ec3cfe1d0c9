package fm.icelink;

import fm.TcpSocket;

/** A connection that a peer opened to the relayed address of a TURN-TCP allocation (the real or the virtual socket). */
class TURNSocketAcceptedArgs {
	private TURNTcpAllocation _allocation;
	private TcpSocket _socket;
	private VirtualTcpSocket _virtualSocket;

	public TURNTcpAllocation getAllocation () {
		return _allocation;
	}

	public TcpSocket getSocket () {
		return _socket;
	}

	public VirtualTcpSocket getVirtualSocket () {
		return _virtualSocket;
	}

	/**
	 * Both sockets are stored as given; nothing here requires either to be non-null.
	 */
	public TURNSocketAcceptedArgs (TURNTcpAllocation allocation, TcpSocket socket, VirtualTcpSocket virtualSocket) {
		_allocation = allocation;
		_socket = socket;
		_virtualSocket = virtualSocket;
	}
}
