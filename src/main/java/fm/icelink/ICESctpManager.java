/*
 * Runs one SCTP association as a state machine over an ICE component's DTLS transport. Each public
 * entry point and each timer expiry takes _lock, changes the shared state and queues callbacks in
 * _events, and runEvents invokes them once the lock is released. Outgoing messages are cut into
 * DATA chunks in _pending, move to _sent as transmit fits them into packets, and leave _sent when
 * a SACK or SHUTDOWN acknowledges them cumulatively. Incoming DATA waits in _received until
 * deliverMessage finds the whole message. open must be called before initiate has any effect or a
 * peer's INIT is answered.
 */
package fm.icelink;

import fm.BitAssistant;
import fm.ByteCollection;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.IntegerHolder;
import fm.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One SCTP association (RFC 4960) carried in the DTLS records of an ICE component: the
 * INIT/INIT ACK/COOKIE ECHO/COOKIE ACK handshake with a signed state cookie, DATA chunks with TSNs
 * and SACKs, fast and timed retransmission with congestion and flow control, fragmentation and
 * reassembly, ordered delivery per stream and unordered delivery, and the SHUTDOWN sequence.
 * Packets arrive through processIncomingSCTPPacket and leave through
 * ICEComponent.encryptAndSendWithDTLS; callbacks run outside the association's lock.
 */
class ICESctpManager
{
	/** Largest SCTP packet, so that one packet fits one DTLS record in one datagram. */
	private static final int _mtu = 1200;
	/**
	 * Timer expiries tolerated while setting up, in cookie wait or cookie echoed: timerExpired
	 * gives up when _errorCount reaches 9.
	 */
	private static final int _maxInitRetransmits = 8;
	/**
	 * The same limit once set up, where the eleventh expiry in a row closes the association; each
	 * advancing acknowledgement resets the count.
	 */
	private static final int _maxRetransmits = 10;
	/**
	 * Retransmission timeouts in milliseconds, the unit now() returns; updateRto keeps _rto
	 * between the minimum and maximum, and each expiry doubles it up to the maximum.
	 */
	private static final long _rtoInitial = 3000;
	private static final long _rtoMin = 1000;
	private static final long _rtoMax = 60000;
	/**
	 * How long in milliseconds a state cookie stays valid after createCookie stamps it.
	 */
	private static final long _cookieLifetime = 60000;
	/**
	 * SCTP parameter type numbers for the State Cookie and Unrecognized Parameter parameters of
	 * RFC 4960.
	 */
	private static final int _stateCookieParameterType = 7;
	private static final int _unrecognizedParameterType = 8;

	/** Set by ICEComponent: the DTLS server's end waits for the peer's INIT and never sends one. */
	boolean _sctpIsServer;

	/**
	 * Guards all mutable state below; the callers' threads and the timer thread both take it.
	 */
	private Object _lock = new Object ();
	private ICEComponent _component;
	/**
	 * Capped at 65535 because INIT carries stream counts in 16-bit fields.
	 */
	private int _inStreams;
	private int _outStreams;
	/**
	 * Bytes this end can hold; INIT and INIT ACK advertise it, and each SACK advertises it less
	 * _receivedBytes.
	 */
	private long _receiveWindow;
	private EmptyAction _onInitSuccess;
	private EmptyAction _onInitFailure;
	private DoubleAction<SCTPMessage, Integer> _onSCTPMessage;

	/**
	 * Holds one of the SCTPStates constants; an instance starts closed.
	 */
	private int _state = SCTPStates._closed;
	/**
	 * Set by open and cleared by close; while it is false a closed association ignores every
	 * packet and initiate does nothing.
	 */
	private boolean _opened;
	/**
	 * Never cleared, so for the life of the object at most one of the two init callbacks is
	 * queued, success from setEstablished or failure from enterClosed.
	 */
	private boolean _initRaised;
	/**
	 * 5000 unless the component gives a positive port; _remotePort then follows the source port of
	 * each accepted packet.
	 */
	private int _localPort;
	private int _remotePort;
	/**
	 * Incoming packets must carry _localTag, or _peerTag for a reflected ABORT or SHUTDOWN
	 * COMPLETE; outgoing packets carry _peerTag.
	 */
	private long _localTag;
	private long _peerTag;
	private long _initialTSN;
	/**
	 * The TSN that queueMessage gives the next DATA chunk.
	 */
	private long _nextTSN;
	/** The highest TSN that the peer has acknowledged cumulatively. */
	private long _lastCumulativeAck;
	/** The highest TSN received with none missing before it. */
	private long _cumulativeTSN;
	/**
	 * Negotiated by establish as the smaller of this end's and the peer's counts, and used to size
	 * the sequence number arrays below.
	 */
	private int _outboundStreamCount;
	private int _inboundStreamCount;
	/**
	 * Next stream sequence number for each outgoing and each incoming stream, wrapping at 65535;
	 * empty until establish.
	 */
	private int[] _nextOutgoingSSN = new int[0];
	private int[] _nextIncomingSSN = new int[0];

	/**
	 * DATA chunks sent but not yet cumulatively acknowledged, keyed by TSN.
	 */
	private SCTPDataQueue _sent = new SCTPDataQueue ();
	/**
	 * DATA chunks with TSNs already assigned but not yet sent, in TSN order.
	 */
	private ArrayList<SCTPDataChunk> _pending = new ArrayList<SCTPDataChunk> ();
	/**
	 * Received DATA chunks that wait for the rest of their message or for their turn in stream
	 * order.
	 */
	private SCTPDataQueue _received = new SCTPDataQueue ();
	/**
	 * User data bytes held in _received.
	 */
	private long _receivedBytes;
	/**
	 * TSNs received above _cumulativeTSN with a gap before them; createSack turns them into gap
	 * blocks.
	 */
	private HashSet<Long> _receivedTSNs = new HashSet<Long> ();
	/**
	 * Reported in the next SACK, up to 50 of them, then cleared.
	 */
	private ArrayList<Long> _duplicateTSNs = new ArrayList<Long> ();
	/**
	 * Control chunks that transmit sends ahead of any DATA.
	 */
	private SCTPSendControlChunkQueue _controlChunks = new SCTPSendControlChunkQueue ();

	/**
	 * The peer's receive window from its last accepted acknowledgement; it limits how much new
	 * data transmit puts in flight.
	 */
	private long _peerReceiveWindow;
	/**
	 * Congestion control state in bytes: the window, the slow start threshold, and the bytes
	 * counted toward the next window step while above the threshold.
	 */
	private long _congestionWindow;
	private long _slowStartThreshold;
	private long _partialBytesAcked;
	private long _rto = _rtoInitial;
	/**
	 * -1 until the first round trip sample.
	 */
	private long _srtt = -1;
	private long _rttvar;
	/**
	 * Timer expiries in a row without progress.
	 */
	private int _errorCount;
	/** The INIT, COOKIE ECHO, SHUTDOWN or SHUTDOWN ACK that the timer sends again until it is answered. */
	private SCTPControlChunk _retransmitChunk;
	private Timer _timer;
	/**
	 * The current task; timerExpired ignores any other task that fires, so a cancelled one that
	 * had already started has no effect.
	 */
	private TimerTask _timerTask;
	/**
	 * Key for the cookie HMAC, random per instance, so readCookie accepts only cookies this object
	 * made.
	 */
	private byte[] _secret = Crypto.secureRandom (32);
	/**
	 * Callbacks queued under the lock, and whether some thread is running them now.
	 */
	private ArrayList<Runnable> _events = new ArrayList<Runnable> ();
	private boolean _raisingEvents;

