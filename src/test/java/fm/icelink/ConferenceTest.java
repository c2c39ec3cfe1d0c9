/*
 * Runs two Conference instances in one JVM, and Pipe passes the signalling between them in memory.
 * talk links them and sends RTP each way on a PCMU audio stream until it is heard. It then unlinks
 * both sides and waits for the two down events. talk runs once with SDES keys and once with DTLS,
 * and a last test shows an unanswered link timing out.
 */
package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fm.SingleAction;

public class ConferenceTest {
	/** Signalling between conferences in one JVM: what one side sends is raised on the other side's provider under the sender's id. */
	static class Pipe extends SignalProvider {
		/**
		 * Shared by both pipes of a run; each constructor adds itself, so a peer id finds the
		 * other side's pipe.
		 */
		final HashMap<String, Pipe> peers;
		final String self;
		/**
		 * Written on the thread that sends the offer and read by the test thread afterwards;
		 * volatile makes the write visible there.
		 */
		volatile String lastOffer;

		Pipe (String self, HashMap<String, Pipe> peers) {
			super ("room");
			this.self = self;
			this.peers = peers;
			peers.put (self, this);
		}

		public void sendOfferAnswer (SendOfferAnswerArgs e) {
			if (e.getOfferAnswer ().getIsOffer ()) {
				lastOffer = e.getOfferAnswer ().getSdpMessage ();
			}
			ReceiveOfferAnswerArgs r = new ReceiveOfferAnswerArgs ();
			r.setOfferAnswer (e.getOfferAnswer ());
			// The receiving side sees the sender's id as its peer, which is the id it replies to.
			r.setPeerId (self);
			Pipe to = peers.get (e.getPeerId ());
			// A message for an unknown peer is dropped.
			if (to != null) {
				to.raiseOfferAnswer (r);
			}
		}

		public void sendCandidate (SendCandidateArgs e) {
			ReceiveCandidateArgs r = new ReceiveCandidateArgs ();
			r.setCandidate (e.getCandidate ());
			r.setPeerId (self);
			Pipe to = peers.get (e.getPeerId ());
			if (to != null) {
				to.raiseCandidate (r);
			}
		}

		/**
		 * There is nothing to connect or tear down, since messages go straight to the other pipe.
		 */
		public void start (StartArgs e) {
		}

		public void stop (StopArgs e) {
		}
	}

	@Test
	public void sdesKeyedAudioGoesBothWaysAndCloses () throws Exception {
		// Without DTLS, the offer carries SDES keys in a=crypto lines.
		assertTrue (talk (false).contains ("a=crypto:"));
	}

	@Test
	public void dtlsKeyedAudioGoesBothWaysAndCloses () throws Exception {
		String offer = talk (true);
		assertTrue (offer.contains ("a=fingerprint:"));
		assertFalse (offer.contains ("a=crypto:"));
	}

