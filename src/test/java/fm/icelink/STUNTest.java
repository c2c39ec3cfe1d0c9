/*
 * Tests the STUN/TURN client against an external TURN server process, launched once on a free
 * loopback UDP port with one long-term user and polled until it answers a Binding request.
 * exchange sends one message on a UdpSocket and waits briefly for one reply, check runs a
 * ServerCheck and collects whichever callback fires, and allocate performs the two-step
 * long-term-credential Allocate. Other tests parse fixed sample messages, build a response that
 * must round-trip, feed corrupted or truncated bytes, and let a Link gather candidates through the
 * server. stopServer ends the process after every test of the class has run.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fm.BitAssistant;
import fm.BooleanHolder;
import fm.Holder;
import fm.SingleAction;
import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSocket;

/** The STUN/TURN client against Debian's coturn, started on a free port of 127.0.0.1. */
public class STUNTest {
	/**
	 * Shared by all tests of the class: started once before them and destroyed once after.
	 */
	private static Process server;
	private static int port;

	@BeforeClass
	public static void startServer () throws Exception {
		// Binding to port 0 lets the system pick a free UDP port; the probe is closed at once so
		// the server process can listen on that port.
		DatagramSocket probe = new DatagramSocket (0, InetAddress.getByName ("127.0.0.1"));
		port = probe.getLocalPort ();
		probe.close ();
		// The server's user database, pid file and combined output go into a fresh temporary
		// directory, so runs share no files.
		File dir = Files.createTempDirectory ("coturn").toFile ();
		server = new ProcessBuilder ("turnserver", "-n", "--listening-ip=127.0.0.1", "--listening-port=" + port,
			"--relay-ip=127.0.0.1", "--lt-cred-mech", "--user=user:pass", "--realm=example.org", "--no-tls", "--no-dtls",
			"--no-cli", "--allow-loopback-peers", "--userdb=" + new File (dir, "turndb"), "--pidfile=" + new File (dir, "pid"))
			.redirectErrorStream (true).redirectOutput (new File (dir, "log")).start ();
		UdpSocket socket = bind ();
		// The empty loop retries a Binding request until one gets a reply: up to 50 tries of at
		// most 200 ms each in exchange, so about 10 seconds at most. If none answers, the loop
		// just ends and the tests fail on their own.
		for (int i = 0; i < 50 && exchange (socket, new STUNBindingRequest ()) == null; i++) {
		}
		socket.close ();
	}

	@AfterClass
	public static void stopServer () {
		server.destroy ();
	}

	private static UdpSocket bind () throws Exception {
		// Port 0 picks a free local port, which tests read back through getLocalPort.
		UdpSocket socket = new UdpSocket (false);
		socket.bind ("127.0.0.1", 0, new BooleanHolder (false));
		return socket;
	}

	/** Sends a request to the server and gives the parsed reply, or null when none comes. */
	private static STUNMessage exchange (UdpSocket socket, STUNMessage request) throws Exception {
		// Capacity 1 fits the single reply this call waits for.
		final BlockingQueue<byte[]> received = new ArrayBlockingQueue<byte[]> (1);
		UdpReceiveArgs args = new UdpReceiveArgs (null);
		args.setOnSuccess (new SingleAction<UdpReceiveSuccessArgs> () {
			public void invoke (UdpReceiveSuccessArgs e) {
				received.add (e.getBuffer ());
			}
		});
		Holder<UdpReceiveSuccessArgs> queued = new Holder<UdpReceiveSuccessArgs> (null);
		// The request goes out before the receive starts; the reply meanwhile waits in the bound
		// socket's buffer.
		socket.send (request.getBytes (), "127.0.0.1", port);
		// When receiveAsync returns true the result is taken from queued; otherwise it arrives
		// through onSuccess, so both paths land in the same queue.
		if (socket.receiveAsync (args, queued, new Holder<UdpReceiveFailureArgs> (null), new Holder<UdpReceiveCompleteArgs> (null))) {
			received.add (queued.getValue ().getBuffer ());
		}
		byte[] reply = received.poll (200, TimeUnit.MILLISECONDS);
		// A null means no reply within 200 ms; parseBytes can also give null for bytes it cannot
		// parse.
		return reply == null ? null : STUNMessage.parseBytes (reply);
	}