	public ICESctpManager (ICEComponent component, int inStreams, int outStreams, long receiveWindow, EmptyAction onInitSuccess, EmptyAction onInitFailure)
	{
		_component = component;
		_inStreams = Math.min (inStreams, 65535);
		_outStreams = Math.min (outStreams, 65535);
		_receiveWindow = receiveWindow;
		_onInitSuccess = onInitSuccess;
		_onInitFailure = onInitFailure;
		// A port of zero or less from the component falls back to 5000, and the peer's port is
		// assumed to be the same until a packet arrives.
		_localPort = (component.getSctpPort () > 0) ? component.getSctpPort () : 5000;
		_remotePort = _localPort;
	}

	public DoubleAction<SCTPMessage, Integer> getOnSCTPMessage ()
	{
		return _onSCTPMessage;
	}

	/** Called with each message the peer sends, and the SCTP stream it came on. */
	public void setOnSCTPMessage (DoubleAction<SCTPMessage, Integer> value)
	{
		_onSCTPMessage = value;
	}

	/** Starts listening: from now on an INIT from the peer is answered. */
	public void open ()
	{
		synchronized (_lock)
		{
			_opened = true;
		}
	}

	/** Starts the association by sending an INIT; the DTLS client calls it once its handshake is done. */
	public void initiate ()
	{
		synchronized (_lock)
		{
			// Does nothing on the server end, before open, or once an association is under way, so
			// a second call is harmless.
			if (_sctpIsServer || !_opened || _state != SCTPStates._closed)
			{
				return;
			}
			_localTag = randomTag ();
			_initialTSN = random32 ();
			_nextTSN = _initialTSN;
			// One below the first TSN, wrapping to 0xFFFFFFFF when the first TSN is 0, so that
			// processAck counts an ack of the first TSN as progress.
			_lastCumulativeAck = addTSN (_initialTSN, -1);
			_state = SCTPStates._cookie_wait;
			_errorCount = 0;
			_rto = _rtoInitial;
			// Kept as _retransmitChunk so that timerExpired can send the same INIT again; our
			// counts go out as outbound then inbound streams.
			_retransmitChunk = new SCTPInitChunk (SCTPChunkType.getInit (), _localTag, _receiveWindow, _outStreams, _inStreams, _initialTSN, new SCTPTLVParameter[0]);
			// An INIT always goes out with verification tag 0, as the peer's tag is not known yet.
			sendChunk (0, _retransmitChunk);
			startTimer ();
		}
	}

	/**
	 * Shuts the association down gracefully: the messages already sent are delivered first. One
	 * that is still being set up is aborted, and one whose component is closing just ends.
	 */
	public void close ()
	{
		synchronized (_lock)
		{
			// Clearing _opened makes a closed association ignore further INITs; an association
			// already in a shutdown state falls through every branch below and carries on.
			_opened = false;
			if (_component.getClosing ())
			{
				// The component closes its DTLS transport first, so nothing more can be sent.
				enterClosed (null);
			}
			else if (_state == SCTPStates._established)
			{
				// checkShutdown queues SHUTDOWN at once if nothing is pending or unacknowledged;
				// otherwise processAck calls it again as acknowledgements empty the queues.
				_state = SCTPStates._shutdown_pending;
				checkShutdown ();
				transmit ();
			}
			else if (_state == SCTPStates._cookie_wait || _state == SCTPStates._cookie_echoed)
			{
				// Nothing has been delivered yet, so the setup ends with an ABORT carrying a
				// user-initiated cause with no data.
				abort (new SCTPUserInitiatedAbort (new byte[0]));
			}
			else if (_state == SCTPStates._closed)
			{
				// enterClosed still fails queued sends and stops the timer thread; as the state
				// was closed already, onInitFailure is not queued.
				enterClosed (null);
			}
		}
		// Runs the queued callbacks only after the lock is released.
		runEvents ();
	}

	/**
	 * Sends the message on the SCTP stream given as the channel index. The success callback runs
	 * once the peer has acknowledged all of it; the failure callback runs if it can't be sent or the
	 * association ends first.
	 */
	public void sendData (SendSCTPArgs args)
	{
		Exception error = null;
		synchronized (_lock)
		{
			SCTPMessage message = args.getMessage ();
			int stream = args.getChannelIndex ();
			// A maximum of zero or less turns the size check off.
			long maxMessageSize = _component.getSctpMaxMessageSize ();
			// Sending is allowed from cookie echoed on, since receiveInitAck has set
			// _outboundStreamCount by then; transmit sends the data only in states that
			// SCTPStates.canSendDataChunksInState accepts.
			if (_state != SCTPStates._established && _state != SCTPStates._cookie_echoed)
			{
				error = new Exception ("The SCTP association is not established.");
			}
			else if (stream < 0 || stream >= _outboundStreamCount)
			{
				error = new Exception (fm.StringExtensions.format ("SCTP stream {0} is not in the association, which has {1}.", fm.IntegerExtensions.toString (stream), fm.IntegerExtensions.toString (_outboundStreamCount)));
			}
			else if (message == null || message.getPayload () == null || message.getPayload ().length == 0)
			{
				error = new Exception ("An SCTP message must carry data.");
			}
			else if (maxMessageSize > 0 && message.getPayload ().length > maxMessageSize)
			{
				error = new Exception ("The SCTP message is larger than the maximum message size.");
			}
			else
			{
				queueMessage (message, stream, args);
				transmit ();
			}
		}
		if (error != null)
		{
			// Raised directly on the caller's thread after the lock is released, not through
			// _events.
			args.raiseFailure (null, null, error);
		}
		runEvents ();
	}

	/** Takes one SCTP packet that DTLS decrypted; the port is the packet's source port. */
	public void processIncomingSCTPPacket (byte[] packet, int sourcePort)
	{
		synchronized (_lock)
		{
			processPacket (packet, sourcePort);
		}
		runEvents ();
	}

