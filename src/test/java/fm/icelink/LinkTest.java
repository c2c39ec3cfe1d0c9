/*
 * Drives two Links in one process through offer, answer and ICE checks, and asserts on the SDP
 * each one produces. It also covers two narrower cases: an offer whose only allowed RTP port is
 * already bound, and an ICE component that leaves a suppressed local candidate unpaired. Both
 * links push offers and answers into one shared queue and count down one shared latch when up, so
 * each poll must come right after the single create call whose result it expects. The answerer's
 * candidates reach the offerer through its candidate event, while the offerer's travel inside its
 * offer. describe and find turn parsed SDP into the strings and attribute lists the assertions
 * compare.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fm.BitAssistant;
import fm.Log;
import fm.LogLevel;
import fm.SingleAction;
import fm.TextLogProvider;

/** Two Links in one JVM: the offer's SDP, the answer's common formats, and the ICE checks between them. */
public class LinkTest {
	/**
	 * Builds a Link over the given streams whose offer/answer event feeds the queue and whose up
	 * event counts down the latch; the caller owns and must close it.
	 */
	private static Link link (final LinkedBlockingQueue<OfferAnswer> offerAnswers, final CountDownLatch up, Stream... streams) throws Exception {
		Link link = new Link ();
		link.initialize (null, null, null, null, streams, null);
		link.addOnOfferAnswer (new SingleAction<LinkOfferAnswerArgs> () {
			public void invoke (LinkOfferAnswerArgs e) {
				offerAnswers.add (e.getOfferAnswer ());
			}
		});
		link.addOnUp (new SingleAction<LinkUpArgs> () {
			public void invoke (LinkUpArgs e) {
				up.countDown ();
			}
		});
		return link;
	}

	/** The streams as the agent reads them from a peer's SDP. */
	private static String[] describe (SDPMessage message) throws Exception {
		// An empty transport address array is passed, so only the SDP itself shapes the streams.
		ICEMediaStream[] iceStreams = ICEMediaStream.fromSDPMediaDescriptions (message.getMediaDescriptions (), message, new TransportAddress[0]);
		String[] described = new String[iceStreams.length];
		for (int i = 0; i < iceStreams.length; i++) {
			Stream stream = Stream.fromICEMediaStream (iceStreams[i]);
			// Yields strings such as "Audio Extended 96:opus/48000/2 0:PCMU/8000 [Default]", with
			// " disabled" after the RTP mode for a refused stream.
			StringBuilder s = new StringBuilder (stream.getType () + " " + stream.getRtpMode () + (iceStreams[i].getDisabled () ? " disabled" : ""));
			for (StreamFormat format : stream.getFormats ()) {
				s.append (" " + format.getPayloadType () + ":" + format.getEncodingName () + "/" + format.getClockRate () + (format.getEncodingParameters () == null ? "" : "/" + format.getEncodingParameters ()));
			}
			s.append (" " + Arrays.toString (stream.getEncryptionModes ()));
			described[i] = s.toString ();
		}
		return described;
	}

	/**
	 * Keeps the attributes in SDP order, so get (0) is the first match of that class.
	 */
	private static <T> ArrayList<T> find (SDPMediaDescription description, Class<T> type) {
		ArrayList<T> found = new ArrayList<T> ();
		for (SDPAttribute attribute : description.getMediaAttributes ()) {
			if (type.isInstance (attribute)) {
				found.add (type.cast (attribute));
			}
		}
		return found;
	}

