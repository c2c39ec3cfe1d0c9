/*
 * Runs the library's own STUN/TURN server on loopback and talks to it over real UDP and TCP
 * sockets, then over the virtual network. Each test gets a fresh server with one user, started on
 * a free port before it and stopped after it. exchange writes one request on a TCP connection and
 * reads back one framed message, sign adds long-term credentials for that user, and challenge
 * opens a connection only to get a nonce from a 401. The tests cover Binding and its cancellation
 * by an event handler, a TURN-TCP relay to a peer, two requests in one write, refusals by error
 * code, and virtual UDP and TCP sockets.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fm.BitAssistant;
import fm.SingleAction;
import fm.TcpAcceptArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.UdpReceiveArgs;
import fm.UdpReceiveSuccessArgs;

/** The STUN/TURN server on 127.0.0.1 (UDP binding, TURN-TCP relay) and the virtual network. */
public class ServerTest {
	private Server server;

	@Before
	public void start () throws Exception {
		server = new Server ();
		// The user must exist before any signed request; port 0 lets the server pick a free port,
		// read back through getPort.
		server.addUser ("user", "pass");
		server.start ("127.0.0.1", 0);
	}

	@After
	public void stop () {
		server.stop ();
	}

	/** Sends a request on a TCP connection and reads the message that answers it. */
	private static STUNMessage exchange (Socket socket, STUNMessage request) throws Exception {
		socket.getOutputStream ().write (request.getBytes ());
		InputStream in = socket.getInputStream ();
		// A STUN message starts with a 20-byte header whose bytes 2 and 3 hold the attribute
		// length in network order; a length of 60 makes an 80-byte message. readNBytes blocks
		// until all bytes arrive or the 5000 ms socket timeout throws.
		byte[] header = in.readNBytes (20);
		byte[] message = Arrays.copyOf (header, 20 + BitAssistant.toIntegerFromShortNetwork (header, 2));
		in.readNBytes (message, 20, message.length - 20);
		return STUNMessage.parseBytes (message);
	}

	private static Socket connect (int port) throws Exception {
		Socket socket = new Socket ("127.0.0.1", port);
		socket.setSoTimeout (5000);
		return socket;
	}

	/** Adds the long-term credentials of "user" with the nonce. */
	private static <T extends STUNMessage> T sign (T request, String nonce, String password) {
		// The realm "icelink" matches the one the server sends in its 401, since the long-term key
		// must be built from the server's realm.
		request.setUsername (new STUNUsernameAttribute ("user"));
		request.setRealm (new STUNRealmAttribute ("icelink"));
		request.setNonce (new STUNNonceAttribute (nonce));
		request.setMessageIntegrity (new STUNMessageIntegrityAttribute (STUN.createLongTermKey ("user", "icelink", password)));
		return request;
	}

	/**
	 * Protocol 6 is TCP's IP protocol number, asking for a TCP relay; getUdpProtocol gives the UDP
	 * value.
	 */
	private static STUNAllocateRequest allocate (int protocol) {
		STUNAllocateRequest request = new STUNAllocateRequest ();
		request.setRequestedTransport (new STUNRequestedTransportAttribute (protocol));
		return request;
	}

	/** The nonce of the 401 that an Allocate without credentials draws, on a connection of its own. */
	private String challenge () throws Exception {
		// The challenge uses its own connection, so the test's later Allocate goes on a connection
		// not yet used.
		Socket socket = connect (server.getPort ());
		STUNMessage response = exchange (socket, allocate (6));
		socket.close ();
		assertEquals (401, response.getErrorCode ().getCode ());
		assertEquals ("icelink", response.getRealm ().getValue ());
		return response.getNonce ().getValue ();
	}

