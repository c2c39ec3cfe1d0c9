package fm.icelink.webrtc;

/** What a codec instance is created for: encoding local media, decoding remote media, or packetizing encoded frames for sending. */
public enum CodecUsage {
	/**
	 * Passed to AudioRegistration.createCodec and on to the codec's initialize.
	 */
	Encoder,
	Decoder,
	Packetizer
}