	/** Runs a ServerCheck and gives its success or failure arguments. */
	private static Object check (String serverIPAddress, int serverPort, String username, String password) throws Exception {
		// Room for either callback; poll takes the first and returns null if neither comes within
		// 10 seconds, twice the check's own 5000 ms timeout.
		final BlockingQueue<Object> results = new ArrayBlockingQueue<Object> (2);
		CheckServerArgs args = new CheckServerArgs ();
		args.setServerIPAddress (serverIPAddress);
		args.setServerPort (serverPort);
		args.setRelayUsername (username);
		args.setRelayPassword (password);
		args.setRelayRealm ("example.org");
		args.setTimeout (5000);
		args.setOnSuccess (new SingleAction<CheckServerSuccessArgs> () {
			public void invoke (CheckServerSuccessArgs e) {
				results.add (e);
			}
		});
		args.setOnFailure (new SingleAction<CheckServerFailureArgs> () {
			public void invoke (CheckServerFailureArgs e) {
				results.add (e);
			}
		});
		new ServerCheck (args).check ();
		return results.poll (10, TimeUnit.SECONDS);
	}

	@Test
	public void serverCheckBindsAndAllocatesOnTheServer () throws Exception {
		CheckServerSuccessArgs bound = (CheckServerSuccessArgs)check ("127.0.0.1", port, null, null);
		// On loopback no NAT rewrites addresses, so the reported public address must be one of
		// this host's own.
		assertTrue (Arrays.asList (LocalNetwork.getIPAddresses (false)).contains (bound.getPublicIPAddress ()));
		assertTrue (bound.getPublicPort () > 0);

		// With credentials: Allocate, the 401 challenge, then Allocate with the long-term key.
		CheckServerSuccessArgs allocated = (CheckServerSuccessArgs)check ("127.0.0.1", port, "user", "pass");
		assertTrue (Arrays.asList (LocalNetwork.getIPAddresses (false)).contains (allocated.getPublicIPAddress ()));
	}

	/** Allocate, answered with 401, then Allocate again with the realm, nonce and long-term key. */
	private static STUNMessage allocate (UdpSocket socket, STUNAllocateRequest request, String password) throws Exception {
		// The same request object is sent twice: first without realm, nonce or integrity to draw
		// the 401, then with them added.
		request.setRequestedTransport (new STUNRequestedTransportAttribute (STUNRequestedTransportAttribute.getUdpProtocol ()));
		request.setUsername (new STUNUsernameAttribute ("user"));
		STUNMessage challenge = exchange (socket, request);
		// createException maps code 401 to STUNUnauthorizedException, which carries the server's
		// realm and nonce; the cast fails if the server answers anything else.
		STUNUnauthorizedException unauthorized = (STUNUnauthorizedException)STUNException.createException (challenge.getErrorCode ().getCode (), challenge);
		request.setRealm (unauthorized.getRealm ());
		request.setNonce (unauthorized.getNonce ());
		// The long-term key combines user, the server's realm and the given password, so a wrong
		// password gives a key the server rejects.
		request.setMessageIntegrity (new STUNMessageIntegrityAttribute (STUN.createLongTermKey ("user", unauthorized.getRealm ().getValue (), password)));
		return exchange (socket, request);
	}

	@Test
	public void allocationGivesARelayedAddressAndAWrongPasswordIsUnauthorized () throws Exception {
		UdpSocket socket = bind ();
		STUNAllocateRequest request = new STUNAllocateRequest ();
		STUNMessage response = allocate (socket, request, "pass");
		// AllocateInfo reads success, the relayed address and the lifetime from the request and
		// its response.
		AllocateInfo info = new AllocateInfo (request, response);
		assertTrue (info.getSuccess ());
		assertEquals ("127.0.0.1", info.getSocketAddress ().getIPAddress ());
		assertTrue (info.getSocketAddress ().getPort () > 0);
		assertTrue (info.getLifetime () > 0);
		// The mapped port equals this socket's own port because nothing rewrites addresses on
		// loopback.
		assertEquals (socket.getLocalPort (), response.getXorMappedAddress ().getPort ());
		assertTrue (response.getMessageIntegrity ().isValid (STUN.createLongTermKey ("user", "example.org", "pass")));
		assertFalse (response.getMessageIntegrity ().isValid (STUN.createLongTermKey ("user", "example.org", "wrong")));
		socket.close ();

		socket = bind ();
		// A fresh socket and request; with the wrong password the second Allocate draws an error
		// response that again maps to unauthorized, code 401.
		response = allocate (socket, new STUNAllocateRequest (), "wrong");
		assertEquals (STUNMessageType.ErrorResponse, response.getMessageType ());
		assertTrue (STUNException.createException (response.getErrorCode ().getCode (), response) instanceof STUNUnauthorizedException);
		assertEquals (401, STUNException.getCode (STUNUnauthorizedException.class));
		socket.close ();
	}

