/*
 * Runs the reliable data channel protocol for one link on one SCTP stream. The constructor gives
 * each channel an odd SCTP stream index and files the same record under two keys: the channel
 * identifier, used by senders, and the index string, used for received messages. start subscribes
 * to the link's SCTP receive event and, when the flag is set, sends an open request on every
 * channel. Received control messages move a channel from Closed or Requested to Open, and only
 * Open channels pass data on to the channel's receive handlers. sendData buffers while a channel
 * is Closed, and the buffer is flushed when a remote open request is answered.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.Encoding;
import fm.HashMapExtensions;
import fm.IntegerExtensions;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Link;
import fm.icelink.LinkReceiveSCTPArgs;
import fm.icelink.SCTPMessage;
import fm.icelink.SendSCTPArgs;
import fm.icelink.Stream;

import java.util.ArrayList;
import java.util.HashMap;

class ReliableDataManager
{
	/**
	 * Keyed by the ReliableDataChannel identifier; sendData uses it to find the channel record.
	 */
	private HashMap<String, InternalReliableDataChannel> _channelsByGuidMap = new HashMap<String, InternalReliableDataChannel>();
	/**
	 * Keyed by the decimal string of the SCTP stream index, e.g. "3"; every received message and
	 * every open exchange looks up its channel here.
	 */
	private HashMap<String, InternalReliableDataChannel> _channelBySCTPIDMap = new HashMap<String, InternalReliableDataChannel>();
	/**
	 * When true, start sends open requests for all channels; when false, the manager waits for the
	 * remote side's requests.
	 */
	private boolean _isDTLSServer;

	/**
	 * Index of the negotiated stream this manager serves; SCTP events for other stream indexes on
	 * the link are ignored.
	 */
	private int _streamIndex;
	private Stream _stream;
	private Link _link;
	/**
	 * A single listener instance is kept so that stop and start remove exactly the subscription
	 * that was added. Exceptions are swallowed here because onLinkReceiveSCTP and receiveMessage
	 * already log their own failures.
	 */
	private SingleAction<LinkReceiveSCTPArgs> _onReceiveSCTP = new SingleAction<LinkReceiveSCTPArgs>() {
		public void invoke(LinkReceiveSCTPArgs args) {
			try
			{
				onLinkReceiveSCTP(args);
			}
			catch (Exception ex)
			{
			}
		}
	};

	/** 
	* Handles events before data channel reception.
	*/
	final void onLinkReceiveSCTP(LinkReceiveSCTPArgs args)
	{
		try
		{
			if (args.getStreamIndex() != _streamIndex)
			{
				return;
			}

			receiveMessage(args);
		}
		catch (Exception ex)
		{
			Log.error("Could not capture remote reliable data frame.", ex);
		}
	}

	/** 
	* Opens outgoing channel - called by DTLS server when reached.
	*/
	public void openChannel(InternalReliableDataChannel channel)
	{
		Log.debugFormat("IceLink WebRTC: requesting to open channel {0}", new String[] { IntegerExtensions.toString(channel.getSCTPChannelIndex()) });

		// The state becomes Requested before the request goes out. From then on, sendData sends at
		// once instead of buffering, and it sends ordered until the ack arrives.
		channel.setState(ReliableChannelState.Requested);

		byte type = ReliableChannelType.getDataChannelReliable();

		// An unordered channel asks for the unordered reliable type in its open request; the open
		// message itself is always sent ordered.
		if (channel.getChannelInfo().getUnordered())
		{
			type = ReliableChannelType.getDataChannelReliableUnordered();
		}

		WebRTCDCEPDataChannelOpen open = new WebRTCDCEPDataChannelOpen(type, channel.getChannelInfo().getLabel(), channel.getChannelInfo().getSubprotocol());
		// PPI 50 marks a control message; receivers parse such payloads as open or ack messages
		// instead of user data.
		sendSCTP(open.getBytes(), channel.getSCTPChannelIndex(), false, 50L);
	}

	/** 
	* Processes incoming channel reception acknowledgement.
	*/
	public void processChannelOpenAck(WebRTCDCEPDataChannelAck ack, int channelIndex) throws Exception{
		// Called only from receiveMessage, after the index was found in the map. An ack on a
		// channel that is not Requested, such as a second ack after it opened, throws and is
		// logged by the caller. No buffered messages are sent here.
		InternalReliableDataChannel channel = HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(channelIndex));

		ReliableChannelState state = channel.getState();
		if (!(state == null ? ReliableChannelState.Requested == null : state.equals(ReliableChannelState.Requested)))
		{
			throw new Exception(StringExtensions.format("Received channel open acknowledgement on channel {0}, but this channel is not in the channel requested state.", IntegerExtensions.toString(channelIndex)));
		}

		channel.setState(ReliableChannelState.Open);
	}

	/** 
	* Entry point for new messages - processes incoming channel open requests and prepares the data channel on open.
	*/
	public void receiveMessage(LinkReceiveSCTPArgs args)
	{
		try
		{
			byte[] messageBytes = null;
			String messageString = null;

			// Messages on even indexes, or on indexes past the configured channels, are logged and
			// dropped; with two channels only "1" and "3" are known.
			if (!_channelBySCTPIDMap.containsKey(IntegerExtensions.toString(args.getChannelIndex())))
			{
				Log.debugFormat("IceLink WebRTC: attempt to communicate on an unassigned channel {0}", new String[] { IntegerExtensions.toString(args.getChannelIndex()) });
				return;
			}

			InternalReliableDataChannel channel = HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(args.getChannelIndex()));
			if (channel == null)
			{
				throw new Exception(StringExtensions.format("IceLink WebRTC: Channel ID {0} could not be retrieved.", args.getChannelIndex()));
			}

			ReliableChannelState state = channel.getState();
			// Open channels accept only user data. PPIs 56 and 57 carry the one-byte filler from
			// sendData, so their payload is ignored and an empty string or empty array is raised
			// instead.
			if (state == null ? ReliableChannelState.Open == null : state.equals(ReliableChannelState.Open))
			{
				if (args.getMessage().getPayloadType() == 56L)
				{
					messageString = "";
				}
				else if (args.getMessage().getPayloadType() == 51L)
				{
					// PPI 51 is decoded as UTF-8 over the whole payload.
					messageString = Encoding.getUTF8().getString(args.getMessage().getPayload(), 0, ArrayExtensions.getLength(args.getMessage().getPayload()));
				}
				else if (args.getMessage().getPayloadType() == 57L)
				{
					messageBytes = new byte[0];
				}
				else if (args.getMessage().getPayloadType() == 53L)
				{
					messageBytes = args.getMessage().getPayload();
				}
				else if (args.getMessage().getPayloadType() == 50L)
				{
					throw new Exception("IceLinkWebRTC: received a webrtc dcep message on an open channel. This scenario is not supported.");
				}
				else
				{
					throw new Exception("IceLinkWebRTC: received a webrtc message of an unknown type.");
				}

				// Exactly one of the two is set at this point, so each message raises one receive
				// callback on the public channel, carrying this manager's link.
				if (messageString != null)
				{
					channel.getChannelInfo().raiseOnReceiveString(_link, messageString);
				}
				else
				{
					channel.getChannelInfo().raiseOnReceiveBytes(_link, messageBytes);
				}
			}
			else if (state == null ? ReliableChannelState.Closed == null : state.equals(ReliableChannelState.Closed))
			{
				// opening remotely opened channel
				if (args.getMessage().getPayloadType() == 50L)
				{
					// In the Closed state only a control message of type 3, cast to an open
					// request, is accepted. Other payload types on a Closed channel are dropped
					// without a log, and a malformed control message throws to the outer handler.
					WebRTCDCEPMessage message = WebRTCDCEPMessage.parseBytes(args.getMessage().getPayload(), 0);

					if (message == null || message.getMessageType() != 3)
					{
						throw new Exception("IceLink WebRTC: received an invalid webrtc message");
					}
					try
					{
						Log.debugFormat("IceLink WebRTC: received request to open a reliable channel {0}. Responding.", new String[] { IntegerExtensions.toString(args.getChannelIndex()) });
						// Errors from answering the request, such as a failed state check, are
						// logged here and do not reach the outer catch.
						respondToOpenChannelRequest((WebRTCDCEPDataChannelOpen)message, args.getChannelIndex());
					}
					catch (Exception ex)
					{
						Log.error(StringExtensions.format("IceLink WebRTC: could not process incoming channel open request: {0}", ex.getMessage()));
					}
				}
			}
			else if (state == null ? ReliableChannelState.Requested == null : state.equals(ReliableChannelState.Requested))
			{
				// confirming opening locally opened channel
				if (args.getMessage().getPayloadType() == 50L)
				{
					// In the Requested state only type 2, cast to an ack, completes the open; user
					// data arriving before the ack is not delivered.
					WebRTCDCEPMessage message = WebRTCDCEPMessage.parseBytes(args.getMessage().getPayload(), 0);

					if (message == null || message.getMessageType() != 2)
					{
						throw new Exception("IceLinkWebRTC: received an invalid webrtc message");
					}
					try
					{
						Log.debugFormat("IceLink WebRTC: remote party acknowledged opening reliable channel {0} for communication.", new String[] { IntegerExtensions.toString(args.getChannelIndex()) });
						processChannelOpenAck((WebRTCDCEPDataChannelAck)message, args.getChannelIndex());
					}
					catch (Exception ex)
					{
						Log.error(StringExtensions.format("IceLink WebRTC: could not process incoming channel open request: {0}", ex.getMessage()));
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not process the reliable channel onFrame event.", ex);
		}
	}

	/** 
	* Handles incoming requests to open a channel.
	*/
	public void respondToOpenChannelRequest(WebRTCDCEPDataChannelOpen channelOpenRequest, int channelIndex) throws Exception{
		InternalReliableDataChannel sctpRelatedChannel = HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(channelIndex));

		ReliableChannelState state = sctpRelatedChannel.getState();
		if (!(state == null ? ReliableChannelState.Closed == null : state.equals(ReliableChannelState.Closed)))
		{
			throw new Exception(StringExtensions.format("Received channel open request on channel {0}, which is not in closed state. Check channel ownership convention.", IntegerExtensions.toString(channelIndex)));
		}

		Log.debugFormat("IceLink WebRTC: opening channel {0} on request", new String[] { IntegerExtensions.toString(channelIndex) });

		// The state is set to Open before the ack and the buffered messages go out, so later
		// sendData calls send directly instead of adding to the buffer.
		HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(channelIndex)).setState(ReliableChannelState.Open);

		// send an ACK message
		WebRTCDCEPDataChannelAck ack = new WebRTCDCEPDataChannelAck();
		sendSCTP(ack.getBytes(), channelIndex, false, 50L);

		// empty out the buffer
		for (ReliableMessage buffered : HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(channelIndex)).getOutgoingBuffer())
		{
			// Buffered messages go out after the ack on the same stream index. They keep the order
			// they were queued in, their original PPI and the channel's unordered setting.
			sendSCTP(buffered.getPayload(), channelIndex, HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(channelIndex)).getChannelInfo().getUnordered(), buffered.getPPI());
		}

		// The buffer is replaced with a fresh list so that flushed messages are not sent a second
		// time.
		HashMapExtensions.getItem(_channelBySCTPIDMap).get(IntegerExtensions.toString(channelIndex)).setOutgoingBuffer(new ArrayList<ReliableMessage>());
	}

	/** 
	* Send data - buffers if needed, raises an exception if something is wrong.
	*/
	public void sendData(ReliableDataChannel channelGuid, byte[] data, long pPI) throws Exception{
		boolean unordered = channelGuid.getUnordered();
		byte[] payload;
		// Empty messages travel as a one-byte zero payload. sendString("") arrives here with PPI
		// 56, the zero-length data is replaced by new byte[1], and the receiver maps 56 back to ""
		// without reading the byte.
		if (pPI == 57L || pPI == 56L)
		{
			payload = new byte[1];
		}
		else
		{
			payload = data;
		}

		// A null or zero-length payload with PPI 51 or 53 throws, so callers must choose 56 or 57
		// for empty input, as ReliableDataChannel does.
		if (payload == null || ArrayExtensions.getLength(payload) == 0)
		{
			throw new Exception("Reliable Data Manager: empty string or binary data must be declared with appropreate ppi.");
		}

		ReliableChannelState channelState = HashMapExtensions.getItem(_channelsByGuidMap).get(channelGuid.getIdentifier()).getState();
		ReliableChannelState channelState2 = HashMapExtensions.getItem(_channelsByGuidMap).get(channelGuid.getIdentifier()).getState();
		// Both reads fetch the same state. The test is true for Closed or any state other than
		// Open and Requested, and the message is queued with its PPI until a remote open request
		// flushes it.
		if ((!(channelState == null ? ReliableChannelState.Open == null : channelState.equals(ReliableChannelState.Open))) && (!(channelState2 == null ? ReliableChannelState.Requested == null : channelState2.equals(ReliableChannelState.Requested))))
		{
			HashMapExtensions.getItem(_channelsByGuidMap).get(channelGuid.getIdentifier()).getOutgoingBuffer().add(new ReliableMessage(pPI, payload));
			return;
		}

		ReliableChannelState channelState3 = HashMapExtensions.getItem(_channelsByGuidMap).get(channelGuid.getIdentifier()).getState();
		if (channelState3 == null ? ReliableChannelState.Requested == null : channelState3.equals(ReliableChannelState.Requested))
		{
			//Until we get the ack, everything needs to be sent in order.
			unordered = false;
		}

		// The unordered value becomes the SCTP unordered flag, so an unordered channel sends
		// unordered only once it is Open.
		sendSCTP(payload, HashMapExtensions.getItem(_channelsByGuidMap).get(channelGuid.getIdentifier()).getSCTPChannelIndex(), unordered, pPI);
	}

	/** 
	* Base constructor. Sets up the ReliableDataManager in line with incoming data channels needs
	*/
	public ReliableDataManager(boolean dtlsActive, Stream sctp, int sctpStreamIndex, Link link, ReliableDataChannel[] channels)
	{
		_streamIndex = sctpStreamIndex;
		_stream = sctp;
		_link = link;

		_isDTLSServer = dtlsActive;

		// channels are assigned odd SCTP stream indices
		for (int i = 0; i < ArrayExtensions.getLength(channels); i++)
		{
			// For i = 0, 1, 2 this gives indexes 1, 3, 5; every channel starts Closed until an
			// open exchange runs.
			InternalReliableDataChannel icl = new InternalReliableDataChannel((i * 2) + 1, ReliableChannelState.Closed, channels[i]);
			HashMapExtensions.getItem(_channelsByGuidMap).put(channels[i].getIdentifier(), icl);
			// The same record goes into both maps, so state and buffer changes made through either
			// lookup stay in step.
			HashMapExtensions.getItem(_channelBySCTPIDMap).put(IntegerExtensions.toString((icl.getSCTPChannelIndex())), icl);
		}
	}

	/** 
	* Sends data on a channel with a specific ppi value.
	*/
	void sendSCTP(byte[] data, int channelID, boolean sendOnControlChannel, long pPI)
	{
		try
		{
			// The flag passed as sendOnControlChannel becomes the message's unordered bit; opens
			// and acks pass false. Send failures are logged and not rethrown, so sendData callers
			// never see them.
			SCTPMessage message = new SCTPMessage(data);
			message.setPayloadType(pPI);
			message.setUnordered(sendOnControlChannel);
			_link.sendSCTP(new SendSCTPArgs(_stream, channelID, message));
		}
		catch (Exception ex)
		{
			Log.error("IceLink WebRTC: Could not send data.", ex);
		}
	}

	public void start()
	{
		// Removing before adding avoids a second subscription if start is called again,
		// since the same listener instance is used on each call.
		_link.removeOnReceiveSCTP(_onReceiveSCTP);
		_link.addOnReceiveSCTP(_onReceiveSCTP);

		if (_isDTLSServer)
		{
			// Each record is opened on its own odd index, in the map's iteration order.
			for (InternalReliableDataChannel channel : HashMapExtensions.getValues(_channelBySCTPIDMap))
			{
				openChannel(channel);
			}
		}
	}

	public void stop()
	{
		_link.removeOnReceiveSCTP(_onReceiveSCTP);
	}

}