	private STUNMessage exchangeUdp (STUNMessage request) throws Exception {
		DatagramSocket socket = new DatagramSocket (0, InetAddress.getByName ("127.0.0.1"));
		socket.setSoTimeout (5000);
		byte[] bytes = request.getBytes ();
		socket.send (new DatagramPacket (bytes, bytes.length, InetAddress.getByName ("127.0.0.1"), server.getPort ()));
		DatagramPacket packet = new DatagramPacket (new byte[1500], 1500);
		socket.receive (packet);
		socket.close ();
		// The reply is cut to the received length before parsing, since the buffer holds 1500
		// bytes.
		return STUNMessage.parseBytes (Arrays.copyOf (packet.getData (), packet.getLength ()));
	}

	@Test
	public void bindingIsAnsweredWithTheClientsAddressUnlessAHandlerCancelsIt () throws Exception {
		final BlockingQueue<Object> results = new ArrayBlockingQueue<Object> (2);
		CheckServerArgs args = new CheckServerArgs ();
		args.setServerIPAddress ("127.0.0.1");
		args.setServerPort (server.getPort ());
		args.setTimeout (5000);
		args.setOnSuccess (new SingleAction<CheckServerSuccessArgs> () {
			public void invoke (CheckServerSuccessArgs e) {
				results.add (e);
			}
		});
		new ServerCheck (args).check ();
		CheckServerSuccessArgs bound = (CheckServerSuccessArgs)results.poll (10, TimeUnit.SECONDS);
		assertTrue (Arrays.asList (LocalNetwork.getIPAddresses (false)).contains (bound.getPublicIPAddress ()));
		assertTrue (bound.getPublicPort () > 0);

		// Added after the successful check, so from here every event is cancelled and the Binding
		// request draws a 403 carrying the given reason.
		server.addOnEvent (new SingleAction<ServerEventArgs> () {
			public void invoke (ServerEventArgs e) {
				e.cancel ("Not today.");
			}
		});
		STUNMessage refused = exchangeUdp (new STUNBindingRequest ());
		assertEquals (403, refused.getErrorCode ().getCode ());
		assertEquals ("Not today.", refused.getErrorCode ().getReason ());
	}

	@Test
	public void tcpAllocationRelaysDataToAPeerAndBack () throws Exception {
		final ServerSocket peer = new ServerSocket (0, 1, InetAddress.getByName ("127.0.0.1"));
		final BlockingQueue<Object> atPeer = new ArrayBlockingQueue<Object> (2);
		// The peer accepts one connection, records its remote port, reads exactly 4 bytes and
		// answers "pong"; a failure there leaves the queue short, so the later polls give null.
		new Thread () {
			public void run () {
				try {
					Socket socket = peer.accept ();
					atPeer.add (socket.getPort ());
					atPeer.add (new String (socket.getInputStream ().readNBytes (4), "UTF-8"));
					socket.getOutputStream ().write ("pong".getBytes ("UTF-8"));
				} catch (Exception ex) {
				}
			}
		}.start ();

		String nonce = challenge ();
		Socket control = connect (server.getPort ());
		STUNMessage allocated = exchange (control, sign (allocate (6), nonce, "pass"));
		assertEquals (STUNMessageType.SuccessResponse, allocated.getMessageType ());
		assertTrue (allocated.getMessageIntegrity ().isValid (STUN.createLongTermKey ("user", "icelink", "pass")));
		STUNXorRelayedAddressAttribute relayed = allocated.getXorRelayedAddress ();
		assertEquals ("127.0.0.1", relayed.getIPAddress ());
		// The mapped port is the control connection's own local port, as loopback does no
		// translation.
		assertEquals (control.getLocalPort (), allocated.getXorMappedAddress ().getPort ());

		STUNConnectRequest connect = new STUNConnectRequest ();
		// The peer address is XORed with the Connect request's own transaction id.
		connect.setXorPeerAddress (new STUNXorPeerAddressAttribute ("127.0.0.1", peer.getLocalPort (), connect.getTransactionId ()));
		STUNMessage connected = exchange (control, sign (connect, nonce, "pass"));
		assertEquals (STUNMessageType.SuccessResponse, connected.getMessageType ());
		// The server connects to the peer from the relayed address.
		assertEquals (relayed.getPort (), atPeer.poll (5, TimeUnit.SECONDS));

		// A second TCP connection becomes the data connection once ConnectionBind names the id
		// from the Connect response; after that success it carries raw bytes with no STUN framing.
		Socket data = connect (server.getPort ());
		STUNConnectionBindRequest bind = new STUNConnectionBindRequest ();
		bind.setConnectionId (((STUNConnectResponse)connected).getConnectionId ());
		assertEquals (STUNMessageType.SuccessResponse, exchange (data, sign (bind, nonce, "pass")).getMessageType ());

		data.getOutputStream ().write ("ping".getBytes ("UTF-8"));
		assertEquals ("ping", atPeer.poll (5, TimeUnit.SECONDS));
		assertEquals ("pong", new String (data.getInputStream ().readNBytes (4), "UTF-8"));
		control.close ();
		data.close ();
		peer.close ();
	}

