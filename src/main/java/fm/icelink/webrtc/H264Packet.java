package fm.icelink.webrtc;

import fm.BitAssistant;

import java.util.ArrayList;

/** One RTP payload of H.264 (RFC 6184): a whole NAL unit, or a fragment of one (FU-A). */
public class H264Packet {
	/** The largest payload, which keeps a packet well inside a network's MTU. */
	static final int MAX_PAYLOAD_LENGTH = 1200;

	static final int STAP_A = 24;
	static final int FU_A = 28;

	private byte[] _bytes;

	H264Packet (byte[] bytes) {
		_bytes = bytes;
	}

	/** The payload bytes. */
	public byte[] getBytes () {
		return _bytes;
	}

	/**
	 * Splits an access unit, NAL units after Annex B start codes, into payloads: in packetization
	 * mode 0 each NAL unit whole; in mode 1 (non-interleaved) a NAL unit larger than the largest
	 * payload as FU-A fragments. Mode 2 (interleaved) isn't supported.
	 */
	public static H264Packet[] packetize (byte[] frame, int mode) throws Exception {
		if (mode != 0 && mode != 1) {
			throw new Exception ("H.264 packetization mode " + mode + " is not supported.");
		}
		ArrayList<H264Packet> packets = new ArrayList<H264Packet> ();
		for (byte[] nalu : getNalus (frame)) {
			// Mode 0 sends every NAL unit whole, even one longer than MAX_PAYLOAD_LENGTH; only
			// mode 1 fragments.
			if (mode == 0 || nalu.length <= MAX_PAYLOAD_LENGTH) {
				packets.add (new H264Packet (nalu));
				continue;
			}
			int type = nalu[0] & H264Nalu.getTypeMask ();
			// Offset starts at 1 because the NAL header byte isn't copied: its bits travel in the
			// FU indicator and FU header. Each fragment carries 1198 bytes, so a 3000-byte NAL
			// unit gives 1198, 1198 and 603.
			for (int offset = 1; offset < nalu.length; offset += MAX_PAYLOAD_LENGTH - 2) {
				int count = Math.min (MAX_PAYLOAD_LENGTH - 2, nalu.length - offset);
				byte[] fragment = new byte[2 + count];
				// FU indicator: the F and NRI bits of the NAL header, with type 28.
				fragment[0] = (byte)((nalu[0] & 0xE0) | FU_A);
				// FU header: the start bit on the first fragment, the end bit on the last, then
				// the NAL unit's own type.
				fragment[1] = (byte)((offset == 1 ? 0x80 : 0) | (offset + count == nalu.length ? 0x40 : 0) | type);
				BitAssistant.copy (nalu, offset, fragment, 2, count);
				packets.add (new H264Packet (fragment));
			}
		}
		return packets.toArray (new H264Packet[0]);
	}

	/** The NAL units of an Annex B stream, between 3- or 4-byte start codes, trailing zeros left out; a frame with no start code is one NAL unit. */
	static ArrayList<byte[]> getNalus (byte[] frame) {
		ArrayList<byte[]> nalus = new ArrayList<byte[]> ();
		int start = -1;
		for (int i = 0; i + 2 < frame.length; i++) {
			if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
				if (start >= 0) {
					addNalu (nalus, frame, start, i);
				}
				start = i + 3;
				// With the loop's i++, the scan resumes at the first byte of the NAL unit.
				i += 2;
			}
		}
		// With no start code, start is still -1 and the whole frame is one NAL unit. An empty or
		// all-zero frame yields none.
		addNalu (nalus, frame, Math.max (start, 0), frame.length);
		return nalus;
	}

	private static void addNalu (ArrayList<byte[]> nalus, byte[] frame, int start, int end) {
		// A 4-byte start code is found by its last three bytes, so its leading zero ends the
		// previous NAL unit; this trim drops it.
		while (end > start && frame[end - 1] == 0) {
			end--;
		}
		if (end > start) {
			nalus.add (BitAssistant.subArray (frame, start, end - start));
		}
	}
}
