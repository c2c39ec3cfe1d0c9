/*
 * Links two peers inside one JVM, passing signalling straight across with
 * ICESctpManagerTest.signal. Each peer has a conference whose reliable data stream carries one
 * channel labelled "chat". Each Peer records what its channel receives, the DCEP control messages
 * seen on its link and whether the link went down. The tests send through a peer's channel on the
 * link it kept and read the other peer's records. Every test must create both peers, because
 * tearDown unlinks them.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.icelink.ICESctpManagerTest;
import fm.icelink.Link;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkReceiveSCTPArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.StreamLinkUpArgs;

public class ReliableDataChannelTest {
	/** One peer: a conference with a reliable data stream of one channel labelled "chat". */
	private static class Peer {
		final ReliableDataChannel channel = new ReliableDataChannel ("chat");
		final ReliableDataStream stream;
		final Conference conference;
		/**
		 * Filled on the receive callback's thread and drained by next(); a prefix tells strings
		 * from bytes, so "s:" is an empty string and "b:[]" is an empty byte array.
		 */
		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String> ();
		/**
		 * Filled from the SCTP receive callback; the test reads it only after data has arrived,
		 * when the channel has already opened.
		 */
		final List<String> control = new ArrayList<String> ();
		/**
		 * Released on the first link-down event.
		 */
		final CountDownLatch down = new CountDownLatch (1);
		/**
		 * Volatile because it is written on the conference's link-up callback and read on the test
		 * thread.
		 */
		volatile Link link;

		Peer () throws Exception {
			stream = new ReliableDataStream (channel);
			conference = new Conference (stream);
			channel.setOnReceive (new SingleAction<ReliableDataReceiveArgs> () {
				public void invoke (ReliableDataReceiveArgs e) {
					received.add (e.getDataType () == ReliableDataType.String ? "s:" + e.getDataString () : "b:" + Arrays.toString (e.getDataBytes ()));
				}
			});
			// the DCEP messages (PPID 50) as they arrive: "open:<label>" or "ack"
			conference.addOnLinkReceiveSCTP (new SingleAction<LinkReceiveSCTPArgs> () {
				public void invoke (LinkReceiveSCTPArgs e) {
					byte[] p = e.getMessage ().getPayload ();
					if (e.getMessage ().getPayloadType () == 50L) {
						// The first payload byte is the DCEP message type, 3 for open and 2 for
						// ack. The label starts at offset 12, and its length is read from byte 9
						// alone, the low byte of the two-byte length field, which covers the
						// four-character label used here.
						control.add (p[0] == 3 ? "open:" + new String (p, 12, p[9]) : p[0] == 2 ? "ack" : "?");
					}
				}
			});
			// registered before the signalling's own, so the link is kept before it counts as up
			conference.addOnLinkUp (new SingleAction<LinkUpArgs> () {
				public void invoke (LinkUpArgs e) {
					link = e.getLink ();
				}
			});
			conference.addOnLinkDown (new SingleAction<LinkDownArgs> () {
				public void invoke (LinkDownArgs e) {
					down.countDown ();
				}
			});
		}

		String next () throws Exception {
			// Returns null after 10 s, so a missing message fails the assertion instead of hanging
			// the test.
			return received.poll (10, TimeUnit.SECONDS);
		}
	}

	private Peer a, b;

	/** Links two peers in this JVM, handing offers, answers and candidates straight across. */
	private void link () throws Exception {
		// Both signal calls share one latch of two, and the test waits up to 30 s for it to reach
		// zero; only a starts the link.
		CountDownLatch up = new CountDownLatch (2);
		ICESctpManagerTest.signal (a.conference, b.conference, "a", up);
		ICESctpManagerTest.signal (b.conference, a.conference, "b", up);
		a.conference.link ("b");
		assertTrue (up.await (30, TimeUnit.SECONDS));
	}

	@After
	public void tearDown () throws Exception {
		// Unlinks both peers after each test so their links do not carry over into the next one.
		a.conference.unlinkAll ();
		b.conference.unlinkAll ();
	}

	@Test
	public void channelOpensByLabelAndCarriesStringsAndBytesWholeAndInOrderBothWays () throws Exception {
		a = new Peer ();
		b = new Peer ();
		link ();
		// A 5000-character string checks that a long message arrives whole.
		char[] big = new char[5000];
		Arrays.fill (big, 'x');
		a.channel.sendString (a.link, "hello");
		a.channel.sendBytes (a.link, new byte[] { 1, 2, 3 });
		// An empty string must still be delivered, as "s:", and not dropped.
		a.channel.sendString (a.link, "");
		a.channel.sendString (a.link, new String (big));
		assertEquals ("s:hello", b.next ());
		assertEquals ("b:[1, 2, 3]", b.next ());
		assertEquals ("s:", b.next ());
		assertEquals ("s:" + new String (big), b.next ());
		// The é checks that non-ASCII text keeps its characters across the link.
		b.channel.sendString (b.link, "h\u00e9llo back");
		b.channel.sendBytes (b.link, new byte[0]);
		b.channel.sendBytes (b.link, new byte[] { -1 });
		assertEquals ("s:h\u00e9llo back", a.next ());
		assertEquals ("b:[]", a.next ());
		assertEquals ("b:[-1]", a.next ());
		// One side asked to open "chat"; the other was told of it and acknowledged.
		assertTrue (a.control + " " + b.control, (a.control.equals (List.of ("ack")) && b.control.equals (List.of ("open:chat"))) || (a.control.equals (List.of ("open:chat")) && b.control.equals (List.of ("ack"))));
	}

	@Test
	public void messagesSentBeforeTheChannelOpensWaitForItAndGoFirst () throws Exception {
		a = new Peer ();
		b = new Peer ();
		// Sent as soon as each side's stream is up: before the open request has come in (held)
		// or before its ack has (sent in order behind the request).
		for (final Peer p : new Peer[] { a, b }) {
			// Sends as soon as this peer's stream link is up, which can be before the channel has
			// opened on either side.
			p.stream.addOnLinkUp (new SingleAction<StreamLinkUpArgs> () {
				public void invoke (StreamLinkUpArgs e) {
					try {
						p.channel.sendString (e.getLink (), "early");
					} catch (Exception ex) {
						// Wrapped because the callback cannot throw a checked exception.
						throw new RuntimeException (ex);
					}
				}
			});
		}
		link ();
		// Each early message must arrive, and before the later one sent after linking.
		assertEquals ("s:early", a.next ());
		assertEquals ("s:early", b.next ());
		a.channel.sendString (a.link, "later");
		b.channel.sendString (b.link, "later");
		assertEquals ("s:later", a.next ());
		assertEquals ("s:later", b.next ());
	}

	@Test
	public void closingTellsTheOtherSideAndSendingThenFails () throws Exception {
		a = new Peer ();
		b = new Peer ();
		link ();
		a.channel.sendString (a.link, "bye");
		assertEquals ("s:bye", b.next ());
		a.conference.unlink ("b");
		assertTrue (b.down.await (30, TimeUnit.SECONDS));
		// Once the link is down, no reliable data manager is attached to it any more.
		assertNull (LinkExtensions.getReliableDataManager (b.link));
		try {
			b.channel.sendString (b.link, "too late");
			fail ();
		} catch (Exception ex) {
			// The send must fail with exactly this message.
			assertEquals ("No reliable data stream is up on this link.", ex.getMessage ());
		}
	}
}
