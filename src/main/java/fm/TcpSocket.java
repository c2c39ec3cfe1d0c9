package fm;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP connection, or a listening socket that accepts them. Connects, accepts and receives run on
 * a thread of their own and report through the actions of their arguments; sends write on the
 * caller's thread.
 */
public class TcpSocket {
	/**
	 * For a listening socket this stays unconnected and the listener does the work.
	 */
	private final Socket socket;
	/**
	 * Set only by listen; once set, the local address and port getters read from it.
	 */
	private ServerSocket listener;
	/**
	 * Volatile so a close on one thread is seen by the others.
	 */
	private volatile boolean closed;

	public TcpSocket () {
		this (new Socket ());
	}

	/**
	 * Wraps a connection that accept returned, already connected.
	 */
	private TcpSocket (Socket socket) {
		this.socket = socket;
	}

	/** Binds the local end of the connection to come, so that it connects from this address (port 0 for a free port). */
	public void bind (String ipAddress, int port) throws Exception {
		socket.bind (new InetSocketAddress (InetAddress.getByName (ipAddress), port));
	}

	/** Listens on the address and port (port 0 for a free port); acceptAsync then takes the connections. */
	public void listen (String ipAddress, int port) throws Exception {
		// 50 is the backlog of pending connections waiting for acceptAsync.
		listener = new ServerSocket (port, 50, InetAddress.getByName (ipAddress));
	}

	public boolean getIsClosed () {
		return closed;
	}

	public String getLocalIPAddress () {
		if (listener != null) {
			return listener.getInetAddress ().getHostAddress ();
		}
		return socket.getLocalAddress () == null ? null : socket.getLocalAddress ().getHostAddress ();
	}

	public int getLocalPort () {
		return listener != null ? listener.getLocalPort () : socket.getLocalPort ();
	}

	public String getRemoteIPAddress () {
		// getInetAddress is null until the socket connects, so null comes back then.
		return socket.getInetAddress () == null ? null : socket.getInetAddress ().getHostAddress ();
	}

	public int getRemotePort () {
		return socket.getPort ();
	}

	public void close () {
		// Set first so the flag holds even when closing throws.
		closed = true;
		try {
			socket.close ();
			if (listener != null) {
				listener.close ();
			}
		} catch (Exception ex) {
			// Errors are only logged, never rethrown, so close can run more than once.
			Log.debug ("Could not close TCP socket.", ex);
		}
	}

	public void send (byte[] buffer) throws Exception {
		// Writes on the caller's thread and blocks until the stream takes the bytes; errors go to
		// the caller.
		socket.getOutputStream ().write (buffer);
		socket.getOutputStream ().flush ();
	}

	/** Connects to the address of args, giving up after its timeout when it has one. */
	public void connectAsync (final TcpConnectArgs args) {
		start (new Runnable () {
			public void run () {
				try {
					// A timeout of 0 means wait without limit.
					socket.connect (new InetSocketAddress (args.getIPAddress (), args.getPort ()), args.getWillTimeout () ? args.getTimeout () : 0);
					if (args.getOnSuccess () != null) {
						TcpConnectSuccessArgs success = new TcpConnectSuccessArgs ();
						success.setState (args.getState ());
						success.setSocket (TcpSocket.this);
						args.getOnSuccess ().invoke (success);
					}
				} catch (Exception ex) {
					if (args.getOnFailure () != null) {
						TcpConnectFailureArgs failure = new TcpConnectFailureArgs ();
						failure.setState (args.getState ());
						failure.setSocket (TcpSocket.this);
						failure.setException (ex);
						// Lets handlers tell a timeout from other connect errors.
						failure.setTimedOut (ex instanceof SocketTimeoutException);
						args.getOnFailure ().invoke (failure);
					}
				}
				// Runs after success or failure alike, so cleanup belongs here.
				if (args.getOnComplete () != null) {
					TcpConnectCompleteArgs complete = new TcpConnectCompleteArgs ();
					complete.setState (args.getState ());
					complete.setSocket (TcpSocket.this);
					args.getOnComplete ().invoke (complete);
				}
			}
		});
	}

	/**
	 * Reads the next bytes that arrive, giving up after the timeout of args when it has one; the
	 * end of the stream is a failure, and closes this socket.
	 */
	public void receiveAsync (final TcpReceiveArgs args) {
		start (new Runnable () {
			public void run () {
				try {
					// Set on every call, since the timeout of the previous receive would otherwise
					// still apply.
					socket.setSoTimeout (args.getWillTimeout () ? args.getTimeout () : 0);
					// At most 64 KiB per call; larger data arrives over several receives.
					byte[] buffer = new byte[65536];
					int count = socket.getInputStream ().read (buffer);
					// -1 marks the end of the stream: the remote end closed its side.
					if (count < 0) {
						close ();
						throw new Exception ("Connection closed by the remote end.");
					}
					if (args.getOnSuccess () != null) {
						TcpReceiveSuccessArgs success = new TcpReceiveSuccessArgs ();
						success.setState (args.getState ());
						success.setSocket (TcpSocket.this);
						// Passes on only the first count bytes, not the whole read buffer.
						success.setBuffer (BitAssistant.subArray (buffer, 0, count));
						args.getOnSuccess ().invoke (success);
					}
				} catch (Exception ex) {
					if (args.getOnFailure () != null) {
						TcpReceiveFailureArgs failure = new TcpReceiveFailureArgs ();
						failure.setState (args.getState ());
						failure.setSocket (TcpSocket.this);
						failure.setException (ex);
						args.getOnFailure ().invoke (failure);
					}
				}
				if (args.getOnComplete () != null) {
					TcpReceiveCompleteArgs complete = new TcpReceiveCompleteArgs ();
					complete.setState (args.getState ());
					complete.setSocket (TcpSocket.this);
					args.getOnComplete ().invoke (complete);
				}
			}
		});
	}

	/** Takes the next connection that arrives on a listening socket; a socket that does not listen fails. */
	public void acceptAsync (final TcpAcceptArgs args) {
		start (new Runnable () {
			public void run () {
				try {
					// Thrown inside the worker so the error reaches onFailure rather than the
					// caller.
					if (listener == null) {
						throw new Exception ("Socket is not listening.");
					}
					// Blocks this thread until a client connects or the listener closes.
					TcpSocket accepted = new TcpSocket (listener.accept ());
					if (args.getOnSuccess () != null) {
						TcpAcceptSuccessArgs success = new TcpAcceptSuccessArgs ();
						success.setState (args.getState ());
						success.setSocket (TcpSocket.this);
						success.setAcceptSocket (accepted);
						args.getOnSuccess ().invoke (success);
					}
				} catch (Exception ex) {
					if (args.getOnFailure () != null) {
						TcpAcceptFailureArgs failure = new TcpAcceptFailureArgs ();
						failure.setState (args.getState ());
						failure.setSocket (TcpSocket.this);
						failure.setException (ex);
						args.getOnFailure ().invoke (failure);
					}
				}
				if (args.getOnComplete () != null) {
					TcpAcceptCompleteArgs complete = new TcpAcceptCompleteArgs ();
					complete.setState (args.getState ());
					complete.setSocket (TcpSocket.this);
					args.getOnComplete ().invoke (complete);
				}
			}
		});
	}

	/**
	 * One new thread per operation; none are pooled or joined.
	 */
	private static void start (Runnable work) {
		Thread thread = new Thread (work, "TcpSocket");
		// Daemon threads do not keep the JVM alive while blocked on I/O.
		thread.setDaemon (true);
		thread.start ();
	}
}
