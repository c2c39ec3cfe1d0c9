package fm.icelink.webrtc;

/** A NAL unit of H.264 (RFC 6184): its type is in the low five bits of its first byte. */
public class H264Nalu {
	/** The mask of the type bits of a NAL unit header. */
	public static byte getTypeMask () {
		// Masking 0x65 gives 5, an IDR slice; the top three bits are F and NRI.
		return 0x1F;
	}
}