	/** Links two conferences, sends RTP each way on the audio stream, closes both; returns the offer's SDP. */
	private static String talk (boolean dtls) throws Exception {
		StreamFormat pcmu = new StreamFormat (0, "PCMU", 8000);
		Conference a = new Conference (audio (pcmu, dtls));
		Conference b = new Conference (audio (pcmu, dtls));
		HashMap<String, Pipe> peers = new HashMap<String, Pipe> ();
		Pipe pipe = new Pipe ("a", peers);
		a.setSignalProvider (pipe);
		b.setSignalProvider (new Pipe ("b", peers));
		// One count per conference, so the wait ends only when both sides report the link up.
		CountDownLatch up = new CountDownLatch (2);
		LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String> ();
		LinkedBlockingQueue<LinkDownArgs> down = new LinkedBlockingQueue<LinkDownArgs> ();
		for (Conference c : new Conference[] { a, b }) {
			c.addOnLinkUp (count (up));
			c.addOnLinkDown (into (down));
			c.addOnLinkReceiveRTP (new SingleAction<LinkReceiveRTPArgs> () {
				public void invoke (LinkReceiveRTPArgs e) {
					// Records the sender's id, the format and the payload text, so each check sees
					// who spoke and in what format.
					heard.add (e.getPeerId () + ":" + e.getStreamFormat ().getEncodingName () + ":" + new String (e.getPacket ().getPayload (), StandardCharsets.UTF_8));
				}
			});
		}
		try {
			// Only a calls link; b is reached through the pipes.
			assertTrue (a.link ("b"));
			assertTrue (up.await (20, TimeUnit.SECONDS));
			assertEquals ("a:PCMU:from a", say (a, "b", "from a", heard));
			assertEquals ("b:PCMU:from b", say (b, "a", "from b", heard));
			a.unlinkAll ();
			b.unlinkAll ();
			// The two unlinkAll calls are expected to raise two down events in all.
			assertEquals (2, count (down, 2));
			assertFalse (a.isLinked ("b") || b.isLinked ("a"));
			return pipe.lastOffer;
		} finally {
			// Unlinks again so that a failed assertion above does not leave links running.
			a.unlinkAll ();
			b.unlinkAll ();
		}
	}

	@Test
	public void aLinkThatIsNeverAnsweredTimesOut () throws Exception {
		Conference a = new Conference (audio (new StreamFormat (0, "PCMU", 8000), false));
		// No signal provider is set, so nothing answers the offer and the short timeout ends the
		// link.
		a.setTimeout (300);
		LinkedBlockingQueue<LinkDownArgs> down = new LinkedBlockingQueue<LinkDownArgs> ();
		a.addOnLinkDown (into (down));
		a.link ("nobody");
		LinkDownArgs e = down.poll (10, TimeUnit.SECONDS);
		assertNotNull (e);
		assertTrue (e.getTimedOut ());
		assertEquals ("nobody", e.getPeerId ());
		assertTrue (e.getException ().getMessage ().contains ("No SDP messages were received"));
		assertFalse (a.isLinked ("nobody"));
	}

	static Stream audio (StreamFormat format, boolean dtls) throws Exception {
		Stream stream = Stream.createRtpStream (StreamType.Audio, format, EncryptionMode.Default);
		stream.setOfferDtls (dtls);
		return stream;
	}

	/** Sends until the other side hears it: DTLS keys may still be on their way when the link is up. */
	private static String say (Conference from, String to, String text, LinkedBlockingQueue<String> heard) throws Exception {
		Stream stream = from.getStreams ()[0];
		// Up to 50 tries at 200 ms each, about ten seconds, with the try index as the sequence
		// number. Returns null if nothing is heard, which fails the caller's assertEquals.
		for (int i = 0; i < 50; i++) {
			RTPPacket packet = new RTPPacket (text.getBytes (StandardCharsets.UTF_8));
			packet.setSequenceNumber (i);
			// sendRTP must return a non-negative result on every try.
			assertTrue (from.sendRTP (stream, stream.getFormat (), packet, to) >= 0);
			String got = heard.poll (200, TimeUnit.MILLISECONDS);
			if (got != null) {
				return got;
			}
		}
		return null;
	}

	static <T> SingleAction<T> into (final LinkedBlockingQueue<T> queue) {
		return new SingleAction<T> () {
			public void invoke (T e) {
				queue.add (e);
			}
		};
	}

	static <T> SingleAction<T> count (final CountDownLatch latch) {
		return new SingleAction<T> () {
			public void invoke (T e) {
				latch.countDown ();
			}
		};
	}

	private static int count (LinkedBlockingQueue<LinkDownArgs> queue, int n) throws InterruptedException {
		int got = 0;
		// Each poll waits up to five seconds; the loop stops early on a timeout, so the result can
		// fall short of n.
		while (got < n && queue.poll (5, TimeUnit.SECONDS) != null) {
			got++;
		}
		return got;
	}
}