	private void processPacket (byte[] packet, int sourcePort)
	{
		// Drops packets while neither opened nor in an association, and anything shorter than the
		// 12-byte common header plus one 4-byte chunk header.
		if (!_opened && _state == SCTPStates._closed || packet == null || packet.length < 16)
		{
			return;
		}
		// Read in the same byte order that sendPacket writes it in.
		long checksum = BitAssistant.toLongFromInteger (packet, 8);
		if (checksum != getChecksum (packet))
		{
			Log.debug ("Discarding SCTP packet with a bad checksum.");
			return;
		}
		long tag = BitAssistant.toLongFromIntegerNetwork (packet, 4);
		ArrayList<byte[]> chunks = new ArrayList<byte[]> ();
		// Each chunk's length field excludes padding, so the next chunk starts at the length
		// rounded up to a multiple of 4: a 17-byte chunk moves the offset by 20. A length below 4
		// or past the end stops the split, keeping the chunks already found.
		for (int offset = 12; offset + 4 <= packet.length; )
		{
			int length = BitAssistant.toIntegerFromShortNetwork (packet, offset + 2);
			if (length < 4 || offset + length > packet.length)
			{
				break;
			}
			chunks.add (BitAssistant.subArray (packet, offset, length));
			offset += (length + 3) & ~3;
		}
		if (chunks.size () == 0)
		{
			return;
		}
		int firstType = chunks.get (0)[0] & 0xFF;
		if (firstType == SCTPChunkType.getInit ())
		{
			// An INIT must have tag 0 and be the only chunk in its packet.
			if (tag != 0 || chunks.size () > 1)
			{
				return;
			}
		}
		else if (firstType != SCTPChunkType.getCookieEcho ())
		{
			// ABORT and SHUTDOWN COMPLETE with the lowest flag bit set carry the peer's tag
			// instead of ours. Apart from INIT and COOKIE ECHO, nothing is taken while closed, and
			// the tag must match.
			boolean reflected = (firstType == SCTPChunkType.getAbort () || firstType == SCTPChunkType.getShutdownComplete ()) && (chunks.get (0)[1] & 1) != 0;
			if (_state == SCTPStates._closed || tag != (reflected ? _peerTag : _localTag))
			{
				return;
			}
		}
		// Replies go to the source port of the last packet that passed these checks.
		_remotePort = sourcePort;

		boolean dataReceived = false;
		for (byte[] chunk : chunks)
		{
			int type = chunk[0] & 0xFF;
			if (type == SCTPChunkType.getData ())
			{
				dataReceived |= receiveData (chunk);
			}
			else if (type == SCTPChunkType.getInit ())
			{
				receiveInit (chunk);
			}
			else if (type == SCTPChunkType.getInitAck ())
			{
				receiveInitAck (chunk);
			}
			else if (type == SCTPChunkType.getSack ())
			{
				SCTPSackChunk sack = SCTPSackChunk.parseBytes (chunk, new IntegerHolder (0));
				// Ignored in cookie wait, when no DATA can have been sent.
				if (sack != null && _state != SCTPStates._cookie_wait)
				{
					processAck (sack.getCumulativeTSNAck (), sack.getAdvertisedReceiverWindowCredit (), sack.getGapAckBlocks ());
				}
			}
			else if (type == SCTPChunkType.getHeartbeat ())
			{
				SCTPHeartbeatChunk heartbeat = SCTPHeartbeatChunk.parseBytes (chunk, new IntegerHolder (0));
				if (heartbeat != null)
				{
					// The heartbeat information is echoed unchanged in a HEARTBEAT ACK that
					// transmit sends.
					_controlChunks.enqueue (new SCTPHeartbeatChunk (SCTPChunkType.getHeartbeatAck (), heartbeat.getHeartbeatInformation ()));
				}
			}
			else if (type == SCTPChunkType.getAbort ())
			{
				Log.debug ("SCTP association aborted by the peer." + describeCauses (chunk));
				// enterClosed fails every pending send with this exception.
				enterClosed (new Exception ("The peer aborted the SCTP association."));
			}
			else if (type == SCTPChunkType.getError ())
			{
				Log.warn ("SCTP peer reported an error." + describeCauses (chunk));
			}
			else if (type == SCTPChunkType.getShutdown ())
			{
				receiveShutdown (chunk);
			}
			else if (type == SCTPChunkType.getShutdownAck ())
			{
				SCTPShutdownAckChunk.parseBytes (chunk, new IntegerHolder (0));
				// Both shutdown states answer with SHUTDOWN COMPLETE, sent at once with the T bit
				// clear, before the association closes.
				if (_state == SCTPStates._shutdown_sent || _state == SCTPStates._shutdown_ack_sent)
				{
					sendChunk (_peerTag, new SCTPShutdownCompleteChunk (false));
					enterClosed (null);
				}
			}
			else if (type == SCTPChunkType.getShutdownComplete ())
			{
				if (SCTPShutdownCompleteChunk.parseBytes (chunk, new IntegerHolder (0)) != null && _state == SCTPStates._shutdown_ack_sent)
				{
					enterClosed (null);
				}
			}
			else if (type == SCTPChunkType.getCookieEcho ())
			{
				receiveCookieEcho (chunk, tag);
			}
			else if (type == SCTPChunkType.getCookieAck ())
			{
				SCTPCookieAckChunk.parseBytes (chunk, new IntegerHolder (0));
				if (_state == SCTPStates._cookie_echoed)
				{
					setEstablished ();
				}
			}
			else if (type != SCTPChunkType.getHeartbeatAck ())
			{
				// The two high bits of an unknown type say whether to report it and whether to go on.
				if ((type & 0x40) != 0)
				{
					// For example type 0xC1 has both bits set, so it is reported and skipped; a
					// type with neither bit set is dropped silently along with the rest of the
					// packet.
					_controlChunks.enqueue (new SCTPErrorChunk (SCTPChunkType.getError (), false, new SCTPErrorCause[] { new SCTPUnrecognizedChunkType (chunk) }));
				}
				if ((type & 0x80) == 0)
				{
					break;
				}
			}
			// Stops after a chunk that closed the association, and after the first chunk whenever
			// the packet tag differs from _localTag; a COOKIE ECHO that set up a new association
			// has already set _localTag to that tag, so DATA bundled behind it is still read.
			if (_state == SCTPStates._closed || tag != _localTag)
			{
				break;
			}
		}
		if (dataReceived && _state != SCTPStates._closed)
		{
			// One SACK answers all the DATA of a packet, duplicates and chunks dropped for lack of
			// room included, as receiveData returns true for them.
			_controlChunks.enqueue (createSack ());
		}
		if (_state != SCTPStates._closed)
		{
			// Sends the queued control chunks, including the SACK, and any data the windows now
			// allow.
			transmit ();
		}
	}

	private void receiveInit (byte[] chunk)
	{
		SCTPInitChunk init = SCTPInitChunk.parseBytes (chunk, new IntegerHolder (0));
		if (init == null)
		{
			return;
		}
		// An invalid INIT is answered at once with an ABORT tagged with the INIT's own initiate
		// tag, and the state is left alone.
		if (init.getInitiateTag () == 0 || init.getNumberOfOutboundStreams () == 0 || init.getNumberOfInboundStreams () == 0)
		{
			sendChunk (init.getInitiateTag (), new SCTPErrorChunk (SCTPChunkType.getAbort (), false, new SCTPErrorCause[] { new SCTPInvalidMandatoryParameter () }));
			return;
		}
		// An INIT is answered only while closed or during this end's own setup; one arriving in an
		// established or shutting-down association is dropped.
		boolean listening = (_state == SCTPStates._closed);
		if (!listening && _state != SCTPStates._cookie_wait && _state != SCTPStates._cookie_echoed)
		{
			return;
		}
		// A fresh association gets new values, kept only in the cookie until it comes back. When
		// both ends initiate at once, the INIT ACK repeats the values of the INIT already sent.
		long localTag = listening ? randomTag () : _localTag;
		long localTSN = listening ? random32 () : _initialTSN;
		ArrayList<SCTPTLVParameter> parameters = new ArrayList<SCTPTLVParameter> ();
		// No field is changed while answering an INIT; everything needed later travels in the
		// cookie, so a lost INIT ACK leaves nothing behind.
		parameters.add (new SCTPTLVParameter (_stateCookieParameterType, createCookie (init, localTag, localTSN)));
		for (SCTPTLVParameter parameter : init.getParameters ())
		{
			// Unknown parameters with the 0x4000 bit set are reported back as Unrecognized
			// Parameter entries, apart from the forward-TSN-supported one.
			if ((parameter.getType () & 0x4000) != 0 && !(parameter instanceof SCTPForwardTSNSupportedChunkParameter))
			{
				parameters.add (new SCTPTLVParameter (_unrecognizedParameterType, parameter.getBytes ()));
			}
		}
		sendChunk (init.getInitiateTag (), new SCTPInitChunk (SCTPChunkType.getInitAck (), localTag, _receiveWindow, _outStreams, _inStreams, localTSN, parameters.toArray (new SCTPTLVParameter[0])));
	}

