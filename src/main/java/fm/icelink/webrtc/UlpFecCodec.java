package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

/**
 * ULPFEC (RFC 5109), negotiated as a video codec so that FEC can flow. Its packets travel inside
 * RED: FecProducer builds them for RemoteVideoRenderProvider, and FecReceiver takes them from the
 * RED packets that RemoteVideoCaptureProvider hands it. So it encodes, decodes and packetizes
 * nothing itself.
 */
public class UlpFecCodec extends VideoCodec {
	public UlpFecCodec () {
		super ();
	}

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
