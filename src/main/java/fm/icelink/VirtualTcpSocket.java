package fm.icelink;

import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpAcceptFailureArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A TCP connection on a VirtualNetwork, or a listening socket that accepts them: the bytes sent on
 * one end are received, in order, on the other, without touching the real network. As with
 * fm.TcpSocket, accepts and receives run on a thread of their own and report through the actions
 * of their arguments; the end of the stream is a failure, and closes the socket.
 */
public class VirtualTcpSocket {
	/**
	 * Put in a receive queue at close; it is recognised by identity, not by its length.
	 */
	private static final byte[] EndOfStream = new byte[0];

	private VirtualAdapter _virtualAdapter;
	private String _localIPAddress;
	private int _localPort;
	private String _remoteIPAddress;
	private int _remotePort;
	private boolean _listening;
	private VirtualTcpSocket _peer;
	private volatile boolean __isClosed;
	private LinkedBlockingQueue<byte[]> _received = new LinkedBlockingQueue<byte[]> ();
	private LinkedBlockingQueue<VirtualTcpSocket> _accepted = new LinkedBlockingQueue<VirtualTcpSocket> ();

	public boolean getIsClosed () {
		return __isClosed;
	}

	public String getLocalIPAddress () {
		return _localIPAddress;
	}

	public int getLocalPort () {
		return _localPort;
	}

	public String getRemoteIPAddress () {
		return _remoteIPAddress;
	}

	public int getRemotePort () {
		return _remotePort;
	}

	/** Binds the local end; the address must be the virtual adapter's. */
	public void bind (String ip, int port) throws Exception {
		// A null address only matches an adapter whose address is also null.
		if (ip == null ? ip != _virtualAdapter.getIPAddress () : !ip.equals (_virtualAdapter.getIPAddress ())) {
			throw new Exception ("Cannot bind to IP address. Virtual adapter IP address must match.");
		}
		_localIPAddress = ip;
		_localPort = port;
	}

	/** Binds and listens on the address and port; acceptAsync then takes the connections. */
	public void listen (String ip, int port) throws Exception {
		bind (ip, port);
		// Bound before the check, so a listen that fails still leaves the socket bound.
		if (_virtualAdapter.getListener (port) != null) {
			throw new Exception ("Address already in use.");
		}
		_listening = true;
		_virtualAdapter.setListener (port, this);
	}

	/** Connects to the virtual socket that listens on the address and port, from the bound address or a free port of the adapter. */
	public void connect (String ip, int port) throws Exception {
		VirtualAdapter adapter = _virtualAdapter.getNetwork ().getAdapter (ip);
		VirtualTcpSocket listener = adapter == null ? null : adapter.getListener (port);
		if (listener == null) {
			throw new Exception ("Connection refused.");
		}
		// An unbound socket takes the adapter's address and the adapter's next free port.
		if (_localIPAddress == null) {
			bind (_virtualAdapter.getIPAddress (), _virtualAdapter.getFreePort ());
		}
		VirtualTcpSocket accepted = new VirtualTcpSocket (adapter);
		// The accepted end shares the listener's address and port, as accepted TCP sockets do.
		accepted.bind (ip, port);
		accepted._remoteIPAddress = _localIPAddress;
		accepted._remotePort = _localPort;
		accepted._peer = this;
		_remoteIPAddress = ip;
		_remotePort = port;
		// Both ends are linked before the listener sees the accepted socket, so it can send at
		// once.
		_peer = accepted;
		listener._accepted.add (accepted);
	}

	/** Ends the connection (the other end receives the end of the stream) or stops listening. */
	public void close () {
		if (__isClosed) {
			return;
		}
		__isClosed = true;
		if (_listening) {
			_virtualAdapter.setListener (_localPort, null);
			// The listener itself goes in as a marker that wakes a pending accept and makes it
			// fail.
			_accepted.add (this);
		}
		// Queued on this socket too, so a receive waiting here ends.
		_received.add (EndOfStream);
		if (_peer != null) {
			_peer._received.add (EndOfStream);
		}
	}

