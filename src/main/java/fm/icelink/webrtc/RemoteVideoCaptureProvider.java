/*
 * Receives one remote peer's video from a Link and turns its RTP packets into raised video frames,
 * while passing RTCP on to the decoders and the render provider. start registers two stored
 * handlers on the link. Each RTP packet may be randomly dropped or held back, then goes through
 * receive, a per-payload-type jitter buffer and processPacket. From there RED packets are
 * unwrapped by the FecReceiver, which hands them back through fecReceiverCallback, and other
 * packets go straight to receivePacket for depacketizing and decoding. Sequence gaps and decoder
 * keyframe requests send PLIs, throttled by a static timestamp that every instance in the process
 * shares.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.ByteExtensions;
import fm.DateExtensions;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.Log;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveRTCPArgs;
import fm.icelink.LinkReceiveRTPArgs;
import fm.icelink.RTCPPacket;
import fm.icelink.RTCPPliPacket;
import fm.icelink.RTPPacket;
import fm.icelink.Stream;
import fm.icelink.StreamType;

import java.util.ArrayList;
import java.util.HashMap;

class RemoteVideoCaptureProvider extends VideoCaptureProvider
{
    /* Private Static */
	private static long _lastPLITimestamp = -1;

    /* Private */
	private boolean _bypassDecode;
	private VideoCodec[] _codecs;
	private boolean _disablePLI;
	private Link _link;
	private Stream _negotiatedStream;
	private RemoteVideoRenderProvider _renderProvider;
	private VideoStream _stream;
	private int _streamIndex;
	/**
	 * Percentage from 0 to 100, kept in range by the setter; 0 turns simulated loss off.
	 */
	private int __dropPacketProbability = 0;

	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}
	public void setDropPacketProbability(int value)
	{
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
		__dropPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private int __delayPacketProbability = 0;

	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}
	public void setDelayPacketProbability(int value)
	{
		__delayPacketProbability = MathAssistant.max(MathAssistant.min(value, 100), 0);
	}

	private int __delayPacketMaximum = 0;

	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}
	public void setDelayPacketMaximum(int value)
	{
		// Only the lower bound is clamped, so -3 becomes 0 and there is no upper limit.
		__delayPacketMaximum = MathAssistant.max(value, 0);
	}

	@Override
	public void destroy()
	{
		for (VideoCodec videoCodec : getCodecs())
		{
			Log.infoFormat("Destroying video decoder: {0}", new String[] { videoCodec.getKey() });
			// Each codec is destroyed in its own try, so one failure is logged and the rest are
			// still destroyed.
			try
			{
				videoCodec.destroyInternal();
			}
			catch (Exception ex)
			{
				Log.error(StringExtensions.format("Could not destroy video decoder: {0}", videoCodec.getKey()), ex);
			}
		}
	}

	/**
	 * Both maps are keyed by payload type as a decimal string; a later codec with the same payload
	 * type replaces an earlier one.
	 */
	private HashMap<String, VideoCodec> _codecHash = new HashMap<String, VideoCodec>();
	private HashMap<String, RemoteCaptureJitterBuffer> _jitterBufferHash = new HashMap<String, RemoteCaptureJitterBuffer>();
	/**
	 * Held-back packets are released only inside onLinkReceiveRTP, so one becomes due only when
	 * another RTP packet arrives after its ready time.
	 */
	private ArrayList<RemoteCaptureDelayedReceiveArgs> _delayedReceives = new ArrayList<RemoteCaptureDelayedReceiveArgs>();
	/**
	 * -1 means no packet has been sequenced yet.
	 */
	private int _lastSequenceNumber = -1;
	/**
	 * Both payload types stay 0 when no codec has the matching encoding name.
	 */
	private int _redPayloadType;
	private int _fecPayloadType;
	private FecReceiver _fecReceiver;

	/**
	 * Called by the FecReceiver with unwrapped or recovered media; packets that fail to parse are
	 * dropped.
	 */
	final void fecReceiverCallback(
		FecRawPacket packet)
		throws Exception
	{
		// Convert the packet back to RTP.
		RTPPacket rtpReceivePacket = RTPPacket.parseBytes(
			packet.getData(),
			packet.getLength());

		if (rtpReceivePacket != null)
		{
			// Process the packet.
			receivePacket(rtpReceivePacket);
		}
	}

	private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
	final void onLinkReceiveRTP(
		LinkReceiveRTPArgs args)
	{
		// The probability check short-circuits, so no random draw is made while simulation is off.
		if (getDropPacketProbability() == 0 || !super.shouldDropPacket(getDropPacketProbability()))
		{
			// Capture the time of the packet receive.
			long captureTime = DateExtensions.getTicks(DateExtensions.getUtcNow());

			// The delay from getPacketDelay is multiplied by 10000 to match the tick units of
			// captureTime.
			if (getDelayPacketProbability() != 0 && super.shouldDelayPacket(getDelayPacketProbability()))
			{
				// Delay the receipt of the packet.
				_delayedReceives.add(
					new RemoteCaptureDelayedReceiveArgs(
						args,
						captureTime + (super.getPacketDelay(getDelayPacketMaximum()) * 10000)));
			}
			else
			{
				// Receive the packet.
				receive(args);
			}

			// Receive any pending delayed packets.
			for (int i = 0; i < ArrayListExtensions.getCount(_delayedReceives); i++)
			{
				RemoteCaptureDelayedReceiveArgs delayedReceiveArgs = ArrayListExtensions.getItem(_delayedReceives).get(i);
				if (delayedReceiveArgs.isReady(captureTime))
				{
					ArrayListExtensions.removeAt(_delayedReceives, i);
					// removeAt shifts later items down, so i is stepped back; with [a, b] and a
					// due, i goes to -1 and the loop then checks b at 0.
					i--;
					receive(delayedReceiveArgs.getReceiveArgs());
				}
			}
		}
	}

	private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;
	final void onLinkReceiveRTCP(
		LinkReceiveRTCPArgs args)
	{
		try
		{
			// Get the RTCP stream type.
			StreamType rtcpStreamType = args.getStream().getType();

			// If packet is video, process packet.
			if (rtcpStreamType != null ? rtcpStreamType.equals(StreamType.Video) : rtcpStreamType == StreamType.Video)
			{
				// Muting stops RTCP from reaching the decoders, but the render provider still
				// receives it below.
				if (!super.getIsMuted())
				{
					for (VideoCodec decoder : getCodecs())
					{
						decoder.processRTCP(args.getPackets());
					}
				}
				if (getRenderProvider() != null)
				{
					getRenderProvider().enqueueRtcpPackets(args.getPackets());
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote video RTCP frame.", ex);
		}
	}

	public RemoteVideoCaptureProvider(
		Link link,
		Stream negotiatedStream,
		VideoStream stream,
		int streamIndex,
		VideoCodec[] codecs,
		RemoteVideoRenderProvider renderProvider,
		int jitterMin,
		int jitterMax)
	{
		setLink(link);
		setNegotiatedStream(negotiatedStream);
		setStream(stream);
		setStreamIndex(streamIndex);
		setCodecs(codecs);
		setRenderProvider(renderProvider);

		for (VideoCodec videoCodec : codecs)
		{
			HashMapExtensions.getItem(_codecHash).put(IntegerExtensions.toString(videoCodec.getPayloadType()), videoCodec);
			// Every codec gets its own jitter buffer, using its clock rate and the shared
			// jitterMin and jitterMax bounds.
			HashMapExtensions.getItem(_jitterBufferHash).put(
				IntegerExtensions.toString(videoCodec.getPayloadType()),
				new RemoteCaptureJitterBuffer(
					"video",
					videoCodec.getClockRate(),
					jitterMin,
					jitterMax));

			// Encoding names are compared case-insensitively.
			String encodingName = StringExtensions.toLower(videoCodec.getEncodingName());
			if (encodingName != null ? encodingName.equals(StringExtensions.toLower(VideoStream.getRedEncodingName())) : encodingName == StringExtensions.toLower(VideoStream.getRedEncodingName()))
			{

				_redPayloadType = videoCodec.getPayloadType();
			}
			if (encodingName != null ? encodingName.equals(StringExtensions.toLower(VideoStream.getUlpFecEncodingName())) : encodingName == StringExtensions.toLower(VideoStream.getUlpFecEncodingName()))
			{

				_fecPayloadType = videoCodec.getPayloadType();
			}
		}

		_fecReceiver = new FecReceiver(
				new SingleAction<FecRawPacket>() {
					public void invoke(FecRawPacket packet) {
				// Exceptions from the callback are discarded here, so they never reach the
				// FecReceiver.
				try
				{
					fecReceiverCallback(packet);
				}
				catch (Exception ex)
				{
				}
					}
				});

		// The handlers are kept in fields so that start and stop add and remove the same
		// instances.
		_onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
			public void invoke(LinkReceiveRTPArgs args) {
				try
				{
					onLinkReceiveRTP(args);
				}
				catch (Exception ex)
				{
				}
			}
		};
		_onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
			public void invoke(LinkReceiveRTCPArgs args) {
				try
				{
					onLinkReceiveRTCP(args);
				}
				catch (Exception ex)
				{
				}
			}
		};
	}

	void sendPLI(
		long ssrc,
		String reason)
		throws Exception
	{
		long currentTimestamp = DateExtensions.getTicks(DateExtensions.getUtcNow());
		long lastTimestamp = _lastPLITimestamp;

		// Throttle: a PLI goes out only if none was sent before or more than 10000000 ticks have
		// passed. For example, last 5000000 and now 12000000 gives 7000000, so it is skipped.
		if (lastTimestamp == -1 || (currentTimestamp - lastTimestamp) > 10000000)
		{
			Log.infoFormat("Sending PLI for video stream. {0}", new String[] { reason });
			RTCPPliPacket pliPacket = new RTCPPliPacket();
			pliPacket.setMediaSourceSynchronizationSource(ssrc);
			getLink().sendRTCP(
				getStream(),
				new RTCPPacket[] { pliPacket });
			// The timestamp is set only after sendRTCP returns, so if the send throws, the next
			// request tries again.
			_lastPLITimestamp = currentTimestamp;
		}
	}
	private void processPacket(RTPPacket packet) throws Exception
	{
		// Gaps are counted on packets in the order the jitter buffer releases them. Packets
		// recovered through FEC go to receivePacket directly and are not counted.
		int droppedPackets = updateSequenceNumber(packet);
		if (droppedPackets > 0 && !getDisablePLI())
		{

			sendPLI(packet.getSynchronizationSource(), "Packet sequence violated.");
		}

		// RED packets are handed to the FecReceiver, and their media comes back through
		// fecReceiverCallback instead of this method.
		if (packet.getPayloadType() == _redPayloadType)
		{
			try
			{
				byte[] packetData = packet.getBytes();
				if (_fecReceiver.addReceivedRedPacket(
						RTPPacket.getHeaderLength(),
						packet.getSequenceNumber(),
						packetData,
						ArrayExtensions.getLength(packetData),
						_fecPayloadType))
				{

					// Process the received packet as if it was a normal RTP packet.
					if (!_fecReceiver.processReceivedFec())
					{
						Log.warn("Could not process received FEC for video stream.");
					}
				}
				else
				{
					Log.warn("Could not add received RED packet for video stream.");
				}
			}
			catch (Exception ex)
			{
				Log.error("An exception occurred while processing a RED packet.", ex);
			}
		}
		else
		{
			receivePacket(packet);
		}
	}
	private void receive(LinkReceiveRTPArgs args)
	{
		try
		{
			// Get the RTP stream type.
			StreamType rtpStreamType = args.getStream().getType();

			// Only process unmuted video packets for this stream index.
			if (super.getIsMuted() || !(rtpStreamType != null ? rtpStreamType.equals(StreamType.Video) : rtpStreamType == StreamType.Video) || args.getStreamIndex() != getStreamIndex())
			{
				return;
			}

			// Get the jitter buffer.
			RemoteCaptureJitterBuffer jitterBuffer;
			Holder<RemoteCaptureJitterBuffer> out_jitterBuffer = new Holder<RemoteCaptureJitterBuffer>(null);
			boolean tryGetValue = HashMapExtensions.tryGetValue(_jitterBufferHash, ByteExtensions.toString(args.getPacket().getPayloadType()), out_jitterBuffer);
			jitterBuffer = out_jitterBuffer.getValue();
			// Without a buffer for this payload type the packet is processed at once. It then has
			// no codec either, so receivePacket ignores it after its sequence number is counted.
			if (tryGetValue)
			{
				// Push the packet.
				if (!jitterBuffer.push(args.getPacket()))
				{
					// pull still runs after a rejected push, so packets that are already ready
					// continue to flow.
					Log.debug("Discarding late video packet.");
				}

				// Pull the packets.
				RTPPacket[] rtpSendPackets = jitterBuffer.pull();

				// Process pulled packets.
				for (RTPPacket rtpSendPacket : rtpSendPackets)
				{
					processPacket(rtpSendPacket);
				}
			}
			else
			{
				// Process the received packet.
				processPacket(args.getPacket());
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote video frame.", ex);
		}
	}

	private void receivePacket(RTPPacket rtpPacket) throws Exception
	{
		// Get the decoder.
		VideoCodec decoder;
		Holder<VideoCodec> out_decoder = new Holder<VideoCodec>(null);
		boolean tryGetValue = HashMapExtensions.tryGetValue(_codecHash, ByteExtensions.toString(rtpPacket.getPayloadType()), out_decoder);
		decoder = out_decoder.getValue();
		// Packets whose payload type has no codec are silently ignored.
		if (tryGetValue)
		{
			// Depacketize the packet.
			byte[] rawFrame = decoder.depacketize(rtpPacket);

			// When depacketize returns null, nothing is raised and no keyframe check is made.
			if (rawFrame != null)
			{
				// If bypassing the decoder, raise the raw frame.
				if (getBypassDecode())
				{
					// In bypass mode the undecoded bytes are raised with width and height 0, and
					// the decoder is not consulted.
					super.raiseFrame(new VideoBuffer(0, 0, new VideoPlane(rawFrame)));
				}
				// Otherwise, decode the raw frame.
				else
				{
					// Decode the raw frame.
					VideoBuffer videoBuffer = decoder.decodeInternal(rawFrame);

					if (videoBuffer != null)
					{
						// Raise any previous buffers.
						if (videoBuffer.getPreviousBuffers() != null)
						{
							// Earlier buffers are raised before the current one so frames go out
							// in order.
							for (VideoBuffer previousBuffer : videoBuffer.getPreviousBuffers())
							{
								super.raiseFrame(previousBuffer);
							}
						}

						// Raise the buffer.
						super.raiseFrame(videoBuffer);
					}

					// Possibly send a PLI.
					if (decoder.decoderNeedsKeyFrame())
					{
						sendPLI(rtpPacket.getSynchronizationSource(), "Decoder needs keyframe.");
					}
				}
			}
		}
	}

	public boolean getBypassDecode()
	{
		return _bypassDecode;
	}

	public void setBypassDecode(boolean bypassDecode)
	{
		_bypassDecode = bypassDecode;
	}

	public VideoCodec[] getCodecs()
	{
		return _codecs;
	}
	private void setCodecs(VideoCodec[] value)
	{
		_codecs = value;
	}

	/**
	 * Gets a value indicating whether PLIs are disabled.
	 */
	public boolean getDisablePLI()
	{
		return _disablePLI;
	}
	public void setDisablePLI(boolean value)
	{
		_disablePLI = value;
	}

	@Override
	public String[] getDeviceNames()
	{
		// The single device name is the peer id of the link, or there are none when no link is
		// set.
		return getLink() == null ? new String[0] : new String[] { getLink().getPeerId() };
	}
	@Override
	public int getFrontDeviceNumber()
	{
		// There is only one remote source, so both device numbers are 0.
		return 0;
	}
	@Override
	public int getRearDeviceNumber()
	{
		return 0;
	}
	@Override
	public void initialize(VideoCaptureInitializeArgs args)
	{
	}
	@Override
	public Object getPreviewControl()
	{
		return null;
	}

	@Override
	public String getLabel()
	{
		// The label lists every codec's encoding name, such as "Remote Video Capture (A, B)".
		ArrayList<String> labels = new ArrayList<String>();
		for (VideoCodec decoder : getCodecs())
		{
			labels.add(decoder.getEncodingName());
		}
		return StringExtensions.format("Remote Video Capture ({0})", StringExtensions.join(", ", labels.toArray(new String[0])));
	}

	public Link getLink()
	{
		return _link;
	}
	private void setLink(Link value)
	{
		_link = value;
	}

	public Stream getNegotiatedStream()
	{
		return _negotiatedStream;
	}
	private void setNegotiatedStream(Stream value)
	{
		_negotiatedStream = value;
	}

	public RemoteVideoRenderProvider getRenderProvider()
	{
		return _renderProvider;
	}
	private void setRenderProvider(RemoteVideoRenderProvider value)
	{
		_renderProvider = value;
	}

	public VideoStream getStream()
	{
		return _stream;
	}
	private void setStream(VideoStream value)
	{
		_stream = value;
	}

	public int getStreamIndex()
	{
		return _streamIndex;
	}
	private void setStreamIndex(int value)
	{
		_streamIndex = value;
	}

	@Override
	public boolean start()
	{
		// Removing before adding keeps a repeated start from registering the handlers twice.
		getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		getLink().addOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
		return true;
	}
	@Override
	public void stop()
	{
		// After stop no more packets arrive, so any packets still held for delay stay undelivered.
		getLink().removeOnReceiveRTP(_onLinkReceiveRTPEvent);
		getLink().removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
	}

	private int updateSequenceNumber(RTPPacket packet)
	{
		// Returns the number of packets missing between this packet and the last one. With 10 then
		// 11 the delta is 1, giving 0; with 10 then 13 it gives 2. A repeat gives -1, which sends
		// no PLI.
		if (_lastSequenceNumber > -1)
		{
			int sequenceNumberDelta = RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastSequenceNumber);
			_lastSequenceNumber = packet.getSequenceNumber();
			return sequenceNumberDelta - 1;
		}
		// The first packet only sets the baseline and never counts as a gap.
		_lastSequenceNumber = packet.getSequenceNumber();
		return 0;
	}
}
