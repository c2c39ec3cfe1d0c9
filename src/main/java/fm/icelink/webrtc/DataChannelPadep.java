package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

/** Represents an RTP data-channel packetizer-depacketizer. */
public abstract class DataChannelPadep extends Padep {
	protected DataChannelPadep () {
		super ();
	}

	/**
	 * GoogleDataCodec passes its own clock rate here.
	 */
	public abstract RTPPacket[] packetize (byte[] frame, int clockRate);

	/** Returns the frame that this packet completes, or null while the frame is incomplete. */
	public abstract byte[] depacketize (RTPPacket packet);
}