	/** RFC 5769 2.1 and 2.2: a Binding request with short-term integrity, and its response. */
	private static final byte[] sampleRequest = BitAssistant.getHexBytes ("000100582112a442b7e7a701bc34d686fa87dfae"
		+ "802200105354554e207465737420636c69656e74002400046e0001ff80290008932ff9b151263b36"
		+ "000600096576746a3a68367659202020000800149aeaa70cbfd8cb56781ef2b5b2d3f249c1b571a280280004e57a3bcf");
	private static final byte[] sampleResponse = BitAssistant.getHexBytes ("0101003c2112a442b7e7a701bc34d686fa87dfae"
		+ "8022000b7465737420766563746f7220002000080001a147e112a643"
		+ "000800142b91f599fd9e90c38c7489f92af9ba53f06be7d780280004c07d4c96");

	@Test
	public void messagesParseAndRoundTripWithIntegrityAndFingerprint () throws Exception {
		// The short-term key derives from the password alone, and the same key validates both the
		// sample request and its response.
		byte[] key = STUN.createShortTermKey ("VOkJxbRl1RmTxUk/WvJxBt");
		STUNMessage request = STUNMessage.parseBytes (sampleRequest);
		assertTrue (request instanceof STUNBindingRequest);
		assertEquals ("evtj:h6vY", request.getUsername ().getValue ());
		assertEquals (0x6e0001ffL, request.getPriority ().getPriority ());
		assertTrue (request.getMessageIntegrity ().isValid (key));
		assertFalse (request.getMessageIntegrity ().isValid (STUN.createShortTermKey ("other")));
		STUNMessage response = STUNMessage.parseBytes (sampleResponse);
		// parseBytes picks the subclass from the message type.
		assertTrue (response instanceof STUNBindingResponse);
		assertEquals (STUNMessageType.SuccessResponse, response.getMessageType ());
		assertEquals ("192.0.2.1", response.getXorMappedAddress ().getIPAddress ());
		assertEquals (32853, response.getXorMappedAddress ().getPort ());
		assertTrue (response.getMessageIntegrity ().isValid (key));

		// Built the other way: the same transaction id, an IPv6 XOR-MAPPED-ADDRESS, integrity and fingerprint.
		STUNBindingResponse built = new STUNBindingResponse (request.getTransactionId (), true);
		// The IPv6 address is XORed with the transaction id as well as the magic cookie, so the
		// attribute needs the id.
		built.setXorMappedAddress (new STUNXorMappedAddressAttribute ("2001:db8:1234:5678:11:2233:4455:6677", 32853, built.getTransactionId ()));
		built.setFingerprint (new STUNFingerprintAttribute ());
		built.setMessageIntegrity (new STUNMessageIntegrityAttribute (key));
		byte[] bytes = built.getBytes ();
		// The fingerprint attribute takes 8 bytes, 4 of header and 4 of CRC, so type 0x8028 at 8
		// bytes from the end shows it stays last although it was set before the message integrity.
		assertEquals (0x8028, BitAssistant.toIntegerFromShortNetwork (bytes, bytes.length - 8));
		STUNMessage parsed = STUNMessage.parseBytes (bytes);
		assertArrayEquals (request.getTransactionId (), parsed.getTransactionId ());
		// Compared as InetAddress because the printed IPv6 text may write zeros differently from
		// the input.
		assertEquals (InetAddress.getByName ("2001:db8:1234:5678:11:2233:4455:6677"), InetAddress.getByName (parsed.getXorMappedAddress ().getIPAddress ()));
		assertTrue (parsed.getMessageIntegrity ().isValid (key));
	}

