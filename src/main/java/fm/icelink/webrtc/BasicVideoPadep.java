/*
 * Pass-through video framing that puts a whole encoded frame into one marked RTP packet, with no
 * fragmentation, and returns received payloads unchanged.
 */
package fm.icelink.webrtc;

import fm.Log;
import fm.icelink.RTPPacket;

import java.util.ArrayList;

public class BasicVideoPadep extends VideoPadep {
	public byte[] depacketize(RTPPacket packet) {
		return packet.getPayload();
	}

	public RTPPacket[] packetize(byte[] encodedBytes, int timestampDuration) {
		try {
			ArrayList<RTPPacket> packets = new ArrayList<RTPPacket>();
			RTPPacket packet = new RTPPacket(encodedBytes);
			packet.setMarker(true);
			packet.setTimestamp(super.getNextTimestamp(timestampDuration));
			packets.add(packet);
			return packets.toArray(new RTPPacket[0]);
		} catch (Exception ex) {
			// The error is logged and null is returned, so callers must check for null before
			// using the result.
			Log.error("Could not packetize video frame.", ex);
			return null;
		}
	}
}
