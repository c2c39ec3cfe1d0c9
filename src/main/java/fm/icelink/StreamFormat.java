package fm.icelink;

import fm.ArrayExtensions;
import fm.Dynamic;
import fm.IntegerExtensions;
import fm.Log;

/**
 * A media stream format.
 *
 * Do not provide a static payload type unless you absolutely need
 * to. An example of this is the static payload type 0 for PCMU audio at a
 * clocking rate of 8000 Hz. If this is not the case, leave the payload type
 * empty and let a dynamic type be assigned for you.
 */
public class StreamFormat extends fm.Dynamic
{
	/**
	 * Setters in this class are package-private, so code outside the package can fix these values
	 * only through the constructors.
	 */
	private int _clockRate;

	/**
	 * The clock rate. For example, 90000 is commonly used for
	 * video and 8000, 16000, 24000, 48000 for audio.
	 */
	public int getClockRate()
	{
		return _clockRate;
	}

	/**
	 * The clock rate. For example, 90000 is commonly used for
	 * video and 8000, 16000, 24000, 48000 for audio.
	 */
	void setClockRate(int value)
	{
		_clockRate = value;
	}

	private String _encodingName;

	/**
	 * The encoding name. Examples include OPUS for Opus, H264 for
	 * H.264, and PCMU for G.711 &mu;-law.
	 */
	public String getEncodingName()
	{
		return _encodingName;
	}

	/**
	 * The encoding name. Examples include OPUS for Opus, H264 for
	 * H.264, and PCMU for G.711 &mu;-law.
	 */
	void setEncodingName(String value)
	{
		_encodingName = value;
	}

	private String _encodingParameters;

	/**
	 * Additional encoding parameters. This is usually set to the
	 * number of audio channels for audio encodings and a list of
	 * parameters separated by semicolons for video.
	 */
	public String getEncodingParameters()
	{
		return _encodingParameters;
	}

	/**
	 * Additional encoding parameters. This is usually set to the
	 * number of audio channels for audio encodings and a list of
	 * parameters separated by semicolons for video.
	 */
	void setEncodingParameters(String value)
	{
		_encodingParameters = value;
	}

	/**
	 * A negative value, -1 by default, marks a payload type to be assigned dynamically.
	 */
	private int _payloadType;

	/**
	 * The payload type. Leave this unset to use a dynamically
	 * assigned payload type.
	 */
	public int getPayloadType()
	{
		return _payloadType;
	}

	/**
	 * The payload type. Leave this unset to use a dynamically
	 * assigned payload type.
	 */
	void setPayloadType(int value)
	{
		_payloadType = value;
	}

	/**
	 * Determines whether two stream formats are media format equivalent.
	 * @param format RHS Format.
	 */
	public boolean isEquivalent(StreamFormat format)
	{
		boolean result = false;
		if (format != null)
		{
			String rhsEncodingName = format.getEncodingName();
			String rhsEncodingParameters = format.getEncodingParameters();
			// Compares the name, clock rate and parameters with exact case, unlike
			// Stream.findFormat. The payload type is ignored, so dynamic and static formats can be
			// equivalent. A null argument gives false.
			result = (rhsEncodingName == null ? rhsEncodingName == this.getEncodingName() : rhsEncodingName.equals(this.getEncodingName())) && format.getClockRate() == this.getClockRate() && (rhsEncodingParameters == null ? rhsEncodingParameters == this.getEncodingParameters() : rhsEncodingParameters.equals(this.getEncodingParameters()));
		}
		return result;
	}

	/**
	 * Finds the negotiated format equivalent to this one, or null.
	 */
	StreamFormat getMatchingNegotiatedFormat(StreamFormat[] negotiatedFormats)
	{
		StreamFormat result = null;
		if (negotiatedFormats != null)
		{
			// The first equivalent entry wins. A warning is logged when nothing matches and when
			// the array is null, and null is returned in both cases.
			for (StreamFormat negotiatedFormat : negotiatedFormats)
			{
				if (negotiatedFormat.isEquivalent(this))
				{
					result = negotiatedFormat;
					break;
				}
			}
			if (result == null)
			{
				Log.warnFormat("Could not find a matching negotiated stream format ({0} stream formats compared).", new String[] { IntegerExtensions.toString(Integer.valueOf(ArrayExtensions.getLength(negotiatedFormats))) });
			}
		}
		else
		{
			Log.warn("Could not find any negotiated stream formats for comparison.");
		}
		return result;
	}

	/**
	 * Convert a JSON object representing a format state to a
	 *  format.
	 */
	public static StreamFormat fromJson(String json) throws Exception
	{
		return Serializer.deserializeStreamFormat(json);
	}

	/**
	 * Convert JSON objects representing a list of formats state to a
	 *  list of formats.
	 */
	public static StreamFormat[] fromJsonMultiple(String json) throws Exception
	{
		return Serializer.deserializeStreamFormatArray(json);
	}

	/**
	 * Create a dynamic RTP stream format with encoding parameters.
	 */
	public StreamFormat(String name, int clockRate, String encodingParameters) throws Exception
	{
		this(-1, name, clockRate, encodingParameters);
	}

	/**
	 * Create a static RTP stream format with encoding parameters.
	 */
	public StreamFormat(int payloadType, String encodingName, int clockRate, String encodingParameters) throws Exception
	{
		super();
		// Negative values are not rejected: any of them means dynamic assignment.
		if (payloadType > 127)
		{
			throw new Exception("Payload types greater than 127 are not allowed.");
		}
		// With RTP and RTCP sharing a port, a marker bit set on types 72 to 76 makes the second
		// byte 200 to 204 (72 + 128 = 200), the RTCP packet type range.
		if (payloadType >= 72 && payloadType <= 76)
		{
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}
		if (encodingName == null)
		{
			throw new Exception("Encoding name cannot be null.");
		}
		// Zero is allowed, and the name-only constructors use it.
		if (clockRate < 0)
		{
			throw new Exception("Clock rate cannot be negative.");
		}
		this.setPayloadType(payloadType);
		this.setEncodingName(encodingName);
		this.setClockRate(clockRate);
		this.setEncodingParameters(encodingParameters);
	}

	/**
	 * Create a dynamic RTP stream format.
	 */
	public StreamFormat(String name, int clockRate) throws Exception
	{
		this(-1, name, clockRate, null);
	}

	/**
	 * Create a dynamic RTP stream format.
	 */
	public StreamFormat(String name) throws Exception
	{
		this(-1, name, 0, null);
	}

	/**
	 * Create a static RTP stream format.
	 */
	public StreamFormat(int payloadType, String encodingName, int clockRate) throws Exception
	{
		this(payloadType, encodingName, clockRate, null);
	}

	/**
	 * Create a static RTP stream format.
	 */
	public StreamFormat(int payloadType, String encodingName) throws Exception
	{
		this(payloadType, encodingName, 0, null);
	}

	/**
	 * Fields keep Java defaults: the payload type is 0 rather than -1, and the encoding name is
	 * null.
	 */
	StreamFormat()
	{
	}

	/**
	 * Convert this stream format to its JSON object.
	 */
	public String toJson()
	{
		return toJson(this);
	}

	/**
	 * Convert a stream format to its JSON object.
	 */
	public static String toJson(StreamFormat streamFormat)
	{
		return Serializer.serializeStreamFormat(streamFormat);
	}

	/**
	 * Convert a list of formats to an array of JSON objects.
	 */
	public static String toJsonMultiple(StreamFormat[] streamFormats)
	{
		return Serializer.serializeStreamFormatArray(streamFormats);
	}
}
