package fm.icelink.webrtc;

import fm.IntegerExtensions;
import fm.Log;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

/** Represents a video codec: the video twin of AudioCodec. */
public abstract class VideoCodec extends Codec {
	public VideoCodec () {
		super ();
	}

	/** The clock rate of captured video, the RTP video clock. */
	public static int getCaptureClockRate () {
		return 90000;
	}

	VideoBuffer decodeInternal (byte[] data) {
		if (__destroying) {
			return null;
		}
		__decoding = true;
		try {
			// Checked again after raising the flag, so a destroy that began between the first
			// check and the flag is still seen.
			if (__destroying) {
				return null;
			}
			return decode (data);
		} catch (Exception ex) {
			// Any failure is logged and becomes null, so one bad frame never reaches the caller as
			// an exception.
			Log.error (StringExtensions.format ("Could not decode video frame ({0}).", getKey ()), ex);
			return null;
		} finally {
			__decoding = false;
		}
	}

	byte[] encodeInternal (VideoBuffer buffer) {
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
			// As in decoding, a failure becomes null after being logged, and the flag is cleared
			// in every case.
			Log.error (StringExtensions.format ("Could not encode video frame ({0}).", getKey ()), ex);
			return null;
		} finally {
			__encoding = false;
		}
	}

	public abstract VideoBuffer decode (byte[] encoded);

	public abstract byte[] encode (VideoBuffer buffer);

	public abstract RTPPacket[] packetize (byte[] encoded);

	public abstract byte[] depacketize (RTPPacket packet);

	/** Whether the decoder has lost its reference and needs a key frame (the receiver then asks the sender with a PLI). */
	public abstract boolean decoderNeedsKeyFrame ();

	/**
	 * Initializes this instance with the specified parameters.
	 * @return True if successful, false if it was initialized before.
	 */
	public boolean initialize (CodecUsage usage, Conference conference, Link link, String encodingName, Object state, String payloadDescription, int clockRate) throws Exception {
		return initializeBase (usage, conference, link, encodingName, state, payloadDescription, clockRate);
	}

	@Override
	public String toString () {
		return StringExtensions.format ("{0}, {1}Hz", getEncodingName (), IntegerExtensions.toString (getClockRate ()));
	}
}
