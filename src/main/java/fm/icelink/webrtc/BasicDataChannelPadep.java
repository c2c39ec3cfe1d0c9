/*
 * Pass-through data-channel framing: each encoded message becomes one RTP packet with the marker
 * bit set, and received payloads are returned unchanged.
 */
package fm.icelink.webrtc;

import fm.Log;
import fm.icelink.RTPPacket;

import java.util.ArrayList;

public class BasicDataChannelPadep extends DataChannelPadep {
	public byte[] depacketize(RTPPacket rtpPacket) {
		return rtpPacket.getPayload();
	}

	public RTPPacket[] packetize(byte[] encodedBytes, int timestampDuration) {
		try {
			ArrayList<RTPPacket> rtpPackets = new ArrayList<RTPPacket>();
			RTPPacket packet = new RTPPacket(encodedBytes);
			packet.setMarker(true);
			// Unlike audio, the base class advances the timestamp from the given duration alone.
			packet.setTimestamp(super.getNextTimestamp(timestampDuration));
			rtpPackets.add(packet);
			return rtpPackets.toArray(new RTPPacket[0]);
		} catch (Exception ex) {
			Log.error("Could not packetize data frame.", ex);
			return null;
		}
	}
}
