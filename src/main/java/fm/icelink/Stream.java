package fm.icelink;

import fm.ArrayExtensions;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * A stream.
 */
public class Stream extends fm.icelink.BaseStream
{
	private EncryptionMode[] __encryptionModes;

	/**
	 * The encryption mode.
	 */
	public EncryptionMode getEncryptionMode()
	{
		// The first entry stands for the whole list. A stream built by the package-private
		// constructor has no array here, hence the null check.
		EncryptionMode[] encryptionModes = getEncryptionModes();
		if (encryptionModes == null || ArrayExtensions.getLength(encryptionModes) == 0)
		{
			return EncryptionMode.Null;
		}
		else
		{
			return encryptionModes[0];
		}
	}

	/**
	 * The encryption mode.
	 */
	public void setEncryptionMode(EncryptionMode value) throws Exception
	{
		// This replaces the whole list with one entry. Any other modes are dropped.
		setEncryptionModes(new EncryptionMode[] { value });
	}

	/**
	 * The encryption modes.
	 */
	public EncryptionMode[] getEncryptionModes()
	{
		return __encryptionModes;
	}

	/**
	 * The encryption modes.
	 */
	public void setEncryptionModes(EncryptionMode[] value) throws Exception
	{
		if (value == null)
		{
			throw new Exception("Encryption modes cannot be null.");
		}
		// The array is kept as passed, not copied, so later changes made by the caller show
		// through.
		__encryptionModes = value;
	}

	private EncryptionRole __encryptionRole = EncryptionRole.Default;

	/**
	 * The encryption role.
	 */
	public EncryptionRole getEncryptionRole()
	{
		return __encryptionRole;
	}

	/**
	 * The encryption role.
	 */
	public void setEncryptionRole(EncryptionRole value)
	{
		__encryptionRole = value;
	}

	private StreamFormat[] __formats;

	/**
	 * The stream format.
	 */
	public StreamFormat getFormat()
	{
		StreamFormat[] formats = getFormats();
		if (formats == null || ArrayExtensions.getLength(formats) == 0)
		{
			return null;
		}
		else
		{
			// The first format is the primary one. Empty or unset formats give null, not an
			// exception.
			return formats[0];
		}
	}

	/**
	 * The stream format.
	 */
	public void setFormat(StreamFormat value) throws Exception
	{
		if (value == null) { throw new Exception("Format cannot be null."); }
		setFormats(new StreamFormat[] { value });
	}

	/**
	 * The stream formats.
	 */
	public StreamFormat[] getFormats()
	{
		return __formats;
	}

	/**
	 * The stream formats.
	 */
	public void setFormats(StreamFormat[] value) throws Exception
	{
		if (value == null) { throw new Exception("Formats cannot be null."); }
		// Kept as passed, not copied. An empty array is accepted here, even though the RTP
		// constructor rejects one.
		__formats = value;
	}

	private RtpMode _rtpMode;

	/**
	 * The RTP mode.
	 */
	public RtpMode getRtpMode()
	{
		return _rtpMode;
	}

	/**
	 * The RTP mode.
	 */
	public void setRtpMode(RtpMode value)
	{
		_rtpMode = value;
	}

	private boolean _disableKeepAliveThread;

	/**
	 * Do not send keep alive messages.
	 */
	public boolean getDisableKeepAliveThread()
	{
		return _disableKeepAliveThread;
	}

	/**
	 * Do not send keep alive messages.
	 */
	public void setDisableKeepAliveThread(boolean value)
	{
		_disableKeepAliveThread = value;
	}

	private String _sctpProtocol;

	/**
	 * SCTP Protocol
	 */
	public String getSctpProtocol()
	{
		return _sctpProtocol;
	}

	/**
	 * SCTP Protocol
	 */
	public void setSctpProtocol(String value)
	{
		_sctpProtocol = value;
	}

	private int _sctpChannelCount;

	/**
	 * SCTP Channel Count
	 */
	public int getSctpChannelCount()
	{
		return _sctpChannelCount;
	}

	/**
	 * SCTP Channel Count
	 */
	public void setSctpChannelCount(int value)
	{
		_sctpChannelCount = value;
	}

	private int _sctpPort;

	/**
	 * SCTP Port
	 */
	public int getSctpPort()
	{
		return _sctpPort;
	}

	/**
	 * SCTP Port
	 */
	public void setSctpPort(int value)
	{
		_sctpPort = value;
	}

