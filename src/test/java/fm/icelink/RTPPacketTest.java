/*
 * Round-trips an RTP packet with every optional header part set through getBytes and parseBytes.
 * It does the same for a compound RTCP packet made of a sender report, a source description, a
 * picture loss indication and a goodbye. It also checks that a buffer too short for a header
 * parses to null, and that sequence number deltas count across the 16-bit wrap.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RTPPacketTest {
	@Test
	public void rtpPacketWithCsrcsAndExtensionRoundTrips () {
		RTPPacket packet = new RTPPacket (new byte[] { 1, 2, 3, 4, 5 });
		packet.setMarker (true);
		packet.setPayloadType ((byte) 111);
		packet.setSequenceNumber (65000);
		// 4000000000 fits only in unsigned 32 bits, so the long getter must not sign-extend it.
		packet.setTimestamp (4000000000L);
		packet.setSynchronizationSource (0xDEADBEEFL);
		// A CSRC above 2^31 checks that these values also come back unsigned.
		packet.setContributingSources (new long[] { 7, 0xFFFFFFFEL });
		packet.setHeaderExtensionProfile (0xBEDE);
		packet.setHeaderExtension (new byte[] { 0x10, 0x22, 0, 0 });
		byte[] bytes = packet.getBytes ();
		// That is 12 fixed header bytes, 4 per CSRC (8), 4 for the extension profile and length
		// plus 4 of extension data (8), and the 5-byte payload.
		assertEquals (12 + 8 + 8 + 5, bytes.length);
		// 0x92 combines version 2 in the top two bits (0x80), the extension bit (0x10) and a CSRC
		// count of 2.
		assertEquals ((byte) 0x92, bytes[0]);

		RTPPacket parsed = RTPPacket.parseBytes (bytes);
		assertTrue (parsed.getMarker ());
		assertEquals (111, parsed.getPayloadType ());
		assertEquals (65000, parsed.getSequenceNumber ());
		assertEquals (4000000000L, parsed.getTimestamp ());
		assertEquals (0xDEADBEEFL, parsed.getSynchronizationSource ());
		assertArrayEquals (new long[] { 7, 0xFFFFFFFEL }, parsed.getContributingSources ());
		assertEquals (0xBEDE, parsed.getHeaderExtensionProfile ());
		assertArrayEquals (new byte[] { 0x10, 0x22, 0, 0 }, parsed.getHeaderExtension ());
		assertArrayEquals (new byte[] { 1, 2, 3, 4, 5 }, parsed.getPayload ());

		// Four bytes are fewer than the 12-byte fixed header, so parsing returns null instead of
		// throwing.
		assertNull (RTPPacket.parseBytes (new byte[] { (byte) 0x80, 0, 0, 1 }));
		// From 65534 forward to 2 is four steps (65535, 0, 1, 2), so the delta is 4; the reverse
		// order gives −4.
		assertEquals (4, RTPPacket.getSequenceNumberDelta (2, 65534));
		assertEquals (-4, RTPPacket.getSequenceNumberDelta (65534, 2));
	}

	@Test
	public void compoundRtcpPacketIsParsedIntoItsParts () throws Exception {
		RTCPSrPacket sr = new RTCPSrPacket ();
		sr.setSynchronizationSource (0x11111111L);
		sr.setNTPTimestamp (0x83AA7E8080000000L);
		sr.setRTPTimestamp (90000);
		sr.setPacketCount (10);
		sr.setOctetCount (1200);
		RTCPReportBlock lossy = new RTCPReportBlock ();
		lossy.setSynchronizationSource (0x22222222L);
		lossy.setFractionLost ((short) 64);
		// A negative count must survive the signed 24-bit field.
		lossy.setCumulativeNumberOfPacketsLost (-3);
		// 70000 is above 16 bits, so it is one sequence cycle plus 4464 (70000 − 65536).
		lossy.setExtendedHighestSequenceNumberReceived (70000);
		lossy.setInterarrivalJitter (12);
		lossy.setLastSenderReportTimestamp (0xAA7E8080);
		lossy.setDelaySinceLastSenderReport (65536);
		// A second report block with default values, so the parsed count must be 2.
		sr.setReportBlocks (new RTCPReportBlock[] { lossy, new RTCPReportBlock () });

		RTCPSourceDescriptionItem cname = new RTCPSourceDescriptionItem ();
		cname.setType ((byte) 1);
		cname.setText ("peer@example");
		RTCPSourceDescriptionChunk chunk = new RTCPSourceDescriptionChunk ();
		chunk.setSynchronizationSource (0x11111111L);
		chunk.setSourceDescriptionItems (new RTCPSourceDescriptionItem[] { cname });
		RTCPSdesPacket sdes = new RTCPSdesPacket ();
		sdes.setSourceDescriptionChunks (new RTCPSourceDescriptionChunk[] { chunk });

		RTCPPliPacket pli = new RTCPPliPacket ();
		pli.setMediaSourceSynchronizationSource (0x22222222L);
		RTCPByePacket bye = new RTCPByePacket (new long[] { 0x11111111L });
		bye.setReasonForLeaving ("done");

		// All four packets go into one compound buffer and come back in the same order.
		RTCPPacket[] packets = RTCPPacket.parseBytes (RTCPPacket.getBytesMultiple (new RTCPPacket[] { sr, sdes, pli, bye }));
		assertEquals (4, packets.length);
		RTCPSrPacket parsedSr = (RTCPSrPacket) packets[0];
		assertEquals (0x11111111L, parsedSr.getSynchronizationSource ());
		assertEquals (0x83AA7E8080000000L, parsedSr.getNTPTimestamp ());
		assertEquals (90000, parsedSr.getRTPTimestamp ());
		assertEquals (10, parsedSr.getPacketCount ());
		assertEquals (1200, parsedSr.getOctetCount ());
		assertEquals (2, parsedSr.getReportBlocks ().length);
		// getReportBlock returns the lossy block here, the first one in the array.
		RTCPReportBlock block = parsedSr.getReportBlock ();
		assertEquals (0x22222222L, block.getSynchronizationSource ());
		// Fraction lost is counted out of 256: 64 / 256 = 0.25.
		assertEquals (0.25, block.getPercentLost (), 0);
		assertEquals (-3, block.getCumulativeNumberOfPacketsLost ());
		assertEquals (70000, block.getExtendedHighestSequenceNumberReceived ());
		assertEquals (12, block.getInterarrivalJitter ());
		assertEquals (0xAA7E8080, block.getLastSenderReportTimestamp ());
		assertEquals (65536, block.getDelaySinceLastSenderReport ());

		RTCPSourceDescriptionChunk parsedChunk = ((RTCPSdesPacket) packets[1]).getSourceDescriptionChunks ()[0];
		assertEquals (0x11111111L, parsedChunk.getSynchronizationSource ());
		assertEquals ("peer@example", parsedChunk.getSourceDescriptionItems ()[0].getText ());
		assertEquals (0x22222222L, ((RTCPPliPacket) packets[2]).getMediaSourceSynchronizationSource ());
		RTCPByePacket parsedBye = (RTCPByePacket) packets[3];
		assertArrayEquals (new long[] { 0x11111111L }, parsedBye.getSynchronizationAndContributingSources ());
		assertEquals ("done", parsedBye.getReasonForLeaving ());
	}
}