	private void receiveInitAck (byte[] chunk)
	{
		SCTPInitChunk initAck = SCTPInitChunk.parseBytes (chunk, new IntegerHolder (0));
		// Only an INIT ACK during cookie wait is used; later ones are dropped.
		if (initAck == null || _state != SCTPStates._cookie_wait)
		{
			return;
		}
		// Stored before the checks so that the ABORT below carries the peer's tag.
		_peerTag = initAck.getInitiateTag ();
		if (initAck.getInitiateTag () == 0 || initAck.getNumberOfOutboundStreams () == 0 || initAck.getNumberOfInboundStreams () == 0)
		{
			abort (new SCTPInvalidMandatoryParameter ());
			return;
		}
		SCTPTLVParameter cookie = initAck.getParameter (_stateCookieParameterType);
		if (cookie == null)
		{
			abort (new SCTPMissingMandatoryParameter (new int[] { _stateCookieParameterType }));
			return;
		}
		// The peer's values are taken now, so data can already be queued in cookie echoed.
		establish (initAck.getInitiateTag (), initAck.getInitialTSN (), initAck.getAdvertisedReceiverWindowCredit (), initAck.getNumberOfOutboundStreams (), initAck.getNumberOfInboundStreams ());
		_state = SCTPStates._cookie_echoed;
		_errorCount = 0;
		// The COOKIE ECHO becomes _retransmitChunk, which timerExpired queues again on each expiry
		// until COOKIE ACK arrives.
		_retransmitChunk = new SCTPCookieEchoChunk (cookie.getValue ());
		_controlChunks.enqueue (_retransmitChunk);
		startTimer ();
	}

	private void receiveCookieEcho (byte[] chunk, long packetTag)
	{
		SCTPCookieEchoChunk cookieEcho = SCTPCookieEchoChunk.parseBytes (chunk, new IntegerHolder (0));
		// Cookie values by index: 0 peer tag, 1 peer initial TSN, 2 peer window, 3 and 4 peer
		// outbound and inbound streams, 5 our tag, 6 our initial TSN, 7 creation time. The packet
		// must carry the tag at index 5.
		long[] cookie = (cookieEcho == null) ? null : readCookie (cookieEcho.getCookie ());
		if (cookie == null || packetTag != cookie[5])
		{
			return;
		}
		// No new association is set up while finishing a shutdown: SHUTDOWN ACK is sent again with
		// a cookie-received-while-shutting-down error.
		if (_state == SCTPStates._shutdown_ack_sent)
		{
			_controlChunks.enqueue (new SCTPShutdownAckChunk ());
			_controlChunks.enqueue (new SCTPErrorChunk (SCTPChunkType.getError (), false, new SCTPErrorCause[] { new SCTPCookieReceivedWhileShuttingDown () }));
			return;
		}
		// Age in milliseconds; the stale cookie error reports the excess in microseconds, so an
		// age of 61500 gives (61500 - 60000) * 1000 = 1500000.
		long age = now () - cookie[7];
		if (age > _cookieLifetime)
		{
			sendChunk (cookie[0], new SCTPErrorChunk (SCTPChunkType.getError (), false, new SCTPErrorCause[] { new SCTPStaleCookieError ((age - _cookieLifetime) * 1000) }));
			return;
		}
		// A listening end builds the association from the cookie alone, as receiveInit stored
		// nothing.
		if (_state == SCTPStates._closed)
		{
			_localTag = cookie[5];
			_initialTSN = cookie[6];
			_nextTSN = _initialTSN;
			_lastCumulativeAck = addTSN (_initialTSN, -1);
			establish (cookie[0], cookie[1], cookie[2], (int)cookie[3], (int)cookie[4]);
			setEstablished ();
		}
		else if (_localTag != cookie[5])
		{
			return;
		}
		else if (_state == SCTPStates._cookie_wait)
		{
			establish (cookie[0], cookie[1], cookie[2], (int)cookie[3], (int)cookie[4]);
			setEstablished ();
		}
		else if (_state == SCTPStates._cookie_echoed)
		{
			setEstablished ();
		}
		else if (_peerTag != cookie[0])
		{
			return;
		}
		_controlChunks.enqueue (new SCTPCookieAckChunk ());
	}

	private void receiveShutdown (byte[] chunk)
	{
		SCTPShutdownChunk shutdown = SCTPShutdownChunk.parseBytes (chunk, new IntegerHolder (0));
		if (shutdown == null)
		{
			return;
		}
		// The SHUTDOWN's cumulative TSN is handled as a SACK without gaps that keeps the current
		// peer window; processAck then calls checkShutdown, which queues SHUTDOWN ACK once nothing
		// is left unacknowledged.
		if (_state == SCTPStates._established || _state == SCTPStates._shutdown_pending || _state == SCTPStates._shutdown_received)
		{
			_state = SCTPStates._shutdown_received;
			processAck (shutdown.getCumulativeTSNAck (), _peerReceiveWindow, new int[0]);
		}
		else if (_state == SCTPStates._shutdown_sent)
		{
			_state = SCTPStates._shutdown_ack_sent;
			_errorCount = 0;
			_retransmitChunk = new SCTPShutdownAckChunk ();
			_controlChunks.enqueue (_retransmitChunk);
			startTimer ();
		}
	}

	/** Returns whether the chunk is to be acknowledged. */
	private boolean receiveData (byte[] bytes)
	{
		// Data is taken while established and while this end is shutting down, but not after the
		// peer's SHUTDOWN.
		if (_state != SCTPStates._established && _state != SCTPStates._shutdown_pending && _state != SCTPStates._shutdown_sent)
		{
			return false;
		}
		SCTPDataChunk chunk = SCTPDataChunk.parseBytes (bytes, new IntegerHolder (0));
		if (chunk == null)
		{
			return false;
		}
		long tsn = chunk.getTSN ();
		int length = chunk.getUserData ().length;
		// A TSN at or below the cumulative TSN, or already held, is counted as a duplicate and
		// acknowledged again.
		if (!tsnBefore (_cumulativeTSN, tsn) || _receivedTSNs.contains (tsn))
		{
			_duplicateTSNs.add (tsn);
			return true;
		}
		if (length == 0)
		{
			// A DATA chunk without user data ends the association with an ABORT.
			abort (new SCTPNoUserData (tsn));
			return false;
		}
		// The next expected TSN is always kept so the cumulative TSN can advance; only later
		// chunks are dropped when full. With a 1000-byte window holding 900 bytes, a 200-byte
		// chunk at cumulative TSN + 1 is kept and one at + 3 is dropped.
		if (tsn != addTSN (_cumulativeTSN, 1) && _receivedBytes + length > _receiveWindow)
		{
			// No room: the chunk is dropped unacknowledged, and the peer sends it again.
			return true;
		}
		_receivedTSNs.add (tsn);
		// Advances the cumulative TSN over the run that is now complete: with it at 10 and 12 and
		// 13 held, the arrival of 11 moves it to 13 and removes all three from the set.
		while (_receivedTSNs.remove (addTSN (_cumulativeTSN, 1)))
		{
			_cumulativeTSN = addTSN (_cumulativeTSN, 1);
		}
		// The TSN is already counted as received, so the chunk is acknowledged while its data is
		// dropped with an error.
		if (chunk.getStreamIdentifier () >= _inboundStreamCount)
		{
			_controlChunks.enqueue (new SCTPErrorChunk (SCTPChunkType.getError (), false, new SCTPErrorCause[] { new SCTPInvalidStreamIdentifier (chunk.getStreamIdentifier ()) }));
			return true;
		}
		_received.add (chunk);
		_receivedBytes += length;
		if (chunk.getUnordered ())
		{
			// Walks back to the beginning fragment; if one is missing or belongs to an ordered
			// message, delivery waits for a later fragment to complete the message.
			long first = tsn;
			for (SCTPDataChunk fragment = chunk; !fragment.getBeginning (); )
			{
				first = addTSN (first, -1);
				fragment = _received.getChunk (first);
				if (fragment == null || !fragment.getUnordered ())
				{
					return true;
				}
			}
			deliverMessage (first);
		}
		else
		{
			deliverOrdered (chunk.getStreamIdentifier ());
		}
		return true;
	}