	private long _sctpMaxMessageSize;

	/**
	 * SCTP Maximum Message Size
	 */
	public long getSctpMaxMessageSize()
	{
		return _sctpMaxMessageSize;
	}

	/**
	 * SCTP Maximum Message Size
	 */
	public void setSctpMaxMessageSize(long value)
	{
		_sctpMaxMessageSize = value;
	}

	private int _maxQueuedPackets;

	/**
	 * The maximum number of queued packets. Defaults to -1.
	 */
	public int getMaxQueuedPackets()
	{
		return _maxQueuedPackets;
	}

	/**
	 * The maximum number of queued packets. Defaults to -1.
	 */
	public void setMaxQueuedPackets(int value)
	{
		_maxQueuedPackets = value;
	}

	/**
	 * Finds a format by encoding name, ignoring case.
	 */
	public StreamFormat findFormat(String encodingName)
	{
		// Case-insensitive match on the name alone. The first matching format in array order wins,
		// so the order of formats sets precedence. A null name matches only a format whose own
		// name is null.
		for (StreamFormat format : getFormats())
		{
			String formatName = format.getEncodingName();
			if (formatName != null)
			{
				formatName = fm.StringExtensions.toUpper(formatName);
			}
			String name = encodingName == null ? null : fm.StringExtensions.toUpper(encodingName);
			if (formatName == null ? formatName == name : formatName.equals(name))
			{
				return format;
			}
		}
		return null;
	}

	/**
	 * Finds a format by encoding name (ignoring case), clock rate and
	 * encoding parameters (ignoring case).
	 */
	public StreamFormat findFormat(String encodingName, int clockRate, String encodingParameters)
	{
		// The name and parameters are compared without regard to case, and the clock rate must be
		// exact. A null on either side matches only a null on the other, so a format with
		// parameters "2" is not found by passing null.
		for (StreamFormat format : getFormats())
		{
			String formatName = format.getEncodingName();
			if (formatName != null)
			{
				formatName = fm.StringExtensions.toUpper(formatName);
			}
			String name = encodingName == null ? null : fm.StringExtensions.toUpper(encodingName);
			String formatParameters = format.getEncodingParameters();
			if (formatParameters != null)
			{
				formatParameters = fm.StringExtensions.toUpper(formatParameters);
			}
			String parameters = encodingParameters == null ? null : fm.StringExtensions.toUpper(encodingParameters);
			if ((formatName == null ? formatName == name : formatName.equals(name)) && format.getClockRate() == clockRate && (formatParameters == null ? formatParameters == parameters : formatParameters.equals(parameters)))
			{
				return format;
			}
		}
		return null;
	}

	/**
	 * Finds a format by encoding name (ignoring case) and clock rate.
	 */
	public StreamFormat findFormat(String encodingName, int clockRate)
	{
		for (StreamFormat format : getFormats())
		{
			String formatName = format.getEncodingName();
			if (formatName != null)
			{
				formatName = fm.StringExtensions.toUpper(formatName);
			}
			String name = encodingName == null ? null : fm.StringExtensions.toUpper(encodingName);
			if ((formatName == null ? formatName == name : formatName.equals(name)) && format.getClockRate() == clockRate)
			{
				return format;
			}
		}
		return null;
	}

	/** @exclude */
	void doRaiseReceiveRTCP(Link link, RTCPPacket[] packets, int streamIndex, int mediaIndex, Stream negotiatedStream)
	{
		// Builds the event arguments from this stream and the link, with the conference taken from
		// the link, then raises the base event. The other two receive helpers follow the same
		// pattern.
		StreamLinkReceiveRTCPArgs args = new StreamLinkReceiveRTCPArgs();
		args.setStream(this);
		args.setStreamIndex(streamIndex);
		args.setMediaIndex(mediaIndex);
		args.setConference(link.getConference());
		args.setLink(link);
		args.setDynamicProperties(super.getDynamicProperties());
		args.setPackets(packets);
		args.setNegotiatedStream(negotiatedStream);
		super.raiseReceiveRTCP(args);
	}

	/** @exclude */
	void doRaiseReceiveRTP(Link link, RTPPacket packet, int streamIndex, int mediaIndex, Stream negotiatedStream, StreamFormat streamFormat)
	{
		StreamLinkReceiveRTPArgs args = new StreamLinkReceiveRTPArgs();
		args.setStream(this);
		args.setStreamIndex(streamIndex);
		args.setMediaIndex(mediaIndex);
		args.setConference(link.getConference());
		args.setLink(link);
		args.setDynamicProperties(super.getDynamicProperties());
		args.setStreamFormat(streamFormat);
		args.setPacket(packet);
		args.setNegotiatedStream(negotiatedStream);
		super.raiseReceiveRTP(args);
	}

