/*
 * Adapts the base link lifecycle onto an ICEAgent: initializeInternal resolves every configured
 * server address through DNS, createInternal or acceptInternal then builds the agent from those
 * addresses and the link's settings, and closeInternal disconnects it. The caller's callbacks
 * travel on each ICE args object as dynamic values under "success", "failure" or "complete", and
 * the matching on* handler reads them back, clears them and invokes them. Agent events are turned
 * into the base class's raise* calls. Received RTP, RTCP and SCTP data reaches the Stream that
 * getMediaStreams stored on each ICEMediaStream under _streamKey. The agent reads
 * _resolvedServerAddresses when it is built, so create or accept gets whatever initialization has
 * stored by then.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.Dns;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.Global;
import fm.Holder;
import fm.IntegerHolder;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;

import java.util.ArrayList;

/**
 * Represents an ICE-enabled network link.
 */
public class Link extends BaseLink
{
    /**
     * Dynamic-value key that setStream uses to store a Stream on its ICEMediaStream, and that
     * getStream uses to read it back during receive events.
     */
    private static String _streamKey = "fm.icelink.stream";

    /**
     * Holds one slot per configured server address, filled by position in dnsResolveCallback, and
     * is zero-length when no servers are configured. It is handed to the agent and to every media
     * stream conversion.
     */
    private TransportAddress[] _resolvedServerAddresses;

    /**
     * Stays null until the first createInternal or acceptInternal builds it; the close, RTP send
     * and RTCP send paths check for null.
     */
    private ICEAgent _agent = null;

    /**
     * Counts the DNS resolves still outstanding. initializeInternal sets it, and each callback
     * decrements it under _resolvesRemainingLock.
     */
    private int _resolvesRemaining = 0;

    private Object _resolvesRemainingLock = new Object();

    @Override
    void acceptInternal(final AcceptArgs args, EmptyAction action, final SingleAction<Exception> failureAction) throws Exception
    {
        // An existing agent keeps the role it was built with; only a first call here creates one,
        // in the Controlled role, which onAcceptInternalFailure reports as accepting an offer.
        if (_agent == null)
        {
            _agent = createAgent(ICEAgentRole.Controlled);

            attachEvents();
        }

        // The anonymous handlers forward to onAcceptInternalSuccess or onAcceptInternalFailure and
        // discard any exception they throw.
        ICEAcceptArgs iceArgs = new ICEAcceptArgs(args.getOfferAnswer());
        iceArgs.setOnFailure(new SingleAction<ICEAcceptFailureArgs>()
        {
            @Override
            public void invoke(ICEAcceptFailureArgs failureArgs)
            {
                try
                {
                    onAcceptInternalFailure(failureArgs);
                }
                catch (Exception e) { }
            }
        });
        iceArgs.setOnSuccess(new SingleAction<ICEAcceptSuccessArgs>()
        {
            @Override
            public void invoke(ICEAcceptSuccessArgs successArgs)
            {
                try
                {
                    onAcceptInternalSuccess(successArgs);
                }
                catch (Exception e) { }
            }
        });
        // These keys must match the names that onAcceptInternalSuccess and onAcceptInternalFailure
        // read and then unset.
        iceArgs.setDynamicValue("success", action);
        iceArgs.setDynamicValue("failure", failureAction);
        _agent.accept(iceArgs);
    }

    @Override
    void addRemoteCandidateInternal(Candidate candidate) throws Exception
    {
        _agent.addRemoteCandidate(candidate);
    }

