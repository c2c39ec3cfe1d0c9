package fm.icelink.webrtc;

import fm.Encoding;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/** The "google-data" RTP data-channel codec: a text frame travels as its UTF-8 bytes in one RTP packet, under the SSRC of the data channel that sends it. */
public class GoogleDataCodec extends DataChannelCodec {
	private BasicDataChannelPadep _padep = new BasicDataChannelPadep ();

	public GoogleDataCodec () {
		super ();
	}

	public DataChannelBuffer decode (byte[] encoded, RTPPacket packet) {
		// The packet's SSRC goes into the buffer so the receiving side can tell which data channel
		// sent it.
		return new DataChannelBuffer (Encoding.getUTF8 ().getString (encoded, 0, encoded.length), packet.getSynchronizationSource ());
	}

	public byte[] encode (DataChannelBuffer buffer) {
		return Encoding.getUTF8 ().getBytes (buffer.getData ());
	}

	public RTPPacket[] packetize (byte[] encoded, DataChannelBuffer buffer) {
		RTPPacket[] packets = _padep.packetize (encoded, getClockRate ());
		if (packets != null) {
			for (RTPPacket packet : packets) {
				// Every packet gets the channel's SSRC, replacing whatever the padep set.
				packet.setSynchronizationSource (buffer.getSynchronizationSource ());
			}
		}
		return packets;
	}

	public byte[] depacketize (RTPPacket packet) {
		return _padep.depacketize (packet);
	}

	/** None: the payload is the frame, and the link counts payload bytes only. */
	public int getExtraByteCount () {
		return 0;
	}

	/**
	 * RTCP is ignored for this codec.
	 */
	public void processRTCP (RTCPPacket[] packets) {
	}

	public void destroy () {
	}
}
