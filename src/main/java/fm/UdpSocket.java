package fm;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;

/**
 * A UDP socket. Once bound, a thread reads every datagram that arrives: it goes to the receive
 * that is waiting for one, or else into a queue that the next receive takes it from. When the
 * queue is longer than the maximum (if one is set), its oldest datagram is dropped and counted.
 */
public class UdpSocket {
	/**
	 * Picks the wildcard address that bind uses when it is given none.
	 */
	private final boolean ipv6;
	private final Object lock = new Object ();
	private final ArrayDeque<DatagramPacket> queue = new ArrayDeque<DatagramPacket> ();
	private DatagramSocket socket;
	/**
	 * Volatile because the reader thread reads it in its loop condition while close sets it from
	 * another thread.
	 */
	private volatile boolean closed;
	private int maxQueuedPackets = -1;
	/**
	 * Counts datagrams dropped since the last successful receive. Guarded by lock, and reset each
	 * time success arguments are built.
	 */
	private int discardedPacketCount;
	/**
	 * At most one receive waits. A second call while one waits replaces it, and the first is never
	 * called back.
	 */
	private UdpReceiveArgs pendingReceive;

	public UdpSocket (boolean ipv6) {
		this.ipv6 = ipv6;
	}

	/**
	 * Binds to the local address and port (a null address binds to every address, port 0 to a
	 * free port) and starts reading. A port that is taken sets busy to true and leaves the socket
	 * unbound; other errors throw.
	 */
	public void bind (String ipAddress, int port, BooleanHolder busy) throws Exception {
		// A host name is resolved here, and a failed lookup throws.
		InetAddress address = InetAddress.getByName (ipAddress != null ? ipAddress : (ipv6 ? "::" : "0.0.0.0"));
		try {
			socket = new DatagramSocket (new InetSocketAddress (address, port));
		} catch (BindException ex) {
			busy.setValue (true);
			return;
		}
		// Set only after the bind succeeded, so a reader thread runs only for a bound socket.
		busy.setValue (false);
		Thread reader = new Thread (new Runnable () {
			public void run () {
				readLoop ();
			}
		}, "UdpSocket " + getLocalPort ());
		// A daemon thread, so an unclosed socket doesn't keep the JVM alive.
		reader.setDaemon (true);
		reader.start ();
	}

	public String getLocalIPAddress () {
		return socket == null ? null : socket.getLocalAddress ().getHostAddress ();
	}

	public int getLocalPort () {
		return socket == null ? 0 : socket.getLocalPort ();
	}

	public boolean getIsClosed () {
		return closed;
	}

	/** -1, the default, lets the queue grow without bound. */
	public int getMaxQueuedPackets () {
		return maxQueuedPackets;
	}

	public void setMaxQueuedPackets (int value) {
		maxQueuedPackets = value;
	}

	/** Closes the socket; a receive that is waiting fails. */
	public void close () {
		// Set before closing so that the reader, woken when its receive fails, fails the waiting
		// receive and then leaves its loop.
		closed = true;
		if (socket != null) {
			socket.close ();
		}
	}

	/** Sends one datagram and returns the number of bytes sent. */
	public int send (byte[] buffer, String ipAddress, int port) throws Exception {
		if (socket == null) {
			throw new Exception ("Socket is not bound.");
		}
		// A null address resolves to the loopback address.
		socket.send (new DatagramPacket (buffer, buffer.length, InetAddress.getByName (ipAddress), port));
		return buffer.length;
	}

	/** Sends the datagram, then calls the success or failure action and the complete action, on this thread. */
	public void sendAsync (UdpSendArgs args) {
		try {
			send (args.getBuffer (), args.getIPAddress (), args.getPort ());
			if (args.getOnSuccess () != null) {
				UdpSendSuccessArgs success = new UdpSendSuccessArgs ();
				fill (success, args);
				args.getOnSuccess ().invoke (success);
			}
		} catch (Exception ex) {
			if (args.getOnFailure () != null) {
				UdpSendFailureArgs failure = new UdpSendFailureArgs ();
				fill (failure, args);
				failure.setException (ex);
				args.getOnFailure ().invoke (failure);
			}
		}
		if (args.getOnComplete () != null) {
			UdpSendCompleteArgs complete = new UdpSendCompleteArgs ();
			complete.setDynamicProperties (args.getDynamicProperties ());
			complete.setState (args.getState ());
			complete.setSocket (this);
			complete.setBuffer (args.getBuffer ());
			complete.setIPAddress (args.getIPAddress ());
			complete.setPort (args.getPort ());
			args.getOnComplete ().invoke (complete);
		}
	}