	public void send (byte[] buffer) throws Exception {
		if (__isClosed || _peer == null || _peer.getIsClosed ()) {
			throw new Exception ("Socket is not connected.");
		}
		// Empty buffers are not queued, so a receive never completes with zero bytes; the clone
		// lets the caller reuse its array.
		if (buffer.length > 0) {
			_peer._received.add (buffer.clone ());
		}
	}

	/** Takes the next connection that arrives on a listening socket. */
	public void acceptAsync (final TcpAcceptArgs args) {
		start (new Runnable () {
			public void run () {
				try {
					VirtualTcpSocket accepted = _accepted.take ();
					// Put back so every later accept on the closed listener fails the same way.
					if (accepted == VirtualTcpSocket.this) {
						_accepted.add (accepted);
						throw new Exception ("Socket closed.");
					}
					if (args.getOnSuccess () != null) {
						TcpAcceptSuccessArgs success = new TcpAcceptSuccessArgs ();
						success.setState (args.getState ());
						TcpAcceptSuccessArgsExtensions.setVirtualAcceptSocket (success, accepted);
						args.getOnSuccess ().invoke (success);
					}
				} catch (Exception ex) {
					if (args.getOnFailure () != null) {
						TcpAcceptFailureArgs failure = new TcpAcceptFailureArgs ();
						failure.setState (args.getState ());
						failure.setException (ex);
						args.getOnFailure ().invoke (failure);
					}
				}
				// An exception from the success action is caught and reported as a failure;
				// complete follows either outcome.
				if (args.getOnComplete () != null) {
					TcpAcceptCompleteArgs complete = new TcpAcceptCompleteArgs ();
					complete.setState (args.getState ());
					args.getOnComplete ().invoke (complete);
				}
			}
		});
	}

	/** Reads the next bytes that arrive, giving up after the timeout of args when it has one. */
	public void receiveAsync (final TcpReceiveArgs args) {
		start (new Runnable () {
			public void run () {
				try {
					// Without a timeout this waits for data or the end of the stream with no
					// limit.
					byte[] buffer = args.getWillTimeout () ? _received.poll (args.getTimeout (), TimeUnit.MILLISECONDS) : _received.take ();
					if (buffer == null) {
						throw new Exception ("Receive timed out.");
					}
					if (buffer == EndOfStream) {
						// Left for every later receive, which fails the same way.
						_received.add (buffer);
						// Reaching the end of the stream closes this end as well, which also tells
						// the peer.
						close ();
						throw new Exception ("Connection closed.");
					}
					if (args.getOnSuccess () != null) {
						TcpReceiveSuccessArgs success = new TcpReceiveSuccessArgs ();
						success.setState (args.getState ());
						success.setBuffer (buffer);
						args.getOnSuccess ().invoke (success);
					}
				} catch (Exception ex) {
					if (args.getOnFailure () != null) {
						TcpReceiveFailureArgs failure = new TcpReceiveFailureArgs ();
						failure.setState (args.getState ());
						failure.setException (ex);
						args.getOnFailure ().invoke (failure);
					}
				}
				if (args.getOnComplete () != null) {
					TcpReceiveCompleteArgs complete = new TcpReceiveCompleteArgs ();
					complete.setState (args.getState ());
					args.getOnComplete ().invoke (complete);
				}
			}
		});
	}

	private static void start (Runnable work) {
		// One thread per call, made a daemon so that a wait which never ends does not keep the
		// process alive.
		Thread thread = new Thread (work, "VirtualTcpSocket");
		thread.setDaemon (true);
		thread.start ();
	}

	public VirtualTcpSocket (VirtualAdapter virtualAdapter) {
		_virtualAdapter = virtualAdapter;
	}
}