	/** Delivers the complete messages of the stream that are next in its sequence. */
	private void deliverOrdered (int stream)
	{
		while (true)
		{
			SCTPDataChunk first = null;
			// Scans every held chunk for the beginning fragment that carries the stream's expected
			// sequence number.
			for (long tsn : _received.getTSNs ())
			{
				SCTPDataChunk chunk = _received.getChunk (tsn);
				if (!chunk.getUnordered () && chunk.getBeginning () && chunk.getStreamIdentifier () == stream && chunk.getStreamSequenceNumber () == _nextIncomingSSN[stream])
				{
					first = chunk;
					break;
				}
			}
			// Stops at the first message not yet complete, which holds back the later ones on this
			// stream.
			if (first == null || !deliverMessage (first.getTSN ()))
			{
				return;
			}
			// Wraps at 65535, as the sequence number field is 16 bits.
			_nextIncomingSSN[stream] = (_nextIncomingSSN[stream] + 1) & 0xFFFF;
		}
	}

	/** Reassembles the message whose first fragment has the TSN and hands it on, if all of it is here. */
	private boolean deliverMessage (long firstTSN)
	{
		ArrayList<SCTPDataChunk> fragments = new ArrayList<SCTPDataChunk> ();
		int length = 0;
		for (long tsn = firstTSN; ; tsn = addTSN (tsn, 1))
		{
			SCTPDataChunk fragment = _received.getChunk (tsn);
			// A missing TSN, a second beginning fragment or another stream means the message is
			// incomplete; nothing is removed then.
			if (fragment == null || (fragments.size () > 0 && (fragment.getBeginning () || fragment.getStreamIdentifier () != fragments.get (0).getStreamIdentifier ())))
			{
				return false;
			}
			fragments.add (fragment);
			length += fragment.getUserData ().length;
			if (fragment.getEnding ())
			{
				break;
			}
		}
		byte[] payload = new byte[length];
		int offset = 0;
		for (SCTPDataChunk fragment : fragments)
		{
			BitAssistant.copy (fragment.getUserData (), 0, payload, offset, fragment.getUserData ().length);
			offset += fragment.getUserData ().length;
			_received.remove (fragment.getTSN ());
			// Frees room in the advertised window.
			_receivedBytes -= fragment.getUserData ().length;
		}
		final SCTPMessage message = new SCTPMessage (payload);
		message.setPayloadType (fragments.get (0).getPayloadProtocolIdentifier ());
		message.setUnordered (fragments.get (0).getUnordered ());
		final int stream = fragments.get (0).getStreamIdentifier ();
		// Captured now and invoked later by runEvents outside the lock.
		final DoubleAction<SCTPMessage, Integer> callback = _onSCTPMessage;
		if (callback != null)
		{
			_events.add (() -> callback.invoke (message, stream));
		}
		return true;
	}

	private SCTPSackChunk createSack ()
	{
		ArrayList<Integer> gaps = new ArrayList<Integer> ();
		// Gap blocks are pairs of start and end offsets from the cumulative TSN: with it at 100
		// and 102, 103 and 106 held, the array is {2, 3, 6, 6}. Offsets must fit 16 bits and at
		// most 100 blocks are sent.
		for (long tsn : sortTSNs (_receivedTSNs, _cumulativeTSN))
		{
			int offset = (int)((tsn - _cumulativeTSN) & 0xFFFFFFFFL);
			if (offset > 65535 || gaps.size () >= 200)
			{
				break;
			}
			if (gaps.size () > 0 && gaps.get (gaps.size () - 1) == offset - 1)
			{
				gaps.set (gaps.size () - 1, offset);
			}
			else
			{
				gaps.add (offset);
				gaps.add (offset);
			}
		}
		int[] gapArray = new int[gaps.size ()];
		for (int i = 0; i < gapArray.length; i++)
		{
			gapArray[i] = gaps.get (i);
		}
		// At most 50 duplicates are reported; the list is cleared either way.
		long[] duplicates = new long[Math.min (_duplicateTSNs.size (), 50)];
		for (int i = 0; i < duplicates.length; i++)
		{
			duplicates[i] = _duplicateTSNs.get (i);
		}
		_duplicateTSNs.clear ();
		// The window left is never advertised below zero.
		return new SCTPSackChunk (_cumulativeTSN, Math.max (0, _receiveWindow - _receivedBytes), gapArray, duplicates);
	}

	/** Handles the acknowledgements of a SACK (or of a SHUTDOWN, with no gaps). */
	private void processAck (long cumulativeTSNAck, long receiveWindow, int[] gaps)
	{
		// Ignores an ack older than the last one or for a TSN not yet assigned; an ack equal to
		// the last one still updates gaps and the window.
		if (tsnBefore (cumulativeTSNAck, _lastCumulativeAck) || !tsnBefore (cumulativeTSNAck, _nextTSN))
		{
			return;
		}
		boolean advanced = tsnBefore (_lastCumulativeAck, cumulativeTSNAck);
		long ackedBytes = 0;
		long rtt = -1;
		long now = now ();
		// Removes every sent chunk up to the cumulative ack, in TSN order.
		for (long tsn : sortTSNs (_sent.getTSNs (), _lastCumulativeAck))
		{
			if (tsnBefore (cumulativeTSNAck, tsn))
			{
				break;
			}
			SCTPDataChunk chunk = _sent.getChunk (tsn);
			_sent.remove (tsn);
			// 16 bytes of chunk header count with the data; chunks already gap-acked were counted
			// when their gap was first reported.
			ackedBytes += chunk._gapAcked ? 0 : 16 + chunk.getUserData ().length;
			// Only chunks sent once give a round trip sample, and the last of them in TSN order
			// wins.
			rtt = chunk._retransmitted ? rtt : now - chunk._sentTime;
			final SendSCTPArgs args = chunk._sendArgs;
			if (args != null)
			{
				// Only the final fragment of a message carries args, so success is queued once per
				// message.
				_events.add (() -> args.raiseSuccess (null, null));
			}
		}
		_lastCumulativeAck = cumulativeTSNAck;

		long highestAcked = cumulativeTSNAck;
		// With a cumulative ack of 100 and gaps {2, 3}, TSNs 102 and 103 are marked acknowledged,
		// their bytes are counted once, and highestAcked becomes 103.
		for (int i = 0; i + 1 < gaps.length; i += 2)
		{
			for (int offset = gaps[i]; offset <= gaps[i + 1]; offset++)
			{
				long tsn = addTSN (cumulativeTSNAck, offset);
				SCTPDataChunk chunk = _sent.getChunk (tsn);
				if (chunk != null)
				{
					if (!chunk._gapAcked)
					{
						chunk._gapAcked = true;
						chunk._markedForRetransmission = false;
						ackedBytes += 16 + chunk.getUserData ().length;
					}
					highestAcked = tsnBefore (highestAcked, tsn) ? tsn : highestAcked;
				}
			}
		}
		// A chunk reported missing by three SACKs, while later ones arrived, is sent again at once.
		boolean fastRetransmit = false;
		for (long tsn : sortTSNs (_sent.getTSNs (), _lastCumulativeAck))
		{
			if (!tsnBefore (tsn, highestAcked))
			{
				break;
			}
			SCTPDataChunk chunk = _sent.getChunk (tsn);
			// Counts one missing report for each chunk below the highest TSN acknowledged; the
			// third report marks it for fast retransmission.
			if (!chunk._gapAcked && !chunk._markedForRetransmission && ++chunk._missingReports == 3)
			{
				chunk._markedForRetransmission = true;
				fastRetransmit = true;
			}
		}
		if (fastRetransmit)
		{
			// The threshold halves with a floor of four MTUs, 4800 bytes: a window of 12000 falls
			// to 6000.
			_slowStartThreshold = Math.max (_congestionWindow / 2, 4 * _mtu);
			_congestionWindow = _slowStartThreshold;
			_partialBytesAcked = 0;
		}
		else if (advanced)
		{
			// Slow start grows the window by the bytes acknowledged, at most one MTU per ack.
			if (_congestionWindow <= _slowStartThreshold)
			{
				_congestionWindow += Math.min (ackedBytes, _mtu);
			}
			else if ((_partialBytesAcked += ackedBytes) >= _congestionWindow)
			{
				_partialBytesAcked -= _congestionWindow;
				_congestionWindow += _mtu;
			}
		}
		if (advanced)
		{
			_errorCount = 0;
			if (rtt >= 0)
			{
				updateRto (rtt);
			}
		}
		// Taken from every accepted ack, even one without progress.
		_peerReceiveWindow = receiveWindow;
		// A control chunk being retransmitted keeps its own timer; otherwise the timer stops when
		// nothing is outstanding and restarts on progress.
		if (_retransmitChunk == null)
		{
			if (_sent.getCount () == 0)
			{
				stopTimer ();
			}
			else if (advanced)
			{
				startTimer ();
			}
		}
		checkShutdown ();
	}

