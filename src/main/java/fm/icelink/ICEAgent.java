/*
 * Runs one side of an ICE negotiation over a set of media streams. create builds a local SDP offer
 * or answer and accept applies the peer's SDP; whichever of the two finishes second calls doICE.
 * doICE gathers local candidates, applies the peer's credentials and starts the check thread,
 * which pulls waiting candidate pairs through getWaitingCandidatePair. Local candidates are queued
 * until the peer is ready, or collected into the offer when early candidates are on. Remote
 * candidates are queued until the peer SDP has been applied. concludeProcessing waits for
 * nomination, DTLS and SCTP to settle, then raises Up, replays the media and close events held
 * back until then, and schedules finalProcessing to lock the active pairs.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BitAssistant;
import fm.CallbackState;
import fm.Delegate;
import fm.DoubleAction;
import fm.Dynamic;
import fm.EmptyAction;
import fm.IntegerExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.QuadrupleAction;
import fm.QuintupleAction;
import fm.SingleAction;
import fm.TimeoutTimer;
import fm.TripleAction;

import java.util.ArrayList;

/**
 * Extends Dynamic so that getDynamicProperties can be copied onto the argument object of every
 * agent event raised below.
 */
class ICEAgent extends Dynamic
{
	/**
	 * Arguments of the disconnect now in progress. While this is non-null, a further disconnect
	 * call fails. disconnectComplete clears it once the last stream has closed, and the failure
	 * path in disconnect clears it when it belongs to that same call.
	 */
	private ICEDisconnectArgs _disconnectArgs;
	/**
	 * Created in the constructor, started at the end of doICE, and stopped by disconnect and by
	 * finalProcessing.
	 */
	private ICECheckThread _checkThread;
	/**
	 * The three TURN credential arrays are passed unchanged to each stream's discoverCandidates.
	 * The constructor replaces a null array with a one-element array.
	 */
	private String[] _turnUsernames;
	private String[] _turnRealms;
	private String[] _turnPasswords;
	/**
	 * A single certificate shared by every stream that uses DTLS. It is generated on first need,
	 * and regenerated in place when it reports expiring and allows auto-regeneration.
	 */
	private Certificate _dtlsCertificate;
	/**
	 * When true, create gathers candidates itself and waits for _earlyCandidatesTimer before
	 * returning the offer. Local candidates then go into _earlyCandidateResults and are not raised
	 * through onCandidate.
	 */
	private boolean _earlyCandidates;
	/**
	 * Started by gatherCandidatesEarly. Its callback receives the unfinished SDP offer as its
	 * state object.
	 */
	private TimeoutTimer _earlyCandidatesTimer = null;
	/**
	 * Filled by processCandidate from stream threads and read as a snapshot by
	 * gatherCandidatesEarlyTimeout, both under _earlyCandidateResultsLock.
	 */
	private ArrayList<ICECandidate> _earlyCandidateResults = new ArrayList<ICECandidate>();
	private Object _earlyCandidateResultsLock = new Object();
	/**
	 * Continuation stored by gatherCandidatesEarly and invoked by the timer with the collected
	 * candidates and the offer.
	 */
	private DoubleAction<ICECandidate[], SDPMessage> _gatherCandidatesEarlyCallback;

	/**
	 * Each of _createArgs and _acceptArgs is set at most once, under _stateLock. When one is
	 * already set as the other call runs, that call treats itself as second and goes on to doICE.
	 */
	private ICECreateArgs _createArgs;
	private ICEAcceptArgs _acceptArgs;
	/**
	 * Streams whose close callback has not yet arrived. disconnect sets this to the stream count,
	 * and each callback decrements it under _disconnectLock.
	 */
	private int _disconnectsRemaining = 0;
	private Object _disconnectLock = new Object();

	/**
	 * Streams supplied at construction. When this agent offers, they become __mediaStreams
	 * directly; when it answers, they serve as templates matched against the remote offer.
	 */
	private ICEMediaStream[] _desiredMediaStreams;
	/**
	 * The peer's parsed SDP, set by accept. create reads it when accept ran first, and doICE reads
	 * it for session credentials and for the remote stream descriptions.
	 */
	private SDPMessage _acceptMessage;

	//---------------------------------------------------
	// events
	//---------------------------------------------------
	private int _earlyCandidatesTimeout;

	/**
	 * Every event pair follows one pattern. add chains the handler through Delegate.combine and
	 * returns it so the caller can later pass the same object to remove.
	 */
	private SingleAction<ICEAgentCandidateArgs> _onCandidate;
	public SingleAction<ICEAgentCandidateArgs> addOnCandidate(SingleAction<ICEAgentCandidateArgs> value) { _onCandidate = Delegate.<ICEAgentCandidateArgs>combine(_onCandidate, value); return value; }

	public void removeOnCandidate(SingleAction<ICEAgentCandidateArgs> value) { _onCandidate = Delegate.<ICEAgentCandidateArgs>remove(_onCandidate, value); }

	/**
	 * Raised when ICE fails, and on each disconnect, including those caused by a peer close, a
	 * dead stream or a relay failure.
	 */
	private SingleAction<ICEAgentDownArgs> _onDown;
	public SingleAction<ICEAgentDownArgs> addOnDown(SingleAction<ICEAgentDownArgs> value) { _onDown = Delegate.<ICEAgentDownArgs>combine(_onDown, value); return value; }

	public void removeOnDown(SingleAction<ICEAgentDownArgs> value) { _onDown = Delegate.<ICEAgentDownArgs>remove(_onDown, value); }

	/**
	 * Raised by whichever of create or accept runs first, carrying this agent's role.
	 */
	private SingleAction<ICEAgentInitArgs> _onInit;
	public SingleAction<ICEAgentInitArgs> addOnInit(SingleAction<ICEAgentInitArgs> value) { _onInit = Delegate.<ICEAgentInitArgs>combine(_onInit, value); return value; }

	public void removeOnInit(SingleAction<ICEAgentInitArgs> value) { _onInit = Delegate.<ICEAgentInitArgs>remove(_onInit, value); }

	/**
	 * Handlers may replace the address list in the arguments, and gatherCandidates uses the
	 * replaced list.
	 */
	private SingleAction<ICEAgentLocalAddressesArgs> _onLocalAddresses;
	public SingleAction<ICEAgentLocalAddressesArgs> addOnLocalAddresses(SingleAction<ICEAgentLocalAddressesArgs> value) { _onLocalAddresses = Delegate.<ICEAgentLocalAddressesArgs>combine(_onLocalAddresses, value); return value; }

	public void removeOnLocalAddresses(SingleAction<ICEAgentLocalAddressesArgs> value) { _onLocalAddresses = Delegate.<ICEAgentLocalAddressesArgs>remove(_onLocalAddresses, value); }

	/**
	 * The three receive events are held back until the agent reaches Completing. Events that
	 * arrive earlier are queued and replayed after Up.
	 */
	private SingleAction<ICEAgentReceiveRTCPArgs> _onReceiveRTCP;
	public SingleAction<ICEAgentReceiveRTCPArgs> addOnReceiveRTCP(SingleAction<ICEAgentReceiveRTCPArgs> value) { _onReceiveRTCP = Delegate.<ICEAgentReceiveRTCPArgs>combine(_onReceiveRTCP, value); return value; }

	public void removeOnReceiveRTCP(SingleAction<ICEAgentReceiveRTCPArgs> value) { _onReceiveRTCP = Delegate.<ICEAgentReceiveRTCPArgs>remove(_onReceiveRTCP, value); }

	private SingleAction<ICEAgentReceiveRTPArgs> _onReceiveRTP;
	public SingleAction<ICEAgentReceiveRTPArgs> addOnReceiveRTP(SingleAction<ICEAgentReceiveRTPArgs> value) { _onReceiveRTP = Delegate.<ICEAgentReceiveRTPArgs>combine(_onReceiveRTP, value); return value; }

	public void removeOnReceiveRTP(SingleAction<ICEAgentReceiveRTPArgs> value) { _onReceiveRTP = Delegate.<ICEAgentReceiveRTPArgs>remove(_onReceiveRTP, value); }

	private SingleAction<ICEAgentReceiveSCTPArgs> _onReceiveSCTP;
	public SingleAction<ICEAgentReceiveSCTPArgs> addOnReceiveSCTP(SingleAction<ICEAgentReceiveSCTPArgs> value) { _onReceiveSCTP = Delegate.<ICEAgentReceiveSCTPArgs>combine(_onReceiveSCTP, value); return value; }

	public void removeOnReceiveSCTP(SingleAction<ICEAgentReceiveSCTPArgs> value) { _onReceiveSCTP = Delegate.<ICEAgentReceiveSCTPArgs>remove(_onReceiveSCTP, value); }

	/**
	 * Raised once per agent, from concludeProcessing, after every stream has been marked
	 * completed.
	 */
	private SingleAction<ICEAgentUpArgs> _onUp;
	public SingleAction<ICEAgentUpArgs> addOnUp(SingleAction<ICEAgentUpArgs> value) { _onUp = Delegate.<ICEAgentUpArgs>combine(_onUp, value); return value; }

	public void removeOnUp(SingleAction<ICEAgentUpArgs> value) { _onUp = Delegate.<ICEAgentUpArgs>remove(_onUp, value); }

	//---------------------------------------------------
	// state
	//---------------------------------------------------
	private ArrayList<ICEMediaStream> __mediaStreams = new ArrayList<ICEMediaStream>();
	/**
	 * Returns a fresh array copied from the list. It is empty until create has filled
	 * __mediaStreams.
	 */
	public ICEMediaStream[] getMediaStreams()
	{
		return __mediaStreams.<ICEMediaStream>toArray(new ICEMediaStream[0]);
	}

	/**
	 * Guards _state, the one-time create and accept checks, disconnect, and the four peer event
	 * queues. concludeProcessing holds it while it replays those queues.
	 */
	private Object _stateLock = new Object();
	/**
	 * Becomes true in doICE after the check thread starts. Until then, raiseLocalCandidate parks
	 * local candidates in _candidateArgsQueue unless early candidates are on.
	 */
	private boolean _peerReady = false;
	private Object _peerReadyLock = new Object();
	private ArrayList<ICELocalCandidateArgs> _candidateArgsQueue = new ArrayList<ICELocalCandidateArgs>();
	/**
	 * These four queues hold peer data and close events received before Completing.
	 * concludeProcessing replays them in the order RTP, RTCP, SCTP, close.
	 */
	private ArrayList<ICEPeerSCTPMessageArgs> _peerSCTPMessageArgsQueue = new ArrayList<ICEPeerSCTPMessageArgs>();
	private ArrayList<ICEPeerRTPPacketArgs> _peerRTPPacketArgsQueue = new ArrayList<ICEPeerRTPPacketArgs>();
	private ArrayList<ICEPeerRTCPPacketsArgs> _peerRTCPPacketsArgsQueue = new ArrayList<ICEPeerRTCPPacketsArgs>();
	private ArrayList<ICEPeerCloseArgs> _peerCloseArgsQueue = new ArrayList<ICEPeerCloseArgs>();
	/**
	 * Becomes true once processEarlyRemoteCandidates has applied the peer's SDP. Before that,
	 * addRemoteCandidate queues candidates in _remoteCandidateQueue.
	 */
	private boolean _readyForRemoteCandidates = false;
	private ArrayList<Candidate> _remoteCandidateQueue = new ArrayList<Candidate>();
	// lock immediately before adding to the queue, or if setting flag, lock at beginning and keep locked until end
	private Object _remoteCandidateQueueLock = new Object();

	/**
	 * Moves from Inactive to Running in doICE, then to Completing in concludeProcessing and to
	 * Completed in finalProcessing. It can also become Failed, and disconnect sets it back to
	 * Inactive.
	 */
	private ICEAgentState _state;

