package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Conference;
import fm.icelink.Link;

/** An RTP data-channel codec registered with DataChannelStream: its encoding name and clock rate, static payload type (-1 for none), whether it is preferred in negotiation, and the factory that creates it. */
public class DataChannelRegistration {
	private String _encodingName;
	private int _clockRate;
	/**
	 * Payload types are never negative, so -1 can only mean "none".
	 */
	private int _staticPayloadType = -1;
	private boolean _preferred;
	private EmptyFunction<DataChannelCodec> _createCodecCallback;

	public String getEncodingName () { return _encodingName; }
	public void setEncodingName (String value) { _encodingName = value; }
	public int getClockRate () { return _clockRate; }
	public void setClockRate (int value) { _clockRate = value; }
	public int getStaticPayloadType () { return _staticPayloadType; }
	public void setStaticPayloadType (int value) { _staticPayloadType = value; }
	public boolean getPreferred () { return _preferred; }
	public void setPreferred (boolean value) { _preferred = value; }
	public void setCreateCodecCallback (EmptyFunction<DataChannelCodec> value) { _createCodecCallback = value; }

	public DataChannelRegistration () {
	}

	/** The key of the registration, the same as the key of the codecs it creates. */
	public String getKey () {
		// Depends only on encoding name and clock rate, so two registrations with the same pair
		// share a key.
		return DataChannelCodec.createKey (_encodingName, _clockRate);
	}

	/** The encoding parameters of the SDP rtpmap; data channels have none. */
	public String getEncodingParameters () {
		return null;
	}

	/** Creates a codec through the factory and initializes it for the peer; null when the factory gives none. */
	public DataChannelCodec createCodec (CodecUsage usage, Conference conference, Link link, String peerId, Object peerState) throws Exception {
		// setCreateCodecCallback must have been called first; with no factory this throws
		// NullPointerException.
		DataChannelCodec codec = _createCodecCallback.invoke ();
		if (codec != null) {
			// The key is passed as the payload description. initialize returns false for a codec
			// that was initialized before, and that result is not checked here.
			codec.initialize (usage, conference, link, _encodingName, peerState, getKey (), _clockRate);
		}
		return codec;
	}
}
