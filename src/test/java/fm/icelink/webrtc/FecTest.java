/*
 * Builds one video frame of RTP media packets with FecProducer, wrapping each packet and the FEC
 * packets that follow in RED. The wire packets are then fed to FecReceiver with chosen indexes
 * left out. Each test checks which media packets are handed on and that each rebuilt packet is
 * byte for byte the one that was sent. A null check on the delivery map rejects any packet
 * delivered twice. The payload of each media packet depends only on its sequence number and size,
 * so an expected packet is rebuilt with media() and compared with the recovered one.
 */
package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import fm.SingleAction;
import fm.icelink.RTPPacket;

/** ULP FEC in RED, sent as RemoteVideoRenderProvider sends it and received as RemoteVideoCaptureProvider receives it. */
public class FecTest {
	/**
	 * Payload types for the media packets, the RED wrapper and the FEC packets carried inside RED.
	 */
	static final int MEDIA = 100, RED = 116, ULPFEC = 117;

	static RTPPacket media (int sequenceNumber, int size, boolean marker) {
		byte[] payload = new byte[size];
		for (int i = 0; i < size; i++) {
			// Payload bytes come from the sequence number and position alone, so calling media()
			// again with the same arguments gives a packet with identical bytes.
			payload[i] = (byte)(sequenceNumber * 31 + i);
		}
		RTPPacket packet = new RTPPacket (payload);
		packet.setSequenceNumber (sequenceNumber);
		// Integer division keeps every test's sequence numbers on one timestamp: 1000 to 1009 all
		// give 90000 + 100 = 90100, one frame.
		packet.setTimestamp (90000L + sequenceNumber / 10);
		packet.setSynchronizationSource (0x1234ABCDL);
		packet.setPayloadType ((byte)MEDIA);
		packet.setMarker (marker);
		return packet;
	}

	/** One frame of media packets (sequence numbers from 1000), then its FEC packets, all in RED. */
	static List<byte[]> send (int count, FecMaskType maskType) {
		FecProducer producer = new FecProducer (new FecContext ());
		FecProtectionParameters parameters = new FecProtectionParameters ();
		// FEC covers a single frame, so FEC packets appear once the frame's packets are in. For
		// three packets they follow the last media packet, at wire index 3.
		parameters.setMaxFecFrames (1);
		parameters.setFecMaskType (maskType);
		producer.setFecParameters (parameters, 0);
		List<byte[]> wire = new ArrayList<byte[]> ();
		int sequenceNumber = 1000;
		for (int i = 0; i < count; i++) {
			// Sizes grow by 37 per packet (200, 237, 274, 311, …), and the last packet carries the
			// marker. The expected packets in the tests use these same numbers.
			byte[] bytes = media (sequenceNumber++, 200 + 37 * i, i == count - 1).getBytes ();
			int header = RTPPacket.getHeaderLength ();
			// Each media packet goes on the wire in RED before it is given to the producer for
			// protection.
			FecRedPacket red = producer.buildRedPacket (bytes, bytes.length - header, header, RED);
			wire.add (Arrays.copyOf (red.getData (), red.getLength ()));
			assertTrue (producer.addRtpPacketAndGenerateFec (bytes, bytes.length - header, header));
			while (producer.getFecAvailable ()) {
				// FEC packets take the sequence numbers after the media packets: for three media
				// packets 1000 to 1002, the FEC packet is 1003.
				FecRedPacket fec = producer.getFecPacket (RED, ULPFEC, sequenceNumber++, header);
				wire.add (Arrays.copyOf (fec.getData (), fec.getLength ()));
			}
		}
		return wire;
	}

	/** Receives the wire packets whose indexes are not lost; returns the media packets handed on, by sequence number. */
	static HashMap<Integer, RTPPacket> receive (List<byte[]> wire, int... lost) {
		final HashMap<Integer, RTPPacket> delivered = new HashMap<Integer, RTPPacket> ();
		FecReceiver receiver = new FecReceiver (new SingleAction<FecRawPacket> () {
			public void invoke (FecRawPacket raw) {
				RTPPacket packet = RTPPacket.parseBytes (raw.getData (), raw.getLength ());
				// put returns the packet previously stored under that sequence number, so a
				// non-null result means the packet was handed on twice.
				assertNull ("delivered twice", delivered.put (packet.getSequenceNumber (), packet));
			}
		});
		for (int i = 0; i < wire.size (); i++) {
			// binarySearch needs the lost indexes in ascending order, as every caller passes them.
			if (Arrays.binarySearch (lost, i) < 0) {
				RTPPacket red = RTPPacket.parseBytes (wire.get (i));
				assertEquals (RED, red.getPayloadType ());
				assertTrue (receiver.addReceivedRedPacket (RTPPacket.getHeaderLength (), red.getSequenceNumber (), wire.get (i), wire.get (i).length, ULPFEC));
				// FEC is processed after each arrival, so a lost packet is rebuilt as soon as
				// enough of its group is in.
				assertTrue (receiver.processReceivedFec ());
			}
		}
		return delivered;
	}

	static void assertSameMedia (RTPPacket expected, RTPPacket actual) {
		assertArrayEquals (expected.getBytes (), actual.getBytes ());
	}

	@Test
	public void recoversOneLostPacketOfAGroup () {
		List<byte[]> wire = send (3, FecMaskType.Random);
		assertEquals (4, wire.size ());
		// Index 1 is sequence 1001, rebuilt from the FEC packet at index 3 together with the other
		// two.
		HashMap<Integer, RTPPacket> delivered = receive (wire, 1);
		assertEquals (3, delivered.size ());
		assertSameMedia (media (1001, 237, false), delivered.get (1001));
		assertSameMedia (media (1002, 274, true), delivered.get (1002));
	}

	@Test
	public void burstyMasksRecoverARunOfLossesThatRandomMasksCannot () {
		// Eight packets get two FEC packets: a run of two losses falls in two groups only when the groups interleave.
		List<byte[]> bursty = send (8, FecMaskType.Bursty);
		assertEquals (10, bursty.size ());
		// Eight media packets plus two FEC packets make ten on the wire. Indexes 2 and 3 are
		// sequences 1002 and 1003, and 1003's size is 200 + 3 × 37 = 311.
		assertEquals (8, receive (bursty, 2, 3).size ());
		assertSameMedia (media (1003, 311, false), receive (bursty, 2, 3).get (1003));

		HashMap<Integer, RTPPacket> random = receive (send (8, FecMaskType.Random), 2, 3);
		// With random masks, both losses fall in one group, so neither is rebuilt and six packets
		// are delivered.
		assertEquals (6, random.size ());
		assertNull (random.get (1002));
	}

	@Test
	public void aPacketArrivingAfterItWasRebuiltIsNotHandedOnAgain () {
		List<byte[]> wire = send (2, FecMaskType.Random);
		// The FEC packet comes second, so 1001 is rebuilt from it and 1000. The real 1001 arrives
		// afterwards and must not be delivered again.
		List<byte[]> reordered = new ArrayList<byte[]> (Arrays.asList (wire.get (0), wire.get (2), wire.get (1)));
		HashMap<Integer, RTPPacket> delivered = receive (reordered);
		assertEquals (2, delivered.size ());
		assertSameMedia (media (1001, 237, true), delivered.get (1001));
	}
}