	/** @exclude */
	void doRaiseReceiveSCTP(Link link, SCTPMessage message, int channelIndex, int streamIndex, int mediaIndex, Stream negotiatedStream)
	{
		StreamLinkReceiveSCTPArgs args = new StreamLinkReceiveSCTPArgs();
		args.setStream(this);
		args.setStreamIndex(streamIndex);
		args.setMediaIndex(mediaIndex);
		args.setConference(link.getConference());
		args.setLink(link);
		args.setDynamicProperties(super.getDynamicProperties());
		args.setMessage(message);
		args.setChannelIndex(channelIndex);
		args.setNegotiatedStream(negotiatedStream);
		super.raiseReceiveSCTP(args);
	}
	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  clock rate, and encryption modes.
	 * @param encryptionModes encryption modes
	     */
	public static Stream createRtpStream(StreamType type, StreamFormat streamFormat, EncryptionMode[] encryptionModes) throws Exception
	{
		return new Stream(type, StreamProtocol.Rtp, streamFormat, encryptionModes);
	}

	/**
	 * Create a RTP stream with a given type, payload type, and encoding
	 *  name.
	 */
	public static Stream createRtpStream(StreamType type, StreamFormat streamFormat) throws Exception
	{
		return new Stream(type, StreamProtocol.Rtp, streamFormat);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding name,
	 *  clock rate, and encryption mode.
	 * @param streamFormats stream formats
	 * @param encryptionMode encryption mode
	     */
	public static Stream createRtpStream(StreamType type, StreamFormat[] streamFormats, EncryptionMode encryptionMode) throws Exception
	{
		return new Stream(type, StreamProtocol.Rtp, streamFormats, encryptionMode);
	}

	/**
	 * Create a RTP stream with a given type and payload types.
	 * @param streamFormats stream formats
	     */
	public static Stream createRtpStream(StreamType type, StreamFormat[] streamFormats) throws Exception
	{
		return new Stream(type, StreamProtocol.Rtp, streamFormats);
	}

	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  clock rate, and encryption mode.
	 * @param encryptionMode encryption mode
	     */
	public static Stream createRtpStream(StreamType type, StreamFormat streamFormat, EncryptionMode encryptionMode) throws Exception
	{
		return new Stream(type, StreamProtocol.Rtp, streamFormat, encryptionMode);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding name,
	 *  clock rate, and encryption modes.
	 * @param streamFormats stream formats
	 * @param encryptionModes encryption modes
	     */
	public static Stream createRtpStream(StreamType type, StreamFormat[] streamFormats, EncryptionMode[] encryptionModes) throws Exception
	{
		return new Stream(type, StreamProtocol.Rtp, streamFormats, encryptionModes);
	}

	/**
	 * Create an SCTP stream with a custom data stream protocol.
	 */
	public static Stream createSctpStream(String protocol) throws Exception
	{
		// No formats are needed because the SCTP branch of the constructor skips the format check.
		// The protocol set here overrides the default "icelink".
		Stream stream = new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[] { });
		stream.setSctpProtocol(protocol);
		return stream;
	}

	/**
	 * Create an SCTP stream.
	 */
	public static Stream createSctpStream() throws Exception
	{
		return new Stream(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[] { });
	}

	/**
	 * Create a RTP stream with a given media type, payload types, encoding
	 * names, clock rates, and encryption modes. At least one format and
	 * encryption mode must be specified.
	 */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, EncryptionMode[] encryptionModes) throws Exception
	{
		// The base class is set up first. Every setter below runs only after the checks pass, so a
		// rejected call leaves no partly configured stream behind.
		super(type, protocol);
		// Null arrays become empty ones, so the length checks below throw the stated message
		// rather than failing on null.
		formats = formats == null ? new StreamFormat[0] : formats;
		encryptionModes = encryptionModes == null ? new EncryptionMode[0] : encryptionModes;
		if (protocol == StreamProtocol.Sctp)
		{
			// SCTP always uses the default encryption mode and offers DTLS, whatever modes the
			// caller passed in.
			encryptionModes = new EncryptionMode[] { EncryptionMode.Default };
			super.setOfferDtls(true);
		}
		else
		{
			if (ArrayExtensions.getLength(formats) < 1)
			{
				throw new Exception("RTP streams require at least one format.");
			}
			if (ArrayExtensions.getLength(encryptionModes) < 1)
			{
				throw new Exception("RTP streams require at least one encryption mode.");
			}
		}
		this.setEncryptionModes(encryptionModes);
		this.setFormats(formats);
		// Defaults for every stream. The channel count is 65535 and the message size is 64 * 1024
		// = 65536. fromICEMediaStream overwrites these after construction.
		this.setRtpMode(RtpMode.Extended);
		super.setDirection(Direction.SendReceive);
		super.setMultiplexRtpRtcp(true);
		this.setSctpProtocol("icelink");
		this.setSctpChannelCount(65535);
		this.setSctpPort(5000);
		this.setSctpMaxMessageSize((long)(64 * 1024));
		this.setMaxQueuedPackets(-1);
		this.setDisableKeepAliveThread(false);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding name,
	 *  and clock rate.
	 */
	public Stream(StreamType type, StreamFormat[] streamFormats) throws Exception
	{
		this(type, StreamProtocol.Rtp, streamFormats);
	}

	/**
	 * Create a RTP stream with a given type and payload type.
	 */
	public Stream(StreamType type, StreamFormat streamFormat) throws Exception
	{
		this(type, StreamProtocol.Rtp, streamFormat);
	}

	/**
	 * Unlike the public constructors, this sets no formats, encryption modes or SCTP values.
	 * getFormat and getEncryptionMode therefore fall back to null and EncryptionMode.Null.
	 */
	Stream()
	{
		super(StreamType.Application, StreamProtocol.Rtp);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding names,
	 * clock rates, and encryption mode.
	 * @param streamFormats stream formats
	 * @param encryptionMode encryption mode
	     */
	public Stream(StreamType type, StreamFormat[] streamFormats, EncryptionMode encryptionMode) throws Exception
	{
		this(type, StreamProtocol.Rtp, streamFormats, encryptionMode);
	}

	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  clock rate, and encryption mode.
	 * @param encryptionMode encryption mode
	     */
	public Stream(StreamType type, StreamFormat streamFormat, EncryptionMode encryptionMode) throws Exception
	{
		this(type, StreamProtocol.Rtp, streamFormat, encryptionMode);
	}

	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  clock rate, and encryption modes.
	 * @param encryptionModes encryption modes
	     */
	public Stream(StreamType type, StreamFormat streamFormat, EncryptionMode[] encryptionModes) throws Exception
	{
		this(type, StreamProtocol.Rtp, streamFormat, encryptionModes);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding name,
	 *  clock rate, and encryption modes.
	 * @param streamFormats stream formats
	 * @param encryptionModes encryption modes
	     */
	public Stream(StreamType type, StreamFormat[] streamFormats, EncryptionMode[] encryptionModes) throws Exception
	{
		this(type, StreamProtocol.Rtp, streamFormats, encryptionModes);
	}

	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  clock rate, and encryption mode.
	 * @param encryptionMode encryption mode
	     */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat streamFormat, EncryptionMode encryptionMode) throws Exception
	{
		// The single format and mode are each wrapped in a one-element array.
		this(type, protocol, new StreamFormat[] { streamFormat }, new EncryptionMode[] { encryptionMode });
	}

	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  and clock rate.
	 */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat streamFormat) throws Exception
	{
		// With no mode given, EncryptionMode.Default is used.
		this(type, protocol, streamFormat, EncryptionMode.Default);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding name,
	 *  and clock rate.
	 */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] streamFormats) throws Exception
	{
		this(type, protocol, streamFormats, EncryptionMode.Default);
	}

