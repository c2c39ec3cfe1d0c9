package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * RED (RFC 2198), negotiated as a video codec so that FEC can flow. It carries no frames of its
 * own: RemoteVideoRenderProvider wraps media and FEC packets in RED through FecProducer, and
 * RemoteVideoCaptureProvider hands RED packets to FecReceiver before any codec sees them. So it
 * encodes, decodes and packetizes nothing.
 */
public class RedCodec extends VideoCodec {
	public RedCodec () {
		super ();
	}

	/**
	 * Every method returns null and does nothing, because RED packets are handled before any codec
	 * sees them.
	 */
	public VideoBuffer decode (byte[] encoded) {
		return null;
	}

	public byte[] encode (VideoBuffer buffer) {
		return null;
	}

	public RTPPacket[] packetize (byte[] encoded) {
		return null;
	}

	public byte[] depacketize (RTPPacket packet) {
		return null;
	}

	/**
	 * There is no decoder here, so there is no reference to lose and no key frame to ask for.
	 */
	public boolean decoderNeedsKeyFrame () {
		return false;
	}

	public void processRTCP (RTCPPacket[] packets) {
	}

	public void destroy () {
	}
}