	@Test
	public void offerAnswerAndConnectivityChecksBetweenTwoLinks () throws Exception {
		TextLogProvider fatal = new TextLogProvider (LogLevel.Fatal);
		// Only fatal entries are kept, so fatal.clear () returning "" later means nothing fatal
		// was logged during the exchange.
		Log.setProvider (fatal);
		LinkedBlockingQueue<OfferAnswer> offerAnswers = new LinkedBlockingQueue<OfferAnswer> ();
		// Two counts, one per link, so await returns true only once both links are up.
		CountDownLatch up = new CountDownLatch (2);
		Stream video = new Stream (StreamType.Video, new StreamFormat[] { new StreamFormat ("VP8", 90000), new StreamFormat ("H264", 90000) });
		video.setRtpMode (RtpMode.Basic);
		final Link a = link (offerAnswers, up, new Stream (StreamType.Audio, new StreamFormat[] { new StreamFormat ("opus", 48000, "2"), new StreamFormat (0, "PCMU", 8000) }), video);
		// Early mode is what puts the host candidates into the offer text the loop below inspects.
		a.setCandidateMode (CandidateMode.Early);
		final Link b = link (offerAnswers, up, new Stream (StreamType.Audio, new StreamFormat[] { new StreamFormat ("G722", 8000), new StreamFormat ("PCMU", 8000) }),
			new Stream (StreamType.Video, new StreamFormat ("VP9", 90000)));
		b.addOnCandidate (new SingleAction<LinkCandidateArgs> () {
			public void invoke (LinkCandidateArgs e) {
				try {
					a.addRemoteCandidate (e.getCandidate ());
				} catch (Exception ex) {
					// invoke cannot throw checked exceptions, so a failure to add the candidate is
					// rethrown unchecked.
					throw new RuntimeException (ex);
				}
			}
		});
		try {
			// The offer: dynamic payload types from 96 on, the video's basic profile, one crypto line
			// and the host candidates of each stream, the m= line pointing at the last. A candidate's
			// priority is type 126, its local preference and component 1, and candidates of one base
			// share the foundation of their type, base and (no) server.
			a.createOffer (new CreateArgs ());
			OfferAnswer offer = offerAnswers.poll (10, TimeUnit.SECONDS);
			assertTrue (offer.getIsOffer ());
			SDPMessage offerSdp = SDPMessage.parse (offer.getSdpMessage ());
			// Parsing and printing again must reproduce the offer exactly, which shows the parser
			// keeps every line.
			assertEquals (offer.getSdpMessage (), offerSdp.toString ());
			assertArrayEquals (new String[] { "Audio Extended 96:opus/48000/2 0:PCMU/8000 [Default]", "Video Basic 97:VP8/90000 98:H264/90000 [Default]" }, describe (offerSdp));
			SDPMediaDescription[] sections = offerSdp.getMediaDescriptions ();
			// The video stream is Basic, so its m= line uses the plain SAVP profile rather than an
			// extended one.
			assertEquals ("RTP/SAVP", sections[1].getMedia ().getTransportProtocol ());
			ArrayList<String> offeredAudio = new ArrayList<String> ();
			ArrayList<String> keys = new ArrayList<String> ();
			for (SDPMediaDescription section : sections) {
				// All sections share the first section's ufrag and password, meaning one ICE
				// credential set for the whole session.
				assertEquals (find (sections[0], SDPIceUfragAttribute.class).get (0).getUfrag (), find (section, SDPIceUfragAttribute.class).get (0).getUfrag ());
				assertEquals (find (sections[0], SDPIcePasswordAttribute.class).get (0).getPassword (), find (section, SDPIcePasswordAttribute.class).get (0).getPassword ());
				SDPCryptoAttribute crypto = find (section, SDPCryptoAttribute.class).get (0);
				assertEquals (SDPCryptoSuite.getAESCM128HMACSHA180 (), crypto.getCryptoSuite ());
				// A 16-byte key and 14-byte salt are the sizes the AES_CM_128_HMAC_SHA1_80 suite
				// uses.
				assertEquals (16, crypto.getKey ().length);
				assertEquals (14, crypto.getSalt ().length);
				// Keys are stored as strings so they can be compared by value across sections and
				// against the answer.
				keys.add (Arrays.toString (crypto.getKey ()));
				SDPCandidateAttribute candidate = null;
				for (SDPCandidateAttribute next : find (section, SDPCandidateAttribute.class)) {
					candidate = next;
					assertEquals (SDPCandidateType.getHost (), candidate.getCandidateType ());
					assertTrue (Arrays.asList (LocalNetwork.getIPAddresses (false)).contains (candidate.getConnectionAddress ()));
					// 2130706431 with one adapter (local preference 65535).
					assertEquals (126 * 16777216L + 255, candidate.getPriority () & 0xFF0000FFL);
					// The foundation is the hex MD5 of type, base address and a "-" in place of a
					// server.
					assertEquals (BitAssistant.getHexString (Crypto.getMd5Hash ("host|" + candidate.getConnectionAddress () + "|-")), candidate.getValue ().split (" ")[0]);
					if (section == sections[0]) {
						offeredAudio.add (candidate.toString ());
					}
				}
				// After the loop candidate holds the section's last candidate, whose port the m=
				// line must carry.
				assertEquals (candidate.getPort (), section.getMedia ().getTransportPort ());
			}
			// Each stream gets its own SRTP key.
			assertFalse (keys.get (0).equals (keys.get (1)));

			// The answer keeps the formats both sides have, with the offer's payload types; the video
			// stream has none in common and is refused in the offer's profile.
			b.accept (new AcceptArgs (offer));
			b.createAnswer (new CreateArgs ());
			OfferAnswer answer = offerAnswers.poll (10, TimeUnit.SECONDS);
			assertFalse (answer.getIsOffer ());
			SDPMessage answerSdp = SDPMessage.parse (answer.getSdpMessage ());
			// G722 and VP9 are missing from the other side, so audio keeps only PCMU under the
			// offer's type 0, and the video section is marked disabled yet still lists the offer's
			// formats.
			assertArrayEquals (new String[] { "Audio Extended 0:PCMU/8000 [Default]", "Video Basic disabled 97:VP8/90000 98:H264/90000 [Default]" }, describe (answerSdp));
			SDPCryptoAttribute answerCrypto = find (answerSdp.getMediaDescriptions ()[0], SDPCryptoAttribute.class).get (0);
			// The answer accepts one crypto line, and the test expects tag 1 on it.
			assertEquals (1, answerCrypto.getTag ());
			assertFalse (keys.get (0).equals (Arrays.toString (answerCrypto.getKey ())));

			// The connectivity checks: both links come up on the audio stream's host candidates, the
			// refused stream aside, and agree on the nominated pair, whose local side for the offerer
			// is the offered candidate; the pairs are locked without a fault half a second later.
			a.accept (new AcceptArgs (answer));
			// Sending the answer back starts the checks; twenty seconds bounds the wait for both
			// up events.
			assertTrue (up.await (20, TimeUnit.SECONDS));
			// Waits past the point where the pairs are locked, so any fatal error from that step
			// has been logged before the check.
			Thread.sleep (1000);
			assertEquals ("", fatal.clear ());
			assertEquals (1, a.getNegotiatedStreams ().length);
			assertEquals (1, a.getNegotiatedStreams ()[0].getFormats ().length);
			assertEquals ("PCMU", a.getNegotiatedStreams ()[0].getFormats ()[0].getEncodingName ());
			assertEquals (1, a.getLocalCandidates ().length);
			// The SDP strings are compared, so the surviving local candidate must match one
			// offered for audio exactly.
			assertTrue (offeredAudio.contains (a.getLocalCandidates ()[0].getSdpCandidateAttribute ()));
			assertEquals (address (a.getLocalCandidates ()[0]), address (b.getRemoteCandidates ()[0]));
			assertEquals (address (b.getLocalCandidates ()[0]), address (a.getRemoteCandidates ()[0]));
		} finally {
			a.close ();
			b.close ();
			// Clears the global log provider so the fatal filter does not reach later tests.
			Log.setProvider (null);
		}
	}