	@Test
	public void requestsArrivingInOneReadAreEachAnswered () throws Exception {
		String nonce = challenge ();
		Socket control = connect (server.getPort ());
		STUNMessage allocation = sign (allocate (6), nonce, "pass");
		STUNMessage refresh = sign (new STUNRefreshRequest (), nonce, "pass");
		byte[] first = allocation.getBytes ();
		byte[] second = refresh.getBytes ();
		byte[] both = Arrays.copyOf (first, first.length + second.length);
		System.arraycopy (second, 0, both, first.length, second.length);
		// Both requests go out in one write, so the server must split its read by each message's
		// declared length; the replies must come back in order with matching transaction ids, the
		// Refresh applying to the allocation just made.
		control.getOutputStream ().write (both);
		for (STUNMessage request : new STUNMessage[] { allocation, refresh }) {
			byte[] header = control.getInputStream ().readNBytes (20);
			byte[] message = Arrays.copyOf (header, 20 + BitAssistant.toIntegerFromShortNetwork (header, 2));
			control.getInputStream ().readNBytes (message, 20, message.length - 20);
			STUNMessage response = STUNMessage.parseBytes (message);
			assertArrayEquals (request.getTransactionId (), response.getTransactionId ());
			assertEquals (STUNMessageType.SuccessResponse, response.getMessageType ());
		}
		control.close ();
	}

	@Test
	public void requestsWithoutValidCredentialsNonceOrStateAreRefused () throws Exception {
		String nonce = challenge ();
		// A connection is a control connection from its first Allocate, so it allocates once.
		Socket socket = connect (server.getPort ());
		assertEquals (401, exchange (socket, allocate (6)).getErrorCode ().getCode ());
		assertEquals (400, exchange (socket, sign (allocate (6), nonce, "pass")).getErrorCode ().getCode ());

		// A wrong password gives 401 on a fresh connection.
		assertEquals (401, exchange (connect (server.getPort ()), sign (allocate (6), nonce, "wrong")).getErrorCode ().getCode ());
		// An unknown nonce draws 438, and the reply carries a fresh nonce to retry with.
		STUNMessage stale = exchange (connect (server.getPort ()), sign (allocate (6), "made-up", "pass"));
		assertEquals (438, stale.getErrorCode ().getCode ());
		assertNotNull (stale.getNonce ());

		STUNConnectionBindRequest bind = new STUNConnectionBindRequest ();
		bind.setConnectionId (new STUNConnectionIdAttribute (12345));
		// A connection id the server never issued is refused with 400; the UDP Allocate below
		// draws 442.
		assertEquals (400, exchange (connect (server.getPort ()), sign (bind, nonce, "pass")).getErrorCode ().getCode ());

		// Over UDP there are no relays.
		assertEquals (442, exchangeUdp (sign (allocate (STUNRequestedTransportAttribute.getUdpProtocol ()), nonce, "pass")).getErrorCode ().getCode ());
	}