    /**
     * Wires one handler for each of the eight agent events (init, up, candidate, local addresses,
     * RTP, RTCP, SCTP, down) to the matching on* method. It is called only right after the agent
     * is created.
     */
    private void attachEvents()
    {
        _agent.removeOnInit(new SingleAction<ICEAgentInitArgs>()
        {
            @Override
            public void invoke(ICEAgentInitArgs args)
            {
                try
                {
                    onAgentInit(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnUp(new SingleAction<ICEAgentUpArgs>()
        {
            @Override
            public void invoke(ICEAgentUpArgs args)
            {
                try
                {
                    onAgentUp(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnCandidate(new SingleAction<ICEAgentCandidateArgs>()
        {
            @Override
            public void invoke(ICEAgentCandidateArgs args)
            {
                try
                {
                    onAgentCandidate(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnLocalAddresses(new SingleAction<ICEAgentLocalAddressesArgs>()
        {
            @Override
            public void invoke(ICEAgentLocalAddressesArgs args)
            {
                try
                {
                    onAgentLocalAddresses(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnReceiveRTP(new SingleAction<ICEAgentReceiveRTPArgs>()
        {
            @Override
            public void invoke(ICEAgentReceiveRTPArgs args)
            {
                try
                {
                    onAgentReceiveRTP(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnReceiveRTCP(new SingleAction<ICEAgentReceiveRTCPArgs>()
        {
            @Override
            public void invoke(ICEAgentReceiveRTCPArgs args)
            {
                try
                {
                    onAgentReceiveRTCP(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnReceiveSCTP(new SingleAction<ICEAgentReceiveSCTPArgs>()
        {
            @Override
            public void invoke(ICEAgentReceiveSCTPArgs args)
            {
                try
                {
                    onAgentReceiveSCTP(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.removeOnDown(new SingleAction<ICEAgentDownArgs>()
        {
            @Override
            public void invoke(ICEAgentDownArgs args)
            {
                try
                {
                    onAgentDown(args);
                }
                catch (Exception e) { }
            }
        });

        // Every added handler catches and drops exceptions from its on* method, so nothing thrown
        // there leaves invoke.
        _agent.addOnInit(new SingleAction<ICEAgentInitArgs>()
        {
            @Override
            public void invoke(ICEAgentInitArgs args)
            {
                try
                {
                    onAgentInit(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnUp(new SingleAction<ICEAgentUpArgs>()
        {
            @Override
            public void invoke(ICEAgentUpArgs args)
            {
                try
                {
                    onAgentUp(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnCandidate(new SingleAction<ICEAgentCandidateArgs>()
        {
            @Override
            public void invoke(ICEAgentCandidateArgs args)
            {
                try
                {
                    onAgentCandidate(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnLocalAddresses(new SingleAction<ICEAgentLocalAddressesArgs>()
        {
            @Override
            public void invoke(ICEAgentLocalAddressesArgs args)
            {
                try
                {
                    onAgentLocalAddresses(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnReceiveRTP(new SingleAction<ICEAgentReceiveRTPArgs>()
        {
            @Override
            public void invoke(ICEAgentReceiveRTPArgs args)
            {
                try
                {
                    onAgentReceiveRTP(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnReceiveRTCP(new SingleAction<ICEAgentReceiveRTCPArgs>()
        {
            @Override
            public void invoke(ICEAgentReceiveRTCPArgs args)
            {
                try
                {
                    onAgentReceiveRTCP(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnReceiveSCTP(new SingleAction<ICEAgentReceiveSCTPArgs>()
        {
            @Override
            public void invoke(ICEAgentReceiveSCTPArgs args)
            {
                try
                {
                    onAgentReceiveSCTP(args);
                }
                catch (Exception e) { }
            }
        });
        _agent.addOnDown(new SingleAction<ICEAgentDownArgs>()
        {
            @Override
            public void invoke(ICEAgentDownArgs args)
            {
                try
                {
                    onAgentDown(args);
                }
                catch (Exception e) { }
            }
        });
    }

    @Override
    void closeInternal(CloseArgs args, final SingleAction<Exception> action)
    {
        // With no agent, because create and accept never ran, the completion runs at once with a
        // null exception and nothing is disconnected.
        if (_agent == null)
        {
            action.invoke(null);
        }
        else
        {
            ICEDisconnectArgs iceArgs = new ICEDisconnectArgs(args.getReason());
            iceArgs.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>()
            {
                @Override
                public void invoke(ICEDisconnectCompleteArgs completeArgs)
                {
                    try
                    {
                        onDisconnectComplete(completeArgs);
                    }
                    catch (Exception e) { }
                }
            });

            // onDisconnectComplete reads this key, clears it and passes the agent's exception, if
            // any, to the caller.
            iceArgs.setDynamicValue("complete", action);

            _agent.disconnect(iceArgs);
        }
    }

    /**
     * Builds the agent from the link's configuration. getMediaStreams also records each Stream on
     * its ICE stream as a side effect.
     */
    private ICEAgent createAgent(ICEAgentRole role) throws Exception
    {
        CandidateMode candidateMode = super.getCandidateMode();

        // Early candidates are enabled only when the mode equals Early. A null mode takes the
        // first branch, where null == Early is false for an enum constant, so it yields false.
        boolean useEarlyCandidates =
        (
            candidateMode == null ?
            (candidateMode == CandidateMode.Early) :
            candidateMode.equals(CandidateMode.Early)
        );

        // Arguments are positional and must stay in the order the ICEAgent constructor expects.
        return new ICEAgent
        (
            role,
            _resolvedServerAddresses,
            getMediaStreams(),
            getRelayUsernames(),
            getRelayRealms(),
            getRelayPasswords(),
            getDtlsCertificate(),
            useEarlyCandidates,
            getEarlyCandidatesTimeout(),
            getVirtualAdapters(),
            getSuppressPrivateCandidates(),
            getSuppressPublicCandidates(),
            getSuppressRelayCandidates(),
            getDisableAutomaticReports(),
            getKeepAliveInterval()
        );
    }

    @Override
    void createInternal(CreateArgs args, final boolean isControlling, final SingleAction<OfferAnswer> action, final SingleAction<Exception> failureAction) throws Exception
    {
        // The role is taken from isControlling only when this call creates the agent; a later call
        // reuses the agent and its role.
        if (_agent == null)
        {
            _agent = createAgent(isControlling ? ICEAgentRole.Controlling : ICEAgentRole.Controlled);

            attachEvents();
        }

        // Follows the same pattern as accept: onCreateInternalSuccess reads the caller's callbacks
        // back from these dynamic values.
        ICECreateArgs iceArgs = new ICECreateArgs();

        iceArgs.setOnFailure(new SingleAction<ICECreateFailureArgs>()
        {
            @Override
            public void invoke(ICECreateFailureArgs failureArgs)
            {
                try
                {
                    onCreateInternalFailure(failureArgs);
                }
                catch (Exception e) { }
            }
        });
        iceArgs.setOnSuccess(new SingleAction<ICECreateSuccessArgs>()
        {
            @Override
            public void invoke(ICECreateSuccessArgs successArgs)
            {
                try
                {
                    onCreateInternalSuccess(successArgs);
                }
                catch (Exception e) { }
            }
        });

        iceArgs.setDynamicValue("success", action);
        iceArgs.setDynamicValue("failure", failureAction);
        _agent.create(iceArgs);
    }

    final void dnsResolveCallback(String[] resolvedAddresses, Object state)
    {
        // The state was built in initializeInternal and carries the host, port, slot index and
        // completion for this one resolve.
        LinkInitializeState linkInitializeState = (LinkInitializeState)state;

        if (resolvedAddresses == null || ArrayExtensions.getLength(resolvedAddresses) == 0)
        {
            String resolvedHost = "127.0.0.1";

            if (TransportAddress.isIPAddress(linkInitializeState.getHost()))
            {
                resolvedHost = linkInitializeState.getHost();
            }
            else
            {
                Log.errorFormat("Server address '{0}' could not be resolved. Defaulting to '{1}'.", new String[] {linkInitializeState.getHost(), resolvedHost});
            }

            resolvedAddresses = new String[] {resolvedHost};
        }

        TransportAddress serverAddress = new TransportAddress(resolvedAddresses[0], linkInitializeState.getPort());

        String host = linkInitializeState.getHost();
        // Logs only when the resolved address's text differs from the configured host.
        if (host == null ? host != serverAddress.toString() : !host.equals(serverAddress.toString()))
        {
            Log.infoFormat("Server address '{0}' resolved to {1}.", new String[] {linkInitializeState.getHost(), serverAddress.toString()});
        }

        // Synchronize across multiple DNS resolve callbacks.
        boolean shouldInvokeAction = false;
        // Callbacks may run separately for each server, so the slot write and the decrement happen
        // together under the lock. With three servers the count goes 2, 1, 0, and only the
        // callback that reaches 0 sees shouldInvokeAction as true.
        synchronized (_resolvesRemainingLock)
        {
            // Set the resolved server address.
            _resolvedServerAddresses[linkInitializeState.getIndex()] = serverAddress;

            // Decrement the number of remaining resolves.
            _resolvesRemaining--;

            // Determine if we should invoke the action.
            shouldInvokeAction = (_resolvesRemaining <= 0);
        }

        // The completion runs outside the lock and at most once per initialization, from the last
        // callback.
        if (shouldInvokeAction)
        {
            if (linkInitializeState.getComplete() != null)
            {
                linkInitializeState.getComplete().invoke(this);
            }
        }
    }

    /**
     * Finds the negotiated stream at mediaIndex, or null when no streams are negotiated or the
     * index is past the end. It raises the packets on the local Stream first, then on the link.
     */
    private void doRaiseReceiveRTCP(RTCPPacket packets[], ICEMediaStream iceStream, int streamIndex, int mediaIndex) throws Exception
    {
        Stream stream = Stream.fromICEMediaStream(iceStream);

        Stream negotiatedLocalStream = null;
        Stream[] negotiatedLocalStreams = super.getNegotiatedStreams();
        if (negotiatedLocalStreams != null && mediaIndex < ArrayExtensions.getLength(negotiatedLocalStreams))
        {
            negotiatedLocalStream = negotiatedLocalStreams[mediaIndex];
        }

        // This is the Stream that getMediaStreams attached to the ICE stream through setStream.
        Stream localStream = getStream(iceStream);
        localStream.doRaiseReceiveRTCP(this, packets, streamIndex, mediaIndex, negotiatedLocalStream);
        super.raiseReceiveRTCP(packets, stream, streamIndex, mediaIndex, negotiatedLocalStream);
    }

    /**
     * Does the same as the RTCP path, but also resolves the packet's StreamFormat by payload type,
     * which may be null when no local format matches.
     */
    private void doRaiseReceiveRTP(RTPPacket packet, ICEMediaStream iceStream, ICEMediaFormat iceFormat, int streamIndex, int mediaIndex) throws Exception
    {
        Stream stream = Stream.fromICEMediaStream(iceStream);

        StreamFormat streamFormat = getMatchingStreamFormat(stream, iceFormat);

        Stream negotiatedLocalStream = null;
        Stream[] negotiatedLocalStreams = super.getNegotiatedStreams();
        if (negotiatedLocalStreams != null && mediaIndex < ArrayExtensions.getLength(negotiatedLocalStreams))
        {
            negotiatedLocalStream = negotiatedLocalStreams[mediaIndex];
        }

        Stream localStream = getStream(iceStream);
        localStream.doRaiseReceiveRTP(this, packet, streamIndex, mediaIndex, negotiatedLocalStream, streamFormat);
        super.raiseReceiveRTP(packet, stream, streamIndex, mediaIndex, negotiatedLocalStream, streamFormat);
    }

    /**
     * Does the same as the RTCP path, but also passes the SCTP channel index through to both
     * listeners.
     */
    private void doRaiseReceiveSCTP(SCTPMessage message, int channelIndex, ICEMediaStream iceStream, int streamIndex, int mediaIndex) throws Exception
    {
        Stream stream = Stream.fromICEMediaStream(iceStream);

        Stream negotiatedLocalStream = null;
        Stream[] negotiatedLocalStreams = super.getNegotiatedStreams();
        if (negotiatedLocalStreams != null && mediaIndex < ArrayExtensions.getLength(negotiatedLocalStreams))
        {
            negotiatedLocalStream = negotiatedLocalStreams[mediaIndex];
        }

        Stream localStream = getStream(iceStream);
        localStream.doRaiseReceiveSCTP(this, message, channelIndex, streamIndex, mediaIndex, negotiatedLocalStream);
        super.raiseReceiveSCTP(message, channelIndex, stream, streamIndex, mediaIndex, negotiatedLocalStream);
    }

    /**
     * Maps SDP candidate type strings onto link types. Server-reflexive and peer-reflexive both
     * become Public, relayed becomes Relay, and any other string becomes Private.
     */
    private CandidateType getCandidateTypeFromSDP(String sdpCandidateType)
    {
        if (sdpCandidateType == null ? sdpCandidateType == SDPCandidateType.getServerReflexive() : sdpCandidateType.equals(SDPCandidateType.getServerReflexive()))
        {
            return CandidateType.Public;
        }
        else if (sdpCandidateType == null ? sdpCandidateType == SDPCandidateType.getPeerReflexive() : sdpCandidateType.equals(SDPCandidateType.getPeerReflexive()))
        {
            return CandidateType.Public;
        }
        else if (sdpCandidateType == null ? sdpCandidateType == SDPCandidateType.getRelayed() : sdpCandidateType.equals(SDPCandidateType.getRelayed()))
        {
            return CandidateType.Relay;
        }

        return CandidateType.Private;
    }

    /**
     * Returns true if the network link is relayed.
     */
    public boolean getIsRelayed() throws Exception
    {
        // Returns true when any stream is relayed. It returns false when the per-stream array is
        // null or empty.
        boolean isRelayed = false;

        boolean[] isStreamRelayed = this.getIsStreamRelayed();

        if (isStreamRelayed != null)
        {
            for (int index = 0; index < ArrayExtensions.getLength(isStreamRelayed); index++)
            {
                if (isStreamRelayed[index])
                {
                    isRelayed = true;
                    break;
                }
            }
        }
        return isRelayed;
    }

    /**
     * Returns a boolean array of peer-to-peer relay statuses (true = relayed)
     * for each stream within the network link. Note that this array may be
     * null.
     */
    public boolean[] getIsStreamRelayed() throws Exception
    {
        // Pairs local and remote types by position and returns null when their counts differ. For
        // example, local [Private, Relay] and remote [Public, Public] give [false, true], since
        // one Relay on either side marks the stream.
        boolean[] isStreamRelayed;

        CandidateType[] localCandidateTypes = getLocalCandidateTypes();
        CandidateType[] remoteCandidateTypes = getRemoteCandidateTypes();
        if (ArrayExtensions.getLength(localCandidateTypes) != ArrayExtensions.getLength(remoteCandidateTypes))
        {
            isStreamRelayed = null;
        }
        else
        {
            isStreamRelayed = new boolean[ArrayExtensions.getLength(localCandidateTypes)];

            for (int streamIndex = 0; streamIndex < ArrayExtensions.getLength(isStreamRelayed); streamIndex++)
            {
                CandidateType localCandidateType = localCandidateTypes[streamIndex];
                CandidateType remoteCandidateType = remoteCandidateTypes[streamIndex];

                if ((localCandidateType == null ? localCandidateType == CandidateType.Relay : localCandidateType.equals(CandidateType.Relay))
                || (remoteCandidateType == null ? remoteCandidateType == CandidateType.Relay : remoteCandidateType.equals(CandidateType.Relay)))
                {
                    isStreamRelayed[streamIndex] = true;
                }
            }
        }

        return isStreamRelayed;
    }

    /**
     * Returns an array representing the local candidates that were gathered
     * during ICE candidate negotiation.
     */
    public Candidate[] getLocalCandidates() throws Exception
    {
        // Adds one entry per component that has an active pair with a non-null local candidate,
        // and returns an empty array when there is no agent or no media streams.
        ArrayList<Candidate> availableLocalCandidates = new ArrayList<Candidate>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
            for (ICEMediaStream stream : mediaStreams)
            {
                for (ICEComponent component : stream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        ICECandidate candidate = component.getActiveCandidatePair().getLocalCandidate();
                        if (candidate != null)
                        {
                            availableLocalCandidates.add(candidate.toCandidate());
                        }
                    }
                }
            }
        }

        return availableLocalCandidates.toArray(new Candidate[0]);
    }

    /**
     * Returns an array representing the types of the local candidates that were
     * gathered during ICE candidate negotiation.
     */
    public CandidateType[] getLocalCandidateTypes() throws Exception
    {
        // Adds an entry for every component that has an active pair, with no check on the
        // candidate itself, so the length counts components that have active pairs.
        ArrayList<CandidateType> availableLocalCandidateTypes = new ArrayList<CandidateType>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
            for (ICEMediaStream stream : mediaStreams)
            {
                for (ICEComponent component : stream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        String type = SDPCandidateType.getCandidateTypeForCandidate(component.getActiveCandidatePair().getLocalCandidate());
                        availableLocalCandidateTypes.add(getCandidateTypeFromSDP(type));
                    }
                }
            }
        }

        return availableLocalCandidateTypes.toArray(new CandidateType[0]);
    }

    /**
     * Returns the first local format whose payload type equals the received RTP payload type, or
     * null when none match.
     */
    private StreamFormat getMatchingStreamFormat(Stream stream, ICEMediaFormat format)
    {
        // Match local stream formats by RTP payload type.
        for (StreamFormat streamFormat : stream.getFormats())
        {
            if (streamFormat.getPayloadType() == format.getRtpPayloadType())
            {
                return streamFormat;
            }
        }

        return null;
    }

    /**
     * Converts each configured Stream into an ICEMediaStream, in order, and links the two with
     * setStream.
     */
    private ICEMediaStream[] getMediaStreams() throws Exception
    {
        ArrayList<ICEMediaStream> iceStreams = new ArrayList<ICEMediaStream>();

        // Dynamic payload types start at 96. Each conversion writes an end value into the holder,
        // and that value becomes the next stream's start, so streams continue numbering where the
        // previous one stopped. For example, if stream 0 starting at 96 reports 98, stream 1
        // starts at 98.
        int dynamicPayloadTypeStart = 96;

        Stream[] streams = super.getStreams();
        for (int streamIndex = 0; streamIndex < ArrayExtensions.getLength(streams); streamIndex++)
        {
            Stream stream = streams[streamIndex];

            IntegerHolder dynamicPayloadTypeEndHolder = new IntegerHolder(0);
            ICEMediaStream iceStream = Stream.toICEMediaStream(stream, dynamicPayloadTypeStart, dynamicPayloadTypeEndHolder, _resolvedServerAddresses, streamIndex);
            int dynamicPayloadTypeEnd = dynamicPayloadTypeEndHolder.getValue();
            dynamicPayloadTypeStart = dynamicPayloadTypeEnd;

            StreamProtocol iceStreamProtocol = iceStream.getProtocol();
            // SCTP streams take the link's SCTP port range; every other protocol takes the RTP
            // range.
            if (iceStreamProtocol == null ? iceStreamProtocol == StreamProtocol.Sctp : iceStreamProtocol.equals(StreamProtocol.Sctp))
            {
                iceStream._portMin = super.getSctpPortMin();
                iceStream._portMax = super.getSctpPortMax();
            }
            else
            {
                iceStream._portMin = super.getRtpPortMin();
                iceStream._portMax = super.getRtpPortMax();
            }

            iceStream._maxQueuedPackets = stream.getMaxQueuedPackets();

            iceStream.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());

            iceStreams.add(iceStream);

            // Without this link, getStream would find no Stream for the receive events of this ICE
            // stream.
            setStream(iceStream, stream);
        }

        return iceStreams.toArray(new ICEMediaStream[0]);
    }

    /**
     * Returns an array representing the remote candidates that were received
     * during ICE candidate negotiation.
     */
    public Candidate[] getRemoteCandidates() throws Exception
    {
        // Mirrors getLocalCandidates, using the remote side of each active pair.
        ArrayList<Candidate> availableRemoteCandidates = new ArrayList<Candidate>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
            for (ICEMediaStream stream : mediaStreams)
            {
                for (ICEComponent component : stream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        ICECandidate candidate = component.getActiveCandidatePair().getRemoteCandidate();
                        if (candidate != null)
                        {
                            availableRemoteCandidates.add(candidate.toCandidate());
                        }
                    }
                }
            }
        }

        return availableRemoteCandidates.toArray(new Candidate[0]);
    }

    /**
     * Returns an array representing the types of the remote candidates that
     * were received during ICE candidate negotiation.
     */
    public CandidateType[] getRemoteCandidateTypes() throws Exception
    {
        // Mirrors getLocalCandidateTypes, using the remote side of each active pair.
        ArrayList<CandidateType> availableRemoteCandidateTypes = new ArrayList<CandidateType>();

        if (_agent != null && _agent.getMediaStreams() != null)
        {
            ICEMediaStream[] mediaStreams = _agent.getMediaStreams();
            for (ICEMediaStream stream : mediaStreams)
            {
                for (ICEComponent component : stream.getComponents())
                {
                    if (component.getActiveCandidatePair() != null)
                    {
                        String type = SDPCandidateType.getCandidateTypeForCandidate(component.getActiveCandidatePair().getRemoteCandidate());
                        availableRemoteCandidateTypes.add(getCandidateTypeFromSDP(type));
                    }
                }
            }
        }

        return availableRemoteCandidateTypes.toArray(new CandidateType[0]);
    }

    private Stream getStream(ICEMediaStream iceStream)
    {
        // Reads the Stream that setStream stored on this ICE stream under _streamKey.
        return Global.<Stream>tryCast(iceStream.getDynamicValue(_streamKey), Stream.class);
    }

    @Override
    void initializeInternal(final SingleAction<Link> action)
    {
        Log.info("Link initializing with LAN/WAN support.");

        String[] serverAddresses = super.getServerAddresses();

        // With no servers configured, the address array is empty and the completion runs
        // synchronously, with no DNS work.
        if (serverAddresses == null || ArrayExtensions.getLength(serverAddresses) == 0)
        {
            _resolvesRemaining = 0;
            _resolvedServerAddresses = new TransportAddress[_resolvesRemaining];

            if (action != null)
            {
                action.invoke(this);
            }
        }
        else
        {
            // The count and array are set before any resolve starts, so every callback decrements
            // from the full count and writes into an allocated slot.
            _resolvesRemaining = ArrayExtensions.getLength(serverAddresses);
            _resolvedServerAddresses = new TransportAddress[_resolvesRemaining];

            for (int index = 0; index < ArrayExtensions.getLength(serverAddresses); index++)
            {
                String serverAddress = serverAddresses[index];
                Holder<String> hostHolder = new Holder<String>(null);
                IntegerHolder portHolder = new IntegerHolder(0);
                boolean parsed = BaseConference.parseAddress(serverAddress, hostHolder, portHolder);
                String host = hostHolder.getValue();
                int port = portHolder.getValue();
                // An unparsable address is still sent to resolve, with a null host and port 0, so
                // its slot still takes part in the countdown. An empty result falls back through
                // dnsResolveCallback.
                if (!parsed)
                {
                    Log.errorFormat("Could not parse server address '{0}'.", new String[] {serverAddress});
                    host = null;
                    port = 0;
                }
                // Each resolve gets its own state with its index, so results fill the matching
                // slot whatever order they arrive in.
                LinkInitializeState linkInitializeState = new LinkInitializeState();
                linkInitializeState.setComplete(action);
                linkInitializeState.setHost(host);
                linkInitializeState.setPort(port);
                linkInitializeState.setIndex(index);
                Dns.resolve(host, new DoubleAction<String[], Object>()
                {
                    @Override
                    public void invoke(String[] addresses, Object state)
                    {
                        try
                        {
                            dnsResolveCallback(addresses, state);
                        }
                        catch (Exception e) { }
                    }
                }, linkInitializeState);
            }
        }
    }

    /**
     * Picks a message by role (a Controlling agent was accepting an answer, any other an offer),
     * disconnects the agent, and then reports to the caller.
     */
    final void onAcceptInternalFailure(ICEAcceptFailureArgs args)
    {
        String message;

        ICEAgentRole agentRole = _agent.getRole();
        if (agentRole == null ? agentRole == ICEAgentRole.Controlling : agentRole.equals(ICEAgentRole.Controlling))
        {
            message = "Could not accept answer.";
        }
        else
        {
            message = "Could not accept offer.";
        }

        _agent.disconnect(new ICEDisconnectArgs(message));

        // Both keys are cleared before the callback runs, so the stored actions are released from
        // the args. The caller receives a message such as "Could not accept offer. " followed by
        // the cause's message, with the cause attached.
        SingleAction<Exception> failureAction = (SingleAction<Exception>)args.getDynamicValue("failure");

        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        failureAction.invoke(new Exception(StringExtensions.format("{0} {1}", message, args.getException().getMessage()), args.getException()));
    }

    final void onAcceptInternalSuccess(ICEAcceptSuccessArgs args)
    {
        // Clears both stored callbacks, then signals success with no value.
        EmptyAction action = (EmptyAction)args.getDynamicValue("success");

        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        action.invoke();
    }

    final void onAgentCandidate(ICEAgentCandidateArgs args)
    {
        // Forwards each candidate the agent reports to the base link's candidate listeners.
        super.raiseCandidate(args.getCandidate());
    }

    final void onAgentDown(ICEAgentDownArgs args)
    {
        // A non-empty reason is appended in parentheses, for example "Link closed. (timeout)". The
        // raw reason and the agent's dead-stream and relay-failure flags are also passed through.
        String exceptionMessage = "Link closed.";

        if (!StringExtensions.isNullOrEmpty(args.getReason()))
        {
            exceptionMessage = StringExtensions.concat(exceptionMessage, " (", args.getReason(), ")");
        }

        super.raiseDown(new Exception(exceptionMessage), args.getReason(), false, false, args.getDeadStreamDetected(), args.getRelayFailureDetected(), false);
    }

    final void onAgentInit(ICEAgentInitArgs args)
    {
        // Reports true to init listeners only when the agent's role is Controlling.
        super.raiseInit(args.getRole() == null ? args.getRole() == ICEAgentRole.Controlling : args.getRole().equals(ICEAgentRole.Controlling));
    }

    final void onAgentLocalAddresses(ICEAgentLocalAddressesArgs args)
    {
        // Copies the agent's addresses, gives their IP strings to the local-address listeners, and
        // rebuilds the address list from the IPs they return.
        ArrayList<ICELocalAddress> localAddressesMaster = new ArrayList<ICELocalAddress>();
        ArrayListExtensions.addRange(localAddressesMaster, args.getLocalAddresses());

        String[] masterIPAddresses = new String[ArrayListExtensions.getCount(localAddressesMaster)];

        for (int index = 0; index < ArrayExtensions.getLength(masterIPAddresses); index++)
        {
            masterIPAddresses[index] = ArrayListExtensions.getItem(localAddressesMaster).get(index).getIPAddress();
        }

        String[] localIPAddresses = super.raiseLocalAddresses(masterIPAddresses);

        ICELocalAddress[] localAddresses = new ICELocalAddress[ArrayExtensions.getLength(localIPAddresses)];

        // Each returned IP is matched back to its ICELocalAddress. An IP not found in the original
        // list leaves a null slot, and when an IP appears twice the last match wins.
        for (int index = 0; index < ArrayExtensions.getLength(localIPAddresses); index++)
        {
            for (ICELocalAddress localAddressesMasterItem : localAddressesMaster)
            {
                if (localIPAddresses[index] == null ? localIPAddresses[index] == localAddressesMasterItem.getIPAddress() : localIPAddresses[index].equals(localAddressesMasterItem.getIPAddress()))
                {
                    localAddresses[index] = localAddressesMasterItem;
                }
            }
        }

        // The filtered and reordered list is written back onto the event args.
        args.setLocalAddresses(localAddresses);
    }

    final void onAgentReceiveRTCP(ICEAgentReceiveRTCPArgs args) throws Exception
    {
        doRaiseReceiveRTCP(args.getPackets(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
    }

    final void onAgentReceiveRTP(ICEAgentReceiveRTPArgs args) throws Exception
    {
        doRaiseReceiveRTP(args.getPacket(), args.getMediaStream(), args.getMediaFormat(), args.getStreamIndex(), args.getMediaIndex());
    }

    final void onAgentReceiveSCTP(ICEAgentReceiveSCTPArgs args) throws Exception
    {
        doRaiseReceiveSCTP(args.getMessage(), args.getChannelIndex(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
    }

    final void onAgentUp(ICEAgentUpArgs args) throws Exception
    {
        // The negotiated streams are the non-disabled ICE streams in their original order. They
        // are stored before raiseUp so that Up listeners and later receive lookups see them.
        ArrayList<Stream> negotiatedStreamsArray = new ArrayList<Stream>();

        for (int mediaIndex = 0; mediaIndex < ArrayExtensions.getLength(args.getMediaStreams()); mediaIndex++)
        {
            ICEMediaStream iceStream = args.getMediaStreams()[mediaIndex];

            if (!iceStream.getDisabled())
            {
                Stream stream = Stream.fromICEMediaStream(iceStream);

                negotiatedStreamsArray.add(stream);
            }
        }

        super.__negotiatedStreams = negotiatedStreamsArray.toArray(new Stream[0]);

        super.raiseUp();
    }

    /**
     * Picks a message by role (a Controlling agent was creating an offer, any other an answer),
     * disconnects the agent, and then reports to the caller.
     */
    final void onCreateInternalFailure(ICECreateFailureArgs args)
    {
        String message;

        ICEAgentRole agentRole = _agent.getRole();
        if (agentRole == null ? agentRole == ICEAgentRole.Controlling : agentRole.equals(ICEAgentRole.Controlling))
        {
            message = "Could not create offer.";
        }
        else
        {
            message = "Could not create answer.";
        }

        _agent.disconnect(new ICEDisconnectArgs(message));

        // Clears both keys before invoking, then combines the message and the cause's message, for
        // example "Could not create answer. " followed by the cause's message.
        SingleAction<Exception> failureAction = (SingleAction<Exception>)args.getDynamicValue("failure");

        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        failureAction.invoke(new Exception(StringExtensions.format("{0} {1}", message, args.getException().getMessage()), args.getException()));
    }

    final void onCreateInternalSuccess(ICECreateSuccessArgs args)
    {
        // Clears both stored callbacks, then passes the created offer or answer to the caller.
        SingleAction<OfferAnswer> action = (SingleAction<OfferAnswer>)args.getDynamicValue("success");

        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        action.invoke(args.getOfferAnswer());
    }

    final void onDisconnectComplete(ICEDisconnectCompleteArgs args)
    {
        // Reads the completion that closeInternal stored, clears it, and passes on the agent's
        // exception, which may be null.
        SingleAction<Exception> completeAction = (SingleAction<Exception>)args.getDynamicValue("complete");

        args.unsetDynamicValue("complete");

        completeAction.invoke(args.getException());
    }

    @Override
    int sendRTCPInternal(RTCPPacket[] packets, int mediaIndex) throws Exception
    {
        // Returns -1 when no agent exists yet; otherwise it returns whatever the agent's send
        // returns.
        return _agent == null ? -1 : _agent.sendRTCP(packets, mediaIndex);
    }

    @Override
    int sendRTPInternal(RTPPacket packet, int payloadType, int mediaIndex) throws Exception
    {
        // Returns -1 without an agent. The payload type is narrowed to a byte for the agent's
        // send.
        return _agent == null ? -1 : _agent.sendRTP(packet, (byte)payloadType, mediaIndex);
    }

    @Override
    void sendSCTPInternal(SendSCTPArgs args, int mediaIndex) throws Exception
    {
        // Unlike the RTP and RTCP sends, this has no null check, so the agent must already exist.
        _agent.sendSCTP(args, mediaIndex);
    }

    private void setStream(ICEMediaStream iceStream, Stream stream)
    {
        // getStream reads this value back under the same key during receive events.
        iceStream.setDynamicValue(_streamKey, stream);
    }
}