	//---------------------------------------------------
	// accessors
	//---------------------------------------------------
	private TransportAddress[] _serverAddresses;
	public TransportAddress[] getServerAddresses()
	{
		return _serverAddresses;
	}

	private void setServerAddresses(TransportAddress[] value)
	{
		_serverAddresses = value;
	}

	private String __generatedCname;
	public String getGeneratedCname()
	{
		return __generatedCname;
	}

	/**
	 * Each setter below pushes the agent-wide value into every current and desired stream through
	 * updateMediaStreamProps. The array overload skips null, which matters because setRole runs
	 * before _desiredMediaStreams is assigned.
	 */
	private void setGeneratedCname(String value)
	{
		__generatedCname = value;
		updateMediaStreamProps();
	}

	private long __tieBreaker;
	public long getTieBreaker()
	{
		return __tieBreaker;
	}

	private void setTieBreaker(long value)
	{
		__tieBreaker = value;
		updateMediaStreamProps();
	}

	private String __generatedUsername;
	public String getGeneratedUsername()
	{
		return __generatedUsername;
	}

	private void setGeneratedUsername(String value)
	{
		__generatedUsername = value;
		updateMediaStreamProps();
	}

	private String __generatedPassword;
	public String getGeneratedPassword()
	{
		return __generatedPassword;
	}

	private void setGeneratedPassword(String value)
	{
		__generatedPassword = value;
		updateMediaStreamProps();
	}

	private ICEAgentRole __role;
	public ICEAgentRole getRole()
	{
		return __role;
	}

	private void setRole(ICEAgentRole value)
	{
		__role = value;
		updateMediaStreamProps();
	}

	private boolean __suppressPrivateCandidates;
	public boolean getSuppressPrivateCandidates()
	{
		return __suppressPrivateCandidates;
	}

	private void setSuppressPrivateCandidates(boolean value)
	{
		__suppressPrivateCandidates = value;
		updateMediaStreamProps();
	}

	private boolean __suppressPublicCandidates;
	public boolean getSuppressPublicCandidates()
	{
		return __suppressPublicCandidates;
	}

	private void setSuppressPublicCandidates(boolean value)
	{
		__suppressPublicCandidates = value;
		updateMediaStreamProps();
	}

	private boolean __suppressRelayCandidates;
	public boolean getSuppressRelayCandidates()
	{
		return __suppressRelayCandidates;
	}

	private void setSuppressRelayCandidates(boolean value)
	{
		__suppressRelayCandidates = value;
		updateMediaStreamProps();
	}

	private int __keepAliveInterval;
	public int getKeepAliveInterval()
	{
		return __keepAliveInterval;
	}

	private void setKeepAliveInterval(int value)
	{
		__keepAliveInterval = value;
		updateMediaStreamProps();
	}

	private VirtualAdapter[] __virtualAdapters;
	public VirtualAdapter[] getVirtualAdapters()
	{
		return __virtualAdapters;
	}

	private void setVirtualAdapters(VirtualAdapter[] value)
	{
		__virtualAdapters = value;
		updateMediaStreamProps();
	}
	
	private boolean __disableAutomaticReports;
	public boolean getDisableAutomaticReports()
	{
		return __disableAutomaticReports;
	}

	private void setDisableAutomaticReports(boolean value)
	{
		__disableAutomaticReports = value;
		updateMediaStreamProps();
	}

	/**
	 * All array arguments except desiredStreams are null-tolerant. The loop below dereferences
	 * desiredStreams, so it must be non-null, and each of its streams is configured and wired
	 * before the check thread exists.
	 */
	public ICEAgent(ICEAgentRole role, TransportAddress[] serverAddresses, ICEMediaStream[] desiredStreams, String[] turnUsernames, String[] turnRealms, String[] turnPasswords, Certificate dtlsCertificate, boolean earlyCandidates, int earlyCandidatesTimeout, VirtualAdapter[] virtualAdapters, boolean suppressPrivateCandidates, boolean suppressPublicCandidates, boolean suppressRelayCandidates, boolean disableAutomaticReports, int keepAliveInterval) throws Exception
	{
		ICEAgentRole _role = role;
		setRole(_role);
		// An empty array makes gatherCandidates use IPv4 and skip the same-network warning.
		setServerAddresses(serverAddresses != null ? serverAddresses : new TransportAddress[0]);
		_desiredMediaStreams = desiredStreams;
		_turnUsernames = turnUsernames != null ? turnUsernames : new String[] { fm.StringExtensions.empty };
		_turnRealms = turnRealms != null ? turnRealms : new String[] { fm.StringExtensions.empty };
		_turnPasswords = turnPasswords != null ? turnPasswords : new String[] { fm.StringExtensions.empty };
		_dtlsCertificate = dtlsCertificate;
		_earlyCandidates = earlyCandidates;
		_earlyCandidatesTimeout = earlyCandidatesTimeout;
		setVirtualAdapters(virtualAdapters);
		setSuppressPrivateCandidates(suppressPrivateCandidates);
		setSuppressPublicCandidates(suppressPublicCandidates);
		setSuppressRelayCandidates(suppressRelayCandidates);
		setDisableAutomaticReports(disableAutomaticReports);
		setKeepAliveInterval(keepAliveInterval);

		// The cname comes from the same generator as the ICE username fragment, but it is a
		// separate, independent value.
		setGeneratedCname(SDPIceUfragAttribute.generateUfrag());

		setGeneratedUsername(SDPIceUfragAttribute.generateUfrag());

		// The password is derived from the username just generated, so this line must follow the
		// setGeneratedUsername call.
		setGeneratedPassword(SDPIcePasswordAttribute.generatePassword(getGeneratedUsername()));

		// The tie-breaker is eight random bytes read as a big-endian 64-bit value. For example,
		// bytes 00 00 00 00 00 00 01 00 give 256, and any byte pattern, including negative longs,
		// is accepted.
		byte[] tieBreakerRand = new byte[8];
		LockedRandomizer.nextBytes(tieBreakerRand);

		setTieBreaker(BitAssistant.toLongNetwork(tieBreakerRand, 0));

		// Configures every desired stream before any negotiation. Streams created later while
		// answering get the same treatment in processOfferedMediaStreams.
		for (ICEMediaStream mediaStream : _desiredMediaStreams)
		{
			updateMediaStreamProps(mediaStream);
			setMediaStreamCallbacks(mediaStream);

			// Only streams that offer DTLS receive the certificate. They all share the one
			// instance, so a regeneration here applies to every such stream.
			if (mediaStream.getOfferDtls())
			{
				if (_dtlsCertificate == null)
				{
					_dtlsCertificate = Certificate.generateCertificate();
				}
				else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate())
				{
					_dtlsCertificate.regenerate();
				}
				mediaStream.setDtlsCertificate(_dtlsCertificate);
			}
			mediaStream.initializeEncryption(mediaStream.getOfferDtls()); // match offer-ness to encryption
		}

		// doICE only proceeds from Inactive, so this initial value lets the first doICE call start
		// checks.
		_state = ICEAgentState.Inactive;