	@Test
	public void malformedPacketsAreRejectedNotThrown () throws Exception {
		byte[] corrupt = sampleRequest.clone ();
		// Flips the low bit of one byte past the 20-byte header; the altered message must come
		// back as null, not parse or throw.
		corrupt[30] ^= 1;
		assertNull (STUNMessage.parseBytes (corrupt));
		// A 40-byte prefix is shorter than the whole sample; the 4-byte array is shorter than any
		// header and has the top bit of its first byte set.
		assertNull (STUNMessage.parseBytes (Arrays.copyOf (sampleRequest, 40)));
		assertNull (STUNMessage.parseBytes (new byte[] { (byte)0x80, 0, 0, 0 }));

		// A server that answers with a truncated response: the check fails instead of throwing.
		final DatagramSocket fake = new DatagramSocket (0, InetAddress.getByName ("127.0.0.1"));
		// The fake server answers every datagram with only the first 40 bytes of the sample
		// response; closing its socket makes receive throw, which ends the thread.
		Thread answer = new Thread () {
			public void run () {
				try {
					while (true) {
						DatagramPacket packet = new DatagramPacket (new byte[1500], 1500);
						fake.receive (packet);
						fake.send (new DatagramPacket (sampleResponse, 40, packet.getSocketAddress ()));
					}
				} catch (Exception ex) {
				}
			}
		};
		answer.start ();
		CheckServerFailureArgs failure = (CheckServerFailureArgs)check ("127.0.0.1", fake.getLocalPort (), null, null);
		// The parse failure reaches onFailure with this message instead of escaping from the
		// check.
		assertEquals ("Could not parse server response.", failure.getException ().getMessage ());
		fake.close ();
	}

	@Test
	public void linkGathersCandidatesThroughTheServer () throws Exception {
		final BlockingQueue<OfferAnswer> offers = new ArrayBlockingQueue<OfferAnswer> (1);
		final Link link = new Link ();
		// Early candidate mode with a 2000 ms limit; the offer comes through onOfferAnswer into a
		// queue of one.
		link.setCandidateMode (CandidateMode.Early);
		link.setEarlyCandidatesTimeout (2000);
		link.addOnOfferAnswer (new SingleAction<LinkOfferAnswerArgs> () {
			public void invoke (LinkOfferAnswerArgs e) {
				offers.add (e.getOfferAnswer ());
			}
		});
		// One server URL with matching single-entry lists of username, password and realm, and one
		// PCMU audio stream; the callback creates the offer after initialize, wrapping checked
		// exceptions because invoke declares none.
		link.initialize (new String[] { "127.0.0.1:" + port + "?transport=udp" }, new String[] { "user" }, new String[] { "pass" }, new String[] { "example.org" },
			new Stream[] { new Stream (StreamType.Audio, new StreamFormat (0, "PCMU", 8000)) }, new SingleAction<Link> () {
				public void invoke (Link l) {
					try {
						l.createOffer (new CreateArgs ());
					} catch (Exception ex) {
						throw new RuntimeException (ex);
					}
				}
			});
		try {
			// The host candidate, and the relayed address the allocation gave, based on the host's
			// mapped address; the server-reflexive address is the host's own here (no NAT), so it is
			// left out as redundant.
			SDPMessage offer = SDPMessage.parse (offers.poll (10, TimeUnit.SECONDS).getSdpMessage ());
			ArrayList<String> hosts = new ArrayList<String> ();
			ArrayList<SDPCandidateAttribute> relayed = new ArrayList<SDPCandidateAttribute> ();
			for (SDPAttribute attribute : offer.getMediaDescriptions ()[0].getMediaAttributes ()) {
				if (attribute instanceof SDPCandidateAttribute) {
					SDPCandidateAttribute candidate = (SDPCandidateAttribute)attribute;
					assertNotEquals (SDPCandidateType.getServerReflexive (), candidate.getCandidateType ());
					if (candidate.getCandidateType ().equals (SDPCandidateType.getHost ())) {
						hosts.add (candidate.getConnectionAddress () + ":" + candidate.getPort ());
					} else {
						relayed.add (candidate);
					}
				}
			}
			// Each host candidate must have one relayed candidate, matched below by related
			// address and port.
			assertEquals (hosts.size (), relayed.size ());
			for (SDPCandidateAttribute candidate : relayed) {
				assertEquals (SDPCandidateType.getRelayed (), candidate.getCandidateType ());
				assertEquals ("127.0.0.1", candidate.getConnectionAddress ());
				assertTrue (hosts.contains (candidate.getRelatedAddress () + ":" + candidate.getRelatedPort ()));
				// Type preference 7 (134217727 with one adapter).
				assertEquals (7 * 16777216L + 255, candidate.getPriority () & 0xFF0000FFL);
			}
			assertTrue (link.getReachedServer ());
		} finally {
			// Closing in finally releases the link even when an assertion fails.
			link.close ();
		}
	}
}