	private void updateRto (long rtt)
	{
		// The first sample sets the smoothed RTT and half of it as variation; later ones are
		// blended with weights 1/8 and 1/4. A first sample of 200 ms gives 200 + 4 * 100 = 600,
		// raised to the 1000 ms minimum.
		if (_srtt < 0)
		{
			_srtt = rtt;
			_rttvar = rtt / 2;
		}
		else
		{
			_rttvar = (3 * _rttvar + Math.abs (_srtt - rtt)) / 4;
			_srtt = (7 * _srtt + rtt) / 8;
		}
		_rto = Math.max (_rtoMin, Math.min (_rtoMax, _srtt + 4 * _rttvar));
	}

	private void queueMessage (SCTPMessage message, int stream, SendSCTPArgs args)
	{
		byte[] payload = message.getPayload ();
		// Unordered messages use sequence number 0 and take no number from the stream.
		int ssn = message.getUnordered () ? 0 : _nextOutgoingSSN[stream];
		if (!message.getUnordered ())
		{
			_nextOutgoingSSN[stream] = (ssn + 1) & 0xFFFF;
		}
		// Common header and DATA chunk header leave this much of a packet for user data.
		int fragmentSize = _mtu - 28;
		// The 1172-byte fragments get consecutive TSNs: a 3000-byte message becomes fragments of
		// 1172, 1172 and 656 bytes, only the first with the beginning flag and only the last with
		// the ending flag.
		for (int offset = 0; offset < payload.length; offset += fragmentSize)
		{
			int count = Math.min (fragmentSize, payload.length - offset);
			SCTPDataChunk chunk = new SCTPDataChunk (_nextTSN, stream, ssn, message.getPayloadType (), message.getUnordered (), offset == 0, offset + count == payload.length, BitAssistant.subArray (payload, offset, count));
			// The args go on the last fragment only, whose cumulative acknowledgement means the
			// whole message arrived.
			chunk._sendArgs = chunk.getEnding () ? args : null;
			_nextTSN = addTSN (_nextTSN, 1);
			_pending.add (chunk);
		}
	}

	/**
	 * Sends the queued control chunks, then the chunks marked for retransmission (one packet of
	 * them), then new DATA chunks as far as the congestion and receiver windows allow.
	 */
	private void transmit ()
	{
		boolean retransmissionsSent = false;
		// Each pass builds and sends one packet; the loop ends when a pass finds nothing to send.
		while (true)
		{
			ArrayList<byte[]> chunks = new ArrayList<byte[]> ();
			// Starts at the 12-byte common header.
			int size = 12;
			boolean hasDataOrSack = false;
			boolean hasUnbundled = false;
			for (SCTPControlChunk control = _controlChunks.peek (); control != null; control = _controlChunks.peek ())
			{
				byte[] bytes = control.getBytes ();
				boolean isSack = (control.getType () == SCTPChunkType.getSack ());
				// A chunk that does not fit ends the packet, unless it is the first; a chunk that
				// cannot be bundled never follows a SACK, and a SACK never follows such a chunk.
				if ((chunks.size () > 0 && size + ((bytes.length + 3) & ~3) > _mtu) || (!control.getCanBundleWithDataAndSACKChunks () && hasDataOrSack) || (isSack && hasUnbundled))
				{
					break;
				}
				_controlChunks.dequeue ();
				chunks.add (bytes);
				size += (bytes.length + 3) & ~3;
				hasDataOrSack |= isSack;
				hasUnbundled |= !control.getCanBundleWithDataAndSACKChunks ();
			}
			boolean dataSent = false;
			// DATA goes only in packets without an unbundlable chunk.
			if (!hasUnbundled && SCTPStates.canSendDataChunksInState (_state))
			{
				// Flight size counts sent chunks that are neither gap-acked nor marked for
				// retransmission.
				long flightSize = 0;
				long now = now ();
				long[] outstanding = sortTSNs (_sent.getTSNs (), _lastCumulativeAck);
				for (long tsn : outstanding)
				{
					SCTPDataChunk chunk = _sent.getChunk (tsn);
					flightSize += (chunk._gapAcked || chunk._markedForRetransmission) ? 0 : 16 + chunk.getUserData ().length;
				}
				// Within one call, marked chunks that fit are resent in the first packet that has
				// any; the others stay marked for a later call.
				for (int i = 0; i < outstanding.length && !retransmissionsSent; i++)
				{
					SCTPDataChunk chunk = _sent.getChunk (outstanding[i]);
					int length = 16 + chunk.getUserData ().length;
					if (chunk._markedForRetransmission && size + ((length + 3) & ~3) <= _mtu)
					{
						chunk._markedForRetransmission = false;
						chunk._retransmitted = true;
						chunk._sentTime = now;
						chunks.add (chunk.getBytes ());
						size += (length + 3) & ~3;
						flightSize += length;
						dataSent = true;
					}
				}
				retransmissionsSent |= dataSent;
				while (_pending.size () > 0)
				{
					SCTPDataChunk chunk = _pending.get (0);
					int length = 16 + chunk.getUserData ().length;
					// The congestion window is checked before each chunk, so the last one may go
					// over it; the receiver window applies only with data in flight, so one chunk
					// can always probe a zero window.
					if (size + ((length + 3) & ~3) > _mtu || flightSize >= _congestionWindow || (flightSize > 0 && flightSize + length > _peerReceiveWindow))
					{
						break;
					}
					_pending.remove (0);
					chunk._sentTime = now;
					_sent.add (chunk);
					chunks.add (chunk.getBytes ());
					size += (length + 3) & ~3;
					flightSize += length;
					dataSent = true;
				}
			}
			if (chunks.size () == 0)
			{
				return;
			}
			sendPacket (_peerTag, chunks);
			// Starts the timer for new data only if none is running, so its deadline is not pushed
			// back.
			if (dataSent && _timerTask == null)
			{
				startTimer ();
			}
		}
	}

	/** Sends SHUTDOWN or SHUTDOWN ACK once nothing is left to send or to be acknowledged. */
	private void checkShutdown ()
	{
		// SHUTDOWN and SHUTDOWN ACK wait until no DATA is pending or unacknowledged.
		if (_sent.getCount () > 0 || _pending.size () > 0)
		{
			return;
		}
		if (_state == SCTPStates._shutdown_pending)
		{
			_state = SCTPStates._shutdown_sent;
			// SHUTDOWN carries the cumulative TSN, and timerExpired updates it before each resend.
			_retransmitChunk = new SCTPShutdownChunk (_cumulativeTSN);
		}
		else if (_state == SCTPStates._shutdown_received)
		{
			_state = SCTPStates._shutdown_ack_sent;
			_retransmitChunk = new SCTPShutdownAckChunk ();
		}
		else
		{
			return;
		}
		_errorCount = 0;
		_controlChunks.enqueue (_retransmitChunk);
		startTimer ();
	}