		// The first callback hands the check thread the next waiting pair; the second runs when the
		// check thread believes processing may be finished.
		_checkThread = new ICECheckThread(getRole(), getKeepAliveInterval(), new fm.EmptyFunction<ICECandidatePair>()
		{
			public ICECandidatePair invoke()
			{
				return getWaitingCandidatePair();
			}
		}, new EmptyAction()
		{
			public void invoke()
			{
				concludeProcessing();
			}
		});
	}

	//---------------------------------------------------
	// command methods
	//---------------------------------------------------
	public boolean addRemoteCandidate(Candidate candidate) throws Exception
	{
		// Returns true only when the candidate was added to a component right away. It returns
		// false for a rejected candidate, and also for one queued until the peer SDP has been
		// applied.
		boolean result = false;

		if (!candidate.getSdpMediaIndex().getHasValue())
		{
			Log.error("Candidate received without media index.");
			return result;
		}

		// The unlocked check is a fast path. The locked recheck is needed because
		// processEarlyRemoteCandidates drains the queue and sets the flag inside the same lock, so
		// a candidate is either queued before the drain or handled directly afterwards, never
		// lost.
		if (!_readyForRemoteCandidates)
		{
			synchronized (_remoteCandidateQueueLock)
			{
				if (!_readyForRemoteCandidates)
				{
					_remoteCandidateQueue.add(candidate);
					return result;
				}
			}
		}

		// The attribute text must parse as a candidate attribute, or the cast throws.
		return performAddRemoteCandidate(candidate.getSdpMediaIndex().getValue(), (SDPCandidateAttribute)SDPAttribute.parse(candidate.getSdpCandidateAttribute()));
	}

	/**
	 * mediaIndex indexes __mediaStreams, and candidate component ids are one-based. With two
	 * components, id 2 maps to components[1], while id 0 or id 3 is logged and rejected. The
	 * protocol is lowercased first, so both "UDP" and "udp" are accepted.
	 */
	private boolean performAddRemoteCandidate(int mediaIndex, SDPCandidateAttribute candidateAttribute) throws Exception
	{
		boolean result = false;

		if (mediaIndex < 0 || mediaIndex >= ArrayListExtensions.getCount(__mediaStreams))
		{
			Log.error("Candidate received with invalid media index.");
			return result;
		}

		ICEMediaStream mediaStream = ArrayListExtensions.getItem(__mediaStreams).get(mediaIndex);
		String transport = fm.StringExtensions.toLower(candidateAttribute.getProtocol());
		if ("udp".equals(transport))
		{
			if (candidateAttribute.getComponentId() < 1 || candidateAttribute.getComponentId() > ArrayExtensions.getLength(mediaStream.getComponents()))
			{
				if (Log.getIsDebugEnabled())
				{
					Log.debugFormat("Could not add SDP candidate '{0}' for {1} stream. Component with index {2} does not exist.", new String[] { candidateAttribute.toString(), mediaStream.getSdpMediaType(), IntegerExtensions.toString(candidateAttribute.getComponentId()) });
				}
			}
			else
			{
				ICEComponent remoteComponent = mediaStream.getComponents()[candidateAttribute.getComponentId() - 1];
				ICECandidate remoteCandidate = ICECandidate.fromSDPCandidateAttribute(candidateAttribute, remoteComponent);
				// Peer credentials are copied from the stream as they are now.
				// getWaitingCandidatePair copies them again later, in case they change before
				// checks run.
				remoteCandidate.setCname(mediaStream.getPeerCname());
				remoteCandidate.setUsername(mediaStream.getPeerUsername());
				remoteCandidate.setPassword(mediaStream.getPeerPassword());
				remoteComponent.addRemoteCandidate(remoteCandidate);

				result = true;
			}
		}
		else
		{
			if (Log.getIsDebugEnabled())
			{
				Log.debugFormat("Could not add SDP candidate '{0}' for {1} stream. Non-UDP candidates are not supported.", new String[] { candidateAttribute.toString(), mediaStream.getSdpMediaType() });
			}
		}

		return result;
	}

	/**
	 * Closes every stream and reports twice. raiseDown fires as soon as the closes are requested,
	 * while the completion handler in args runs only after the last stream's close callback. On
	 * error, both Down and completion are raised immediately, with the exception.
	 */
	public void disconnect(ICEDisconnectArgs args, boolean deadStreamDetected, boolean peerRelayFailureDetected)
	{
		try
		{
			synchronized (_stateLock)
			{
				if (_disconnectArgs != null)
				{
					// This throw reaches the catch block, which leaves _disconnectArgs set for
					// the disconnect that is still running.
					throw new Exception("Disconnect operation is currently running.");
				}

				// Recorded before the Inactive check, so an inactive-agent failure still reaches
				// the catch block with _disconnectArgs equal to args, and the catch clears it
				// again.
				_disconnectArgs = args;

				if (_state == ICEAgentState.Inactive)
				{
					throw new Exception("Agent is inactive.");
				}

				_checkThread.stop();

				Log.debugFormat("Disconnect requested. {0}", new String[] { args.getReason() != null ? args.getReason() : "" });
				_state = ICEAgentState.Inactive;

				// Set before any close is requested so that every callback counts down from the
				// full total. With three streams, the callbacks take the count 3→2→1→0, and only
				// the third one raises completion.
				_disconnectsRemaining = ArrayListExtensions.getCount(__mediaStreams);
				for (ICEMediaStream mediaStream : __mediaStreams)
				{
					mediaStream.close(args.getReason(), new CallbackState(new SingleAction<Object>()
					{
						public void invoke(Object state)
						{
							disconnectComplete(state);
						}
					}, args.getReason()));
				}
			}

			raiseDown(args.getReason(), deadStreamDetected, peerRelayFailureDetected);
		}
		catch (Exception ex)
		{
			// Runs for both early failures. Down is still raised, so listeners see the agent as
			// down even when the disconnect itself was refused.
			raiseDown(args.getReason(), deadStreamDetected, peerRelayFailureDetected);
			raiseDisconnectComplete(args, ex);
			if (_disconnectArgs == args)
			{
				_disconnectArgs = null;
			}
		}
	}

	/**
	 * Invoked once per closed stream. Only the call that brings the count to zero passes the lock,
	 * and that call raises completion outside the lock.
	 */
	final void disconnectComplete(Object state)
	{
		synchronized (_disconnectLock)
		{
			--_disconnectsRemaining;
			if (_disconnectsRemaining > 0) return;
		}

		raiseDisconnectComplete(_disconnectArgs, null);
		_disconnectArgs = null;
	}

	public void disconnect(ICEDisconnectArgs args)
	{
		disconnect(args, false, false);
	}

	/**
	 * Throws only on a repeated call. Failures while building streams or SDP go to the create
	 * failure and complete handlers instead. When accept ran first, this side answers; otherwise
	 * it offers its desired streams.
	 */
	public void create(final ICECreateArgs args) throws Exception
	{
		synchronized (_stateLock)
		{
			if (_createArgs != null)
			{
				throw new Exception("Create has already been invoked.");
			}

			_createArgs = args;
		}

		SDPMessage localOffer;

		try
		{
			if (_acceptArgs != null)
			{
				// Answering path: the remote offer's streams are matched against the desired
				// templates, and candidates already embedded in the offer are applied once
				// __mediaStreams has been filled.
				ICEMediaStream remoteMediaStreams[] = ICEMediaStream.fromSDPMediaDescriptions( _acceptMessage.getMediaDescriptions(), _acceptMessage, getServerAddresses() );
				ArrayListExtensions.addRange(__mediaStreams, processOfferedMediaStreams(remoteMediaStreams));
				processEarlyRemoteCandidates(_acceptMessage);
			}
			else
			{
				// Offering path: Init is raised before any stream is added.
				raiseInit();

				// just add the desired streams
				ArrayListExtensions.addRange(__mediaStreams, _desiredMediaStreams);
			}

			// One media description is added per stream in __mediaStreams order, so description i
			// always corresponds to stream i and to media index i in later candidates.
			localOffer = new SDPMessage(new SDPOrigin("127.0.0.1"), "IceLink");
			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				localOffer.addMediaDescription(mediaStream.toSDPMediaDescription());
			}
		}
		catch (Exception ex)
		{
			// On failure, the failure handler and then the complete handler are raised; success is
			// never raised, and doICE is not reached.
			raiseCreateFailure(ex);
			raiseCreateComplete();
			return;
		}

		if (_earlyCandidates)
		{
			// Gathering starts now and finishCreate runs from the timer thread once the timeout
			// passes. Errors at that point reach only the create failure handler.
			gatherCandidatesEarly(new DoubleAction<ICECandidate[], SDPMessage>()
			{
				public void invoke(final ICECandidate[] candidates, final SDPMessage message)
				{
					try
					{
						gatheredCandidatesEarly(candidates, message);
					}
					catch (Exception ex)
					{
						raiseCreateFailure(ex);
					}
				}
			}, localOffer );
		}
		else
		{
			finishCreate(localOffer);
		}
	}

	public void accept(final ICEAcceptArgs args) throws Exception
	{
		synchronized (_stateLock)
		{
			if (_acceptArgs != null)
			{
				throw new Exception("Accept has already been invoked.");
			}

			_acceptArgs = args;
		}

		// Parsing happens before the try block and after _acceptArgs is set, so a malformed SDP
		// throws to the caller and no accept handler is raised.
		_acceptMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

		try
		{
			// Create ran first, so this SDP is the peer's answer. It is reconciled stream by
			// stream with the local offer, and its embedded candidates are applied.
			if (_createArgs != null)
			{
				ICEMediaStream answeredStreams[] = ICEMediaStream.fromSDPMediaDescriptions( _acceptMessage.getMediaDescriptions(), _acceptMessage, getServerAddresses() );

				processAnsweredMediaStreams(answeredStreams);
				processEarlyRemoteCandidates(_acceptMessage);
			}
			else
			{
				raiseInit();
			}
		}
		catch (Exception ex)
		{
			raiseAcceptFailure(ex);
			raiseAcceptComplete();
			return;
		}

		// Success carries a snapshot of __mediaStreams, which is still empty when accept runs
		// before create.
		raiseAcceptSuccess();
		raiseAcceptComplete();

		// if create was already called...
		if (_createArgs != null)
		{
			// start doing ice...
			doICE();
		}
	}

	/**
	 * Both finishCreate and accept can call doICE. The state check at the top of doICE makes only
	 * the first call start ICE.
	 */
	private void finishCreate(SDPMessage localOffer)
	{
		// The offer or answer is delivered as SDP text. When early candidates are on, it already
		// carries the gathered candidate attributes.
		OfferAnswer createOfferAnswer = new OfferAnswer();
		createOfferAnswer.setSdpMessage(localOffer.toString());
		raiseCreateSuccess(createOfferAnswer);
		raiseCreateComplete();

		// if accept was already called...
		if (_acceptArgs != null)
		{
			// start doing ice...
			doICE();
		}
	}

	/**
	 * Builds the local address list and asks each enabled stream to discover candidates on it. Any
	 * exception is logged and swallowed, so ICE proceeds with whatever candidates were found.
	 */
	private void gatherCandidates()
	{
		try
		{
			ICELocalAddress[] localAddresses;

			if (getVirtualAdapters() == null)
			{
				// The address family follows the first server address. For example, an IPv6 server
				// address leads to IPv6 local addresses, and no servers at all leads to IPv4.
				localAddresses = LocalNetwork.getLocalAddresses(ArrayExtensions.getLength(getServerAddresses()) == 0 ? AddressType.IPv4 : LocalNetwork.getAddressType(getServerAddresses()[0].getIPAddress()));
				for (ICELocalAddress localAddress : localAddresses)
				{
					for (TransportAddress serverAddress : getServerAddresses())
					{
						String localIPAddress = localAddress.getIPAddress();
						// Warns only when a server is on a local network but is not the local
						// address itself; an exact match produces no message.
						if (localAddress.isLocalAddress(serverAddress.getIPAddress()))
						{
							if (!(localIPAddress == null ? serverAddress.getIPAddress() == null : localIPAddress.equals(serverAddress.getIPAddress())))
							{
								Log.errorFormat("Local address {0} and server address {1} appear to be on the same local network. STUN (and TURN) servers should reside on public networks separate from peer networks.", new String[] { localAddress.getIPAddress(), serverAddress.getIPAddress() });
							}
						}
					}
				}
			}
			else
			{
				// Virtual adapters replace real interface discovery. Each adapter becomes one
				// local address with the fixed mask and numeric value shown.
				localAddresses = new ICELocalAddress[ArrayExtensions.getLength(getVirtualAdapters())];
				for (int a = 0; a < ArrayExtensions.getLength(getVirtualAdapters()); a++)
				{
					localAddresses[a] = new ICELocalAddress(getVirtualAdapters()[a].getIPAddress(), "255.255.255.0", 1000000000L);
				}
			}

			// From here on, the list that handlers returned is used in place of the one built
			// above.
			ICELocalAddress[] discoveredLocalAddresses = raiseLocalAddresses(localAddresses);

			if (Log.getIsDebugEnabled())
			{
				for (ICELocalAddress discoveredLocalAddress : discoveredLocalAddresses)
				{
					Log.debugFormat("Discovered local address {0}.", new String[] { discoveredLocalAddress.toString() });
				}
			}

			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				if (!mediaStream.getDisabled())
				{
					mediaStream.discoverCandidates(discoveredLocalAddresses, _turnUsernames, _turnRealms, _turnPasswords);
				}
			}
		}
		catch (Exception ex)
		{
			Log.error("Could not discover candidates.", ex);
		}
	}

	/**
	 * The timer starts before gathering, so the timeout covers the gathering time as well. Only
	 * candidates that reach _earlyCandidateResults before the timer fires go into the offer.
	 */
	private void gatherCandidatesEarly(DoubleAction<ICECandidate[], SDPMessage> callback, SDPMessage message) throws Exception
	{
		_gatherCandidatesEarlyCallback = callback;
		_earlyCandidatesTimer = new TimeoutTimer(new SingleAction<Object>()
		{
			public void invoke(Object state)
			{
				gatherCandidatesEarlyTimeout(state);
			}
		}, message);
		_earlyCandidatesTimer.start(_earlyCandidatesTimeout);

		gatherCandidates();
	}

	/**
	 * Copies the results under the lock so stream threads can keep adding candidates while the
	 * callback runs.
	 */
	final void gatherCandidatesEarlyTimeout(Object state)
	{
		SDPMessage message = (SDPMessage)state;

		ICECandidate[] candidates;
		synchronized (_earlyCandidateResultsLock)
		{
			candidates = _earlyCandidateResults.<ICECandidate>toArray(new ICECandidate[0]);
		}

		_gatherCandidatesEarlyCallback.invoke(candidates, message);
	}

	/**
	 * Adds each candidate to the offer's media description at its media stream index. It then
	 * points each description's port, connection data and rtcp attribute at a chosen candidate,
	 * and finishes create.
	 */
	final void gatheredCandidatesEarly(ICECandidate[] candidates, SDPMessage localOffer) throws Exception
	{
		// add candidates to sdp

		for (ICECandidate candidate : candidates)
		{
			localOffer.getMediaDescriptions()[candidate.getMediaStreamIndex()].addMediaAttribute(candidate.toSDPCandidateAttribute());
		}

		// update sdp to point to a candidate

		for (SDPMediaDescription mediaDescription : localOffer.getMediaDescriptions())
		{
			SDPCandidateAttribute preferredCandidateRTP = null;
			SDPCandidateAttribute preferredCandidateRTCP = null;

			// Each matching attribute overwrites the previous choice, so the last component-1 and
			// the last component-2 candidates in attribute order become the preferred ones.
			for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
			{
				if (mediaAttribute instanceof SDPCandidateAttribute)
				{
					SDPCandidateAttribute candidate = (SDPCandidateAttribute)mediaAttribute;
					if (candidate.getComponentId() == 1)
					{
						preferredCandidateRTP = candidate;
					}
					else if (candidate.getComponentId() == 2)
					{
						preferredCandidateRTCP = candidate;
					}
				}
			}

			// if there's rtp and no rtcp, then use rtp
			if (preferredCandidateRTP != null && preferredCandidateRTCP == null)
			{
				preferredCandidateRTCP = preferredCandidateRTP;
			}

			if (preferredCandidateRTP != null)
			{
				// The media line takes the RTP candidate's port and the connection line its
				// address. Either line is skipped when absent.
				if (mediaDescription.getMedia() != null)
				{
					mediaDescription.getMedia().setTransportPort(preferredCandidateRTP.getPort());
				}
				if (mediaDescription.getConnectionData() != null)
				{
					mediaDescription.getConnectionData().update(preferredCandidateRTP.getConnectionAddress());
				}
			}

			if (preferredCandidateRTCP != null)
			{
				// Every rtcp attribute in the description is updated, using the RTP candidate when
				// no component-2 candidate was found.
				for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
				{
					SDPRtcpAttribute rtcpAttribute = mediaAttribute instanceof SDPRtcpAttribute ? (SDPRtcpAttribute)mediaAttribute : null;
					if (rtcpAttribute != null)
					{
						rtcpAttribute.update(preferredCandidateRTCP.getPort(), preferredCandidateRTCP.getConnectionAddress());
					}
				}
			}
		}

		finishCreate(localOffer);
	}

	/**
	 * Runs once both create and accept have completed. After setting the state, it gathers
	 * candidates, applies peer session credentials, initializes each local stream from its remote
	 * counterpart, starts the checks and releases queued local candidates. Any failure raises
	 * Down.
	 */
	private void doICE()
	{
		synchronized (_stateLock)
		{
			// The check and the update happen under one lock, so when create and accept finish at
			// the same time only one thread runs the rest.
			if (_state != ICEAgentState.Inactive) return;
			_state = ICEAgentState.Running;
		}

		// With early candidates, gathering already ran during create. Candidates found here are
		// queued because _peerReady is still false.
		if (!_earlyCandidates)
		{
			gatherCandidates();
		}

		try
		{
			// Session-level cname, ufrag and password attributes override the per-stream peer
			// values set earlier, for every stream.
			for (SDPAttribute sessionAttr : _acceptMessage.getSessionAttributes())
			{
				SDPSsrcAttribute ssrcAttribute = sessionAttr instanceof SDPSsrcAttribute ? (SDPSsrcAttribute)sessionAttr : null;
				if (ssrcAttribute != null)
				{
					if ("cname".equals(ssrcAttribute.getAttributeName()))
					{
						String cname = ssrcAttribute.getAttributeValue();
						for (ICEMediaStream mediaStream : __mediaStreams)
						{
							mediaStream.setPeerCname(cname);
						}
					}
				}
				else
				{
					SDPIceUfragAttribute ufragAttribute = sessionAttr instanceof SDPIceUfragAttribute ? (SDPIceUfragAttribute)sessionAttr : null;
					if (ufragAttribute != null)
					{
						String username = ufragAttribute.getUfrag();
						for (ICEMediaStream mediaStream : __mediaStreams)
						{
							mediaStream.setPeerUsername(username);
						}
					}
					else
					{
						SDPIcePasswordAttribute passwordAttribute = sessionAttr instanceof SDPIcePasswordAttribute ? (SDPIcePasswordAttribute)sessionAttr : null;
						if (passwordAttribute != null)
						{
							String password = passwordAttribute.getPassword();
							for (ICEMediaStream mediaStream : __mediaStreams)
							{
								mediaStream.setPeerPassword(password);
							}
						}
					}
				}
			}

			// Each remote stream gets its position in the SDP as its index, matching the media
			// index used by candidates.
			ArrayList<ICEMediaStream> remoteMediaStreams = new ArrayList<ICEMediaStream>();
			int mediaIndex = 0;
			for (SDPMediaDescription mediaDescription : _acceptMessage.getMediaDescriptions())
			{
				remoteMediaStreams.add(ICEMediaStream.fromSDPMediaDescription(mediaDescription, _acceptMessage, getServerAddresses(), mediaIndex++));
			}

			if (ArrayListExtensions.getCount(__mediaStreams) != ArrayListExtensions.getCount(remoteMediaStreams))
			{
				// all locally-offered media streams must appear 1:1 in the peer's answer
				throw new Exception("Remote answer had an incompatible number of stream descriptions.");
			}

			// Pairs streams strictly by position: local stream i is initialized from remote
			// description i.
			for (int mediaStreamIndex = 0; mediaStreamIndex < ArrayListExtensions.getCount(__mediaStreams); mediaStreamIndex++)
			{
				ArrayListExtensions.getItem(__mediaStreams).get(mediaStreamIndex).initialize(ArrayListExtensions.getItem(remoteMediaStreams).get(mediaStreamIndex));
			}

			// Only enabled streams get Running check lists. getWaitingCandidatePair and
			// concludeProcessing look only at Running lists, so disabled streams never block
			// completion.
			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				if (mediaStream.getDisabled()) continue;
				for (ICEComponent component : mediaStream.getComponents())
				{
					component.getCheckList().setState(ICECheckListState.Running);
				}
			}

			_checkThread.start();

			// The flag is set and the queue drained inside the same lock that raiseLocalCandidate
			// uses, so a candidate either lands in the queue before the drain or is processed
			// directly afterwards.
			synchronized (_peerReadyLock)
			{
				_peerReady = true;
				for (ICELocalCandidateArgs candidateArgs : _candidateArgsQueue)
				{
					processCandidate(candidateArgs.getCandidate());
				}
				_candidateArgsQueue.clear();
			}
		}
		catch (Exception ex)
		{
			// For example, an exception message "x" yields the reason "ICE processing failed. x".
			String reason = fm.StringExtensions.concat("ICE processing failed. ", ex.getMessage());
			raiseDown(reason, false, false);
		}
	}

	/**
	 * Called by the check thread, by STUN nomination, and when DTLS or SCTP finishes. Any call may
	 * be early. The three unlocked passes return while any Running component lacks a nominated
	 * pair, or any DTLS handshake or SCTP initialization is still running.
	 */
	void concludeProcessing()
	{
		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			for (ICEComponent component : mediaStream.getComponents())
			{
				ICECheckListState value = component.getCheckList().getState();
				if (value == ICECheckListState.Running)
				{
					if (!component.getValidList().getHasNominated())
					{
						return;
					}
				}
			}
		}

		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			if (mediaStream.getUseDtls())
			{
				for (ICEComponent component : mediaStream.getComponents())
				{
					ICEDtlsHandshakeState value = component.getDtlsState();
					if (value == ICEDtlsHandshakeState.Running)
					{
						return;
					}
				}
			}
		}

		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			if (mediaStream.getProtocol() == StreamProtocol.Sctp)
			{
				for (ICEComponent component : mediaStream.getComponents())
				{
					ICESctpInitializationState value = component.getSctpState();
					if (value == ICESctpInitializationState.Running)
					{
						return;
					}
				}
			}
		}

		// Failures are checked in this order: check lists, then DTLS, then SCTP. Each check sets
		// Failed and raises Down with its own reason, so only the first kind found is reported.
		synchronized (_stateLock)
		{
			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				for (ICEComponent component : mediaStream.getComponents())
				{
					ICECheckListState value = component.getCheckList().getState();
					if (value == ICECheckListState.Failed)
					{
						_state = ICEAgentState.Failed;
					}
				}
			}

			if (_state == ICEAgentState.Failed)
			{
				raiseDown("One or more media streams failed to initialize.", false, false);
				return;
			}

			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				if (mediaStream.getUseDtls())
				{
					for (ICEComponent component : mediaStream.getComponents())
					{
						ICEDtlsHandshakeState value = component.getDtlsState();
						if (value == ICEDtlsHandshakeState.Failed)
						{
							_state = ICEAgentState.Failed;
						}
					}
				}
			}

			if (_state == ICEAgentState.Failed)
			{
				raiseDown("One or more media streams failed to complete DTLS handshake.", false, false);
				return;
			}

			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				if (mediaStream.getProtocol() == StreamProtocol.Sctp)
				{
					for (ICEComponent component : mediaStream.getComponents())
					{
						ICESctpInitializationState value = component.getSctpState();
						if (value == ICESctpInitializationState.Failed)
						{
							_state = ICEAgentState.Failed;
						}
					}
				}
			}

			if (_state == ICEAgentState.Failed)
			{
				raiseDown("One or more media streams failed to complete SCTP initialization.", false, false);
				return;
			}

			// can get called twice: once by STUN, once by DTLS
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				Log.debug("Concluding ICE processing...");

				try
				{
					// The state changes before Up is raised. From then on, raisePeer* calls
					// deliver directly, but they wait on _stateLock, which this thread holds
					// through the replay, so new events arrive after the queued ones.
					_state = ICEAgentState.Completing;

					raiseUp();

					// process all events that were queued before we completed

					// must send UP() before this loop

					for (ICEPeerRTPPacketArgs rtpArgs : _peerRTPPacketArgsQueue)
					{
						// The replay runs on this thread under _stateLock. processPeerCloseArgs
						// calls disconnect, which takes the same lock again; this works because
						// Java monitors are reentrant.
						processPeerRTPPacket(rtpArgs.getPacket(), rtpArgs.getLocalCandidate(), rtpArgs.getRemoteAddress(), rtpArgs.getMediaFormat(), rtpArgs.getMediaStream());
					}
					_peerRTPPacketArgsQueue.clear();

					for (ICEPeerRTCPPacketsArgs rtcpArgs : _peerRTCPPacketsArgsQueue)
					{
						processPeerRTCPPackets(rtcpArgs.getPackets(), rtcpArgs.getLocalCandidate(), rtcpArgs.getRemoteAddress(), rtcpArgs.getMediaStream());
					}
					_peerRTCPPacketsArgsQueue.clear();

					for (ICEPeerSCTPMessageArgs sctpArgs : _peerSCTPMessageArgsQueue)
					{
						processPeerSCTPMessage(sctpArgs.getMessage(), sctpArgs.getChannelIndex(), sctpArgs.getMediaStream());
					}
					_peerSCTPMessageArgsQueue.clear();

					// let's bank on no new close events during this loop
					for (ICEPeerCloseArgs closeArgs : _peerCloseArgsQueue)
					{
						processPeerCloseArgs(closeArgs.getReason());
					}
					_peerCloseArgsQueue.clear();

					Log.debug("Setting timeout for final processing...");
					// finalProcessing runs from a TimeoutTimer started with 500, and it catches
					// and logs its own failures. The current call returns without waiting for it.
					new TimeoutTimer(new SingleAction<Object>()
					{
						public void invoke(Object o)
						{
							try
							{
								finalProcessing(o);
							}
							catch (Exception ex)
							{
								Log.fatal("Could not conclude ICE processing.", ex);
							}
						}
					}, null).start(500);
				}
				catch (Exception ex)
				{
					Log.fatal("Could not conclude ICE processing.", ex);
				}
			}
		}
	}

	/**
	 * Marks the agent Completed and stops the check thread. It then fixes each component's active
	 * pair and starts its keep-alive. Every enabled component must have an active pair by this point.
	 */
	final void finalProcessing(Object state) throws Exception
	{
		synchronized (_stateLock)
		{
			Log.debug("Stopping threads...");
			_state = ICEAgentState.Completed;
			// Stopping the thread here ends connectivity checks. From this point each component
			// keeps only its locked pair, with keep-alives running.
			_checkThread.stop();

			Log.debug("Locking active candidate pairs...");
			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				if (mediaStream.getDisabled()) continue;
				for (ICEComponent component : mediaStream.getComponents())
				{
					component.getCheckList().setState(ICECheckListState.Completed);
					component.lockActiveCandidatePair();
					component.getActiveCandidatePair().startKeepAlive();
				}
			}

			// must do this after active candidate pair has been locked

			for (ICEMediaStream mediaStream : __mediaStreams)
			{
				for (ICEComponent component : mediaStream.getComponents())
				{
					// Releases every relayed candidate except the one the active pair uses
					// locally. This loop visits disabled streams as well.
					for (ICEUdpRelayedCandidate udpRelayedCandidate : component.getRelayedCandidates())
					{
						if (udpRelayedCandidate == null ? udpRelayedCandidate != component.getActiveCandidatePair().getLocalCandidate() : !udpRelayedCandidate.equals(component.getActiveCandidatePair().getLocalCandidate()))
						{
							udpRelayedCandidate.deallocate(null);
						}
					}
				}
			}
		}
	}

	//---------------------------------------------------
	// process methods
	//---------------------------------------------------
	final void processRTPPacket(RTPPacket packet, final ICECandidate localCandidate, TransportAddress remoteAddress, final ICEMediaFormat mediaFormat, final ICEMediaStream mediaStream)
	{
		// Stream callbacks enter here. The raise step queues the packet until the agent is
		// Completing or Completed, then the process step delivers it. RTCP and SCTP below follow
		// the same two steps.
		raisePeerRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, mediaStream);
	}

	/**
	 * A null packet is dropped. Handlers receive only the stream, the format and the packet.
	 */
	private void processPeerRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream)
	{
		if (packet == null) return;

		raiseReceiveRTP(mediaStream, mediaFormat, packet);
	}

	final void processRTCPPackets(RTCPPacket[] packets, final ICECandidate localCandidate, TransportAddress remoteAddress, final ICEMediaStream mediaStream)
	{
		raisePeerRTCPPackets(packets, localCandidate, remoteAddress, mediaStream);
	}

	/**
	 * A null packet array is dropped before the RTCP event is raised.
	 */
	private void processPeerRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream)
	{
		if (packets == null) return;

		raiseReceiveRTCP(mediaStream, packets);
	}

	final void processSCTPMessage(SCTPMessage message, final int channelIndex, final ICEMediaStream mediaStream)
	{
		raisePeerSCTPMessage(message, channelIndex, mediaStream);
	}

	/**
	 * A null message is dropped. The channel index is passed through to the handlers.
	 */
	private void processPeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream)
	{
		if (message == null) return;

		raiseReceiveSCTP(mediaStream, message, channelIndex);
	}

	/**
	 * Every inbound STUN request goes to updateCandidatePair, which may learn a peer-reflexive
	 * candidate or act on nomination.
	 */
	final void processSTUNRequest(STUNMessage request, final ICECandidate localCandidate, TransportAddress remoteAddress) throws Exception
	{
		updateCandidatePair(request, localCandidate, remoteAddress);
	}

	/**
	 * In early mode the candidate is collected; otherwise it may be queued until the peer is
	 * ready.
	 */
	final void processLocalCandidate(final ICECandidate candidate) throws Exception
	{
		raiseLocalCandidate(candidate);
	}

	/**
	 * SCTP and DTLS completion both simply retry concludeProcessing, which rechecks every stream,
	 * so the order of these signals does not matter.
	 */
	final void processSCTPFinished()
	{
		concludeProcessing();
	}

	final void processDTLSFinished()
	{
		concludeProcessing();
	}

	/**
	 * Held in _peerCloseArgsQueue until Completing, like the media events.
	 */
	final void processPeerClose(String reason)
	{
		raisePeerClose(reason);
	}

	private void processPeerCloseArgs(String reason)
	{
		// initiate close on this side, then raise down event only when it finishes
		ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(reason);
		disconnectArgs.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>()
		{
			@Override
			public void invoke(ICEDisconnectCompleteArgs args)
			{
				processPeerCloseArgsComplete(args);
			}
		});
		disconnect(disconnectArgs);
	}

	/**
	 * disconnect already raises Down when it starts closing. This raises it again with the peer's
	 * reason, once every stream has closed without error.
	 */
	final void processPeerCloseArgsComplete(ICEDisconnectCompleteArgs args)
	{
		if (args.getException() == null)
		{
			raiseDown(args.getReason(), false, false);
		}
	}

	/**
	 * Dead streams and relay failures both lead to a full disconnect, each with its own detection
	 * flag set on Down.
	 */
	final void processDeadStream(ICEMediaStream mediaStream)
	{
		raiseDeadStream(mediaStream);
	}

	final void processRelayFailure(ICEMediaStream mediaStream)
	{
		raiseRelayFailure(mediaStream);
	}

	/**
	 * Builds one answer stream per remote offered stream, keeping remote order and index so the
	 * answer matches the offer one to one. For each remote stream, the first desired stream that
	 * matches on media type and protocol and passes the compatibility checks becomes its template.
	 * Unmatched remote streams produce a disabled mirror.
	 */
	private ICEMediaStream[] processOfferedMediaStreams(ICEMediaStream[] remoteMediaStreams) throws Exception
	{
		ArrayList<ICEMediaStream> response = new ArrayList<ICEMediaStream>();

		// go through each remote stream and try to pair it up with a local stream
		for (ICEMediaStream remoteMediaStream : remoteMediaStreams)
		{
			ICEMediaStream localMediaStream = null;
			boolean useDtls = false;

			// loop through local media streams and try to find a match
			for (ICEMediaStream availableLocalMediaStream : _desiredMediaStreams)
			{
				if (!(availableLocalMediaStream.getSdpMediaType() == null ? remoteMediaStream.getSdpMediaType() == null : availableLocalMediaStream.getSdpMediaType().equals(remoteMediaStream.getSdpMediaType())))
				{
					continue;
				}

				if (!(availableLocalMediaStream.getProtocol() == remoteMediaStream.getProtocol()))
				{
					continue;
				}

				// DTLS and RTP/RTCP multiplexing are used only when both sides offer them.
				if (availableLocalMediaStream.getOfferDtls() && remoteMediaStream.getOfferDtls())
				{
					// use dtls
					useDtls = true;
				}
				else
				{
					// do not use dtls
					useDtls = false;
				}

				boolean multiplexRtpRtcp;
				if (availableLocalMediaStream.getMultiplexRtpRtcp() && remoteMediaStream.getMultiplexRtpRtcp())
				{
					// use multiplex
					multiplexRtpRtcp = true;
				}
				else
				{
					// do not use multiplex
					multiplexRtpRtcp = false;
				}

				EncryptionMode[] encryptionModes;
				// Compatibility is only evaluated when the remote lists encryption modes or DTLS
				// is in use. Otherwise this template cannot match, and the remote stream may end
				// up disabled.
				if (ArrayExtensions.getLength(remoteMediaStream.getEncryptionModes()) > 0 || useDtls)
				{
					boolean hasCompatibleMediaFormat = false;
					ArrayList<ICEMediaFormat> localMediaFormats = new ArrayList<ICEMediaFormat>();
					for (ICEMediaFormat remoteMediaFormat : remoteMediaStream.getMediaFormats())
					{
						for (ICEMediaFormat availableLocalMediaFormat : availableLocalMediaStream.getMediaFormats())
						{
							// Formats match on encoding name, clock rate and encoding parameters,
							// but not on payload type. The remote format object is kept, so the
							// answer uses the remote payload number; for example, a remote
							// opus/48000/2 at 111 against a local one at 96 yields 111.
							if ((availableLocalMediaFormat.getEncodingName() == null ? remoteMediaFormat.getEncodingName() == null : availableLocalMediaFormat.getEncodingName().equals(remoteMediaFormat.getEncodingName())) &&
								availableLocalMediaFormat.getClockRate() == remoteMediaFormat.getClockRate() &&
								(availableLocalMediaFormat.getEncodingParameters() == null ? remoteMediaFormat.getEncodingParameters() == null : availableLocalMediaFormat.getEncodingParameters().equals(remoteMediaFormat.getEncodingParameters())))
							{
								hasCompatibleMediaFormat = true;
								localMediaFormats.add(remoteMediaFormat);
								break;
							}
						}
					}

					boolean hasCompatibleEncryptionMode = false;

					ArrayList<EncryptionMode> localEncryptionModes = new ArrayList<EncryptionMode>();
					// Collects, in remote order, the modes both sides support. When DTLS is not
					// used, the first of these becomes the stream's only mode.
					for (EncryptionMode encryptionMode : remoteMediaStream.getEncryptionModes())
					{
						for (EncryptionMode availableEncryptionMode : availableLocalMediaStream.getEncryptionModes())
						{
							if (availableEncryptionMode == encryptionMode)
							{
								hasCompatibleEncryptionMode = true;
								localEncryptionModes.add(encryptionMode);
								break;
							}
						}
					}

					// For SCTP, format and mode checks are replaced: the stream is compatible only
					// when the SCTP protocol names are equal and DTLS is in use.
					if (availableLocalMediaStream.getProtocol() == StreamProtocol.Sctp)
					{
						if (!hasCompatibleEncryptionMode)
						{
							hasCompatibleEncryptionMode = true;
						}

						if (!hasCompatibleMediaFormat)
						{
							hasCompatibleMediaFormat = true;
						}

						if (!(availableLocalMediaStream.getSctpProtocol() == null ? remoteMediaStream.getSctpProtocol() == null : availableLocalMediaStream.getSctpProtocol().equals(remoteMediaStream.getSctpProtocol())))
						{
							hasCompatibleMediaFormat = false;
						}

						if (!useDtls)
						{
							hasCompatibleEncryptionMode = false;
						}
					}

					if (hasCompatibleMediaFormat && (useDtls || hasCompatibleEncryptionMode))
					{
						if (useDtls)
						{
							encryptionModes = new EncryptionMode[0];
						}
						else
						{
							encryptionModes = new EncryptionMode[] { ArrayListExtensions.getItem(localEncryptionModes).get(0) };
						}

						// A local send-and-receive stream mirrors a one-way peer. A remote
						// receive-only stream makes the local one send-only, and the reverse.
						// Other local directions are kept as they are.
						Direction direction = availableLocalMediaStream.getDirection();
						if (direction == Direction.SendReceive)
						{
							if (remoteMediaStream.getDirection() == Direction.ReceiveOnly)
							{
								direction = Direction.SendOnly;
							}
							else if (remoteMediaStream.getDirection() == Direction.SendOnly)
							{
								direction = Direction.ReceiveOnly;
							}
						}

						// With a default local role, the stream goes Passive when the peer says
						// Active and Active in every other case, including a peer Default.
						EncryptionRole encryptionRole = availableLocalMediaStream.getEncryptionRole();
						if (encryptionRole == EncryptionRole.Default)
						{
							// decide a role individually for this stream based on
							// both sides' preferences

							if (remoteMediaStream.getEncryptionRole() == EncryptionRole.Active)
							{
								encryptionRole = EncryptionRole.Passive;
							}
							else
							{
								encryptionRole = EncryptionRole.Active;
							}
						}

						localMediaStream = new ICEMediaStream(getServerAddresses(), localMediaFormats.<ICEMediaFormat>toArray(new ICEMediaFormat[0]), availableLocalMediaStream.getSdpMediaType(), availableLocalMediaStream.getProtocol(), availableLocalMediaStream.getRtpMode(), direction, encryptionModes, encryptionRole, useDtls, multiplexRtpRtcp, availableLocalMediaStream.getSctpProtocol(), availableLocalMediaStream.getSctpChannelCount(), availableLocalMediaStream.getSctpPort(), availableLocalMediaStream.getSctpMaxMessageSize(), remoteMediaStream.getIndex() );
						// Port range and queue limits are copied straight across from the
						// template, as the constructor call above does not take them.
						localMediaStream._portMin = availableLocalMediaStream._portMin;
						localMediaStream._portMax = availableLocalMediaStream._portMax;
						localMediaStream._maxQueuedPackets = availableLocalMediaStream._maxQueuedPackets;
						localMediaStream.setDisableKeepAliveThread(availableLocalMediaStream.getDisableKeepAliveThread());
						localMediaStream.setDynamicProperties(availableLocalMediaStream.getDynamicProperties());
						if (useDtls)
						{
							localMediaStream.setRemoteFingerprintAttribute(remoteMediaStream.getFingerprintAttribute());
						}

						break;
					}
				}
			}

			// The disabled mirror keeps the remote stream's index and settings, so the answer
			// still has one description per offered stream.
			if (localMediaStream == null)
			{
				// no matching media stream was found, so disable stream
				localMediaStream = new ICEMediaStream(getServerAddresses(), remoteMediaStream.getMediaFormats(), remoteMediaStream.getSdpMediaType(), remoteMediaStream.getProtocol(), remoteMediaStream.getRtpMode(), Direction.Inactive, remoteMediaStream.getEncryptionModes(), remoteMediaStream.getEncryptionRole(), remoteMediaStream.getOfferDtls(), remoteMediaStream.getMultiplexRtpRtcp(), remoteMediaStream.getSctpProtocol(), remoteMediaStream.getSctpChannelCount(), remoteMediaStream.getSctpPort(), remoteMediaStream.getSctpMaxMessageSize(), remoteMediaStream.getIndex() );
				localMediaStream.setDisabled(true);
			}

			// put remote credentials on local stream
			localMediaStream.setPeerCname(remoteMediaStream.getCname());
			localMediaStream.setPeerUsername(remoteMediaStream.getUsername());
			localMediaStream.setPeerPassword(remoteMediaStream.getPassword());

			updateMediaStreamProps(localMediaStream);
			setMediaStreamCallbacks(localMediaStream);
			// Same certificate handling as in the constructor, so all DTLS streams keep sharing
			// one certificate.
			if (localMediaStream.getOfferDtls())
			{
				if (_dtlsCertificate == null)
				{
					_dtlsCertificate = Certificate.generateCertificate();
				}
				else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate())
				{
					_dtlsCertificate.regenerate();
				}
				localMediaStream.setDtlsCertificate(_dtlsCertificate);
			}

			// uses the dtls decision of the last compared local stream
			localMediaStream.initializeEncryption(useDtls);

			// Each local crypto attribute whose suite matches a remote one takes that remote tag.
			// If several remote attributes share a suite, the last one wins.
			if (remoteMediaStream.getCryptoAttributes() != null && localMediaStream.getCryptoAttributes() != null)
			{
				for(SDPCryptoAttribute remoteCryptoAttribute : remoteMediaStream.getCryptoAttributes())
				{
					for(SDPCryptoAttribute localCryptoAttribute : localMediaStream.getCryptoAttributes())
					{
						if (remoteCryptoAttribute.getCryptoSuite() == null ? localCryptoAttribute.getCryptoSuite() == null : remoteCryptoAttribute.getCryptoSuite().equals(localCryptoAttribute.getCryptoSuite()))
						{
							localCryptoAttribute.setTag(remoteCryptoAttribute.getTag());
						}
					}
				}
			}

			response.add(localMediaStream);
		}

		return response.<ICEMediaStream>toArray(new ICEMediaStream[0]);
	}

	/**
	 * Reconciles each offered local stream with the answer at the same position: disabled flag,
	 * fingerprint, peer credentials, and removal of modes and formats the answer lacks.
	 */
	private void processAnsweredMediaStreams(ICEMediaStream[] answeredMediaStreams) throws Exception
	{
		if (ArrayListExtensions.getCount(__mediaStreams) != ArrayExtensions.getLength(answeredMediaStreams))
		{
			// all locally-offered media streams must appear 1:1 in the peer's answer
			throw new Exception("Answer contained an unexpected number of media streams.");
		}

		// go through each remote stream and update the local stream
		// with properties negotiated from the answer
		for (int i = 0; i < ArrayExtensions.getLength(answeredMediaStreams); i++)
		{
			ICEMediaStream answeredMediaStream = answeredMediaStreams[i];
			ICEMediaStream localMediaStream = ArrayListExtensions.getItem(__mediaStreams).get(i);

			localMediaStream.setDisabled(answeredMediaStream.getDisabled());

			localMediaStream.setRemoteFingerprintAttribute(answeredMediaStream.getFingerprintAttribute());

			localMediaStream.setPeerCname(answeredMediaStream.getCname());
			localMediaStream.setPeerUsername(answeredMediaStream.getUsername());
			localMediaStream.setPeerPassword(answeredMediaStream.getPassword());

			for (EncryptionMode mode : localMediaStream.getEncryptionModes())
			{
				boolean found = false;
				for (EncryptionMode answeredMode : answeredMediaStream.getEncryptionModes())
				{
					if (mode == answeredMode)
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					localMediaStream.removeEncryptionMode(mode);
				}
			}

			for (ICEMediaFormat localMediaFormat : localMediaStream.getMediaFormats())
			{
				boolean found = false;
				for (ICEMediaFormat answeredMediaFormat : answeredMediaStream.getMediaFormats())
				{
					// Unlike matching against an offer, an answered format must also keep the same
					// RTP payload type, or the local format is removed.
					if ((localMediaFormat.getEncodingName() == null ? answeredMediaFormat.getEncodingName() == null : localMediaFormat.getEncodingName().equals(answeredMediaFormat.getEncodingName())) &&
						localMediaFormat.getClockRate() == answeredMediaFormat.getClockRate() &&
						(localMediaFormat.getEncodingParameters() == null ? answeredMediaFormat.getEncodingParameters() == null : localMediaFormat.getEncodingParameters().equals(answeredMediaFormat.getEncodingParameters())) &&
						localMediaFormat.getRtpPayloadType() == answeredMediaFormat.getRtpPayloadType())
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					localMediaStream.removeMediaFormat(localMediaFormat);
				}		
			}

			// with a default role locally, take the role opposite to the peer's answer:
			// passive if the peer answered passive, active otherwise

			if (localMediaStream.getEncryptionRole() == EncryptionRole.Default)
			{
				if (answeredMediaStream.getEncryptionRole() == EncryptionRole.Passive)
				{
					localMediaStream.updateEncryption(false);
				}
				else
				{
					localMediaStream.updateEncryption(true);
				}
			}
		}
	}

	/**
	 * Requires __mediaStreams to be filled, because each media description index i is used as the
	 * stream index. Embedded candidates are applied first; queued trickle candidates are then
	 * drained, and the flag is set inside the same lock.
	 */
	private void processEarlyRemoteCandidates(SDPMessage offerAnswer) throws Exception
	{
		for (int i = 0; i < ArrayExtensions.getLength(offerAnswer.getMediaDescriptions()); i++)
		{
			SDPMediaDescription mediaDescription = offerAnswer.getMediaDescriptions()[i];

			for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
			{
				SDPCandidateAttribute candidateAttribute = mediaAttribute instanceof SDPCandidateAttribute ? (SDPCandidateAttribute)mediaAttribute : null;
				if (candidateAttribute != null)
				{
					performAddRemoteCandidate(i, candidateAttribute);
				}
			}
		}

		if (!_readyForRemoteCandidates)
		{
			synchronized (_remoteCandidateQueueLock)
			{
				if (!_readyForRemoteCandidates)
				{
					for (Candidate remoteCandidate : _remoteCandidateQueue)
					{
						// Queued candidates always have a media index, since addRemoteCandidate
						// rejects any candidate without one before queuing.
						performAddRemoteCandidate(remoteCandidate.getSdpMediaIndex().getValue(), (SDPCandidateAttribute)SDPAttribute.parse(remoteCandidate.getSdpCandidateAttribute()));
					}
					_remoteCandidateQueue.clear();
					_readyForRemoteCandidates = true;
				}
			}
		}
	}

	/**
	 * With early candidates, the candidate is collected for the offer; otherwise it is converted
	 * and raised through onCandidate.
	 */
	private void processCandidate(ICECandidate candidate) throws Exception
	{
		if (_earlyCandidates)
		{
			synchronized (_earlyCandidateResultsLock)
			{
				_earlyCandidateResults.add(candidate);
			}
		}
		else
		{
			Candidate eventCandidate = candidate.toCandidate();
			raiseCandidate(eventCandidate);
		}
	}

	/**
	 * Supplies the check thread. It scans Running check lists in stream and component order and
	 * returns the first Waiting pair whose remote candidate has both a username and a password. It
	 * returns null when none qualifies and leaves the pair's state unchanged.
	 */
	ICECandidatePair getWaitingCandidatePair()
	{
		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			for (ICEComponent component : mediaStream.getComponents())
			{
				ICECheckListState value = component.getCheckList().getState();
				if (value == ICECheckListState.Running)
				{
					for (ICECandidatePair candidatePair : component.getCheckList().getCandidatePairs())
					{
						ICECandidatePairState value2 = candidatePair.getState();
						if (value2 == ICECandidatePairState.Waiting)
						{
							// Credentials are refreshed here because session-level peer
							// credentials may be applied in doICE after the candidate was created.
							candidatePair.getRemoteCandidate().setCname(mediaStream.getPeerCname());
							candidatePair.getRemoteCandidate().setUsername(mediaStream.getPeerUsername());
							candidatePair.getRemoteCandidate().setPassword(mediaStream.getPeerPassword());

							if (candidatePair.getRemoteCandidate().getUsername() != null && candidatePair.getRemoteCandidate().getPassword() != null)
							{
								return candidatePair;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the remote IP of the first active pair that has a server-reflexive or relayed
	 * candidate on either side, or null when every pair is direct. Every component must already
	 * have an active pair.
	 */
	private String getWideRemoteIPAddress()
	{
		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			for (ICEComponent component : mediaStream.getComponents())
			{
				ICECandidatePair activeCandidatePair = component.getActiveCandidatePair();
				ICECandidate localCandidate = activeCandidatePair.getLocalCandidate();
				ICECandidate remoteCandidate = activeCandidatePair.getRemoteCandidate();

				if ((localCandidate instanceof ICEUdpServerReflexiveCandidate) ||
					(localCandidate instanceof ICEUdpRelayedCandidate) ||
					(localCandidate instanceof ICETcpRelayedCandidate) ||
					(remoteCandidate instanceof ICEUdpServerReflexiveCandidate) ||
					(remoteCandidate instanceof ICEUdpRelayedCandidate) ||
					(remoteCandidate instanceof ICETcpRelayedCandidate))
				{
					return remoteCandidate.getIPAddress();
				}
			}
		}

		return null;
	}

	void updateCandidatePair(STUNMessage request, ICECandidate localCandidate, TransportAddress remoteAddress) throws Exception
	{
		// The stream comes from the local candidate's media stream index, and the component from
		// its one-based component id.
		ICEMediaStream mediaStream = getMediaStreams()[localCandidate.getMediaStreamIndex()];
		ICEComponent component = mediaStream.getComponents()[localCandidate.getComponentId() - 1];

		// An unknown source address is learned as a peer-reflexive remote candidate with the
		// priority from the request. It reaches the check list only through the pair formed below.
		ICECandidate remoteCandidate = component.getCheckList().findMatchingRemoteCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort());
		if (remoteCandidate == null)
		{
			// add a new peer-reflexive candidate to the check list
			// using the transport address from which the STUN
			// request came, and with a type of peer-reflexive
			remoteCandidate = new ICEUdpPeerReflexiveCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex(), (ICEUdpCandidate)localCandidate);
			remoteCandidate.setPriority(request.getPriority().getPriority()); // set priority 

			remoteCandidate.setCname(mediaStream.getPeerCname());
			remoteCandidate.setUsername(mediaStream.getPeerUsername());
			remoteCandidate.setPassword(mediaStream.getPeerPassword());

			if (Log.getIsDebugEnabled())
			{
				Log.debugFormat("Learned new remote peer reflexive candidate {0} for {1} stream.", new String[] { remoteCandidate.toString(), component.getSdpMediaType() });
			}
		}

		// form a candidate pair with the source and
		// destination transport addresses associated with the
		// incoming STUN request
		ICECandidatePair candidatePair = new ICECandidatePair(localCandidate, remoteCandidate);
		// The pair's priority depends on this agent's role, so the same two candidates rank
		// differently for the controlling and controlled sides.
		candidatePair.setKeepAliveInterval(getKeepAliveInterval());

		// compute the candidate pair priority
		candidatePair.assignPriority(getRole());

		// search the check list for a pair matching the candidate pair
		ICECandidatePair oldCandidatePair = component.getCheckList().findMatchingCandidatePair(candidatePair);
		// When an equal pair already exists, that one is kept and the new object is dropped, so
		// pair state survives repeated requests.
		if (oldCandidatePair == null) // if we haven't seen this candidate/origin before...
		{
			// add that pair to the check list in the Waiting state
			candidatePair.setState(ICECandidatePairState.Waiting);
			component.getCheckList().addCandidatePair(candidatePair);
			oldCandidatePair = candidatePair;
		}

		// checks for controlled agents...
		if (getRole() == ICEAgentRole.Controlled)
		{
			// When a controlled agent receives USE-CANDIDATE, it flags the pair until its check
			// succeeds. If the pair has already succeeded, it nominates the valid pair, fires the
			// nomination callback and tries to conclude.
			if (request.getUseCandidate() != null)
			{
				if (oldCandidatePair.getState() != ICECandidatePairState.Succeeded)
				{
					// keep sending checks until one succeeds then use candidate
					oldCandidatePair.setUseCandidateReceived(true);
				}
				else
				{
					oldCandidatePair.getValidPair().setNominated(true);
					oldCandidatePair.getValidPair().getLocalCandidate().getOnNominatedPairFound().invoke();
					concludeProcessing();
				}
			}
		}
	}

	//---------------------------------------------------
	// raise methods
	//---------------------------------------------------
	private void raiseCandidate(Candidate candidate)
	{
		// Every raise method reads its handler field into a local once, so a concurrent remove
		// cannot null it between the check and the invoke.
		SingleAction<ICEAgentCandidateArgs> oc = _onCandidate;
		if (oc != null)
		{
			ICEAgentCandidateArgs args = new ICEAgentCandidateArgs();
			args.setCandidate(candidate);
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
		}
	}

	private void raiseDown(String reason, boolean deadStreamDetected, boolean relayFailureDetected)
	{
		// Streams are marked completed before handlers run.
		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			mediaStream.setCompleted();
		}

		SingleAction<ICEAgentDownArgs> oc = _onDown;
		if (oc != null)
		{
			ICEAgentDownArgs args = new ICEAgentDownArgs();
			args.setReason(reason);
			args.setDynamicProperties(super.getDynamicProperties());
			args.setDeadStreamDetected(deadStreamDetected);
			args.setRelayFailureDetected(relayFailureDetected);
			oc.invoke(args);
		}
	}

	private void raiseInit()
	{
		SingleAction<ICEAgentInitArgs> oc = _onInit;
		if (oc != null)
		{
			ICEAgentInitArgs args = new ICEAgentInitArgs();
			args.setRole(getRole());
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
		}
	}

	private ICELocalAddress[] raiseLocalAddresses(ICELocalAddress[] localAddresses)
	{
		SingleAction<ICEAgentLocalAddressesArgs> oc = _onLocalAddresses;
		if (oc != null)
		{
			ICEAgentLocalAddressesArgs args = new ICEAgentLocalAddressesArgs();
			args.setLocalAddresses(localAddresses);
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
			// Whatever list the handlers leave in the arguments replaces the input. Without
			// handlers, the input is returned unchanged.
			localAddresses = args.getLocalAddresses();
		}

		return localAddresses;
	}

	void raiseLocalCandidate(ICECandidate candidate) throws Exception
	{
		// In early mode, candidates skip the queue entirely. Otherwise the double check under
		// _peerReadyLock pairs with the drain in doICE.
		if (!_peerReady && !_earlyCandidates)
		{
			synchronized (_peerReadyLock)
			{
				if (!_peerReady)
				{
					ICELocalCandidateArgs args = new ICELocalCandidateArgs();
					args.setCandidate(candidate);
					_candidateArgsQueue.add(args);
					return;
				}
			}
		}
		processCandidate(candidate);
	}

	void raisePeerRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream)
	{
		// lock so processPeerRTPPacket doesn't run while
		// _peerRTPPacketArgsQueue is being cleared
		synchronized (_stateLock)
		{
			// Queues in every state except Completing and Completed, including Inactive, Running
			// and Failed.
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				ICEPeerRTPPacketArgs rtpArgs = new ICEPeerRTPPacketArgs();
				rtpArgs.setPacket(packet);
				rtpArgs.setLocalCandidate(localCandidate);
				rtpArgs.setRemoteAddress(remoteAddress);
				rtpArgs.setMediaStream(mediaStream);
				rtpArgs.setMediaFormat(mediaFormat);
				_peerRTPPacketArgsQueue.add(rtpArgs);
				return;
			}
		}
		processPeerRTPPacket(packet, localCandidate, remoteAddress, mediaFormat, mediaStream);
	}

	/**
	 * Same queuing rule as RTP, for RTCP packet arrays.
	 */
	void raisePeerRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream)
	{
		// lock so processPeerRTCPPackets doesn't run while
		// _peerRTCPPacketsArgsQueue is being cleared
		synchronized (_stateLock)
		{
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				ICEPeerRTCPPacketsArgs rtcpArgs = new ICEPeerRTCPPacketsArgs();
				rtcpArgs.setPackets(packets);
				rtcpArgs.setLocalCandidate(localCandidate);
				rtcpArgs.setRemoteAddress(remoteAddress);
				rtcpArgs.setMediaStream(mediaStream);
				_peerRTCPPacketsArgsQueue.add(rtcpArgs);
				return;
			}
		}
		processPeerRTCPPackets(packets, localCandidate, remoteAddress, mediaStream);
	}

	/**
	 * Same queuing rule, keeping the channel index with the message.
	 */
	void raisePeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream)
	{
		// lock so processPeerSCTPMessage doesn't run while
		// _peerSCTPMessageArgsQueue is being cleared
		synchronized (_stateLock)
		{
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				ICEPeerSCTPMessageArgs sctpArgs = new ICEPeerSCTPMessageArgs();
				sctpArgs.setMessage(message);
				sctpArgs.setChannelIndex(channelIndex);
				sctpArgs.setMediaStream(mediaStream);
				_peerSCTPMessageArgsQueue.add(sctpArgs);
				return;
			}
		}
		processPeerSCTPMessage(message, channelIndex, mediaStream);
	}

	/**
	 * Close requests that arrive before completion wait in the queue and only trigger a disconnect
	 * during the replay.
	 */
	void raisePeerClose(String reason)
	{
		// lock so processPeerCloseArgs doesn't run while
		// _peerCloseArgsQueue is being cleared
		synchronized (_stateLock)
		{
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				ICEPeerCloseArgs args = new ICEPeerCloseArgs();
				args.setReason(reason);
				_peerCloseArgsQueue.add(args);
				return;
			}
		}
		processPeerCloseArgs(reason);
	}

	/**
	 * The reason includes the stream's SDP media type; for example, an "audio" stream gives "Dead
	 * stream detected (audio).".
	 */
	void raiseDeadStream(ICEMediaStream mediaStream)
	{
		ICEDisconnectArgs args = new ICEDisconnectArgs(fm.StringExtensions.format("Dead stream detected ({0}).", mediaStream.getSdpMediaType()));
		args.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>()
		{
			@Override
			public void invoke(ICEDisconnectCompleteArgs args)
			{
				raiseDeadStreamComplete(args);
			}
		});
		disconnect(args, true, false);
	}

	/**
	 * Raises Down a second time, with deadStreamDetected set, once the disconnect finished without
	 * error.
	 */
	final void raiseDeadStreamComplete(ICEDisconnectCompleteArgs args)
	{
		if (args.getException() == null)
		{
			raiseDown(args.getReason(), true, false);
		}
	}

	/**
	 * Same flow as a dead stream, with the relay failure flag set instead.
	 */
	void raiseRelayFailure(ICEMediaStream mediaStream)
	{
		ICEDisconnectArgs args = new ICEDisconnectArgs(fm.StringExtensions.format("Relay failure detected ({0}).", mediaStream.getSdpMediaType()));
		args.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>()
		{
			@Override
			public void invoke(ICEDisconnectCompleteArgs args)
			{
				raiseRelayFailureComplete(args);
			}
		});
		disconnect(args,  false, true);
	}

	final void raiseRelayFailureComplete(ICEDisconnectCompleteArgs args)
	{
		if (args.getException() == null)
		{
			raiseDown(args.getReason(), false, true);
		}
	}

	/**
	 * These accept helpers assume _acceptArgs is set, which accept does before calling any of
	 * them. Each copies the offer/answer and the caller's dynamic properties.
	 */
	private void raiseAcceptComplete()
	{
		if (_acceptArgs.getOnComplete() != null)
		{
			ICEAcceptCompleteArgs args = new ICEAcceptCompleteArgs();
			args.setOfferAnswer(_acceptArgs.getOfferAnswer());
			args.setDynamicProperties(_acceptArgs.getDynamicProperties());
			_acceptArgs.getOnComplete().invoke(args);
		}
	}

	private void raiseAcceptFailure(Exception ex)
	{
		if (_acceptArgs.getOnFailure() != null)
		{
			ICEAcceptFailureArgs args = new ICEAcceptFailureArgs();
			args.setOfferAnswer(_acceptArgs.getOfferAnswer());
			args.setDynamicProperties(_acceptArgs.getDynamicProperties());
			args.setException(ex);
			_acceptArgs.getOnFailure().invoke(args);
		}
	}

	private void raiseAcceptSuccess()
	{
		if (_acceptArgs.getOnSuccess() != null)
		{
			ICEAcceptSuccessArgs args = new ICEAcceptSuccessArgs();
			args.setOfferAnswer(_acceptArgs.getOfferAnswer());
			args.setDynamicProperties(_acceptArgs.getDynamicProperties());
			args.setMediaStreams(__mediaStreams.<ICEMediaStream>toArray(new ICEMediaStream[0]));
			_acceptArgs.getOnSuccess().invoke(args);
		}
	}

	/**
	 * These create helpers likewise assume _createArgs was set by create.
	 */
	private void raiseCreateComplete()
	{
		if (_createArgs.getOnComplete() != null)
		{
			ICECreateCompleteArgs args = new ICECreateCompleteArgs();
			args.setDynamicProperties(_createArgs.getDynamicProperties());
			_createArgs.getOnComplete().invoke(args);
		}
	}

	private void raiseCreateFailure(Exception ex)
	{
		if (_createArgs.getOnFailure() != null)
		{
			ICECreateFailureArgs args = new ICECreateFailureArgs();
			args.setDynamicProperties(_createArgs.getDynamicProperties());
			args.setException(ex);
			_createArgs.getOnFailure().invoke(args);
		}
	}

	private void raiseCreateSuccess(OfferAnswer createOfferAnswer)
	{
		if (_createArgs.getOnSuccess() != null)
		{
			ICECreateSuccessArgs args = new ICECreateSuccessArgs();
			args.setDynamicProperties(_createArgs.getDynamicProperties());
			args.setOfferAnswer(createOfferAnswer);
			_createArgs.getOnSuccess().invoke(args);
		}
	}

	/**
	 * Tolerates null arguments, which disconnectComplete can pass if _disconnectArgs was already
	 * cleared.
	 */
	private void raiseDisconnectComplete(ICEDisconnectArgs args, Exception ex)
	{
		if (args != null && args.getOnComplete() != null)
		{
			ICEDisconnectCompleteArgs completeArgs = new ICEDisconnectCompleteArgs();
			completeArgs.setDynamicProperties(args.getDynamicProperties());
			completeArgs.setReason(args.getReason());
			completeArgs.setException(ex);
			args.getOnComplete().invoke(completeArgs);
		}
	}

	/**
	 * mediaIndex is the stream's SDP position. streamIndex starts there and drops once for each
	 * earlier stream of a different media type, leaving the count of earlier streams of the same
	 * type. With audio, video, audio, the second audio gets mediaIndex 2 and streamIndex 1.
	 */
	private void raiseReceiveRTCP(ICEMediaStream mediaStream, RTCPPacket[] packets)
	{
		int mediaIndex = mediaStream.getIndex();
		int streamIndex = mediaStream.getIndex();
		ICEMediaStream[] mediaStreams = getMediaStreams();
		for (int a = 0; a < mediaIndex; a++)
		{
			String _other_mediaType = mediaStreams[a].getSdpMediaType();
			String _mediaType = mediaStream.getSdpMediaType();
			// Equal references, including two nulls, count as the same type. A null type on only
			// one side counts as different.
			if (_other_mediaType != _mediaType && (_other_mediaType == null || !_other_mediaType.equals(_mediaType)))
			{
				--streamIndex;
			}
		}

		SingleAction<ICEAgentReceiveRTCPArgs> oc = _onReceiveRTCP;
		if (oc != null)
		{
			ICEAgentReceiveRTCPArgs args = new ICEAgentReceiveRTCPArgs();
			args.setMediaStream(mediaStream);
			args.setPackets(packets);
			args.setStreamIndex(streamIndex);
			args.setMediaIndex(mediaIndex);
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
		}
	}

	/**
	 * Same index derivation as for RTCP, with the media format added to the arguments.
	 */
	private void raiseReceiveRTP(ICEMediaStream mediaStream, ICEMediaFormat mediaFormat, RTPPacket packet)
	{
		int mediaIndex = mediaStream.getIndex();
		int streamIndex = mediaStream.getIndex();
		ICEMediaStream[] mediaStreams = getMediaStreams();
		for (int a = 0; a < mediaIndex; a++)
		{
			String _other_mediaType = mediaStreams[a].getSdpMediaType();
			String _mediaType = mediaStream.getSdpMediaType();
			if (_other_mediaType != _mediaType && (_other_mediaType == null || !_other_mediaType.equals(_mediaType)))
			{
				--streamIndex;
			}
		}

		SingleAction<ICEAgentReceiveRTPArgs> oc = _onReceiveRTP;
		if (oc != null)
		{
			ICEAgentReceiveRTPArgs args = new ICEAgentReceiveRTPArgs();
			args.setMediaStream(mediaStream);
			args.setMediaFormat(mediaFormat);
			args.setPacket(packet);
			args.setStreamIndex(streamIndex);
			args.setMediaIndex(mediaIndex);
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
		}
	}

	/**
	 * Same index derivation again, carrying the SCTP channel index.
	 */
	private void raiseReceiveSCTP(ICEMediaStream mediaStream, SCTPMessage message, int channelIndex)
	{
		int mediaIndex = mediaStream.getIndex();
		int streamIndex = mediaStream.getIndex();
		ICEMediaStream[] mediaStreams = getMediaStreams();
		for (int a = 0; a < mediaIndex; a++)
		{
			String _other_mediaType = mediaStreams[a].getSdpMediaType();
			String _mediaType = mediaStream.getSdpMediaType();
			if (_other_mediaType != _mediaType && (_other_mediaType == null || !_other_mediaType.equals(_mediaType)))
			{
				--streamIndex;
			}
		}

		SingleAction<ICEAgentReceiveSCTPArgs> oc = _onReceiveSCTP;
		if (oc != null)
		{
			ICEAgentReceiveSCTPArgs args = new ICEAgentReceiveSCTPArgs();
			args.setMediaStream(mediaStream);
			args.setMessage(message);
			args.setChannelIndex(channelIndex);
			args.setStreamIndex(streamIndex);
			args.setMediaIndex(mediaIndex);
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
		}
	}

	/**
	 * Marks each stream completed, then reports the role and a snapshot of the streams.
	 */
	private void raiseUp()
	{
		for (ICEMediaStream mediaStream : __mediaStreams)
		{
			mediaStream.setCompleted();
		}

		SingleAction<ICEAgentUpArgs> oc = _onUp;
		if (oc != null)
		{
			ICEAgentUpArgs args = new ICEAgentUpArgs();
			args.setRole(getRole());
			args.setMediaStreams(getMediaStreams());
			args.setDynamicProperties(super.getDynamicProperties());
			oc.invoke(args);
		}
	}

	//---------------------------------------------------
	// helper methods
	//---------------------------------------------------
	public int sendRTP(RTPPacket packet, byte payloadType, int streamIndex) throws Exception
	{
		// Returns -1 when the agent has not reached Completing, or when the send failed. A send
		// failure disconnects the agent instead of throwing. The state is checked under the lock,
		// but the send happens outside it.
		int result = -1;

		synchronized (_stateLock)
		{
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				return result;
			}
		}

		// streamIndex indexes the current stream snapshot, so an out-of-range value throws.
		ICEMediaStream mediaStream = getMediaStreams()[streamIndex];
		if (mediaStream != null)
		{
			if (mediaStream.getDisabled())
			{
				throw new Exception("Cannot send. Media stream is unsupported by peer.");
			}
			else
			{
				// The payload type in the caller's packet is overwritten before sending.
				packet.setPayloadType(payloadType);

				try
				{
					result = mediaStream.sendRTP(packet);
				}
				catch (Exception ex)
				{
					disconnect(new ICEDisconnectArgs(fm.StringExtensions.format("Could not send RTP. {0}", ex.getMessage())));
				}
			}
		}

		return result;
	}

	/**
	 * Same rules as sendRTP: -1 before completion or after a failed send, and an exception for a
	 * disabled stream.
	 */
	public int sendRTCP(RTCPPacket[] packets, int streamIndex) throws Exception
	{
		int result = -1;

		synchronized (_stateLock)
		{
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				return result;
			}
		}

		ICEMediaStream mediaStream = getMediaStreams()[streamIndex];
		if (mediaStream != null)
		{
			if (mediaStream.getDisabled())
			{
				throw new Exception("Cannot send. Media stream is unsupported by peer.");
			}
			else
			{
				try
				{
					result = mediaStream.sendRTCP(packets);
				}
				catch (Exception ex)
				{
					disconnect(new ICEDisconnectArgs(fm.StringExtensions.format("Could not send RTCP. {0}", ex.getMessage())));
				}
			}
		}

		return result;
	}

	public void sendSCTP(SendSCTPArgs args, int streamIndex) throws Exception
	{
		// Unlike RTP and RTCP, SCTP sending throws when the agent is not ready, and it rethrows a
		// send failure after starting the disconnect.
		synchronized (_stateLock)
		{
			if (_state != ICEAgentState.Completing &&
				_state != ICEAgentState.Completed)
			{
				throw new Exception("Media stream is not ready.");
			}
		}

		ICEMediaStream mediaStream = getMediaStreams()[streamIndex];
		if (mediaStream.getDisabled())
		{
			throw new Exception("Media stream is unsupported by peer.");
		}
		else
		{
			try
			{
				mediaStream.sendSCTP(args);
			}
			catch (Exception ex)
			{
				disconnect(new ICEDisconnectArgs(fm.StringExtensions.format("Could not send SCTP. {0}", ex.getMessage())));
				throw ex;
			}
		}
	}

	//---------------------------------------------------
	// private methods
	//---------------------------------------------------
	private void setMediaStreamCallbacks(final ICEMediaStream mediaStream)
	{
		// Routes every stream event back into this agent's process methods. Errors from STUN
		// handling and local candidates are logged as fatal rather than propagated to the stream.
		mediaStream.setOnDeadStream(new SingleAction<ICEMediaStream>()
		{
			public void invoke(final ICEMediaStream newDeadStream)
			{
				processDeadStream(newDeadStream);
			}
		});

		mediaStream.setOnRelayFailure(new SingleAction<ICEMediaStream>()
		{
			public void invoke(final ICEMediaStream newMediaStream)
			{
				processRelayFailure(newMediaStream);
			}
		});

		mediaStream.setOnSTUNRequest(new TripleAction<STUNMessage, ICECandidate, TransportAddress>()
		{
			public void invoke(STUNMessage message, final ICECandidate localCandidate, TransportAddress remoteAddress)
			{
				try
				{
					processSTUNRequest(message, localCandidate, remoteAddress);
				}
				catch (Exception ex)
				{
					Log.fatal("Could not process STUN request.", ex);
				}
			}
		});

		mediaStream.setOnRTPPacket(new QuintupleAction<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream>()
		{
			public void invoke(RTPPacket message, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream theMediaStream)
			{
				processRTPPacket(message, localCandidate, remoteAddress, mediaFormat, theMediaStream);
			}
		});

		mediaStream.setOnRTCPPackets(new QuadrupleAction<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream>()
		{
			public void invoke(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream theMediaStream)
			{
				processRTCPPackets(packets, localCandidate, remoteAddress, theMediaStream);
			}
		});

		mediaStream.setOnSCTPMessage(new TripleAction<SCTPMessage, Integer, ICEMediaStream>()
		{
			// The boxed channel index is unboxed for processSCTPMessage, so a null channel index
			// would throw here.
			public void invoke(SCTPMessage message, Integer channelIndex, ICEMediaStream theMediaStream)
			{
				processSCTPMessage(message, channelIndex, theMediaStream);
			}
		});

		mediaStream.setOnLocalCandidate(new SingleAction<ICECandidate>()
		{
			public void invoke(final ICECandidate candidate)
			{
				try
				{
					processLocalCandidate(candidate);
				}
				catch (Exception ex)
				{
					Log.fatal("Could not process local candidate.", ex);
				}
			}
		});

		mediaStream.setOnPeerClose(new SingleAction<String>()
		{
			public void invoke(String reason)
			{
				processPeerClose(reason);
			}
		});

		mediaStream.setOnDTLSFinished(new EmptyAction()
		{
			public void invoke()
			{
				processDTLSFinished();
			}
		});

		mediaStream.setOnSCTPFinished(new EmptyAction()
		{
			public void invoke()
			{
				processSCTPFinished();
			}
		});

		// this must happen after the base callbacks are set
		mediaStream.setComponentCallbacks();
	}

	/**
	 * Null-tolerant, which matters while the constructor is still setting fields.
	 */
	private void updateMediaStreamProps(ICEMediaStream[] mediaStreams)
	{
		if (mediaStreams != null)
		{
			for (ICEMediaStream mediaStream : mediaStreams)
			{
				updateMediaStreamProps(mediaStream);
			}
		}
	}

	private void updateMediaStreamProps()
	{
		// Updates both lists, because desired streams serve as templates before __mediaStreams is
		// filled.
		updateMediaStreamProps(this.getMediaStreams());
		updateMediaStreamProps(_desiredMediaStreams);
	}

	/**
	 * Copies every agent-wide setting onto one stream and calls updateComponentProps last, after
	 * all stream-level values have been set.
	 */
	private void updateMediaStreamProps(ICEMediaStream mediaStream)
	{
		mediaStream.setRole(getRole());
		mediaStream.setSuppressPrivateCandidates(getSuppressPrivateCandidates());
		mediaStream.setSuppressPublicCandidates(getSuppressPublicCandidates());
		mediaStream.setSuppressRelayCandidates(getSuppressRelayCandidates());
		mediaStream.setKeepAliveInterval(getKeepAliveInterval());
		mediaStream.setCname(getGeneratedCname());
		mediaStream.setUsername(getGeneratedUsername());
		mediaStream.setPassword(getGeneratedPassword());
		mediaStream.setTieBreaker(getTieBreaker());
		mediaStream.setDisableAutomaticReports(getDisableAutomaticReports());
		mediaStream.setVirtualAdapters(getVirtualAdapters());
		mediaStream.updateComponentProps();
	}
}
