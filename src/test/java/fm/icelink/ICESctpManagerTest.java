/*
 * Connects two ICESctpManager associations with DTLS replaced by in-memory pipes, and logs every
 * packet on a shared wire list so tests can inspect raw SCTP bytes. Each End delivers to its peer
 * on its own single-thread executor, which keeps each direction in order; flush waits until that
 * executor has drained. connect runs the handshake and waits for both up callbacks. Tests then
 * send through sendData and read delivered messages and outcome strings from queues. The last test
 * sends a message between two linked Conference objects whose signalling is passed across
 * directly.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import fm.DoubleAction;
import fm.EmptyAction;
import fm.SingleAction;

public class ICESctpManagerTest {
	/** Every packet on the wire, in order, as {direction, bytes}; direction 0 is client to server. */
	private final List<Object[]> wire = Collections.synchronizedList (new ArrayList<Object[]> ());
	/**
	 * Holds every End a test creates, so tearDown can close each one, including ends that never
	 * connected.
	 */
	private final List<End> ends = new ArrayList<End> ();

	/** An ICE component whose DTLS sending is an in-memory pipe: the peer gets each packet on a thread of its own, as DTLS hands them in. */
	private class End extends ICEComponent {
		/**
		 * One thread per sender keeps that direction's packets in order and off the calling
		 * thread.
		 */
		final ExecutorService pipe = Executors.newSingleThreadExecutor ();
		final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]> ();
		final CountDownLatch up = new CountDownLatch (1);
		final int direction;
		ICESctpManager manager;
		End peer;
		/**
		 * volatile because the test thread sets it and whichever thread sends reads it.
		 */
		volatile boolean dropNextData;

		End (int direction) {
			super (1);
			this.direction = direction;
			ends.add (this);
		}

		@Override
		void encryptAndSendWithDTLS (final byte[] data) {
			wire.add (new Object[] { direction, data });
			// Byte 12 is the type of the first chunk after the 12-byte SCTP common header, and
			// type 0 is DATA. Only the first packet that begins with DATA is dropped, because the
			// flag is cleared here.
			if (dropNextData && data[12] == 0) {
				dropNextData = false;
				return;
			}
			pipe.execute (() -> peer.manager.processIncomingSCTPPacket (data, 5000));
		}

		/** Waits until the peer has taken every packet sent so far. */
		void flush () throws Exception {
			// An empty task on a single-thread executor runs only after every earlier delivery has
			// finished.
			pipe.submit (() -> { }).get (5, TimeUnit.SECONDS);
		}
	}

	@After
	public void tearDown () throws Exception {
		for (End end : ends) {
			end.manager.close ();
		}
		// A delivery can make the other end reply on its own pipe. Repeated rounds of flushing let
		// these chains of shutdown replies drain before the pipes are stopped.
		for (int i = 0; i < 3; i++) {
			for (End end : ends) {
				end.flush ();
			}
		}
		for (End end : ends) {
			end.pipe.shutdownNow ();
		}
	}

	private End end (int direction, boolean server) {
		final End end = new End (direction);
		end.manager = new ICESctpManager (end, 16, 16, 131072L, new EmptyAction () {
			public void invoke () {
				// connect waits on this latch.
				end.up.countDown ();
			}
		}, null);
		// The role is set before open is called.
		end.manager._sctpIsServer = server;
		end.manager.setOnSCTPMessage (new DoubleAction<SCTPMessage, Integer> () {
			public void invoke (SCTPMessage message, Integer stream) {
				end.received.add (new Object[] { stream, message });
			}
		});
		end.manager.open ();
		return end;
	}

	/** A client and a server association, set up through the four-way handshake. */
	private End[] connect () throws Exception {
		End client = end (0, false);
		End server = end (1, true);
		client.peer = server;
		server.peer = client;
		// Only the client initiates and the server answers from its pipe thread. Both latches fall
		// only once the exchange has finished on each side.
		client.manager.initiate ();
		assertTrue (client.up.await (5, TimeUnit.SECONDS));
		assertTrue (server.up.await (5, TimeUnit.SECONDS));
		return new End[] { client, server };
	}

	private static void send (End from, int stream, byte[] data, boolean unordered, final LinkedBlockingQueue<String> results) {
		SCTPMessage message = new SCTPMessage (data);
		message.setPayloadType (53);
		message.setUnordered (unordered);
		// The Stream argument is null because the manager is used directly; the conference test
		// passes a real one.
		SendSCTPArgs args = new SendSCTPArgs (null, stream, message);
		args.setOnSuccess (new SingleAction<SendSCTPSuccessArgs> () {
			public void invoke (SendSCTPSuccessArgs a) {
				results.add ("ok");
			}
		});
		args.setOnFailure (new SingleAction<SendSCTPFailureArgs> () {
			public void invoke (SendSCTPFailureArgs a) {
				results.add (a.getException ().getMessage ());
			}
		});
		// Refusals are reported before sendData returns: the refusal test reads them with a poll
		// that does not wait.
		from.manager.sendData (args);
	}

	private static void send (End from, int stream, String text, boolean unordered, LinkedBlockingQueue<String> results) {
		send (from, stream, text.getBytes (StandardCharsets.UTF_8), unordered, results);
	}

	/** The next message as "stream:text". */
	private static String next (End end) throws Exception {
		// If the poll times out it returns null, and the next line then throws, which fails the
		// test.
		Object[] item = end.received.poll (5, TimeUnit.SECONDS);
		SCTPMessage message = (SCTPMessage)item[1];
		// The payload type 53 that send sets must survive the trip.
		assertEquals (53L, message.getPayloadType ());
		return item[0] + ":" + new String (message.getPayload (), StandardCharsets.UTF_8);
	}

	private boolean sent (int direction, int chunkType) {
		// Iterating a synchronized list needs its lock held by hand, or a concurrent add from a
		// sending thread could break the loop.
		synchronized (wire) {
			for (Object[] packet : wire) {
				if ((Integer)packet[0] == direction && ((byte[])packet[1])[12] == chunkType) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void setsUpExchangesInOrderOnTwoStreamsAndShutsDown () throws Exception {
		End[] ends = connect ();
		End client = ends[0], server = ends[1];
		LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String> ();
		// Messages alternate between streams 1 and 3. Only the order within each stream is
		// checked, since the streams may interleave on arrival.
		for (int i = 1; i <= 5; i++) {
			send (client, 1, "a" + i, false, results);
			send (client, 3, "b" + i, false, results);
		}
		send (server, 2, "reply", false, results);
		List<String> onStream1 = new ArrayList<String> ();
		List<String> onStream3 = new ArrayList<String> ();
		for (int i = 0; i < 10; i++) {
			String message = next (server);
			(message.startsWith ("1:") ? onStream1 : onStream3).add (message);
		}
		assertEquals (List.of ("1:a1", "1:a2", "1:a3", "1:a4", "1:a5"), onStream1);
		assertEquals (List.of ("3:b1", "3:b2", "3:b3", "3:b4", "3:b5"), onStream3);
		assertEquals ("2:reply", next (client));
		// Eleven outcomes: ten from the client's sends and one for the server's reply.
		for (int i = 0; i < 11; i++) {
			assertEquals ("ok", results.poll (5, TimeUnit.SECONDS));
		}

		// A message sent just before the close still arrives: the shutdown waits for it.
		send (client, 1, "last", false, results);
		client.manager.close ();
		assertEquals ("1:last", next (server));
		assertEquals ("ok", results.poll (5, TimeUnit.SECONDS));
		// Polls for up to 50 × 100 ms = 5 s for the client's SHUTDOWN COMPLETE, the last packet of
		// the exchange.
		for (int i = 0; i < 50 && !sent (0, SCTPChunkType.getShutdownComplete ()); i++) {
			Thread.sleep (100);
		}
		assertTrue (sent (0, SCTPChunkType.getShutdown ()));
		assertTrue (sent (1, SCTPChunkType.getShutdownAck ()));
		assertTrue (sent (0, SCTPChunkType.getShutdownComplete ()));
		// Lets the server finish handling SHUTDOWN COMPLETE before it is asked to send.
		client.flush ();
		send (client, 1, "closed", false, results);
		send (server, 1, "closed", false, results);
		assertEquals ("The SCTP association is not established.", results.poll (5, TimeUnit.SECONDS));
		assertEquals ("The SCTP association is not established.", results.poll (5, TimeUnit.SECONDS));
	}

	@Test
	public void lostChunkIsSentAgainOnceSacksShowTheGapWhileOtherStreamsAndUnorderedGoOn () throws Exception {
		End[] ends = connect ();
		End client = ends[0], server = ends[1];
		LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String> ();
		// Only the packet carrying m1, the first DATA sent, is lost.
		client.dropNextData = true;
		long start = System.currentTimeMillis ();
		send (client, 1, "m1", false, results);
		send (client, 1, "m2", false, results);
		send (client, 1, "u3", true, results);
		send (client, 3, "s4", false, results);
		send (client, 3, "s5", false, results);
		// m2 waits for the lost m1; the unordered message and stream 3 do not (s5 may come after
		// the fast retransmission of m1, which the SACKs of m2, u3 and s4 already bring about).
		assertEquals ("1:u3", next (server));
		assertEquals ("3:s4", next (server));
		// Only s5's place among the last three may vary; m1 must still come before m2.
		List<String> rest = new ArrayList<String> (List.of (next (server), next (server), next (server)));
		assertTrue (rest.remove ("3:s5"));
		assertEquals (List.of ("1:m1", "1:m2"), rest);
		// Well before the first retransmission timeout (3 s): a fast retransmission.
		assertTrue (System.currentTimeMillis () - start < 2500);

		// gapSack is the wire index of the first SACK that reports a gap, and resent is the index
		// of the second copy of m1.
		int gapSack = -1, resent = -1, copies = 0;
		synchronized (wire) {
			for (int i = 0; i < wire.size (); i++) {
				byte[] packet = (byte[])wire.get (i)[1];
				// In a SACK, bytes 16 to 23 hold the cumulative TSN and the receiver window, so
				// the 16-bit value at byte 24 counts gap ack blocks.
				if (packet[12] == SCTPChunkType.getSack () && fm.BitAssistant.toIntegerFromShortNetwork (packet, 24) > 0 && gapSack < 0) {
					gapSack = i;
				}
				// User data starts at byte 28, after the 12-byte common header and the 16-byte
				// DATA chunk header. The dropped m1 is copy one and its retransmission copy two;
				// the length check guards index 29.
				if (packet[12] == 0 && packet.length >= 30 && packet[28] == 'm' && packet[29] == '1' && ++copies == 2) {
					resent = i;
				}
			}
		}
		// The retransmission must appear on the wire after the first gap report.
		assertTrue (gapSack >= 0 && resent > gapSack);
		for (int i = 0; i < 5; i++) {
			assertEquals ("ok", results.poll (5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void largeMessagesAreFragmentedAndReassembled () throws Exception {
		End[] ends = connect ();
		End client = ends[0], server = ends[1];
		LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String> ();
		// A fixed seed makes the payloads the same on every run.
		Random random = new Random (7);
		byte[] ordered = new byte[5000];
		byte[] unordered = new byte[3000];
		random.nextBytes (ordered);
		random.nextBytes (unordered);
		send (client, 2, ordered, false, results);
		send (client, 5, unordered, true, results);
		Object[] first = server.received.poll (5, TimeUnit.SECONDS);
		Object[] second = server.received.poll (5, TimeUnit.SECONDS);
		assertEquals (2, first[0]);
		assertArrayEquals (ordered, ((SCTPMessage)first[1]).getPayload ());
		assertEquals (5, second[0]);
		assertArrayEquals (unordered, ((SCTPMessage)second[1]).getPayload ());
		assertTrue (((SCTPMessage)second[1]).getUnordered ());
		assertEquals ("ok", results.poll (5, TimeUnit.SECONDS));
		assertEquals ("ok", results.poll (5, TimeUnit.SECONDS));
		int dataPackets = 0;
		synchronized (wire) {
			for (Object[] packet : wire) {
				assertTrue (((byte[])packet[1]).length <= 1200);
				dataPackets += ((byte[])packet[1])[12] == 0 ? 1 : 0;
			}
		}
		// A packet holds at most 1200 − 28 = 1172 bytes of user data. So 5000 bytes need at least
		// 5 packets and 3000 bytes at least 3, which makes 8.
		assertTrue (dataPackets >= 8);
	}

	@Test
	public void refusesWhatItCannotCarryAndIgnoresDuplicatesAndDamagedPackets () throws Exception {
		LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String> ();
		// This end is opened but never initiated and has no peer.
		End lonely = end (0, false);
		send (lonely, 1, "early", false, results);
		// The poll does not wait, so the refusal must already be queued when sendData returns.
		assertEquals ("The SCTP association is not established.", results.poll ());

		End[] ends = connect ();
		End client = ends[0], server = ends[1];
		send (client, 16, "no such stream", false, results);
		// This association accepts only stream numbers below 16.
		assertTrue (results.poll ().startsWith ("SCTP stream 16 is not in the association"));
		send (client, 1, new byte[0], false, results);
		assertEquals ("An SCTP message must carry data.", results.poll ());

		send (client, 1, "once", false, results);
		assertEquals ("1:once", next (server));
		byte[] packet = null;
		synchronized (wire) {
			for (Object[] item : wire) {
				// Keeps the last packet that begins with DATA, which is the one carrying "once".
				packet = ((byte[])item[1])[12] == 0 ? (byte[])item[1] : packet;
			}
		}
		// Delivered again directly on the test thread; a duplicate TSN must not produce a second
		// message.
		server.manager.processIncomingSCTPPacket (packet, 5000);
		// The same packet as the next TSN and sequence number, but with the old checksum.
		byte[] damaged = packet.clone ();
		// Bytes 16 to 19 hold the TSN, and byte 23 is the low byte of the stream sequence number.
		// The copy looks like the next message, but its checksum no longer matches, so it must be
		// dropped.
		fm.BitAssistant.copy (fm.BitAssistant.getIntegerBytesFromLongNetwork (fm.BitAssistant.toLongFromIntegerNetwork (packet, 16) + 1), 0, damaged, 16, 4);
		damaged[23]++;
		server.manager.processIncomingSCTPPacket (damaged, 5000);
		send (client, 1, "twice", false, results);
		// "twice" takes that next TSN and sequence number, so it arrives here only if the damaged
		// copy was discarded.
		assertEquals ("1:twice", next (server));
		// Nothing else may follow, neither the duplicate nor the damaged copy.
		assertNull (server.received.poll (200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void conferencesCarryMessagesOverSctpInDtls () throws Exception {
		final Conference a = new Conference (Stream.createSctpStream ());
		final Conference b = new Conference (Stream.createSctpStream ());
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String> ();
		// Counts one link-up from each conference.
		final CountDownLatch up = new CountDownLatch (2);
		signal (a, b, "a", up);
		signal (b, a, "b", up);
		b.addOnLinkReceiveSCTP (new SingleAction<LinkReceiveSCTPArgs> () {
			public void invoke (LinkReceiveSCTPArgs e) {
				received.add (e.getPeerId () + ":" + e.getChannelIndex () + ":" + new String (e.getMessage ().getPayload (), StandardCharsets.UTF_8));
			}
		});
		try {
			// Only a starts the link; b answers through the handlers that signal installed.
			a.link ("b");
			assertTrue (up.await (30, TimeUnit.SECONDS));
			LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String> ();
			SCTPMessage message = new SCTPMessage ("hello".getBytes (StandardCharsets.UTF_8));
			SendSCTPArgs args = new SendSCTPArgs (a.getStreams ()[0], 1, message);
			args.setOnSuccess (new SingleAction<SendSCTPSuccessArgs> () {
				public void invoke (SendSCTPSuccessArgs e) {
					results.add ("ok " + e.getPeerId ());
				}
			});
			assertTrue (a.sendSCTP (args, "b"));
			// b sees the sender under the id "a" given in signal, and channel 1 arrives as index
			// 1.
			assertEquals ("a:1:hello", received.poll (10, TimeUnit.SECONDS));
			assertEquals ("ok b", results.poll (10, TimeUnit.SECONDS));
		} finally {
			a.unlinkAll ();
			b.unlinkAll ();
		}
	}

	/** Hands offers, answers and candidates straight to the other conference. */
	public static void signal (Conference from, final Conference to, final String fromId, final CountDownLatch up) {
		// fromId is the id under which the receiving conference knows the sender.
		from.addOnLinkOfferAnswer (new SingleAction<LinkOfferAnswerArgs> () {
			public void invoke (LinkOfferAnswerArgs e) {
				try {
					to.receiveOfferAnswer (e.getOfferAnswer (), fromId);
				} catch (Exception ex) {
					// Checked exceptions are wrapped, because invoke here declares none.
					throw new RuntimeException (ex);
				}
			}
		});
		from.addOnLinkCandidate (new SingleAction<LinkCandidateArgs> () {
			public void invoke (LinkCandidateArgs e) {
				try {
					to.receiveCandidate (e.getCandidate (), fromId);
				} catch (Exception ex) {
					throw new RuntimeException (ex);
				}
			}
		});
		from.addOnLinkUp (new SingleAction<LinkUpArgs> () {
			public void invoke (LinkUpArgs e) {
				up.countDown ();
			}
		});
	}
}