	private void fill (UdpSendSuccessArgs target, UdpSendArgs args) {
		target.setDynamicProperties (args.getDynamicProperties ());
		target.setState (args.getState ());
		target.setSocket (this);
		target.setBuffer (args.getBuffer ());
		target.setIPAddress (args.getIPAddress ());
		target.setPort (args.getPort ());
	}

	private void fill (UdpSendFailureArgs target, UdpSendArgs args) {
		target.setDynamicProperties (args.getDynamicProperties ());
		target.setState (args.getState ());
		target.setSocket (this);
		target.setBuffer (args.getBuffer ());
		target.setIPAddress (args.getIPAddress ());
		target.setPort (args.getPort ());
	}

	/**
	 * Receives one datagram. When one is queued, the holders get the success and complete
	 * arguments and true is returned; no action of args is called. Otherwise the receive waits
	 * and false is returned: the success (or, when the socket closes, the failure) action and then
	 * the complete action are called on the socket's reading thread. A closed or unbound socket
	 * returns false and calls nothing.
	 */
	public boolean receiveAsync (UdpReceiveArgs args, Holder<UdpReceiveSuccessArgs> success, Holder<UdpReceiveFailureArgs> failure, Holder<UdpReceiveCompleteArgs> complete) {
		// The reader takes the same lock, so a datagram can't arrive between the poll and storing
		// the pending receive and be lost.
		synchronized (lock) {
			if (closed || socket == null) {
				return false;
			}
			DatagramPacket packet = queue.poll ();
			if (packet == null) {
				pendingReceive = args;
				return false;
			}
			success.setValue (successArgs (args, packet));
			complete.setValue (completeArgs (args));
			return true;
		}
	}

	private UdpReceiveSuccessArgs successArgs (UdpReceiveArgs args, DatagramPacket packet) {
		UdpReceiveSuccessArgs result = new UdpReceiveSuccessArgs ();
		result.setDynamicProperties (args.getDynamicProperties ());
		result.setState (args.getState ());
		result.setSocket (this);
		result.setBuffer (BitAssistant.subArray (packet.getData (), packet.getOffset (), packet.getLength ()));
		result.setRemoteIPAddress (packet.getAddress ().getHostAddress ());
		result.setRemotePort (packet.getPort ());
		result.setDiscardedPacketCount (discardedPacketCount);
		// Each success reports the drops since the previous one. Callers hold lock.
		discardedPacketCount = 0;
		return result;
	}

	private UdpReceiveCompleteArgs completeArgs (UdpReceiveArgs args) {
		UdpReceiveCompleteArgs result = new UdpReceiveCompleteArgs ();
		result.setDynamicProperties (args.getDynamicProperties ());
		result.setState (args.getState ());
		result.setSocket (this);
		return result;
	}

	private void readLoop () {
		do {
			// 65536 bytes fits any UDP datagram, so none is truncated. A fresh array is needed
			// each time because the packet may be queued.
			DatagramPacket packet = new DatagramPacket (new byte[65536], 65536);
			Exception error = null;
			try {
				socket.receive (packet);
			} catch (Exception ex) {
				error = ex;
			}
			UdpReceiveArgs args;
			UdpReceiveSuccessArgs success = null;
			UdpReceiveCompleteArgs complete = null;
			synchronized (lock) {
				args = pendingReceive;
				// No receive is waiting, so the datagram is queued. A receive error with no one
				// waiting is ignored.
				if (error == null && args == null) {
					queue.add (packet);
					// With a maximum of 2, a third unclaimed datagram drops the oldest. A maximum
					// of 0 drops every one.
					if (maxQueuedPackets >= 0 && queue.size () > maxQueuedPackets) {
						queue.poll ();
						discardedPacketCount++;
					}
					// Jumps to the loop condition, so the loop still ends once the socket is
					// closed.
					continue;
				}
				pendingReceive = null;
				if (args != null) {
					complete = completeArgs (args);
					if (error == null) {
						success = successArgs (args, packet);
					}
				}
			}
			// Callbacks run outside the lock, so one that calls receiveAsync for the next datagram
			// doesn't block other threads' receive calls meanwhile.
			if (args != null) {
				if (success != null) {
					if (args.getOnSuccess () != null) {
						args.getOnSuccess ().invoke (success);
					}
				} else if (args.getOnFailure () != null) {
					UdpReceiveFailureArgs failure = new UdpReceiveFailureArgs ();
					failure.setDynamicProperties (args.getDynamicProperties ());
					failure.setState (args.getState ());
					failure.setSocket (this);
					failure.setException (error);
					args.getOnFailure ().invoke (failure);
				}
				// Complete always follows success or failure.
				if (args.getOnComplete () != null) {
					args.getOnComplete ().invoke (complete);
				}
			}
		} while (!closed);
	}
}
