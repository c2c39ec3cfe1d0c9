/*
 * Checks small ICE building blocks: sorting with a CompareResult comparator, address literals and
 * subnet membership, hashing, and JSON round trips of candidates and offer/answers. It also checks
 * how candidate priorities, foundations and pair priorities are worked out. Pair ranking is
 * checked from both agents' sides and through ICEComponent, which picks the active pair among the
 * nominated ones.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import fm.DoubleFunction;
import fm.NullableInteger;

public class BaseTypesTest {
	@Test
	public void quickSortOrdersByCompareResult () {
		// Holds a duplicate 3, so both equal items must survive the sort.
		ArrayList<Integer> items = new ArrayList<Integer> (Arrays.asList (5, 3, 9, 3, 0, 7, 1));
		Sort.quickSort (items, new DoubleFunction<Integer, Integer, CompareResult> () {
			public CompareResult invoke (Integer a, Integer b) {
				return a < b ? CompareResult.Negative : a > b ? CompareResult.Positive : CompareResult.Equal;
			}
		});
		assertArrayEquals (new Integer[] { 0, 1, 3, 3, 5, 7, 9 }, items.toArray (new Integer[0]));
	}

	@Test
	public void addressLiteralsAndWildcards () {
		assertTrue (TransportAddress.isIPAddress ("203.0.113.7"));
		assertTrue (TransportAddress.isIPAddress ("2001:db8::1"));
		assertFalse (TransportAddress.isIPAddress ("stun.example.com"));
		// 256 does not fit in an octet, so the text is not an IPv4 literal.
		assertFalse (TransportAddress.isIPAddress ("256.1.1.1"));
		assertTrue (TransportAddress.isAny ("0.0.0.0"));
		assertTrue (TransportAddress.isAny ("::"));
		assertFalse (TransportAddress.isAny ("::1"));
		assertTrue (new TransportAddress ("10.0.0.1", 3478).equals (new TransportAddress ("10.0.0.1", 3478)));
		assertFalse (new TransportAddress ("10.0.0.1", 3478).equals (new TransportAddress ("10.0.0.1", 3479)));
		assertEquals ("10.0.0.1:3478", new TransportAddress ("10.0.0.1", 3478).toString ());
	}

	@Test
	public void localAddressMatchesItsSubnet () {
		// A 24-bit mask: the first three octets must match.
		ICELocalAddress v4 = new ICELocalAddress ("192.168.1.10", "255.255.255.0", 1000000000L);
		assertTrue (v4.isLocalAddress ("192.168.1.200"));
		assertFalse (v4.isLocalAddress ("192.168.2.1"));
		// An IPv6 address does not match an IPv4 local address.
		assertFalse (v4.isLocalAddress ("2001:db8::1"));
		// For IPv6 the mask is given as a prefix length, so the first 64 bits (four groups) must
		// match; the fourth group differs between the two checks.
		ICELocalAddress v6 = new ICELocalAddress ("2001:db8:0:1::5", "64", 0L);
		assertTrue (v6.isLocalAddress ("2001:db8:0:1:ffff::1"));
		assertFalse (v6.isLocalAddress ("2001:db8:0:2::5"));
	}

	@Test
	public void foundationHashIsMd5 () throws Exception {
		assertEquals ("900150983cd24fb0d6963f7d28e17f72", fm.BitAssistant.getHexString (Crypto.getMd5Hash ("abc")));
		assertEquals (4, Crypto.secureRandom (4).length);
	}

	@Test
	public void candidatesAndOfferAnswersTravelAsJson () throws Exception {
		Candidate candidate = new Candidate ();
		candidate.setSdpCandidateAttribute ("candidate:f2 1 udp 1694498815 198.51.100.7 6000 typ srflx raddr 192.0.2.10 rport 50000");
		candidate.setSdpMediaIndex (new NullableInteger (1));
		Candidate read = Candidate.fromJson (candidate.toJson ());
		// The JSON side carries the attribute with an "a=" prefix, and the candidate read back
		// keeps it.
		assertEquals ("a=" + candidate.getSdpCandidateAttribute (), read.getSdpCandidateAttribute ());
		assertEquals (1, read.getSdpMediaIndex ().getValue ());
		// typ srflx in the attribute maps to CandidateType.Public.
		assertEquals (CandidateType.Public, read.getType ());
		assertFalse (Candidate.fromJson ("{\"sdpCandidateAttribute\":\"a=candidate:f1 1 udp 2130706431 192.0.2.10 50000 typ host\"}").getSdpMediaIndex ().getHasValue ());

		OfferAnswer offer = new OfferAnswer ();
		// Quotes, a backslash, CRLF and a non-ASCII letter all have to survive JSON escaping.
		offer.setSdpMessage ("v=0\r\ns=\"Ice\\Link\" \u00e9\r\n");
		offer.setIsOffer (true);
		offer.setTieBreaker ("57219b8d-05bc-4720-8ae5-025966907f70");
		OfferAnswer readOffer = OfferAnswer.fromJson (offer.toJson ());
		assertEquals (offer.getSdpMessage (), readOffer.getSdpMessage ());
		assertTrue (readOffer.getIsOffer ());
		assertEquals (offer.getTieBreaker (), readOffer.getTieBreaker ());
		OfferAnswer answer = OfferAnswer.fromJson (new OfferAnswer ().toJson ());
		assertFalse (answer.getIsOffer ());
		assertNull (answer.getTieBreaker ());
	}

	@Test
	public void candidatePriorityRangesAndFoundations () throws Exception {
		// Each pair is a type preference and a component id, and each one breaks a range: a type
		// preference of 127 or -1 is outside 0 to 126, and a component of 0 or 257 is outside 1 to
		// 256.
		for (int[] bad : new int[][] { { 127, 1 }, { -1, 1 }, { 126, 0 }, { 126, 257 } }) {
			try {
				ICECandidate.calculatePriority ((byte)bad[0], 65535, bad[1]);
				fail ();
			} catch (Exception expected) {
			}
		}
		// With both preferences zero, only the component term is left: 256 − 1 = 255.
		assertEquals (255L, ICECandidate.calculatePriority ((byte)0, 0, 1));

		// One foundation for the same type, base and server; the RTCP candidate shares the RTP one's.
		ICEUdpHostCandidate rtp = host ("192.0.2.10", 50000, 1, 2130706431L);
		// Same base address with another port and component, yet the same foundation.
		ICEUdpHostCandidate rtcp = host ("192.0.2.10", 50001, 2, 2130706430L);
		ICEUdpServerReflexiveCandidate srflx = new ICEUdpServerReflexiveCandidate ("198.51.100.7", 6000, 1, "audio", 0, rtp, new TransportAddress ("203.0.113.1", 3478));
		// Same base as srflx but a different server, so a different foundation.
		ICEUdpServerReflexiveCandidate otherServer = new ICEUdpServerReflexiveCandidate ("198.51.100.7", 6002, 1, "audio", 0, rtp, new TransportAddress ("203.0.113.2", 3478));
		assertEquals (rtp.getFoundation (), rtcp.getFoundation ());
		assertNotEquals (rtp.getFoundation (), srflx.getFoundation ());
		assertNotEquals (srflx.getFoundation (), otherServer.getFoundation ());

		// Signalled and read back by the peer: the base as related address, the priority as sent.
		srflx.setPriority (1694498815L);
		Candidate signalled = srflx.toCandidate ();
		assertEquals (CandidateType.Public, signalled.getType ());
		// The attribute is parsed as the remote peer would parse it, for component 1.
		ICECandidate remote = ICECandidate.fromSDPCandidateAttribute ((SDPCandidateAttribute)SDPAttribute.parse (signalled.getSdpCandidateAttribute ()), new ICEComponent (1));
		assertTrue (remote instanceof ICEUdpServerReflexiveCandidate);
		assertEquals ("198.51.100.7:6000", remote.getIPAddress () + ":" + remote.getPort ());
		// The related address and port in the SDP give back the host candidate that the reflexive
		// one was learned from.
		assertEquals ("192.0.2.10", remote.getBaseCandidateIPAddress ());
		assertEquals (50000, remote.getBaseCandidatePort ());
		assertEquals (1694498815L, remote.getPriority ());
	}

	private static ICEUdpHostCandidate host (String ipAddress, int port, int componentId, long priority) {
		ICEUdpHostCandidate candidate = new ICEUdpHostCandidate (ipAddress, port, componentId, "audio", 0);
		candidate.setPriority (priority);
		return candidate;
	}

	@Test
	public void pairsRankByTheirWeakerSideAlikeForBothAgents () throws Exception {
		ICEUdpHostCandidate local = host ("192.0.2.10", 50000, 1, 2130706431L);
		ICEUdpHostCandidate remote = host ("192.0.2.20", 50000, 1, 2130706175L);
		ICECandidatePair controlling = new ICECandidatePair (local, remote);
		controlling.assignPriority (ICEAgentRole.Controlling);
		ICECandidatePair controlled = new ICECandidatePair (remote, local);
		controlled.assignPriority (ICEAgentRole.Controlled);
		// 2^32 * MIN(G,D) + 2 * MAX(G,D) + (G > D ? 1 : 0), G being the controlling agent's candidate.
		assertEquals ((1L << 32) * 2130706175L + 2 * 2130706431L + 1, controlling.getPriority ());
		// The controlled agent holds the candidates the other way round, but G is still the
		// controlling side's candidate, so both pairs get the same priority.
		assertEquals (controlling.getPriority (), controlled.getPriority ());

		// Of the nominated pairs, the component makes the best one active: two candidates of reflexive
		// priority rank above a host's paired with one of relayed priority; an unnominated pair does
		// not count.
		ICECandidatePair viaRelay = new ICECandidatePair (local, host ("203.0.113.1", 49152, 1, 134217727L));
		// Both candidates at 1694498815 give a minimum of 1694498815, above the relay pair's
		// minimum of 134217727, and the 2^32 term settles the order.
		ICECandidatePair reflexive = new ICECandidatePair (host ("198.51.100.7", 6000, 1, 1694498815L), host ("198.51.100.8", 6000, 1, 1694498815L));
		ICEComponent component = new ICEComponent (1);
		for (ICECandidatePair pair : new ICECandidatePair[] { viaRelay, reflexive, controlling }) {
			pair.assignPriority (ICEAgentRole.Controlling);
			// The controlling pair has the highest priority of the three but is left unnominated,
			// so it cannot become the active pair.
			pair.setNominated (pair != controlling);
			component.processValidPairFound (pair);
		}
		assertTrue (reflexive.getPriority () > viaRelay.getPriority ());
		assertSame (reflexive, component.getActiveCandidatePair ());
	}
}