	@Test (timeout = 30000)
	public void offerComesWithoutHostCandidatesWhenEveryPortInTheRangeIsBusy () throws Exception {
		// The range is one even port, held by another socket.
		DatagramSocket taken = null;
		// Steps by two from 50000, keeping the port even, and swallows bind failures until one
		// even port can be held.
		for (int port = 50000; taken == null; port += 2) {
			try {
				taken = new DatagramSocket (port);
			} catch (SocketException ex) {
			}
		}
		LinkedBlockingQueue<OfferAnswer> offerAnswers = new LinkedBlockingQueue<OfferAnswer> ();
		// The latch is never awaited here; only the offer is examined.
		Link a = link (offerAnswers, new CountDownLatch (1), new Stream (StreamType.Audio, new StreamFormat (0, "PCMU", 8000)));
		a.setCandidateMode (CandidateMode.Early);
		a.setRtpPortMin (taken.getLocalPort ());
		// Min equal to max leaves the single held port as the whole range.
		a.setRtpPortMax (taken.getLocalPort ());
		try {
			a.createOffer (new CreateArgs ());
			OfferAnswer offer = offerAnswers.poll (10, TimeUnit.SECONDS);
			assertFalse (offer.getSdpMessage ().contains ("a=candidate:"));
		} finally {
			a.close ();
			// The blocking socket is released only after the link closes, so the port stays busy
			// for the whole offer.
			taken.close ();
		}
	}

	@Test
	public void aSuppressedLocalCandidateIsNotPaired () throws Exception {
		// As on the answering side: the peer's host candidate is known before this side's own.
		ICEComponent component = new ICEComponent (1);
		component.addRemoteCandidate (new ICEUdpHostCandidate ("127.0.0.1", 50000, 1, "audio", 0));
		component.setSuppressPrivateCandidates (true);
		// The add is accepted, yet a suppressed candidate forms no pair with the remote one
		// already known.
		assertTrue (component.addCandidate (new ICEUdpHostCandidate ("127.0.0.1", 50002, 1, "audio", 0), ICEAgentRole.Controlled));
		assertEquals (0, component.getCheckList ().getCandidatePairs ().length);
		component.setSuppressPrivateCandidates (false);
		component.addCandidate (new ICEUdpHostCandidate ("127.0.0.1", 50004, 1, "audio", 0), ICEAgentRole.Controlled);
		// Only the unsuppressed local candidate is paired with the remote one, so the count is 1
		// and not 2.
		assertEquals (1, component.getCheckList ().getCandidatePairs ().length);
	}

	private static String address (Candidate candidate) throws Exception {
		// Parses the candidate's SDP line to give "address:port", which lets a local candidate on
		// one link be compared with the matching remote one on the other.
		SDPCandidateAttribute attribute = (SDPCandidateAttribute)SDPAttribute.parse (candidate.getSdpCandidateAttribute ());
		return attribute.getConnectionAddress () + ":" + attribute.getPort ();
	}
}
