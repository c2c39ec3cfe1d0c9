package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

/** Represents a video packetizer-depacketizer. */
public abstract class VideoPadep extends Padep {
	protected VideoPadep () {
		super ();
	}

	/**
	 * Splits one encoded frame into the RTP packets that carry it.
	 */
	public abstract RTPPacket[] packetize (byte[] frame, int clockRate);

	/** Returns the frame that this packet completes, or null while the frame is incomplete. */
	public abstract byte[] depacketize (RTPPacket packet);
}
