package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reassembles H.264 access units from RTP payloads (RFC 6184, non-interleaved: single NAL units,
 * STAP-A and FU-A): the packets of one timestamp make a frame once the packet with the marker bit
 * is in. The frame is an Annex B stream, each NAL unit after a 4-byte start code. A NAL unit with a
 * missing fragment is left out, and its packets are counted as rejected.
 */
public class H264Accumulator {
	private static final byte[] START_CODE = new byte[] { 0, 0, 0, 1 };

	private ArrayList<RTPPacket> _packets = new ArrayList<RTPPacket> ();
	/**
	 * -1 never equals a 32-bit unsigned timestamp held in a long, so no packet is rejected before
	 * the first frame.
	 */
	private long _lastTimestamp = -1;
	private int _rejectedCount;

	public H264Accumulator () {
	}

	/** Adds a packet; returns the frame that it completes, or null. A late packet of a frame already given is rejected. */
	public byte[] add (RTPPacket packet) {
		// Only the frame given last is checked. Late packets of older frames stay until clearAged.
		if (packet.getTimestamp () == _lastTimestamp) {
			_rejectedCount++;
			return null;
		}
		_packets.add (packet);
		// A frame completes only on its marker packet; if that packet is lost, the frame's other
		// packets wait for clearAged.
		if (!packet.getMarker ()) {
			return null;
		}
		ArrayList<RTPPacket> framePackets = new ArrayList<RTPPacket> ();
		for (int i = 0; i < _packets.size (); i++) {
			// i-- keeps the index right after a removal.
			if (_packets.get (i).getTimestamp () == packet.getTimestamp ()) {
				framePackets.add (_packets.remove (i--));
			}
		}
		Collections.sort (framePackets, new Comparator<RTPPacket> () {
			public int compare (RTPPacket a, RTPPacket b) {
				// Sorted so fragments are read in send order, whatever order they arrived in.
				return RTPPacket.getSequenceNumberDelta (a.getSequenceNumber (), b.getSequenceNumber ());
			}
		});
		_lastTimestamp = packet.getTimestamp ();
		return assemble (framePackets);
	}

	/**
	 * Drops the packets of frames older than the last frame given, which can no longer complete,
	 * and returns how many packets were dropped or rejected since the last call.
	 */
	public int clearAged () {
		int count = _rejectedCount;
		_rejectedCount = 0;
		for (int i = 0; i < _packets.size (); i++) {
			// The int cast compares timestamps modulo 2^32. With last 5 and a packet at
			// 4294967295, the difference casts to -6, so that packet counts as older across the
			// wrap.
			if (_lastTimestamp != -1 && (int)(_packets.get (i).getTimestamp () - _lastTimestamp) < 0) {
				_packets.remove (i--);
				count++;
			}
		}
		return count;
	}

	private byte[] assemble (ArrayList<RTPPacket> packets) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream ();
		ByteArrayOutputStream fragmented = null;
		int fragments = 0;
		int lastSequenceNumber = -1;
		for (RTPPacket packet : packets) {
			byte[] payload = packet.getPayload ();
			// A FU-A continuation must directly follow the previous packet; a gap means a fragment
			// was lost.
			boolean follows = lastSequenceNumber != -1 && RTPPacket.getSequenceNumberDelta (packet.getSequenceNumber (), lastSequenceNumber) == 1;
			lastSequenceNumber = packet.getSequenceNumber ();
			// An empty payload counts as type 0 and is rejected in the last branch.
			int type = (payload == null || payload.length == 0) ? 0 : payload[0] & H264Nalu.getTypeMask ();
			// Any other packet ends an unfinished fragmented unit, whose fragments count as
			// rejected.
			if (type != H264Packet.FU_A && fragmented != null) {
				_rejectedCount += fragments;
				fragmented = null;
			}
			if (type == H264Packet.FU_A && payload.length > 2) {
				boolean first = (payload[1] & 0x80) != 0;
				// Starts over on a start fragment, when no unit is open, or after a gap.
				if (first || fragmented == null || !follows) {
					if (fragmented != null) {
						_rejectedCount += fragments;
					}
					fragmented = null;
					if (!first) {
						// A middle or end fragment with nothing to attach to is dropped.
						_rejectedCount++;
						continue;
					}
					fragmented = new ByteArrayOutputStream ();
					// Rebuilds the NAL header from the indicator's F and NRI bits and the FU
					// header's type. Indicator 0x7C and header 0x85 give 0x60 | 0x05 = 0x65.
					fragmented.write ((payload[0] & 0xE0) | (payload[1] & 0x1F));
					fragments = 0;
				}
				fragmented.write (payload, 2, payload.length - 2);
				fragments++;
				// 0x40 is the end bit.
				if ((payload[1] & 0x40) != 0) {
					writeNalu (frame, fragmented.toByteArray (), 0, fragmented.size ());
					fragmented = null;
				}
			} else if (type == H264Packet.STAP_A) {
				// After the 1-byte STAP-A header, each unit is a 16-bit size followed by the unit.
				// Reading stops at a zero size or an overrun, and the units before it are kept.
				for (int i = 1; i + 2 <= payload.length; ) {
					int size = ((payload[i] & 0xFF) << 8) | (payload[i + 1] & 0xFF);
					i += 2;
					if (size == 0 || i + size > payload.length) {
						break;
					}
					writeNalu (frame, payload, i, size);
					i += size;
				}
			} else if (type >= 1 && type <= 23) {
				writeNalu (frame, payload, 0, payload.length);
			} else {
				_rejectedCount++;
			}
		}
		// A unit still open when the frame ends is incomplete.
		if (fragmented != null) {
			_rejectedCount += fragments;
		}
		// Null when nothing usable was found. _lastTimestamp is already set, so later packets of
		// this frame are rejected.
		return (frame.size () == 0) ? null : frame.toByteArray ();
	}

	private static void writeNalu (ByteArrayOutputStream frame, byte[] data, int offset, int length) {
		frame.write (START_CODE, 0, START_CODE.length);
		frame.write (data, offset, length);
	}
}
