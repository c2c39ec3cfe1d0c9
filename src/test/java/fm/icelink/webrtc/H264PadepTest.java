/*
 * Builds Annex B access units from synthetic NAL units, splits them into RTP packets with
 * H264Padep, renumbers them as a sending stream would, and feeds them to a separate H264Padep. One
 * test has an access unit whose IDR NAL unit is fragmented into FU-A packets, with sequence
 * numbers that wrap, and expects the exact frame back after the last packet. The other drops a
 * middle fragment and expects the receiver to return only the complete NAL unit and set its
 * sequence-violation flag. A following key frame with a new timestamp must come through whole and
 * clear that flag.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import fm.icelink.RTPPacket;

/** H.264 access units through H264Padep: RFC 6184 packets out, the same Annex B frame back. */
public class H264PadepTest {
	static byte[] nalu (int header, int size) {
		byte[] nalu = new byte[size];
		nalu[0] = (byte)header;
		for (int i = 1; i < size; i++) {
			// Filler bytes run from 1 to 251 and are never 0, so no start code can appear inside a
			// NAL unit.
			nalu[i] = (byte)(i % 251 + 1);
		}
		return nalu;
	}

	/** An Annex B access unit with 4-byte start codes. */
	static byte[] accessUnit (byte[]... nalus) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream ();
		for (byte[] nalu : nalus) {
			frame.write (new byte[] { 0, 0, 0, 1 }, 0, 4);
			frame.write (nalu, 0, nalu.length);
		}
		return frame.toByteArray ();
	}

	/** Packetizes a frame and numbers its packets as the sending media stream does. */
	static RTPPacket[] send (H264Padep padep, byte[] frame, int firstSequenceNumber) {
		RTPPacket[] packets = padep.packetize (frame, 90000);
		for (int i = 0; i < packets.length; i++) {
			// Each packet is reparsed from its bytes so the receiver sees what would arrive on the
			// wire. Numbering from 65534 wraps through 65535, 0, 1, 2.
			packets[i] = RTPPacket.parseBytes (packets[i].getBytes ());
			packets[i].setSequenceNumber ((firstSequenceNumber + i) & 0xFFFF);
		}
		return packets;
	}

	@Test
	public void anAccessUnitSplitIntoFuAPacketsIsReassembled () throws Exception {
		// NAL unit headers 0x67, 0x68 and 0x65 are H.264 types 7, 8 and 5 (SPS, PPS and an IDR
		// slice); the 3000-byte slice is too large for one packet.
		byte[] frame = accessUnit (nalu (0x67, 12), nalu (0x68, 4), nalu (0x65, 3000));
		H264Padep padep = new H264Padep ();
		RTPPacket[] packets = send (padep, frame, 65534);
		assertEquals (5, packets.length);
		// Type 28 is FU-A. FU header 0x85 is the start bit 0x80 plus type 5, and 0x45 at the last
		// packet is the end bit 0x40 plus type 5.
		assertEquals (28, packets[2].getPayload ()[0] & 0x1F);
		assertEquals (0x85, packets[2].getPayload ()[1] & 0xFF);
		assertEquals (0x45, packets[4].getPayload ()[1] & 0xFF);
		H264Padep receiver = new H264Padep ();
		for (int i = 0; i < packets.length - 1; i++) {
			// Packets before the last return nothing, including across the sequence wrap.
			assertNull (receiver.depacketize (packets[i]));
		}
		byte[] result = receiver.depacketize (packets[packets.length - 1]);
		assertArrayEquals (frame, result);
		assertTrue (H264Padep.isKeyFrame (result));
	}

	@Test
	public void aLostFragmentDropsItsNalUnitUntilAKeyFrame () throws Exception {
		H264Padep sender = new H264Padep ();
		H264Padep receiver = new H264Padep ();
		// 0x41 is a non-IDR slice. Its 10-byte NAL unit and the three fragments of the 2500-byte
		// one make 4 packets.
		RTPPacket[] first = send (sender, accessUnit (nalu (0x41, 10), nalu (0x41, 2500)), 10);
		assertEquals (4, first.length);
		receiver.depacketize (first[0]);
		receiver.depacketize (first[1]);
		// first[2], the middle fragment, is lost
		assertArrayEquals (accessUnit (nalu (0x41, 10)), receiver.depacketize (first[3]));
		assertTrue (receiver.getSequenceNumberingViolated ());

		byte[] key = accessUnit (nalu (0x65, 300));
		RTPPacket[] second = send (sender, key, 14);
		// A different timestamp marks this as a new access unit. Its first sequence number, 14,
		// follows the 10 to 13 of the first frame.
		second[0].setTimestamp (first[0].getTimestamp () + 3000);
		assertArrayEquals (key, receiver.depacketize (second[0]));
		assertFalse (receiver.getSequenceNumberingViolated ());
	}
}