	@Test
	public void virtualSocketsExchangeWithoutTheRealNetwork () throws Exception {
		// One adapter on one virtual network; sockets bound to its address exchange data in memory
		// rather than over the real network.
		VirtualAdapter adapter = new VirtualAdapter (new VirtualNetwork (), "10.0.0.1");
		VirtualUdpSocket one = new VirtualUdpSocket (adapter);
		one.bind ("10.0.0.1", 5000);
		VirtualUdpSocket two = new VirtualUdpSocket (adapter);
		two.bind ("10.0.0.1", 5001);

		final BlockingQueue<UdpReceiveSuccessArgs> received = new ArrayBlockingQueue<UdpReceiveSuccessArgs> (1);
		UdpReceiveArgs args = new UdpReceiveArgs (null);
		args.setOnSuccess (new SingleAction<UdpReceiveSuccessArgs> () {
			public void invoke (UdpReceiveSuccessArgs e) {
				received.add (e);
			}
		});
		// The receive starts before the send so the callback is in place when the datagram
		// arrives.
		two.receiveAsync (args);
		one.send (new byte[] { 1, 2 }, "10.0.0.1", 5001);
		UdpReceiveSuccessArgs e = received.poll (5, TimeUnit.SECONDS);
		assertArrayEquals (new byte[] { 1, 2 }, e.getBuffer ());
		// The receiver sees the sender's bound port 5000 and answers there; receive waits at most
		// the given milliseconds.
		assertEquals (5000, e.getRemotePort ());
		two.send (new byte[] { 3 }, e.getRemoteIPAddress (), e.getRemotePort ());
		assertArrayEquals (new byte[] { 3 }, one.receive (5000).getPayload ());
		// A packet to an address that no adapter has is lost; the receive times out.
		one.send (new byte[] { 4 }, "10.0.0.2", 5001);
		assertNull (two.receive (50));

		// A virtual TCP connection into a TURN-TCP connection of the server, which answers it.
		VirtualTcpSocket listener = new VirtualTcpSocket (adapter);
		listener.listen ("10.0.0.1", 3478);
		TcpAcceptArgs accept = new TcpAcceptArgs (null);
		accept.setOnSuccess (new SingleAction<TcpAcceptSuccessArgs> () {
			public void invoke (TcpAcceptSuccessArgs a) {
				// Each accepted virtual socket is wrapped in a TURN-TCP connection of the test's
				// server, which answers it as it would a real TCP client.
				new TURNTcpConnection (server, null, TcpAcceptSuccessArgsExtensions.getVirtualAcceptSocket (a)).startListening ();
			}
		});
		listener.acceptAsync (accept);
		final VirtualTcpSocket client = new VirtualTcpSocket (adapter);
		client.connect ("10.0.0.1", 3478);
		final BlockingQueue<Object> replies = new ArrayBlockingQueue<Object> (2);
		// 5000 is the receive's timeout; the queue takes parsed messages from onSuccess and
		// exceptions from onFailure.
		TcpReceiveArgs receive = new TcpReceiveArgs (null, 5000);
		receive.setOnSuccess (new SingleAction<TcpReceiveSuccessArgs> () {
			public void invoke (TcpReceiveSuccessArgs r) {
				replies.add (STUNMessage.parseBytes (r.getBuffer ()));
			}
		});
		receive.setOnFailure (new SingleAction<TcpReceiveFailureArgs> () {
			public void invoke (TcpReceiveFailureArgs r) {
				replies.add (r.getException ());
			}
		});
		client.receiveAsync (receive);
		client.send (allocate (6).getBytes ());
		// The Allocate is unsigned, so the server answers 401 as it does over a real connection.
		assertEquals (401, ((STUNMessage)replies.poll (5, TimeUnit.SECONDS)).getErrorCode ().getCode ());
		// A receive that waits fails when its socket closes.
		client.receiveAsync (receive);
		client.close ();
		assertTrue (replies.poll (5, TimeUnit.SECONDS) instanceof Exception);
	}
}
