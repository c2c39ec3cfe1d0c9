/*
 * Pass-through audio framing: each encoded frame becomes one RTP packet, and each received
 * packet's payload is returned unchanged.
 */
package fm.icelink.webrtc;

import fm.Log;
import fm.icelink.RTPPacket;

import java.util.ArrayList;

public class BasicAudioPadep extends AudioPadep {
	public byte[] depacketize(RTPPacket packet) {
		return packet.getPayload();
	}

	public RTPPacket[] packetize(byte[] encodedData, int bytesProduced, int timestampDuration) {
		try {
			ArrayList<RTPPacket> packets = new ArrayList<RTPPacket>();
			RTPPacket packet = new RTPPacket(encodedData);
			packet.setMarker(false);
			// The base class advances the timestamp from the produced byte count and the frame
			// duration.
			packet.setTimestamp(super.getNextTimestamp(bytesProduced, timestampDuration));
			packets.add(packet);
			return packets.toArray(new RTPPacket[0]);
		} catch (Exception ex) {
			Log.error("Could not packetize audio frame.", ex);
			// On failure callers get null, not an empty array.
			return null;
		}
	}
}
