package fm.icelink.webrtc;

import fm.Log;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

/** Represents an RTP data-channel codec, which turns text frames into RTP payloads and back. */
public abstract class DataChannelCodec extends Codec {
	public DataChannelCodec () {
		super ();
	}

	DataChannelBuffer decodeInternal (byte[] data, RTPPacket packet) {
		// __destroying is checked again after __decoding is set, so a destroy that begins in
		// between is seen before decode runs. The result is null both while destroying and when
		// decode throws.
		if (__destroying) {
			return null;
		}
		__decoding = true;
		try {
			if (__destroying) {
				return null;
			}
			return decode (data, packet);
		} catch (Exception ex) {
			Log.error (StringExtensions.format ("Could not decode data-channel frame ({0}).", getKey ()), ex);
			return null;
		} finally {
			// Cleared on every path, including the early return and an exception.
			__decoding = false;
		}
	}

	byte[] encodeInternal (DataChannelBuffer buffer) {
		if (__destroying) {
			return null;
		}
		__encoding = true;
		try {
			if (__destroying) {
				return null;
			}
			return encode (buffer);
		} catch (Exception ex) {
			Log.error (StringExtensions.format ("Could not encode data-channel frame ({0}).", getKey ()), ex);
			return null;
		} finally {
			__encoding = false;
		}
	}

	/** Decodes a frame; the packet gives its SSRC. */
	public abstract DataChannelBuffer decode (byte[] encoded, RTPPacket packet);

	public abstract byte[] encode (DataChannelBuffer buffer);

	public abstract RTPPacket[] packetize (byte[] encoded, DataChannelBuffer buffer);

	public abstract byte[] depacketize (RTPPacket packet);

	/** The bytes that each packet carries beyond the frame itself, which the send count leaves out. */
	public abstract int getExtraByteCount ();

	/**
	 * Initializes this instance with the specified parameters.
	 * @return True if successful, false if it was initialized before.
	 */
	public boolean initialize (CodecUsage usage, Conference conference, Link link, String encodingName, Object state, String payloadDescription, int clockRate) throws Exception {
		return initializeBase (usage, conference, link, encodingName, state, payloadDescription, clockRate);
	}
}