	/**
	 * Create a RTP stream with a given type, payload types, encoding name,
	 *  clock rate, and encryption mode.
	 * @param streamFormats stream formats
	 * @param encryptionMode encryption mode
	     */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] streamFormats, EncryptionMode encryptionMode) throws Exception
	{
		this(type, protocol, streamFormats, new EncryptionMode[] { encryptionMode });
	}

	/**
	 * Create a RTP stream with a given type, payload type, encoding name,
	 *  clock rate, and encryption modes.
	 * @param encryptionModes encryption modes
	     */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat streamFormat, EncryptionMode[] encryptionModes) throws Exception
	{
		this(type, protocol, new StreamFormat[] { streamFormat }, encryptionModes);
	}

	static Stream fromICEMediaStream(ICEMediaStream iceMediaStream) throws Exception
	{
		ArrayList<StreamFormat> streamFormats = new ArrayList<StreamFormat>();
		for (ICEMediaFormat iceMediaFormat : iceMediaStream.getMediaFormats())
		{
			// The clock rate is narrowed to int, and payload types are copied unchanged.
			streamFormats.add(new StreamFormat(iceMediaFormat.getRtpPayloadType(), iceMediaFormat.getEncodingName(), iceMediaFormat.getClockRate(), iceMediaFormat.getEncodingParameters()));
		}
		StreamType mediaStreamType;
		String sdpMediaType = iceMediaStream.getSdpMediaType();
		// The SDP media type string must match one of the five known types exactly. Anything else
		// throws.
		if (sdpMediaType == null ? sdpMediaType == SDPMediaType.getAudio() : sdpMediaType.equals(SDPMediaType.getAudio()))
		{
			mediaStreamType = StreamType.Audio;
		}
		else if (sdpMediaType == null ? sdpMediaType == SDPMediaType.getVideo() : sdpMediaType.equals(SDPMediaType.getVideo()))
		{
			mediaStreamType = StreamType.Video;
		}
		else if (sdpMediaType == null ? sdpMediaType == SDPMediaType.getText() : sdpMediaType.equals(SDPMediaType.getText()))
		{
			mediaStreamType = StreamType.Text;
		}
		else if (sdpMediaType == null ? sdpMediaType == SDPMediaType.getApplication() : sdpMediaType.equals(SDPMediaType.getApplication()))
		{
			mediaStreamType = StreamType.Application;
		}
		else if (sdpMediaType == null ? sdpMediaType == SDPMediaType.getMessage() : sdpMediaType.equals(SDPMediaType.getMessage()))
		{
			mediaStreamType = StreamType.Message;
		}
		else
		{
			throw new Exception("Stream type not recognized.");
		}
		// The constructor's defaults are applied first and then overwritten by the values from the
		// ICE stream. For SCTP, the constructor replaces the ICE stream's encryption modes with
		// Default. OfferDtls is not copied here; only the SCTP branch of the constructor sets it.
		Stream stream = new Stream(mediaStreamType, iceMediaStream.getProtocol(), streamFormats.toArray(new StreamFormat[0]), iceMediaStream.getEncryptionModes());
		stream.setEncryptionRole(iceMediaStream.getEncryptionRole());
		stream.setRtpMode(iceMediaStream.getRtpMode());
		stream.setDirection(iceMediaStream.getDirection());
		stream.setMultiplexRtpRtcp(iceMediaStream.getMultiplexRtpRtcp());
		stream.setSctpProtocol(iceMediaStream.getSctpProtocol());
		stream.setSctpChannelCount(iceMediaStream.getSctpChannelCount());
		stream.setSctpPort(iceMediaStream.getSctpPort());
		stream.setSctpMaxMessageSize(iceMediaStream.getSctpMaxMessageSize());
		stream.setMaxQueuedPackets(iceMediaStream._maxQueuedPackets);
		stream.setDisableKeepAliveThread(iceMediaStream.getDisableKeepAliveThread());
		return stream;
	}

	/**
	 * Convert a JSON object representing a stream list state to a
	 *  stream.
	 */
	public static Stream fromJson(String json) throws Exception
	{
		return Serializer.deserializeStream(json);
	}

	/**
	 * Convert JSON objects representing a list of streams state to a
	 *  list of streams.
	 */
	public static Stream[] fromJsonMultiple(String json) throws Exception
	{
		return Serializer.deserializeStreamArray(json);
	}

	/** @exclude */
	ICEMediaStream toICEMediaStream(TransportAddress[] transportAddresses, int usernameTokenLength) throws Exception
	{
		IntegerHolder payloadCounter = new IntegerHolder(0);
		// The counter starts at 0, which turns off dynamic assignment, so any format with a
		// negative payload type throws. The counter value that comes back is not used.
		ICEMediaStream iceMediaStream = toICEMediaStream(this, 0, payloadCounter, transportAddresses, usernameTokenLength);
		payloadCounter.getValue();
		return iceMediaStream;
	}

	/**
	 * payloadCounterIn is the next dynamic payload type to hand out, and payloadCounterOut
	 * receives the next free one afterwards. For example, an input of 96 with formats of types -1,
	 * 0 and -1 yields 96, 0 and 97, and returns 98.
	 */
	static ICEMediaStream toICEMediaStream(Stream stream, int payloadCounterIn, IntegerHolder payloadCounterOut, TransportAddress[] transportAddresses, int usernameTokenLength) throws Exception
	{
		ArrayList<ICEMediaFormat> mediaFormats = new ArrayList<ICEMediaFormat>();
		int payloadCounter = payloadCounterIn;
		// Only RTP streams contribute media formats. Other protocols give an empty list and leave
		// the counter unchanged.
		if (stream.getProtocol() == null ? stream.getProtocol() == StreamProtocol.Rtp : stream.getProtocol().equals(StreamProtocol.Rtp))
		{
			for (StreamFormat streamFormat : stream.getFormats())
			{
				int payloadType = streamFormat.getPayloadType();
				// A negative payload type means the type is assigned dynamically. Static types
				// pass through as set.
				if (payloadType < 0)
				{
					// A counter of 0 means the caller allows no dynamic assignment.
					if (payloadCounter == 0)
					{
						throw new Exception("Stream payload type was expected but not found.");
					}
					// 127 is the ceiling for payload types, so no further dynamic type can be
					// given out.
					if (payloadCounter == 127)
					{
						throw new Exception("Stream payload type could not be dynamically assigned. No more payload types available.");
					}
					payloadType = payloadCounter;
					payloadCounter++;
				}
				mediaFormats.add(new ICEMediaFormat(payloadType, streamFormat.getEncodingName(), streamFormat.getClockRate(), streamFormat.getEncodingParameters()));
			}
		}
		// This is written before the type check below, so the counter is updated even when that
		// check throws.
		payloadCounterOut.setValue(payloadCounter);
		String mediaStreamType = stream.getType() == StreamType.Audio ? SDPMediaType.getAudio() : stream.getType() == StreamType.Video ? SDPMediaType.getVideo() : stream.getType() == StreamType.Text ? SDPMediaType.getText() : stream.getType() == StreamType.Application ? SDPMediaType.getApplication() : stream.getType() == StreamType.Message ? SDPMediaType.getMessage() : null;
		if (mediaStreamType == null)
		{
			throw new Exception("Stream type not recognized.");
		}
		ICEMediaStream iceMediaStream = new ICEMediaStream(transportAddresses, mediaFormats.toArray(new ICEMediaFormat[0]), mediaStreamType, stream.getProtocol(), stream.getRtpMode(), stream.getDirection(), stream.getEncryptionModes(), stream.getEncryptionRole(), stream.getOfferDtls(), stream.getMultiplexRtpRtcp(), stream.getSctpProtocol(), stream.getSctpChannelCount(), stream.getSctpPort(), stream.getSctpMaxMessageSize(), usernameTokenLength);
		// Copied straight through the field, since it is not among the constructor's arguments.
		iceMediaStream._maxQueuedPackets = stream.getMaxQueuedPackets();
		iceMediaStream.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());
		return iceMediaStream;
	}

	/**
	 * Convert a stream to its JSON object.
	 */
	public static String toJson(Stream stream)
	{
		return Serializer.serializeStream(stream);
	}

	/**
	 * Convert this stream to its JSON object.
	 */
	public String toJson()
	{
		return toJson(this);
	}

	/**
	 * Convert a list of streams to an array of JSON objects.
	 */
	public static String toJsonMultiple(Stream[] streams)
	{
		return Serializer.serializeStreamArray(streams);
	}

	/** @exclude */
	SDPMediaDescription toSDPMediaDescription() throws Exception
	{
		return toSDPMediaDescription(this);
	}

	static SDPMediaDescription toSDPMediaDescription(Stream stream) throws Exception
	{
		// passes through the ICE media stream form
		IntegerHolder len = new IntegerHolder(0);
		// The counter is 0, so a stream with any dynamic format throws here. There are no
		// transport addresses and the token length is 0.
		ICEMediaStream iceStream = Stream.toICEMediaStream(stream, 0, len, null, 0);
		len.getValue();
		return iceStream.toSDPMediaDescription();
	}

	static Stream fromSDPMediaDescription(SDPMediaDescription sdpMediaDescription, SDPMessage sdpMessage) throws Exception
	{
		// passes through the ICE media stream form
		return Stream.fromICEMediaStream(ICEMediaStream.fromSDPMediaDescription(sdpMediaDescription, sdpMessage, null, 0));
	}
}
