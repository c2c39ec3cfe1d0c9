package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.IntegerExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;

/** An audio codec registered with AudioStream: its encoding name, clock rate and channel count, static payload type (-1 for none), whether it is preferred in negotiation, and the factory that creates it. */
public class AudioRegistration {
	private String _encodingName;
	private int _clockRate;
	private int _channels;
	/**
	 * -1 until set means no static payload type.
	 */
	private int _staticPayloadType = -1;
	private boolean _preferred;
	private EmptyFunction<AudioCodec> _createCodecCallback;

	public String getEncodingName () { return _encodingName; }
	public void setEncodingName (String value) { _encodingName = value; }
	public int getClockRate () { return _clockRate; }
	public void setClockRate (int value) { _clockRate = value; }
	public int getChannels () { return _channels; }
	public void setChannels (int value) { _channels = value; }
	public int getStaticPayloadType () { return _staticPayloadType; }
	public void setStaticPayloadType (int value) { _staticPayloadType = value; }
	public boolean getPreferred () { return _preferred; }
	public void setPreferred (boolean value) { _preferred = value; }
	public void setCreateCodecCallback (EmptyFunction<AudioCodec> value) { _createCodecCallback = value; }

	public AudioRegistration () {
	}

	/** The key of the registration, the same as the key of the codecs it creates. */
	public String getKey () {
		// Registrations with the same name, clock rate and channel count share a key.
		return AudioCodec.createKey (_encodingName, _clockRate, _channels);
	}

	/** The encoding parameters of the SDP rtpmap: the channel count, left out (null) for mono. */
	public String getEncodingParameters () {
		// For example, 2 channels gives "2", so the rtpmap reads name/rate/2; mono gives null and
		// no third part.
		return (_channels > 1) ? IntegerExtensions.toString (_channels) : null;
	}

	/** Creates a codec through the factory and initializes it for the peer; null when the factory gives none. */
	public AudioCodec createCodec (CodecUsage usage, Conference conference, Link link, String peerId, Object peerState) throws Exception {
		// The callback must be set before this is called, or this throws NullPointerException.
		AudioCodec codec = _createCodecCallback.invoke ();
		if (codec != null) {
			// The registration's key is passed as the payload description.
			codec.initialize (usage, conference, link, _encodingName, peerState, getKey (), _clockRate, _channels);
		}
		return codec;
	}
}
