/*
 * Builds an SDP offer from two media sections, prints it, parses the text back and checks that
 * every stream, attribute and candidate survives the round trip. The section helper assembles one
 * media description with ICE credentials, one kind of keying, rtpmaps, an ssrc line and two
 * candidates. It then moves the media port, connection data and rtcp line onto the
 * server-reflexive candidate. The find helper filters a section's attributes by class, keeping
 * their order, and the tests index into its result. Other tests parse a lone candidate line, keep
 * attributes that have no class of their own, and expect malformed messages to throw.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

public class SDPMessageTest {
	/**
	 * Sixteen key bytes and fourteen salt bytes are shared by both crypto lines of every non-DTLS
	 * section; the audio test compares the parsed key and salt against these same arrays.
	 */
	private static final byte[] key = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	private static final byte[] salt = new byte[] { 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34 };

	/** A media section as ICEMediaStream.toSDPMediaDescription writes it, with candidates as ICEAgent adds them. */
	private static SDPMediaDescription section (String type, int[] payloadTypes, SDPRtpMapAttribute[] rtpMaps, boolean dtls, String ufrag, String password) {
		// The port 1 here and in the rtcp attribute is only a starting value, since both are
		// overwritten from the srflx candidate before returning. fromRtpMode with Extended and
		// true yields the profile printed as RTP/SAVPF.
		SDPMediaDescription description = new SDPMediaDescription (new SDPRtpAvpMedia (type, 1, SDPRtpAvpMedia.fromRtpMode (RtpMode.Extended, true), payloadTypes));
		SDPRtcpAttribute rtcp = new SDPRtcpAttribute (1, "0.0.0.0");
		description.addMediaAttribute (rtcp);
		description.setConnectionData (new SDPConnectionData ("0.0.0.0"));
		description.addMediaAttribute (new SDPIceUfragAttribute (ufrag));
		description.addMediaAttribute (new SDPIcePasswordAttribute (password));
		description.addMediaAttribute (new SDPSendReceiveAttribute ());
		description.addMediaAttribute (new SDPRtcpMuxAttribute ());
		// Each section gets one kind of keying: with dtls a fingerprint and setup and no crypto
		// lines, otherwise two crypto lines and no fingerprint, which the assertions check both
		// ways.
		if (dtls) {
			description.addMediaAttribute (new SDPFingerprintAttribute ("sha-256", "AB:CD:EF:01"));
			description.addMediaAttribute (new SDPSetupAttribute (SDPSetup.getActPass ()));
		} else {
			// Tags 1 and 2 keep their order on parse, so index 0 is the Default suite and index 1
			// the NullWeak one.
			description.addMediaAttribute (new SDPCryptoAttribute (1, SDPCryptoSuite.getCryptoSuite (EncryptionMode.Default)).setKeySalt (key, salt));
			description.addMediaAttribute (new SDPCryptoAttribute (2, SDPCryptoSuite.getCryptoSuite (EncryptionMode.NullWeak)).setKeySalt (key, salt));
		}
		for (SDPRtpMapAttribute rtpMap : rtpMaps) {
			description.addMediaAttribute (rtpMap);
		}
		// The SSRC is above Integer.MAX_VALUE, so it needs the long literal.
		description.addMediaAttribute (new SDPSsrcAttribute (3735928559L, "cname", "Qm9i"));
		description.addMediaAttribute (new SDPCandidateAttribute ("f1", 1, 2130706431L, "192.0.2.10", 50000, "host", null, 0));
		SDPCandidateAttribute srflx = new SDPCandidateAttribute ("f2", 1, 1694498815L, "198.51.100.7", 6000, "srflx", "192.0.2.10", 50000);
		description.addMediaAttribute (srflx);
		// These updates must follow adding the srflx candidate because they read its port and
		// address; this is why the expected text shows m=audio 6000 and a=rtcp:6000 with the srflx
		// address instead of 1 and 0.0.0.0.
		description.getMedia ().setTransportPort (srflx.getPort ());
		description.getConnectionData ().update (srflx.getConnectionAddress ());
		rtcp.update (srflx.getPort (), srflx.getConnectionAddress ());
		return description;
	}

	/**
	 * Returns an empty list when the class is absent, which the assertions on missing fingerprints
	 * and crypto lines rely on.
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
	public void audioAndVideoOfferParsesBackIntoTheSameStreams () throws Exception {
		// The generated ufrag and password serve both sections and must use letters, digits, plus
		// and slash: 4 to 256 characters for the ufrag, 22 to 256 for the password.
		String ufrag = SDPIceUfragAttribute.generateUfrag ();
		String password = SDPIcePasswordAttribute.generatePassword (ufrag);
		assertTrue (ufrag, ufrag.matches ("[A-Za-z0-9+/]{4,256}"));
		assertTrue (password, password.matches ("[A-Za-z0-9+/]{22,256}"));
		SDPMessage offer = new SDPMessage (new SDPOrigin ("127.0.0.1"), "IceLink");
		offer.addMediaDescription (section (SDPMediaType.getAudio (), new int[] { 0, 111 }, new SDPRtpMapAttribute[] { new SDPRtpMapAttribute (0, "PCMU", 8000, null), new SDPRtpMapAttribute (111, "opus", 48000, "2") }, false, ufrag, password));
		offer.addMediaDescription (section (SDPMediaType.getVideo (), new int[] { 96 }, new SDPRtpMapAttribute[] { new SDPRtpMapAttribute (96, "VP8", 90000, null) }, true, ufrag, password));
		String text = offer.toString ();
		// Pins CRLF line ends and the order of session lines, then the audio m, c and rtcp lines;
		// the session id between "o=- " and " 0" is left unchecked.
		assertTrue (text, text.startsWith ("v=0\r\no=- ") && text.contains (" 0 IN IP4 127.0.0.1\r\ns=IceLink\r\nt=0 0\r\nm=audio 6000 RTP/SAVPF 0 111\r\nc=IN IP4 198.51.100.7\r\na=rtcp:6000 IN IP4 198.51.100.7\r\n"));
		// The srflx candidate runs straight into the video m line, so it is the last line of the
		// audio section, as section adds it last.
		assertTrue (text, text.contains ("\r\na=candidate:f2 1 udp 1694498815 198.51.100.7 6000 typ srflx raddr 192.0.2.10 rport 50000\r\nm=video 6000 RTP/SAVPF 96\r\n"));

		SDPMessage parsed = SDPMessage.parse (text);
		// Printing the parsed message must give the exact same text, so any dropped or reordered
		// line fails here.
		assertEquals (text, parsed.toString ());
		assertEquals (0, parsed.getSessionAttributes ().length);
		SDPMediaDescription[] descriptions = parsed.getMediaDescriptions ();
		assertEquals (2, descriptions.length);

		SDPMediaDescription audio = descriptions[0];
		assertEquals ("audio", audio.getMedia ().getMediaType ());
		assertTrue (audio.getMedia () instanceof SDPRtpAvpMedia);
		assertEquals (6000, audio.getMedia ().getTransportPort ());
		assertSame (RtpMode.Extended, SDPRtpAvpMedia.toRtpMode (audio.getMedia ().getTransportProtocol ()));
		ArrayList<SDPRtpMapAttribute> rtpMaps = find (audio, SDPRtpMapAttribute.class);
		assertEquals (2, rtpMaps.size ());
		assertEquals (111, rtpMaps.get (1).getPayloadType ());
		assertEquals ("opus", rtpMaps.get (1).getEncodingName ());
		assertEquals (48000, rtpMaps.get (1).getClockRate ());
		assertEquals ("2", rtpMaps.get (1).getEncodingParameters ());
		// PCMU was built with null encoding parameters, so its rtpmap has no channel field and
		// parses back to null, unlike opus with "2".
		assertNull (rtpMaps.get (0).getEncodingParameters ());
		assertEquals (ufrag, find (audio, SDPIceUfragAttribute.class).get (0).getUfrag ());
		assertEquals (password, find (audio, SDPIcePasswordAttribute.class).get (0).getPassword ());
		assertEquals (1, find (audio, SDPRtcpMuxAttribute.class).size ());
		assertEquals (1, find (audio, SDPSendReceiveAttribute.class).size ());
		assertEquals ("Qm9i", find (audio, SDPSsrcAttribute.class).get (0).getAttributeValue ());

		ArrayList<SDPCandidateAttribute> candidates = find (audio, SDPCandidateAttribute.class);
		assertEquals (2, candidates.size ());
		assertEquals ("host", candidates.get (0).getCandidateType ());
		assertNull (candidates.get (0).getRelatedAddress ());
		// Index 1 is the srflx candidate because section adds it after the host one.
		SDPCandidateAttribute srflx = candidates.get (1);
		assertEquals (1, srflx.getComponentId ());
		assertEquals ("udp", srflx.getProtocol ());
		assertEquals (1694498815L, srflx.getPriority ());
		assertEquals ("198.51.100.7", srflx.getConnectionAddress ());
		assertEquals (6000, srflx.getPort ());
		assertEquals ("srflx", srflx.getCandidateType ());
		assertEquals ("192.0.2.10", srflx.getRelatedAddress ());
		assertEquals (50000, srflx.getRelatedPort ());

		ArrayList<SDPCryptoAttribute> crypto = find (audio, SDPCryptoAttribute.class);
		assertEquals (2, crypto.size ());
		assertEquals (2, crypto.get (1).getTag ());
		assertSame (EncryptionMode.Default, SDPCryptoSuite.getEncryptionMode (crypto.get (0).getCryptoSuite ()));
		assertSame (EncryptionMode.NullWeak, SDPCryptoSuite.getEncryptionMode (crypto.get (1).getCryptoSuite ()));
		assertArrayEquals (key, crypto.get (0).getKey ());
		assertArrayEquals (salt, crypto.get (0).getSalt ());
		assertEquals (0, find (audio, SDPFingerprintAttribute.class).size ());

		SDPMediaDescription video = descriptions[1];
		assertEquals ("video", video.getMedia ().getMediaType ());
		assertEquals ("VP8", find (video, SDPRtpMapAttribute.class).get (0).getEncodingName ());
		assertEquals (0, find (video, SDPCryptoAttribute.class).size ());
		assertEquals ("sha-256", find (video, SDPFingerprintAttribute.class).get (0).getHashFunction ());
		assertEquals ("AB:CD:EF:01", find (video, SDPFingerprintAttribute.class).get (0).getFingerprint ());
		assertEquals (SDPSetup.getActPass (), find (video, SDPSetupAttribute.class).get (0).getSetup ());
		assertEquals (2, find (video, SDPCandidateAttribute.class).size ());
	}

	@Test
	public void candidateSignalledAloneParsesWithOrWithoutPrefix () throws Exception {
		// The cast holds only if the parser picks the candidate class from the attribute name.
		SDPCandidateAttribute relay = new SDPCandidateAttribute ("f3", 2, 16777215L, "203.0.113.5", 49152, "relay", "198.51.100.7", 6001);
		SDPCandidateAttribute parsed = (SDPCandidateAttribute) SDPAttribute.parse (relay.toString ());
		assertEquals (relay.toString (), parsed.toString ());
		assertEquals (2, parsed.getComponentId ());

		// A browser's line: no "a=" prefix, upper-case transport and extension pairs after rport.
		parsed = (SDPCandidateAttribute) SDPAttribute.parse ("candidate:842163049 1 UDP 1677729535 198.51.100.7 6000 typ srflx raddr 192.0.2.10 rport 50000 generation 0 network-cost 999\r\n");
		assertEquals ("UDP", parsed.getProtocol ());
		assertEquals ("192.0.2.10", parsed.getRelatedAddress ());
		assertEquals (50000, parsed.getRelatedPort ());
		// The printed form adds "a=", drops the trailing CRLF, keeps the upper-case transport and
		// does not print generation or network-cost back.
		assertEquals ("a=candidate:842163049 1 UDP 1677729535 198.51.100.7 6000 typ srflx raddr 192.0.2.10 rport 50000", parsed.toString ());
	}

	@Test
	public void unknownAttributesAndLineTypesStillParse () throws Exception {
		// Line ends here are bare LF; group, extmap and x-flag have no class of their own, and the
		// b= line does not appear in the printed form checked below.
		String text = "v=0\no=alice 2890844526 2890842807 IN IP6 2001:db8::2\ns=-\nt=0 0\na=group:BUNDLE 0\n"
			+ "m=audio 9 UDP/TLS/RTP/SAVPF 111\nc=IN IP4 0.0.0.0\nb=AS:64\na=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level\na=x-flag\na=rtpmap:111 opus/48000/2\n"
			+ "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\na=sctp-port:5000\na=max-message-size:262144\n";
		SDPMessage message = SDPMessage.parse (text);
		SDPAttribute group = message.getSessionAttributes ()[0];
		// An attribute without its own class stays a plain SDPAttribute holding its name and the
		// text after the colon; x-flag, having no colon, gets a null value.
		assertSame (SDPAttribute.class, group.getClass ());
		assertEquals ("group", group.getName ());
		assertEquals ("BUNDLE 0", group.getValue ());
		// The c= line is connection data, not an attribute, so the audio attributes run extmap,
		// x-flag, rtpmap.
		SDPAttribute[] audio = message.getMediaDescriptions ()[0].getMediaAttributes ();
		assertSame (SDPAttribute.class, audio[0].getClass ());
		assertEquals ("extmap", audio[0].getName ());
		assertNull (audio[1].getValue ());
		assertTrue (audio[2] instanceof SDPRtpMapAttribute);
		assertSame (RtpMode.Extended, SDPRtpAvpMedia.toRtpMode (message.getMediaDescriptions ()[0].getMedia ().getTransportProtocol ()));
		SDPMediaDescription data = message.getMediaDescriptions ()[1];
		// An application section over UDP/DTLS/SCTP becomes SDPSctpMedia, and its sctp-port and
		// max-message-size lines get their own classes.
		assertTrue (data.getMedia () instanceof SDPSctpMedia);
		assertTrue (data.getMediaAttributes ()[0] instanceof SDPSctpPortAttribute);
		assertEquals (262144L, ((SDPSctpMaxMessageSizeAttribute) data.getMediaAttributes ()[1]).getMaxMessageSize ());
		// Against the input, every line now ends in CRLF and the b=AS:64 line is gone.
		assertEquals ("v=0\r\no=alice 2890844526 2890842807 IN IP6 2001:db8::2\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n"
			+ "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=extmap:1 urn:ietf:params:rtp-hdrext:ssrc-audio-level\r\na=x-flag\r\na=rtpmap:111 opus/48000/2\r\n"
			+ "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=sctp-port:5000\r\na=max-message-size:262144\r\n", message.toString ());
	}

	@Test
	public void brokenLinesAreRefused () {
		String head = "v=0\r\no=- 1 0 IN IP4 127.0.0.1\r\ns=IceLink\r\nt=0 0\r\n";
		// Each text breaks one rule: an m line with no format, a port that is not a number, a port
		// of 70000 above 65535, a format that is not a payload number, a candidate missing the typ
		// keyword, a rejected crypto line, a line with no type, and a message with no o= line.
		String[] broken = new String[] {
			head + "m=audio 1 RTP/SAVPF\r\n",
			head + "m=audio one RTP/SAVPF 0\r\n",
			head + "m=audio 70000 RTP/SAVPF 0\r\n",
			head + "m=audio 1 RTP/SAVPF 0 PCMU\r\n",
			head + "m=audio 1 RTP/SAVPF 0\r\na=candidate:f1 1 udp 2130706431 192.0.2.10 50000 host\r\n",
			head + "m=audio 1 RTP/SAVPF 0\r\na=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:AQID\r\n",
			head + "garbage\r\n",
			"v=0\r\ns=IceLink\r\nt=0 0\r\n"
		};
		for (String text : broken) {
			// fail throws AssertionError, which is not an Exception, so the catch swallows only
			// the parser's refusal and a text that parses still fails the test.
			try {
				SDPMessage.parse (text);
				fail ("parsed: " + text);
			} catch (Exception ex) {
				// refused
			}
		}
	}
}
