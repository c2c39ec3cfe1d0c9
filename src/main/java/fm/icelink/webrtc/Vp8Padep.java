package fm.icelink.webrtc;

/** The part of VP8 packetizing (RFC 7741) that the video sender uses: telling key frames, to protect them with their own FEC parameters. */
public class Vp8Padep {
	/** Whether an encoded VP8 frame is a key frame: bit 0 of its frame tag (RFC 6386) is 0. */
	public static boolean isKeyFrame (byte[] frame) {
		// Null, or fewer than 3 bytes (too short for a whole frame tag), counts as not a key
		// frame.
		return frame != null && frame.length >= 3 && (frame[0] & 0x01) == 0;
	}
}
