package fm.icelink.webrtc;

import fm.icelink.EncryptionMode;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

/** Base of the webrtc streams (audio, video, RTP data channels, reliable data channels): an icelink stream offered with the default encryption (DTLS-SRTP). */
public abstract class BaseWebRTCStream extends Stream {
	/**
	 * @param type The media type.
	 * @param protocol RTP or SCTP.
	 * @param formats The formats to negotiate.
	 * @param enabled The subclass's flag (whether audio is enabled, video preferred, data-channel capture enabled); the icelink stream has no setting that takes it, so it changes nothing here.
	 */
	public BaseWebRTCStream (StreamType type, StreamProtocol protocol, StreamFormat[] formats, boolean enabled) throws Exception {
		// Only the default encryption mode is listed for negotiation; enabled is not passed on.
		super (type, protocol, formats, new EncryptionMode[] { EncryptionMode.Default });
	}
}