	private void establish (long peerTag, long peerInitialTSN, long peerReceiveWindow, int peerOutboundStreams, int peerInboundStreams)
	{
		_peerTag = peerTag;
		_cumulativeTSN = addTSN (peerInitialTSN, -1);
		_peerReceiveWindow = peerReceiveWindow;
		// Stream counts are the smaller of what each side offers.
		_outboundStreamCount = Math.min (_outStreams, peerInboundStreams);
		_inboundStreamCount = Math.min (_inStreams, peerOutboundStreams);
		_nextOutgoingSSN = new int[_outboundStreamCount];
		_nextIncomingSSN = new int[_inboundStreamCount];
		// Initial window min(4 * 1200, max(2 * 1200, 4380)) = 4380 bytes.
		_congestionWindow = Math.min (4 * _mtu, Math.max (2 * _mtu, 4380));
		// Slow start lasts until the window reaches the peer's advertised receive window.
		_slowStartThreshold = peerReceiveWindow;
		_partialBytesAcked = 0;
		_rto = _rtoInitial;
		_srtt = -1;
	}

	private void setEstablished ()
	{
		_state = SCTPStates._established;
		_errorCount = 0;
		_retransmitChunk = null;
		// Stops the setup timer, restarting it only if DATA is already outstanding.
		stopTimer ();
		if (_sent.getCount () > 0)
		{
			startTimer ();
		}
		if (!_initRaised)
		{
			_initRaised = true;
			final EmptyAction callback = _onInitSuccess;
			if (callback != null)
			{
				_events.add (() -> callback.invoke ());
			}
		}
	}

	private void abort (SCTPErrorCause cause)
	{
		// Sent at once, not queued, because enterClosed empties the control chunk queue.
		sendChunk (_peerTag, new SCTPErrorChunk (SCTPChunkType.getAbort (), false, new SCTPErrorCause[] { cause }));
		enterClosed (new Exception ("The SCTP association was aborted."));
	}

	/** Ends the association; what is still unsent or unacknowledged fails with the reason. */
	private void enterClosed (Exception reason)
	{
		// Only an association that was not closed already can raise onInitFailure below.
		boolean wasOpen = (_state != SCTPStates._closed);
		_state = SCTPStates._closed;
		_retransmitChunk = null;
		stopTimer ();
		// Also ends the timer thread; startTimer makes a new one when needed.
		if (_timer != null)
		{
			_timer.cancel ();
			_timer = null;
		}
		final Exception failure = (reason != null) ? reason : new Exception ("The SCTP association is closed.");
		ArrayList<SCTPDataChunk> unacknowledged = new ArrayList<SCTPDataChunk> ();
		// Failures are queued in TSN order, unacknowledged chunks before unsent ones.
		for (long tsn : sortTSNs (_sent.getTSNs (), _lastCumulativeAck))
		{
			unacknowledged.add (_sent.getChunk (tsn));
		}
		unacknowledged.addAll (_pending);
		for (SCTPDataChunk chunk : unacknowledged)
		{
			final SendSCTPArgs args = chunk._sendArgs;
			if (args != null)
			{
				_events.add (() -> args.raiseFailure (null, null, failure));
			}
		}
		_sent.removeAll ();
		_pending.clear ();
		_received.removeAll ();
		_receivedBytes = 0;
		_receivedTSNs.clear ();
		_duplicateTSNs.clear ();
		// Drains the control chunk queue.
		while (_controlChunks.dequeue () != null)
		{
		}
		if (wasOpen && !_initRaised)
		{
			_initRaised = true;
			final EmptyAction callback = _onInitFailure;
			if (callback != null)
			{
				_events.add (() -> callback.invoke ());
			}
		}
	}

	private void startTimer ()
	{
		// Replaces any running task; each task passes itself to timerExpired so a replaced one is
		// ignored.
		stopTimer ();
		if (_timer == null)
		{
			// A daemon thread, made on first use, so a leftover timer does not keep the JVM alive.
			_timer = new Timer ("SCTP", true);
		}
		_timerTask = new TimerTask ()
		{
			public void run ()
			{
				timerExpired (this);
			}
		};
		// Fires once after the current RTO.
		_timer.schedule (_timerTask, _rto);
	}

	private void stopTimer ()
	{
		if (_timerTask != null)
		{
			_timerTask.cancel ();
			_timerTask = null;
		}
	}

	private void timerExpired (TimerTask task)
	{
		synchronized (_lock)
		{
			if (task != _timerTask)
			{
				return;
			}
			_timerTask = null;
			// Each expiry doubles the RTO up to 60000 ms: 3000 becomes 6000, then 12000.
			_rto = Math.min (_rto * 2, _rtoMax);
			boolean settingUp = (_state == SCTPStates._cookie_wait || _state == SCTPStates._cookie_echoed);
			if (++_errorCount > (settingUp ? _maxInitRetransmits : _maxRetransmits))
			{
				Log.warn ("SCTP peer is not answering; closing the association.");
				enterClosed (new Exception ("The SCTP peer is not answering."));
			}
			else if (_state == SCTPStates._cookie_wait)
			{
				// INIT is resent at once with tag 0, as it was first sent.
				sendChunk (0, _retransmitChunk);
				startTimer ();
			}
			else if (_retransmitChunk != null)
			{
				if (_retransmitChunk instanceof SCTPShutdownChunk)
				{
					((SCTPShutdownChunk)_retransmitChunk).setCumulativeTSNAck (_cumulativeTSN);
				}
				_controlChunks.enqueue (_retransmitChunk);
				// Outstanding DATA is marked too, so it goes out along with the control chunk.
				markForRetransmission ();
				transmit ();
				startTimer ();
			}
			else if (_sent.getCount () > 0)
			{
				// A data timeout drops the window to one MTU and halves the threshold, with a
				// floor of 4800 bytes; every outstanding chunk not gap-acked is marked for
				// resending.
				_slowStartThreshold = Math.max (_congestionWindow / 2, 4 * _mtu);
				_congestionWindow = _mtu;
				_partialBytesAcked = 0;
				markForRetransmission ();
				transmit ();
				startTimer ();
			}
		}
		runEvents ();
	}

	private void markForRetransmission ()
	{
		for (long tsn : _sent.getTSNs ())
		{
			SCTPDataChunk chunk = _sent.getChunk (tsn);
			// Gap-acked chunks reached the peer and are skipped; every other chunk in _sent is
			// marked.
			chunk._markedForRetransmission = !chunk._gapAcked;
		}
	}

	/** Runs the callbacks gathered under the lock, in order, on one thread at a time. */
	private void runEvents ()
	{
		while (true)
		{
			Runnable event;
			synchronized (_lock)
			{
				// One thread at a time runs callbacks; another thread that finds the flag set
				// returns, leaving its events to the running thread, which loops until the list is
				// empty.
				if (_raisingEvents || _events.size () == 0)
				{
					return;
				}
				_raisingEvents = true;
				event = _events.remove (0);
			}
			try
			{
				event.run ();
			}
			catch (Exception ex)
			{
				// An exception from one callback is logged and the rest still run.
				Log.error ("Unhandled exception in an SCTP callback.", ex);
			}
			finally
			{
				synchronized (_lock)
				{
					// Cleared in finally so a throwing callback cannot block later events.
					_raisingEvents = false;
				}
			}
		}
	}

	private void sendChunk (long tag, SCTPControlChunk chunk)
	{
		// Bypasses the control queue and sends a one-chunk packet at once.
		ArrayList<byte[]> chunks = new ArrayList<byte[]> ();
		chunks.add (chunk.getBytes ());
		sendPacket (tag, chunks);
	}

