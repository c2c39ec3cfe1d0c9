package fm.icelink.webrtc;

import fm.IntegerExtensions;
import fm.StringExtensions;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

/** Base of the audio, video and data-channel codecs: the encoding name, clock rate and payload type, and a destroy that waits for a running encode or decode. */
public abstract class Codec {
	private String _encodingName;
	private int _clockRate;
	/**
	 * -1 until a payload type is negotiated and set.
	 */
	private int _payloadType = -1;
	private boolean _initialized;

	/** Set while an encode or a decode runs, and once a destroy has begun. */
	protected volatile boolean __encoding;
	protected volatile boolean __decoding;
	protected volatile boolean __destroying;

	public String getEncodingName () { return _encodingName; }
	public int getClockRate () { return _clockRate; }
	/** The RTP payload type negotiated for this codec; -1 until it is set. */
	public int getPayloadType () { return _payloadType; }
	public void setPayloadType (int value) { _payloadType = value; }

	protected Codec () {
	}

	/**
	 * Creates a key based on the specified encoding name and clock rate, such as "VP8:90000".
	 * @param encodingName The encoding name.
	 * @param clockRate The clock rate.
	 * @return The key.
	 */
	public static String createKey (String encodingName, int clockRate) {
		// The name is upper-cased, so "vp8" and "VP8" at 90000 both give "VP8:90000".
		return StringExtensions.format ("{0}:{1}", StringExtensions.toUpper (encodingName), IntegerExtensions.toString (clockRate));
	}

	/** A key for this codec, the same as the key of its registration. */
	public String getKey () {
		return createKey (_encodingName, _clockRate);
	}

	/** Stores the encoding name and clock rate; returns false, changing nothing, if the codec is already initialized. */
	protected synchronized boolean initializeBase (CodecUsage usage, Conference conference, Link link, String encodingName, Object state, String payloadDescription, int clockRate) {
		// A second call keeps the values of the first.
		if (_initialized) {
			return false;
		}
		_initialized = true;
		_encodingName = encodingName;
		_clockRate = clockRate;
		return true;
	}

	/** Marks the codec as destroying, so no new encode or decode starts, waits up to a second for a running one to end, then runs destroy() once. */
	void destroyInternal () {
		// The flag is set under the lock so only one caller goes on to destroy().
		synchronized (this) {
			if (__destroying) {
				return;
			}
			__destroying = true;
		}
		// Polls every 10 ms at most 100 times, about a second; destroy() then runs even if an
		// encode or decode is still going.
		for (int i = 0; i < 100 && (__encoding || __decoding); i++) {
			try {
				Thread.sleep (10);
			} catch (InterruptedException ex) {
				// An interrupt ends the wait and destroy() runs at once.
				break;
			}
		}
		destroy ();
	}

	public abstract void processRTCP (RTCPPacket[] packets);

	public abstract void destroy ();
}