	private void sendPacket (long tag, ArrayList<byte[]> chunks)
	{
		ByteCollection packet = new ByteCollection ();
		// Common header: source port, destination port, verification tag, and four zero bytes that
		// the checksum fills.
		packet.addRange (BitAssistant.getShortBytesFromIntegerNetwork (_localPort));
		packet.addRange (BitAssistant.getShortBytesFromIntegerNetwork (_remotePort));
		packet.addRange (BitAssistant.getIntegerBytesFromLongNetwork (tag));
		packet.addRange (new byte[4]);
		for (byte[] chunk : chunks)
		{
			packet.addRange (chunk);
			// Pads each chunk to a multiple of 4: a 17-byte chunk gets 3 zero bytes.
			packet.addRange (new byte[(4 - chunk.length % 4) % 4]);
		}
		byte[] bytes = packet.toArray ();
		// The checksum is computed with its field still zero and written at offset 8.
		BitAssistant.copy (BitAssistant.getIntegerBytesFromLong (getChecksum (bytes)), 0, bytes, 8, 4);
		try
		{
			_component.encryptAndSendWithDTLS (bytes);
		}
		catch (Exception ex)
		{
			// Send failures are only logged; unacknowledged data stays in _sent for the timer.
			Log.warn ("Could not send SCTP packet.", ex);
		}
	}

	private static final int[] _crcTable = createCrcTable ();

	private static int[] createCrcTable ()
	{
		// One entry per byte value, each from eight shift-and-xor steps with the reflected
		// polynomial, for table-driven CRC.
		int[] table = new int[256];
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				c = ((c & 1) != 0) ? (c >>> 1) ^ 0x82F63B78 : c >>> 1;
			}
			table[n] = c;
		}
		return table;
	}

	/**
	 * CRC32c (Castagnoli) of the packet with its checksum field taken as zero (RFC 4960, appendix
	 * B); it goes into the packet least significant byte first.
	 */
	private static long getChecksum (byte[] packet)
	{
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < packet.length; i++)
		{
			// Bytes 8 to 11 are treated as zero, so the same function checks a received packet
			// whose checksum field is filled; masking with 0xFF undoes the sign of negative bytes.
			int b = (i >= 8 && i < 12) ? 0 : packet[i];
			crc = _crcTable[(crc ^ b) & 0xFF] ^ (crc >>> 8);
		}
		// Final inversion, returned as an unsigned 32-bit value.
		return ~crc & 0xFFFFFFFFL;
	}

	/** The state cookie: the peer's INIT values and ours, a timestamp, and an HMAC over them. */
	private byte[] createCookie (SCTPInitChunk init, long localTag, long localTSN)
	{
		ByteCollection cookie = new ByteCollection ();
		// 32 bytes of values followed by the 32-byte HMAC-SHA256 of them.
		cookie.addRange (BitAssistant.getIntegerBytesFromLongNetwork (init.getInitiateTag ()));
		cookie.addRange (BitAssistant.getIntegerBytesFromLongNetwork (init.getInitialTSN ()));
		cookie.addRange (BitAssistant.getIntegerBytesFromLongNetwork (init.getAdvertisedReceiverWindowCredit ()));
		cookie.addRange (BitAssistant.getShortBytesFromIntegerNetwork (init.getNumberOfOutboundStreams ()));
		cookie.addRange (BitAssistant.getShortBytesFromIntegerNetwork (init.getNumberOfInboundStreams ()));
		cookie.addRange (BitAssistant.getIntegerBytesFromLongNetwork (localTag));
		cookie.addRange (BitAssistant.getIntegerBytesFromLongNetwork (localTSN));
		// Milliseconds from now(), used by receiveCookieEcho to measure age.
		cookie.addRange (BitAssistant.getLongBytesNetwork (now ()));
		cookie.addRange (sign (cookie.toArray ()));
		return cookie.toArray ();
	}

	/** The values of a cookie this end made, or null if it was not made here or was changed. */
	private long[] readCookie (byte[] cookie)
	{
		// Accepts only exactly 64 bytes whose last 32 equal the HMAC of the first 32.
		if (cookie.length != 64 || !Arrays.equals (sign (BitAssistant.subArray (cookie, 0, 32)), BitAssistant.subArray (cookie, 32, 32)))
		{
			return null;
		}
		return new long[] { BitAssistant.toLongFromIntegerNetwork (cookie, 0), BitAssistant.toLongFromIntegerNetwork (cookie, 4), BitAssistant.toLongFromIntegerNetwork (cookie, 8), BitAssistant.toIntegerFromShortNetwork (cookie, 12), BitAssistant.toIntegerFromShortNetwork (cookie, 14), BitAssistant.toLongFromIntegerNetwork (cookie, 16), BitAssistant.toLongFromIntegerNetwork (cookie, 20), BitAssistant.toLongNetwork (cookie, 24) };
	}

	private byte[] sign (byte[] data)
	{
		try
		{
			// A new Mac per call; a failure is rethrown unchecked.
			Mac mac = Mac.getInstance ("HmacSHA256");
			mac.init (new SecretKeySpec (_secret, "HmacSHA256"));
			return mac.doFinal (data);
		}
		catch (Exception ex)
		{
			throw new RuntimeException (ex);
		}
	}

	private static String describeCauses (byte[] chunk)
	{
		SCTPErrorChunk errorChunk = SCTPErrorChunk.parseBytes (chunk, new IntegerHolder (0));
		// For logging only; an ABORT or ERROR that does not parse adds nothing.
		String description = "";
		for (SCTPErrorCause cause : (errorChunk == null) ? new SCTPErrorCause[0] : errorChunk.getErrorCauses ())
		{
			description += " Cause " + fm.IntegerExtensions.toString (cause.getCauseCode ()) + ".";
		}
		return description;
	}

	/** TSNs (or any 32-bit serial numbers) in order, counting from just after the base. */
	private static long[] sortTSNs (Iterable<Long> tsns, long base)
	{
		ArrayList<Long> list = new ArrayList<Long> ();
		for (Long tsn : tsns)
		{
			list.add (tsn);
		}
		long[] array = new long[list.size ()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = list.get (i);
		}
		return sortTSNs (array, base);
	}

	private static long[] sortTSNs (long[] tsns, long base)
	{
		long[] sorted = new long[tsns.length];
		for (int i = 0; i < tsns.length; i++)
		{
			// Sorts by distance after the base, so wrapped TSNs keep their order: with base
			// 0xFFFFFFF0, TSN 3 (distance 19) sorts after 0xFFFFFFF5 (distance 5).
			sorted[i] = (tsns[i] - base) & 0xFFFFFFFFL;
		}
		Arrays.sort (sorted);
		for (int i = 0; i < sorted.length; i++)
		{
			sorted[i] = (sorted[i] + base) & 0xFFFFFFFFL;
		}
		return sorted;
	}

	private static long addTSN (long tsn, long count)
	{
		// Wraps modulo 2^32, so adding -1 to 0 gives 0xFFFFFFFF.
		return (tsn + count) & 0xFFFFFFFFL;
	}

	/** Serial number arithmetic (RFC 1982) on 32 bits: whether a comes before b. */
	private static boolean tsnBefore (long a, long b)
	{
		// True when a differs from b and precedes it by less than half the number space:
		// tsnBefore(0xFFFFFFFF, 0) is true because the distance is 1.
		return a != b && ((b - a) & 0xFFFFFFFFL) < 0x80000000L;
	}

	private static long random32 ()
	{
		// Four random bytes as an unsigned value.
		return BitAssistant.toLongFromIntegerNetwork (Crypto.secureRandom (4), 0);
	}

	private static long randomTag ()
	{
		long tag = 0;
		// Zero is excluded, since tag 0 marks an INIT and receiveInit rejects a zero initiate tag.
		while (tag == 0)
		{
			tag = random32 ();
		}
		return tag;
	}

	private static long now ()
	{
		// Monotonic milliseconds, unaffected by changes to the wall clock.
		return System.nanoTime () / 1000000;
	}
}
