/*
 * Represents one media line of an ICE session and drives the work under it: gathering candidates,
 * setting up encryption, carrying RTP, RTCP and SCTP traffic, and closing. A stream is built
 * directly or from an SDP media description, and toSDPMediaDescription turns it back into one. Its
 * one or two ICEComponent objects get every stream-level setting through updateComponentProps and
 * report events back through the process methods that setComponentCallbacks wires up.
 * discoverCandidates opens host sockets, and each host candidate then runs a STUN bind and a TURN
 * allocate across the server list, retrying or moving on from the request callbacks.
 */
package fm.icelink;

import fm.Action2;
import fm.Action3;
import fm.Action4;
import fm.Action5;
import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BitAssistant;
import fm.BooleanHolder;
import fm.CallbackState;
import fm.DateExtensions;
import fm.Dynamic;
import fm.EmptyAction;
import fm.Guid;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.LockedRandomizer;
import fm.Log;
import fm.ManagedThread;
import fm.MathAssistant;
import fm.SingleAction;
import fm.StringExtensions;
import fm.UdpSocket;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds one ICE component when RTP and RTCP share a transport or the stream carries SCTP, and two
 * otherwise (id 1 for RTP, id 2 for RTCP); fetchComponentById relies on the id minus one being the
 * array index. Counters written while packets are received and read while reports are built are
 * guarded by the lock objects declared further down.
 */
class ICEMediaStream extends Dynamic
{
    /**
     * Settings read when host sockets are made: the queue limit is passed to each new UdpSocket,
     * and the port range bounds the even port that gatherHostCandidates tries. They start at -1
     * and must be assigned from outside this class before discovery runs.
     */
    int _maxQueuedPackets = -1;
    int _portMin = -1;
    int _portMax = -1;
    /**
     * Keys under which the allocate and bind argument objects travel on each ICESendRequestArgs,
     * so the success and failure handlers can recover the server list, index and callbacks of the
     * request that finished; every handler removes its key as soon as it has read it.
     */
    private String _serverAllocateArgsKey = "fm.icelink.icemediastream.serverallocateargs";
    private String _serverBindArgsKey = "fm.icelink.icemediastream.serverbindArgs";

    /**
     * TURN credentials kept by discoverCandidates and passed to each ICEServerAllocateArgs built
     * in startHostCandidates, including those built later when an allocation mismatch gathers a
     * new host candidate; they are per-server arrays read at the allocation's current index.
     */
    private String[] _turnUsernames;
    private String[] _turnRealms;
    private String[] _turnPasswords;

    private boolean _disabled;
    private boolean _completed;
    private Direction _direction;
    private boolean _multiplexRtpRtcp;
    private RtpMode _rtpMode;
    private TransportAddress[] _serverAddresses;
    private long _synchronizationSource;
    private VirtualAdapter[] _virtualAdapters;
    private ICEComponent[] _components;
    /**
     * True only while DTLS is offered: the constructor clears it unless every encryption mode is
     * Default, an SCTP stream cannot be built without it, and setFingerprintAttribute clears it
     * when given no fingerprint.
     */
    private boolean _offerDtls;
    private Certificate _dtlsCertificate;
    private boolean _disableAutomaticReports;

    private int __index;
    private ICEAgentRole __role;
    private String __sdpMediaType;
    private int __keepAliveInterval;
    private boolean __disableKeepAliveThread;
    private long __tieBreaker;
    private boolean __suppressPrivateCandidates;
    private boolean __suppressPublicCandidates;
    private boolean __suppressRelayCandidates;
    private String __username;
    private String __password;
    private String __peerUsername;
    private String __peerPassword;
    private String __cname;
    private String __peerCname;
    private StreamProtocol __protocol;
    private boolean __useDtls;
    private String __sctpProtocol;
    private int __sctpChannelCount;
    private int __sctpPort;
    private long __sctpMaxMessageSize;
    private String __dtlsLocalFingerprintAlgorithm;
    private String __dtlsLocalFingerprint;
    private String __dtlsRemoteFingerprintAlgorithm;
    private String __dtlsRemoteFingerprint;
    private ArrayList<EncryptionMode> __encryptionModes = new ArrayList<EncryptionMode>();
    private EncryptionRole _encryptionRole;
    private ArrayList<SDPCryptoAttribute> __cryptoAttributes = new ArrayList<SDPCryptoAttribute>();
    private ArrayList<ICEMediaFormat> __mediaFormats = new ArrayList<ICEMediaFormat>();

    private SingleAction<ICEMediaStream> _onDeadStream;
    private SingleAction<ICECandidate> _onLocalCandidate;
    private SingleAction<String> _onPeerClose;
    private SingleAction<ICEMediaStream> _onRelayFailure;
    private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNRequest;
    private Action3<SCTPMessage, Integer, ICEMediaStream> _onSCTPMessage;
    private Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> _onRTCPPackets;
    private Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> _onRTPPacket;
    private EmptyAction _onDTLSFinished;
    private EmptyAction _onSCTPFinished;

    /**
     * Next RTP sequence number stamped by sendRTP on packets that carry a negative one; it starts
     * at a random point and wraps from 65535 back to 0.
     */
    private int _sendSequenceNumber = LockedRandomizer.next(64512) + 512;

    //sent packet counts
    private long _sentPacketCount = 0;
    /**
     * Sender-report counters raised by sendRTP and kept below 2^32 by subtracting 2^32 when
     * reached, because the sender report fields are 32 bits; validateSrPacket copies them under
     * _sentCountsLock.
     */
    private long _sentOctetCount = 0;
    private Object _sentCountsLock = new Object();

    //send times
    private long _firstSendRTPTimestamp = -1;
    /**
     * Anchor for extrapolating a sender report's RTP timestamp: the first sent packet's RTP
     * timestamp, the tick time it left, and the media clock rate divided by 10,000,000 ticks per
     * second; -1 means nothing has been sent yet.
     */
    private long _firstSendTicks = -1;
    private double _sendRTPCyclesPerTick = -1;
    /**
     * Tick time of the last automatic RTCP report, or -1 until the first RTP packet is sent or
     * received; sendReportIfNeeded compares it with _reportIntervalInTicks and updates it under
     * _lastReportLock.
     */
    private long _lastReportSent = -1;
    private Object _lastReportLock = new Object();
    private int _reportIntervalInTicks = 10000000; //one second

    //packet properties    
    private byte _sdesCnameType = 1;

    //sync sources
    private long _remoteSynchronizationSource = -1;

    //sequence numbers
    private long _minReceivedPacketIndex = -1;
    /**
     * Lowest and highest extended packet index (cycle count times 65536 plus sequence number) seen
     * so far; validateReportPacket takes max minus min plus one as the number of packets expected.
     */
    private long _maxReceivedPacketIndex = -1;

    //received and expected packets
    private long _receivedPacketCount = 0;
    /**
     * Totals taken at the previous report, so each report can count what was expected and received
     * since the one before it.
     */
    private long _lastReceivedPacketCount = 0;
    private long _lastExpectedPacketCount = 0;

    //jitter
    private long _lastReceiveTransit = 0;
    /**
     * Running interarrival jitter in RTP clock units, smoothed by a factor of 1/16 per packet,
     * with the transit time of the previous packet kept to form the difference.
     */
    private double _receiveJitter = 0;

    //sender reports
    private long _lastSenderReportNTPTimestamp = 0;
    /**
     * NTP timestamp of the last sender report received and the local tick time it arrived;
     * together they give the last-SR and delay-since-last-SR fields of report blocks.
     */
    private long _lastSenderReportTicks = 0;

    //receive times
    private long _minReceivedRTPTimestamp = -1;
    private long _minReceivedTicks = -1;
    /**
     * Anchor for estimating the RTP timestamp a packet would carry if it had arrived with no
     * delay: the earliest RTP timestamp and earliest arrival tick seen, plus the peer's clock rate
     * per tick.
     */
    private double _receiveRTPCyclesPerTick = -1;

    //locks
    private Object _receiveRTPLock = new Object();
    private Object _receiveRTCPLock = new Object();

    //packet order
    private long _receivedHighestSequenceNumber = -1;
    /**
     * Highest 16-bit sequence number received and the rollover count of the current cycle, used by
     * getReceivedPacketIndex to extend sequence numbers past 65535.
     */
    private long _receivedROC = 0;

    //close
    private int _closeRemaining = 0;
    /**
     * Number of component close callbacks still outstanding; only the last one to finish runs the
     * caller's callback.
     */
    private Object _closeLock = new Object();

    /**
     * Appends without checking for a repeated payload type; getMediaFormatFromPayloadType returns
     * the first match, so a later format with the same payload type is never chosen for received
     * packets.
     */
    public void addMediaFormat(ICEMediaFormat mediaFormat)
    {
        __mediaFormats.add(mediaFormat);
    }

    /**
     * Spreads host candidate local preferences over 0..65535 in line with adapter speed, so faster
     * adapters rank higher, and then moves clashing values apart so no two candidates share one.
     * For speeds 100 and 1000 the range is 900 and the scale 65535/900, so the slow adapter gets 0
     * and the fast one 65535.
     */
    private void assignLocalPreferencesToHostCandidates(ICEUdpHostCandidate[] hostCandidates) throws Exception
    {
        //determine adapter speed range
        long[] adapterSpeeds = new long[ArrayExtensions.getLength(hostCandidates)];
        long lowSpeed = -1;
        long highSpeed = -1;
        for (int i = 0; i < ArrayExtensions.getLength(hostCandidates); i++)
        {
            //get adapter speed
            long adapterSpeed = hostCandidates[i].getAdapterSpeed();
            adapterSpeeds[i] = adapterSpeed;

            //check if new low value
            if (lowSpeed == -1 || adapterSpeed < lowSpeed)
                lowSpeed = adapterSpeed;

            //check if new high value
            if (highSpeed == -1 || adapterSpeed > highSpeed)
                highSpeed = adapterSpeed;
        }
        // The range is zero when every adapter reports the same speed or there is only one
        // candidate; an empty array leaves both bounds at -1 and the loop below does nothing.
        long speedRange = highSpeed - lowSpeed;

        //derive normalized local preference scale
        double speedScale = 0.0;
        if (speedRange > 0)
            speedScale = (double)65535 / (double)speedRange;

        //set host candidate local preferences
        HashMap<String, Object> preferences = new HashMap<String, Object>();
        for (ICEUdpHostCandidate candidate : hostCandidates)
        {
            long adapterSpeed = candidate.getAdapterSpeed();
            long normalizedSpeed = adapterSpeed - lowSpeed;
            // With no spread in speed every candidate starts at the top value 65535, and the
            // duplicate loop below then gives the second 65534, the third 65533, and so on.
            if (speedScale == 0.0)
                candidate.setLocalPreference(65535);
            else
                candidate.setLocalPreference((int)(normalizedSpeed * speedScale));

            //prevent duplicates, counting down first and up once zero is reached
            boolean decreasePreference = true;
            // A clash first counts down; once a value reaches 0 it switches to counting up and
            // never switches back. For example, if 0 and 1 are taken, a candidate at 0 moves to 1
            // and then to 2; a candidate at 5 with 5 and 4 taken settles at 3.
            while (preferences.containsKey(IntegerExtensions.toString(candidate.getLocalPreference())))
            {
                if (candidate.getLocalPreference() == 0)
                    decreasePreference = false;

                if (decreasePreference)
                    candidate.setLocalPreference(candidate.getLocalPreference() - 1);
                else
                    candidate.setLocalPreference(candidate.getLocalPreference() + 1);
            }
            // Preferences are recorded as string keys so the next candidate's clash check sees
            // every value already handed out.
            HashMapExtensions.getItem(preferences).put(IntegerExtensions.toString(candidate.getLocalPreference()), new Object());
        }
    }

    /**
     * For RTP a goodbye goes out first, while the components can still send. The count is set
     * before any component is closed, so callbacks that finish early count down from the full
     * total and the caller's callback runs once.
     */
    public void close(String reason, CallbackState callback)
    {
        //send goodbye
        if (getProtocol() == StreamProtocol.Rtp)
            sendBye(reason);

        //we need this so we only respond once
        _closeRemaining = ArrayExtensions.getLength(getComponents());

        //close all our components
        for (ICEComponent comp : getComponents())
            comp.close(reason, new CallbackState(new SingleAction<Object>() { @Override public void invoke(Object state) { ICEMediaStream.this.closeComplete(state); } }, callback));
    }

    /**
     * Called once per closed component with the caller's CallbackState as state. Only the call
     * that brings the count to zero passes the lock and runs the callback, so the caller hears
     * once after all components are closed; a null callback just ends the countdown.
     */
    final void closeComplete(Object callback)
    {
        synchronized (_closeLock)
        {
            _closeRemaining--;
            if (_closeRemaining > 0)
                return;
        }

        if (callback == null)
            return;

        CallbackState closedCallback = (CallbackState)callback;
        closedCallback.execute();
    }

    /**
     * Opens one socket for an adapter address and port and reports the outcome through the
     * holders: with virtual adapters set, a VirtualUdpSocket on the adapter whose IP matches (an
     * exception if none matches); otherwise a real UdpSocket. busy tells the caller whether to try
     * another port.
     */
    private void createSocket(boolean iPv6, String adapterAddress, int port, Holder<UdpSocket> udpSocket, Holder<VirtualUdpSocket> virtualSocket, BooleanHolder busy) throws Exception
    {
        if (getVirtualAdapters() != null)
        {
            udpSocket.setValue(null);

            VirtualAdapter virtualAdapter = null;
            for (VirtualAdapter i : getVirtualAdapters())
            {
                String ipAddress = i.getIPAddress();
                if (ipAddress == null ? adapterAddress == null : ipAddress.equals(adapterAddress))
                {
                    virtualAdapter = i;
                    break;
                }
            }

            if (virtualAdapter == null)
                throw new Exception("Could not find matching virtual adapter.");

            // A virtual socket is always reported as free, so with virtual adapters the first port
            // picked is used.
            busy.setValue(false);
            virtualSocket.setValue(new VirtualUdpSocket(virtualAdapter));
            virtualSocket.getValue().bind(adapterAddress, port);
        }
        else
        {
            virtualSocket.setValue(null);

            udpSocket.setValue(new UdpSocket(iPv6));
            udpSocket.getValue().setMaxQueuedPackets(_maxQueuedPackets);

            try
            {
                // bind sets busy itself when the port is taken; any exception from bind also
                // counts as busy, so the caller moves on to another port instead of failing
                // discovery.
                udpSocket.getValue().bind(adapterAddress, port, busy);
            }
            catch (Exception ex)
            {
                busy.setValue(true);
            }
        }
    }

    /**
     * Gathers host candidates on every given address, ranks them and starts them, which also
     * starts STUN binding and TURN allocation for each. An address that fails is logged and
     * skipped, so discovery goes on with the rest; the TURN credentials must be stored before
     * startHostCandidates builds the allocation arguments.
     */
    public void discoverCandidates(ICELocalAddress[] adapterAddresses, String[] turnUsernames, String[] turnRealms, String[] turnPasswords) throws Exception
    {
        //save turn info
        _turnUsernames = turnUsernames;
        _turnRealms = turnRealms;
        _turnPasswords = turnPasswords;

        //gather host candidates
        ArrayList<ICEUdpHostCandidate> hostCandidateList = new ArrayList<ICEUdpHostCandidate>();
        for (ICELocalAddress adapterAddress : adapterAddresses)
        {
            try
            {
                ICEUdpHostCandidate[] hostCandidates = gatherHostCandidates(adapterAddress);
                ArrayListExtensions.addRange(hostCandidateList, hostCandidates);
            }
            catch (Exception ex)
            {
                // Failure on one adapter, such as every port in range being busy, drops only that
                // adapter's candidates.
                Log.warn(StringExtensions.format("Could not gather host candidates from {0}.", adapterAddress.toString()), ex);
            }
        }
        ICEUdpHostCandidate[] hostCandidates = hostCandidateList.toArray(new ICEUdpHostCandidate[0]);

        //assign local candidate preferences
        this.assignLocalPreferencesToHostCandidates(hostCandidates);

        //start listening for traffic
        startHostCandidates(hostCandidates);
    }

    /**
     * Adds the server-reflexive and relayed candidates from a finished TURN allocation to the host
     * candidate's component and announces each one; either is skipped when a candidate with the
     * same redundancy key already exists, for example when the STUN bind already found the same
     * reflexive address.
     */
    final void discoverCandidatesServerAllocateSuccess(ICEServerAllocateSuccessArgs args)
    {
        //get component
        ICEComponent comp = fetchComponentById(args.getHostCandidate().getComponentId());

        //add server-reflexive
        if (!isRedundant(args.getServerReflexiveCandidate(), comp))
        {
            comp.addCandidate(args.getServerReflexiveCandidate(), getRole());
            this.raiseLocalCandidate(args.getServerReflexiveCandidate());
        }

        //add relayed
        if (!isRedundant(args.getRelayedCandidate(), comp))
        {
            comp.addCandidate(args.getRelayedCandidate(), getRole());
            this.raiseLocalCandidate(args.getRelayedCandidate());
        }
    }

    /**
     * Adds and announces the server-reflexive candidate from a finished STUN bind unless the
     * component already holds one with the same redundancy key.
     */
    final void discoverCandidatesServerBindSuccess(ICEServerBindSuccessArgs args)
    {
        //get component
        ICEComponent comp = fetchComponentById(args.getHostCandidate().getComponentId());

        //verify not a duplicate
        if (!isRedundant(args.getServerReflexiveCandidate(), comp))
        {
            //add server-reflexive
            comp.addCandidate(args.getServerReflexiveCandidate(), getRole());
            this.raiseLocalCandidate(args.getServerReflexiveCandidate());
        }
    }

    /**
     * Component ids start at 1, so id 1 is index 0 and id 2 is index 1; an id above the component
     * count throws an index error.
     */
    ICEComponent fetchComponentById(int componentId)
    {
        return this.getComponents()[componentId - 1];
    }

    /**
     * Builds a stream from a remote SDP media description. Session-level attributes are read first
     * and media-level ones after, so a media attribute of the same kind replaces the session
     * value. The transport protocol chooses RTP or SCTP, crypto and fingerprint attributes choose
     * the encryption modes and whether DTLS is offered, the setup attribute chooses the DTLS role,
     * and a transport port of 0 marks the stream disabled.
     */
    public static ICEMediaStream fromSDPMediaDescription(SDPMediaDescription description, SDPMessage message, TransportAddress[] serverAddresses, int index) throws Exception
    {
        //SDP media formats
        ArrayList<SDPRtpMapAttribute> media_rtpMaps = new ArrayList<SDPRtpMapAttribute>();
        ArrayList<SDPCryptoAttribute> cryptoAttributes = new ArrayList<SDPCryptoAttribute>();
        SDPFingerprintAttribute fingerprint = null;
        SDPIceUfragAttribute username = null;
        SDPIcePasswordAttribute password = null;
        SDPSetupAttribute setup = null;
        SDPRtcpMuxAttribute rtcpMux = null;
        SDPSctpMapAttribute media_sctpMap = null;
        SDPSctpMaxMessageSizeAttribute media_sctpMaxMessageSize = null;
        SDPSsrcAttribute cname = null;
        Direction sdpMediaDirection = Direction.SendReceive;

        //read session attributes
        for (SDPAttribute sessionAttribute : message.getSessionAttributes())
        {
            // Crypto attributes from both levels accumulate in one list; every other kind keeps
            // only the last one seen, and direction defaults to send-receive when no direction
            // attribute appears.
            if (sessionAttribute instanceof SDPCryptoAttribute)
                cryptoAttributes.add((SDPCryptoAttribute)sessionAttribute);
            else if (sessionAttribute instanceof SDPFingerprintAttribute)
                fingerprint = (SDPFingerprintAttribute)sessionAttribute;
            else if (sessionAttribute instanceof SDPIceUfragAttribute)
                username = (SDPIceUfragAttribute)sessionAttribute;
            else if (sessionAttribute instanceof SDPIcePasswordAttribute)
                password = (SDPIcePasswordAttribute)sessionAttribute;
            else if (sessionAttribute instanceof SDPSetupAttribute)
                setup = (SDPSetupAttribute)sessionAttribute;
            else if (sessionAttribute instanceof SDPSendReceiveAttribute)
                sdpMediaDirection = Direction.SendReceive;
            else if (sessionAttribute instanceof SDPSendOnlyAttribute)
                sdpMediaDirection = Direction.SendOnly;
            else if (sessionAttribute instanceof SDPReceiveOnlyAttribute)
                sdpMediaDirection = Direction.ReceiveOnly;
            else if (sessionAttribute instanceof SDPInactiveAttribute)
                sdpMediaDirection = Direction.Inactive;
        }

        //read media attributes
        for (SDPAttribute attribute : description.getMediaAttributes())
        {
            // rtcp-mux and the SCTP attributes count only at media level; the sctp-port attribute
            // is read and ignored here.
            if (attribute instanceof SDPRtpMapAttribute)
                media_rtpMaps.add((SDPRtpMapAttribute)attribute);
            else if (attribute instanceof SDPCryptoAttribute)
                cryptoAttributes.add((SDPCryptoAttribute)attribute);
            else if (attribute instanceof SDPFingerprintAttribute)
                fingerprint = (SDPFingerprintAttribute)attribute;
            else if (attribute instanceof SDPIceUfragAttribute)
                username = (SDPIceUfragAttribute)attribute;
            else if (attribute instanceof SDPIcePasswordAttribute)
                password = (SDPIcePasswordAttribute)attribute;
            else if (attribute instanceof SDPSetupAttribute)
                setup = (SDPSetupAttribute)attribute;
            else if (attribute instanceof SDPRtcpMuxAttribute)
                rtcpMux = (SDPRtcpMuxAttribute)attribute;
            else if (attribute instanceof SDPSendReceiveAttribute)
                sdpMediaDirection = Direction.SendReceive;
            else if (attribute instanceof SDPSendOnlyAttribute)
                sdpMediaDirection = Direction.SendOnly;
            else if (attribute instanceof SDPReceiveOnlyAttribute)
                sdpMediaDirection = Direction.ReceiveOnly;
            else if (attribute instanceof SDPInactiveAttribute)
                sdpMediaDirection = Direction.Inactive;
            else if (attribute instanceof SDPSctpPortAttribute)
            {
                //do nothing
            }
            else if (attribute instanceof SDPSctpMaxMessageSizeAttribute)
                media_sctpMaxMessageSize = (SDPSctpMaxMessageSizeAttribute)attribute;
            else if (attribute instanceof SDPSctpMapAttribute)
                media_sctpMap = (SDPSctpMapAttribute)attribute;
            else if (attribute instanceof SDPSsrcAttribute)
            {
                SDPSsrcAttribute ssrc = (SDPSsrcAttribute)attribute;
                // Only ssrc lines whose attribute is cname are kept, and the last one wins; its
                // value becomes the stream's cname.
                if ("cname".equals(ssrc.getAttributeName()))
                    cname = ssrc;
            }
        }

        //what stream protocol is between us and them?
        StreamProtocol streamProtocol = (StringExtensions.indexOf(description.getMedia().getTransportProtocol(), "SCTP") >= 0 ? StreamProtocol.Sctp : StreamProtocol.Rtp);

        //what is the sctp protocol between us and them?
        String sctpProtocol = "icelink";
        // An SCTP stream without an sctpmap line keeps the protocol name "icelink".
        if (streamProtocol == StreamProtocol.Sctp)
        {
            if (media_sctpMap != null)
                sctpProtocol = media_sctpMap.getSctpProtocol();
        }

        //create our media streams
        ICEMediaFormat[] mediaFormats = new ICEMediaFormat[0];
        // SCTP streams carry no RTP payload formats, so the format list stays empty; for RTP each
        // rtpmap becomes one ICEMediaFormat in SDP order.
        if (streamProtocol == StreamProtocol.Sctp)
            mediaFormats = new ICEMediaFormat[0];
        else
        {
            mediaFormats = new ICEMediaFormat[ArrayListExtensions.getCount(media_rtpMaps)];
            for (int i = 0; i < ArrayListExtensions.getCount(media_rtpMaps); i++)
            {
                SDPRtpMapAttribute a = ArrayListExtensions.getItem(media_rtpMaps).get(i);
                mediaFormats[i] = new ICEMediaFormat(a.getPayloadType(), a.getEncodingName(), a.getClockRate(), a.getEncodingParameters());
            }
        }

        //what encryption modes exist?
        ArrayList<EncryptionMode> encryptionModes = new ArrayList<EncryptionMode>();
        // A fingerprint anywhere in the description means the peer offers DTLS, and it is passed
        // to the constructor as offerDtls.
        boolean useDtls = (fingerprint != null);
        for (SDPCryptoAttribute cryptoAttribute : cryptoAttributes)
        {
            String cryptoSuite = cryptoAttribute.getCryptoSuite();
            if (cryptoSuite == null ? SDPCryptoSuite.getAESCM128HMACSHA180() == null : cryptoSuite.equals(SDPCryptoSuite.getAESCM128HMACSHA180()))
                encryptionModes.add(EncryptionMode.Default);
            else if (cryptoSuite == null ? SDPCryptoSuite.getAESCM128HMACSHA132() == null : cryptoSuite.equals(SDPCryptoSuite.getAESCM128HMACSHA132()))
                encryptionModes.add(EncryptionMode.Aes128Weak);
            else if (cryptoSuite == null ? SDPCryptoSuite.getNULLHMACSHA180() == null : cryptoSuite.equals(SDPCryptoSuite.getNULLHMACSHA180()))
                encryptionModes.add(EncryptionMode.NullStrong);
            else if (cryptoSuite == null ? SDPCryptoSuite.getNULLHMACSHA132() == null : cryptoSuite.equals(SDPCryptoSuite.getNULLHMACSHA132()))
                encryptionModes.add(EncryptionMode.NullWeak);
        }
        // Known suites map to modes (AES_CM_128_HMAC_SHA1_80 to Default, the 32-bit tag to
        // Aes128Weak, the null-cipher suites to NullStrong and NullWeak); unknown suites are
        // dropped. With no known suite and no fingerprint the stream falls back to unencrypted
        // Null.
        if (ArrayListExtensions.getCount(encryptionModes) == 0 && !useDtls)
            encryptionModes.add(EncryptionMode.Null);

        //what encryption role exists?
        EncryptionRole encryptionRole = EncryptionRole.Default;
        // active and passive set the role; any other setup value, such as actpass, or no setup
        // attribute leaves EncryptionRole.Default.
        if (setup != null)
        {
            String setupValue = setup.getSetup();
            if (setupValue == null ? SDPSetup.getActive() == null : setupValue.equals(SDPSetup.getActive()))
                encryptionRole = EncryptionRole.Active;
            else if (setupValue == null ? SDPSetup.getPassive() == null : setupValue.equals(SDPSetup.getPassive()))
                encryptionRole = EncryptionRole.Passive;
        }

        //what rtp mode exists?
        RtpMode rtpMode = RtpMode.Extended;
        boolean multiplexRtpRtcp = false;
        String sctpProtocol2 = sctpProtocol;
        // The local side always accepts 65535 SCTP streams; a peer asking for more is only logged,
        // and the count is not lowered to match.
        int sctpChannelCount = 65535;
        int sctpPort = 5000;
        long sctpMaxMessageSize = 65536;
        if (streamProtocol == StreamProtocol.Sctp)
        {
            sctpProtocol2 = sctpProtocol;
            if (media_sctpMap != null)
            {
                sctpPort = media_sctpMap.getPort();
                if (sctpChannelCount < media_sctpMap.getStreams())
                    Log.warn(StringExtensions.format("Remote client requests {0} inbound streams, while this client is setup to accept {1} streams.", media_sctpMap.getStreams(), sctpChannelCount));
            }
            if (media_sctpMaxMessageSize != null)
                sctpMaxMessageSize = media_sctpMaxMessageSize.getMaxMessageSize();
        }
        else
        {
            // For RTP, rtcp-mux switches on a single shared component, and the transport protocol
            // string chooses the RTP mode.
            multiplexRtpRtcp = (rtcpMux != null); //alternate signal
            rtpMode = SDPRtpAvpMedia.toRtpMode(description.getMedia().getTransportProtocol());
        }

        //create the media stream
        ICEMediaStream mediaStream = new ICEMediaStream(serverAddresses, mediaFormats, description.getMedia().getMediaType(), streamProtocol, rtpMode, sdpMediaDirection, encryptionModes.toArray(new EncryptionMode[0]), encryptionRole, useDtls, multiplexRtpRtcp, sctpProtocol2, sctpChannelCount, sctpPort, sctpMaxMessageSize, index);
        // The list of remote crypto attributes replaces the stream's own empty list, so
        // getCryptoAttributes returns the peer's keys.
        mediaStream.setCryptoAttributes(cryptoAttributes);
        // The peer's fingerprint is held in the stream's local fingerprint fields, so
        // getFingerprintAttribute on this stream returns it; without one, offerDtls keeps the
        // false the constructor already gave it.
        if (fingerprint != null)
            mediaStream.setFingerprintAttribute(fingerprint);

        //is the stream disabled?
        if (description.getMedia().getTransportPort() == 0)
            mediaStream.setDisabled(true);

        //credentials
        if (cname != null)
            mediaStream.setCname(cname.getAttributeValue());
        if (username != null)
            mediaStream.setUsername(username.getUfrag());
        if (password != null)
            mediaStream.setPassword(password.getPassword());

        return mediaStream;
    }

    /**
     * Each description gets its position in the array as the stream index, starting at 0, which
     * the components carry as their media stream index.
     */
    public static ICEMediaStream[] fromSDPMediaDescriptions(SDPMediaDescription[] descriptions, SDPMessage message, TransportAddress[] serverAddresses) throws Exception
    {
        ArrayList<ICEMediaStream> mediaStreams = new ArrayList<ICEMediaStream>();
        int index = 0;
        for (SDPMediaDescription description : descriptions)
        {
            mediaStreams.add(ICEMediaStream.fromSDPMediaDescription(description, message, serverAddresses, index));
            index++;
        }
        return mediaStreams.toArray(new ICEMediaStream[0]);
    }

    /**
     * Opens the host sockets for one adapter address and returns one candidate, or two when RTP
     * and RTCP use separate components. It keeps picking random ports until a pick binds or every
     * even port in the range is recorded as busy, in which case it throws.
     */
    private ICEUdpHostCandidate[] gatherHostCandidates(ICELocalAddress adapterAddress) throws Exception
    {
        ArrayList<ICEUdpHostCandidate> gatheredHostCandidates = new ArrayList<ICEUdpHostCandidate>();
        boolean busy = true;
        // The RTP port is an even number made by doubling a random value drawn from _portMin/2 up
        // to _portMax/2+1. A repeated pick loops again without being counted, and a separate RTCP
        // socket takes the odd port just above it.
        ArrayList<String> usedPorts = new ArrayList<String>();

        //get adapter address type
        boolean iPv6;
        // The address type picks IPv4 or IPv6 sockets; when the type cannot be told, the null
        // branch yields false and IPv4 sockets are used.
        AddressType addressType = LocalNetwork.getAddressType(adapterAddress.getIPAddress());
        if (addressType == null)
            iPv6 = (addressType == AddressType.IPv6);
        else
            iPv6 = addressType.equals(AddressType.IPv6);

        //try to start listening
        while (busy)
        {
            //get port
            int host1port = (LockedRandomizer.next(this._portMin / 2, this._portMax / 2 + 1) * 2);

            //check if port already tried
            if (usedPorts.contains(IntegerExtensions.toString(host1port)))
                continue;

            //start listening on host
            Holder<UdpSocket> host1udpSocket = new Holder<UdpSocket>(null);
            Holder<VirtualUdpSocket> host1virtualSocket = new Holder<VirtualUdpSocket>(null);
            BooleanHolder host1busy = new BooleanHolder(busy);
            // The holder's initial value is the loop's busy flag (true here); createSocket
            // overwrites it with the bind result.
            this.createSocket(iPv6, adapterAddress.getIPAddress(), host1port, host1udpSocket, host1virtualSocket, host1busy);
            UdpSocket host1udp = host1udpSocket.getValue();
            VirtualUdpSocket host1virtual = host1virtualSocket.getValue();
            // A busy first port is recorded and the loop tries again; for example, with a range of
            // 1000 to 1010 the six even ports 1000 to 1010 may all be recorded before the method
            // gives up.
            busy = host1busy.getValue();
            if (busy)
                usedPorts.add(IntegerExtensions.toString(host1port));
            else
            {
                //rtcp
                StreamProtocol streamProtocol = getProtocol();
                // A single component needs only the first socket, whose candidate takes component
                // 1's id, media type and stream index.
                if (getMultiplexRtpRtcp() || streamProtocol == StreamProtocol.Sctp)
                {
                    ICEUdpHostCandidate host1 = new ICEUdpHostCandidate(host1udp, host1virtual, getComponents()[0].getId(), getComponents()[0].getSdpMediaType(), getComponents()[0].getMediaStreamIndex(), adapterAddress.getAdapterSpeed(), adapterAddress.getMask(), getProtocol());
                    gatheredHostCandidates.add(host1);
                }
                else
                {
                    Holder<UdpSocket> host2udpSocket = new Holder<UdpSocket>(null);
                    Holder<VirtualUdpSocket> host2virtualSocket = new Holder<VirtualUdpSocket>(null);
                    BooleanHolder host2busy = new BooleanHolder(busy);
                    // The RTCP socket must sit at the RTP port plus one; if that port is busy, the
                    // whole pair is given up and retried elsewhere.
                    this.createSocket(iPv6, adapterAddress.getIPAddress(), host1port + 1, host2udpSocket, host2virtualSocket, host2busy);
                    UdpSocket host2udp = host2udpSocket.getValue();
                    VirtualUdpSocket host2virtual = host2virtualSocket.getValue();

                    //is it busy?
                    busy = host2busy.getValue();
                    if (busy)
                    {
                        // The even port is recorded as busy and the socket already bound on it is
                        // closed, so a failed pair leaves no socket open.
                        usedPorts.add(IntegerExtensions.toString(host1port));

                        //close socket
                        if (host1udp != null)
                            host1udp.close();
                        if (host1virtual != null)
                            host1virtual.close();
                    }
                    else
                    {
                        // Both candidates share the adapter's speed and mask; host1 belongs to
                        // component 1 (RTP) and host2 to component 2 (RTCP).
                        ICEUdpHostCandidate host1 = new ICEUdpHostCandidate(host1udp, host1virtual, getComponents()[0].getId(), getComponents()[0].getSdpMediaType(), getComponents()[0].getMediaStreamIndex(), adapterAddress.getAdapterSpeed(), adapterAddress.getMask(), getProtocol());
                        gatheredHostCandidates.add(host1);
                        ICEUdpHostCandidate host2 = new ICEUdpHostCandidate(host2udp, host2virtual, getComponents()[1].getId(), getComponents()[1].getSdpMediaType(), getComponents()[1].getMediaStreamIndex(), adapterAddress.getAdapterSpeed(), adapterAddress.getMask(), getProtocol());
                        gatheredHostCandidates.add(host2);
                    }
                }
            }
            // Gives up once the number of busy ports recorded equals the number of even ports in the configured range.
            if (ArrayListExtensions.getCount(usedPorts) >= (_portMax / 2 + 1) - (_portMin / 2))
                throw new Exception("All ports are in use.");
        }

        return gatheredHostCandidates.toArray(new ICEUdpHostCandidate[0]);
    }

    String getCname()
    {
        return __cname;
    }

    public boolean getCompleted()
    {
        return _completed;
    }

    ICEComponent[] getComponents()
    {
        return _components;
    }

    public SDPCryptoAttribute[] getCryptoAttributes()
    {
        return __cryptoAttributes.toArray(new SDPCryptoAttribute[0]);
    }

    Direction getDirection()
    {
        return _direction;
    }

    boolean getDisableAutomaticReports()
    {
        return _disableAutomaticReports;
    }

    public boolean getDisabled()
    {
        return _disabled;
    }

    boolean getDisableKeepAliveThread()
    {
        return __disableKeepAliveThread;
    }

    Certificate getDtlsCertificate()
    {
        return _dtlsCertificate;
    }

    String getDtlsLocalFingerprint()
    {
        return __dtlsLocalFingerprint;
    }

    String getDtlsLocalFingerprintAlgorithm()
    {
        return __dtlsLocalFingerprintAlgorithm;
    }

    String getDtlsRemoteFingerprint()
    {
        return __dtlsRemoteFingerprint;
    }

    String getDtlsRemoteFingerprintAlgorithm()
    {
        return __dtlsRemoteFingerprintAlgorithm;
    }

    public EncryptionMode[] getEncryptionModes()
    {
        return __encryptionModes.toArray(new EncryptionMode[0]);
    }

    public EncryptionRole getEncryptionRole()
    {
        return _encryptionRole;
    }

    /**
     * The fingerprint is built from the local fingerprint fields, which initializeEncryption fills
     * with a SHA-256 certificate hash or which hold the peer's value on a stream built from SDP.
     * It returns null unless both algorithm and value are set, which toSDPMediaDescription takes
     * to mean no DTLS.
     */
    public SDPFingerprintAttribute getFingerprintAttribute()
    {
        if (this.getDtlsLocalFingerprintAlgorithm() == null || this.getDtlsLocalFingerprint() == null)
            return null;

        return new SDPFingerprintAttribute(this.getDtlsLocalFingerprintAlgorithm(), this.getDtlsLocalFingerprint());
    }

    int getIndex()
    {
        return __index;
    }

    int getKeepAliveInterval()
    {
        return __keepAliveInterval;
    }

    /**
     * Linear search over a copy of the format list; it returns the first format with a matching
     * payload type, or null, which makes processRTPPacket drop the packet.
     */
    private ICEMediaFormat getMediaFormatFromPayloadType(byte rtpPayloadType)
    {
        for (ICEMediaFormat mediaFormat : getMediaFormats())
        {
            if (mediaFormat.getRtpPayloadType() == rtpPayloadType)
                return mediaFormat;
        }
        return null;
    }

    public ICEMediaFormat[] getMediaFormats()
    {
        return __mediaFormats.toArray(new ICEMediaFormat[0]);
    }

    boolean getMultiplexRtpRtcp()
    {
        return _multiplexRtpRtcp;
    }

    public boolean getOfferDtls()
    {
        return _offerDtls;
    }

    SingleAction<ICEMediaStream> getOnDeadStream()
    {
        return _onDeadStream;
    }

    EmptyAction getOnDTLSFinished()
    {
        return _onDTLSFinished;
    }

    SingleAction<ICECandidate> getOnLocalCandidate()
    {
        return _onLocalCandidate;
    }

    SingleAction<String> getOnPeerClose()
    {
        return _onPeerClose;
    }

    SingleAction<ICEMediaStream> getOnRelayFailure()
    {
        return _onRelayFailure;
    }

    Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> getOnRTCPPackets()
    {
        return _onRTCPPackets;
    }

    Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> getOnRTPPacket()
    {
        return _onRTPPacket;
    }

    EmptyAction getOnSCTPFinished()
    {
        return _onSCTPFinished;
    }

    Action3<SCTPMessage, Integer, ICEMediaStream> getOnSCTPMessage()
    {
        return _onSCTPMessage;
    }

    Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNRequest()
    {
        return _onSTUNRequest;
    }

    String getPassword()
    {
        return __password;
    }

    String getPeerCname()
    {
        return __peerCname;
    }

    String getPeerPassword()
    {
        return __peerPassword;
    }

    String getPeerUsername()
    {
        return __peerUsername;
    }

    StreamProtocol getProtocol()
    {
        return __protocol;
    }

    /**
     * Turns a 16-bit RTP sequence number into a packet index that keeps growing across
     * wrap-around: the rollover count times 65536 plus the sequence number. Half the sequence
     * space (32768) is the limit that tells a late packet from the previous cycle apart from an
     * early packet of the next cycle.
     */
    private long getReceivedPacketIndex(int sequenceNumber)
    {
        long packetIndex;

        //check if we've never received a packet
        if (_receivedHighestSequenceNumber == -1)
        {
            // The first packet sets the highest sequence number and its own number is its index,
            // with a rollover count of 0.
            packetIndex = sequenceNumber;
            _receivedHighestSequenceNumber = sequenceNumber;
        }
        else
        {
            long roc;

            //check if first half of cycle
            if (_receivedHighestSequenceNumber < 32768)
            {
                //check if packet is from the previous cycle
                if (sequenceNumber - _receivedHighestSequenceNumber > 32768)
                {
                    // Highest is below 32768 and the new number is more than 32768 above it, so it
                    // is a late packet from the previous cycle: with highest 10 and a packet at
                    // 65530, the gap is 65520 and the packet is indexed with the rollover count
                    // minus one. The stored state is left alone.
                    roc = (_receivedROC - 1) % 4294967296L;
                }
                else
                {
                    roc = _receivedROC;
                    // Same cycle: the highest number only moves forward, so a reordered earlier
                    // packet does not pull it back.
                    _receivedHighestSequenceNumber = MathAssistant.max(_receivedHighestSequenceNumber, sequenceNumber);
                }
            }

            //second half of cycle
            else
            {
                //check if packet is from the next cycle
                if (_receivedHighestSequenceNumber - 32768 > sequenceNumber)
                {
                    // Highest is in the upper half and the new number is more than 32768 below it,
                    // so the sequence has wrapped: with highest 65530 and a packet at 5, 65530 -
                    // 32768 = 32762 > 5, the rollover count goes up by one and the index is 65536
                    // + 5 = 65541.
                    roc = (_receivedROC + 1) % 4294967296L;
                    _receivedHighestSequenceNumber = sequenceNumber;
                    _receivedROC = roc;
                }
                else
                {
                    roc = _receivedROC;
                    _receivedHighestSequenceNumber = MathAssistant.max(_receivedHighestSequenceNumber, sequenceNumber);
                }
            }

            //combine sequence number and cycle count to create packet index
            packetIndex = (roc * 65536) + sequenceNumber;
        }

        return packetIndex;
    }

    /**
     * Chooses the report type from the direction: receive-only streams send receiver reports, all
     * others sender reports. A single report block is attached only once RTP has been received; it
     * is left at its defaults here and filled in by validateReportPacket inside sendRTCP.
     */
    private RTCPReportPacket getReport()
    {
        RTCPReportPacket report;
        if (this.getDirection() == Direction.ReceiveOnly)
        {
            Log.debug("Generating RTCP receiver report.");
            report = new RTCPRrPacket();
        }
        else
        {
            Log.debug("Generating RTCP sender report.");
            report = new RTCPSrPacket();
        }

        //if we've received anything, show a receive report
        if (_maxReceivedPacketIndex > -1)
            report.setReportBlocks(new RTCPReportBlock[] { new RTCPReportBlock() });

        return report;
    }

    ICEAgentRole getRole()
    {
        return __role;
    }

    /**
     * With one component RTCP shares the RTP component; otherwise it uses the second component.
     */
    private ICEComponent getRtcpComponent()
    {
        return (ArrayExtensions.getLength(this.getComponents()) == 1 ? this.getComponents()[0] : this.getComponents()[1]);
    }

    private ICEComponent getRtpComponent()
    {
        return this.getComponents()[0];
    }

    RtpMode getRtpMode()
    {
        return _rtpMode;
    }

    int getSctpChannelCount()
    {
        return __sctpChannelCount;
    }

    private ICEComponent getSctpComponent()
    {
        return this.getComponents()[0];
    }

    long getSctpMaxMessageSize()
    {
        return __sctpMaxMessageSize;
    }

    int getSctpPort()
    {
        return __sctpPort;
    }

    String getSctpProtocol()
    {
        return __sctpProtocol;
    }

    /**
     * Builds a source description with one chunk holding the local SSRC and a single CNAME item
     * holding the stream's cname; sendRTCP inserts it second in every compound packet that lacks
     * one.
     */
    private RTCPSdesPacket getSdes()
    {
        //create sdes
        RTCPSdesPacket sdes = new RTCPSdesPacket();

        //create chunk
        RTCPSourceDescriptionChunk[] sdesChunks = new RTCPSourceDescriptionChunk[1];
        RTCPSourceDescriptionChunk sdesChunk = new RTCPSourceDescriptionChunk();
        sdesChunk.setSynchronizationSource(this.getSynchronizationSource());
        sdesChunks[0] = sdesChunk;

        //create item
        RTCPSourceDescriptionItem[] sdesChunkItems = new RTCPSourceDescriptionItem[1];
        RTCPSourceDescriptionItem sdesChunkItem = new RTCPSourceDescriptionItem();
        sdesChunkItem.setType(_sdesCnameType);
        sdesChunkItem.setText(this.getCname());
        sdesChunkItems[0] = sdesChunkItem;
        sdesChunk.setSourceDescriptionItems(sdesChunkItems);

        //assign chunks
        sdes.setSourceDescriptionChunks(sdesChunks);

        return sdes;
    }

    String getSdpMediaType()
    {
        return __sdpMediaType;
    }

    TransportAddress[] getServerAddresses()
    {
        return _serverAddresses;
    }

    boolean getSuppressPrivateCandidates()
    {
        return __suppressPrivateCandidates;
    }

    boolean getSuppressPublicCandidates()
    {
        return __suppressPublicCandidates;
    }

    boolean getSuppressRelayCandidates()
    {
        return __suppressRelayCandidates;
    }

    long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    long getTieBreaker()
    {
        return __tieBreaker;
    }

    boolean getUseDtls()
    {
        return __useDtls;
    }

    String getUsername()
    {
        return __username;
    }

    VirtualAdapter[] getVirtualAdapters()
    {
        return _virtualAdapters;
    }

    /**
     * Checks the required arguments, makes a random 32-bit SSRC, stores the settings and creates
     * the components. Setters called before setComponents reach updateComponentProps with a null
     * array, which does nothing; the final updateComponentProps call then copies every setting
     * onto the new components.
     */
    public ICEMediaStream(TransportAddress[] serverAddresses, ICEMediaFormat[] mediaFormats, String sdpMediaType, StreamProtocol streamProtocol, RtpMode rtpMode, Direction direction, EncryptionMode[] encryptionModes, EncryptionRole encryptionRole, boolean offerDtls, boolean multiplexRtpRtcp, String sctpProtocol, int sctpChannelCount, int sctpPort, long sctpMaxMessageSize, int index) throws Exception
    {
        //validate
        if (serverAddresses == null)
            throw new Exception("serverAddresses cannot be null.");
        if (mediaFormats == null)
            throw new Exception("mediaFormats cannot be null.");
        if (sdpMediaType == null)
            throw new Exception("sdpMediaType cannot be null.");

        //dtls is only offered when every encryption mode is the default
        if (offerDtls)
        {
            // A single non-Default mode turns DTLS off; an empty mode array keeps it on, and
            // Default is added below.
            for (EncryptionMode encryptionMode : encryptionModes)
            {
                if (encryptionMode != EncryptionMode.Default)
                    offerDtls = false;
            }
        }

        //generate synchronization source
        byte[] ssrcBytes = new byte[4];
        // Four random bytes read in network order give an unsigned 32-bit SSRC held in a long.
        LockedRandomizer.nextBytes(ssrcBytes);
        long ssrc = BitAssistant.toLongFromIntegerNetwork(ssrcBytes, 0);
        this.setSynchronizationSource(ssrc);

        //set properties
        this.setServerAddresses(serverAddresses);
        this.setSdpMediaType(sdpMediaType);
        this.setIndex(index);
        this.setRtpMode(rtpMode);
        this.setDirection(direction);
        this.setProtocol(streamProtocol);
        // The SCTP check runs after the offerDtls loop, so an SCTP stream that also lists a
        // non-Default mode is rejected.
        if (streamProtocol == StreamProtocol.Sctp && !offerDtls)
            throw new Exception("SCTP streams require DTLS.");
        ArrayListExtensions.addRange(__encryptionModes, encryptionModes);
        ArrayListExtensions.addRange(__mediaFormats, mediaFormats);
        this.setEncryptionRole(encryptionRole);
        this.setOfferDtls(offerDtls);
        this.setMultiplexRtpRtcp(multiplexRtpRtcp);
        this.setSctpProtocol(sctpProtocol);
        this.setSctpChannelCount(sctpChannelCount);
        this.setSctpPort(sctpPort);
        this.setSctpMaxMessageSize(sctpMaxMessageSize);

        //fall back to the default encryption mode if none are set
        if (ArrayListExtensions.getCount(__encryptionModes) == 0)
            __encryptionModes.add(EncryptionMode.Default);

        //start components
        boolean multiplex = (this.getMultiplexRtpRtcp() || this.getProtocol() == StreamProtocol.Sctp);
        // RTP and RTCP share one component when rtcp-mux is on or the stream is SCTP; otherwise
        // two components are created with ids 1 and 2, matching the index arithmetic in
        // fetchComponentById.
        if (multiplex)
            this.setComponents(new ICEComponent[] { new ICEComponent(1) });
        else
            this.setComponents(new ICEComponent[] { new ICEComponent(1), new ICEComponent(2) });

        //update component properties
        this.updateComponentProps();
    }

    /**
     * Chooses the encryption used with the peer by comparing this stream's offer with the remote
     * stream built from its SDP.
     */
    public void initialize(ICEMediaStream remoteStream) throws Exception
    {
        //initialize encryption
        this.initializeEncryption(remoteStream);
    }

    /**
     * Prepares this stream's own offer. When DTLS is on, each component gets a clone of the DTLS
     * certificate, which must already be set, and the SHA-256 fingerprint of the certificate is
     * published. Then a fresh SRTP key and salt are made for each supported SDES mode and added to
     * the crypto attributes.
     */
    public void initializeEncryption(boolean remoteIsSecure) throws Exception
    {
        //initialize dtls
        this.setUseDtls(remoteIsSecure);
        if (this.getUseDtls())
        {
            // Each component receives its own clone of the certificate, together with the DTLS
            // role, the ICE role and the current modes.
            for (ICEComponent comp : this.getComponents())
                comp.initializeDtls(this.getEncryptionRole(), this.getRole(), this.getEncryptionModes(), this.getDtlsCertificate().clone());

            //set fingerprint attribute
            this.setDtlsLocalFingerprintAlgorithm("sha-256");
            this.setDtlsLocalFingerprint(this.getDtlsCertificate().toX509().getSha256FingerprintString());
        }

        //create new crypto attributes
        ArrayList<SDPCryptoAttribute> offeredCryptoAttributes = new ArrayList<SDPCryptoAttribute>();
        for (EncryptionMode encryptionMode : this.getEncryptionModes())
        {
            //only the following encryption modes are currently supported...
            if (encryptionMode != EncryptionMode.Aes128Weak &&
                encryptionMode != EncryptionMode.Default &&
                encryptionMode != EncryptionMode.NullStrong &&
                encryptionMode != EncryptionMode.NullWeak)
                continue;

            // A GUID without dashes is 32 hex digits, which gives a 16-byte key; the salt takes
            // the first 14 bytes of a second GUID, the sizes SRTP uses for AES-128 master keys and
            // salts.
            byte[] key = BitAssistant.getHexBytes(Guid.newGuid().toString().replace("-", ""));
            byte[] salt = BitAssistant.subArray(BitAssistant.getHexBytes(Guid.newGuid().toString().replace("-", "")), 0, 14);
            String cryptoSuite = SDPCryptoSuite.getCryptoSuite(encryptionMode);
            // Every offered attribute uses tag 1, and the suite name comes from the encryption
            // mode.
            SDPCryptoAttribute attribute = new SDPCryptoAttribute(1, cryptoSuite).setKeySalt(key, salt);
            offeredCryptoAttributes.add(attribute);
        }

        //add offered crypto attributes
        ArrayListExtensions.addRange(__cryptoAttributes, offeredCryptoAttributes.toArray(new SDPCryptoAttribute[0]));
    }

    /**
     * Matches this stream's offer with the remote stream's. If neither side is secure, components
     * send in the clear. If both are secure and either side lacks DTLS, the first local crypto
     * suite, in local order, that the peer also lists and that is supported sets up SDES keys. If
     * both offer DTLS, nothing is set here. If only one side is secure, it throws.
     */
    private void initializeEncryption(ICEMediaStream remoteStream) throws Exception
    {
        //verify secure connection requirements
        boolean localIsSecure = (ArrayExtensions.getLength(this.getCryptoAttributes()) > 0 || this.getOfferDtls());
        boolean remoteIsSecure = (ArrayExtensions.getLength(remoteStream.getCryptoAttributes()) > 0 || remoteStream.getOfferDtls());

        //neither secure?
        if (!localIsSecure && !remoteIsSecure)
        {
            //null
            EncryptionMode encryptionMode = EncryptionMode.Null;

            //initialize encryption on components
            Encryptor localEncryptor = new Encryptor(this.getProtocol(), encryptionMode, null, null, null, null);
            // One Null encryptor is shared by every component of the stream.
            for (ICEComponent comp : this.getComponents())
                comp.setEncryptor(localEncryptor);
        }

        //both secure?
        else if (localIsSecure && remoteIsSecure)
        {
            //no dtls? check crypto standards
            if (!this.getOfferDtls() || !remoteStream.getOfferDtls())
            {
                //determine which encryption mode to use
                for (SDPCryptoAttribute localCryptoAttribute : this.getCryptoAttributes())
                {
                    // Suites are compared by name; the first supported match ends the search, and
                    // a match with an unsupported suite is only logged while the search goes on.
                    for (SDPCryptoAttribute remoteCryptoAttribute : remoteStream.getCryptoAttributes())
                    {
                        String cryptoSuite = localCryptoAttribute.getCryptoSuite();
                        if (cryptoSuite == null ? remoteCryptoAttribute.getCryptoSuite() == null : cryptoSuite.equals(remoteCryptoAttribute.getCryptoSuite()))
                        {
                            //determine whether crypto type is supported here
                            if ((cryptoSuite == null ? SDPCryptoSuite.getAESCM128HMACSHA180() == null : cryptoSuite.equals(SDPCryptoSuite.getAESCM128HMACSHA180())) ||
                               (cryptoSuite == null ? SDPCryptoSuite.getAESCM128HMACSHA132() == null : cryptoSuite.equals(SDPCryptoSuite.getAESCM128HMACSHA132())) ||
                               (cryptoSuite == null ? SDPCryptoSuite.getNULLHMACSHA180() == null : cryptoSuite.equals(SDPCryptoSuite.getNULLHMACSHA180())) ||
                               (cryptoSuite == null ? SDPCryptoSuite.getNULLHMACSHA132() == null : cryptoSuite.equals(SDPCryptoSuite.getNULLHMACSHA132())))
                            {
                                //initialize encryption on components
                                EncryptionMode encryptionMode = SDPCryptoSuite.getEncryptionMode(localCryptoAttribute.getCryptoSuite());
                                // The encryptor is given this side's key and salt for sending and
                                // the peer's key and salt for receiving, and is shared by all
                                // components.
                                Encryptor localEncryptor = new Encryptor(this.getProtocol(), encryptionMode, localCryptoAttribute.getKey(), localCryptoAttribute.getSalt(), remoteCryptoAttribute.getKey(), remoteCryptoAttribute.getSalt());
                                for (ICEComponent comp : this.getComponents())
                                    comp.setEncryptor(localEncryptor);

                                //return when verified
                                return;
                            }
                            else
                                Log.warnFormat("A common encryption standard was detected but not recognized: {0}", new String[] { localCryptoAttribute.getCryptoSuite() });
                        }
                    }
                }

                //if we get to this point, then a common encryption standard could not be created
                throw new Exception("A common encryption standard could not be negotiated.");
            }
        }

        //one secure
        else
        {
            // A secure local side with an insecure peer is refused; an insecure local side gets an
            // error naming what the peer needs, either DTLS or the peer's crypto suites.
            if (localIsSecure)
                throw new Exception("Remote stream is not secure.");
            else
            {
                if (remoteStream.getOfferDtls())
                    throw new Exception("Remote stream requires a secure connection using DTLS.");

                ArrayList<String> cryptoSuites = new ArrayList<String>();
                for (SDPCryptoAttribute cryptoAttribute : remoteStream.getCryptoAttributes())
                    cryptoSuites.add(cryptoAttribute.getCryptoSuite());
                throw new Exception(StringExtensions.format("Remote stream requires a secure connection using one of the following crypto suites: {0}", StringExtensions.join(", ", cryptoSuites.toArray(new String[0]))));
            }
        }
    }

    /**
     * Two candidates are redundant when their redundancy keys match, null matching null; the new
     * candidate is checked against every candidate the component already has.
     */
    private boolean isRedundant(ICECandidate candidate, ICEComponent component)
    {
        for (ICECandidate nextCandidate : component.getCandidates())
        {
            String redundancyKey = nextCandidate.getRedundancyKey();
            if (redundancyKey == null ? candidate.getRedundancyKey() == null : redundancyKey.equals(candidate.getRedundancyKey()))
                return true;
        }

        return false;
    }

    /**
     * The process methods below call the stream-level callbacks without a null check, so those
     * callbacks must be assigned before the components can raise events.
     */
    void processDeadComponent()
    {
        this.getOnDeadStream().invoke(this);
    }

    /**
     * Each mode a component's DTLS handshake reports is appended, so the list can grow beyond what
     * was negotiated in SDP.
     */
    final void processDTLSEncryptionMode(EncryptionMode encryptionMode)
    {
        __encryptionModes.add(encryptionMode);
    }

    final void processDTLSFinished()
    {
        this.getOnDTLSFinished().invoke();
    }

    void processRelayFailure()
    {
        this.getOnRelayFailure().invoke(this);
    }

    /**
     * Reacts to received RTCP, then passes the whole array on to the onRTCPPackets callback. A
     * goodbye raises peer close, and a sender report stores its NTP timestamp and local arrival
     * time for the next report block's last-SR and delay fields; other kinds are only logged.
     */
    final void processRTCPPackets(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress)
    {
        //process packets
        for (RTCPPacket packet : packets)
        {
            if (packet instanceof RTCPByePacket)
            {
                RTCPByePacket rtcpBye = (RTCPByePacket)packet;

                //log it
                Log.debug("Received RTCP goodbye.");

                //signal peer close
                String reason = rtcpBye.getReasonForLeaving();
                // A goodbye without a reason still closes, with a default message.
                if (reason == null)
                    reason = "Received RTCP goodbye.";
                this.raisePeerClose(reason);
            }
            else if (packet instanceof RTCPSrPacket)
            {
                RTCPSrPacket rtcpSr = (RTCPSrPacket)packet;

                //log it
                Log.debug("Received RTCP sender report.");

                //store report info so we can create a receiver report
                synchronized (_receiveRTCPLock)
                {
                    // The arrival time is local ticks, not the sender's clock, because the delay
                    // since the last sender report is measured on this side.
                    _lastSenderReportNTPTimestamp = rtcpSr.getNTPTimestamp();
                    _lastSenderReportTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
                }
            }
            else if (packet instanceof RTCPRrPacket)
            {
                //log it
                Log.debug("Received RTCP receiver report.");
            }
            else if (packet instanceof RTCPAppPacket)
            {
                //log it
                Log.debug("Received RTCP application-specific message.");
            }
            else if (packet instanceof RTCPSdesPacket)
            {
                //log it
                Log.debug("Received RTCP source description.");
            }
            else if (packet instanceof RTCPAfbPacket)
            {
                //log it
                Log.debug("Received RTCP application feedback.");
            }
            else if (packet instanceof RTCPPliPacket)
            {
                //log it
                Log.debug("Received RTCP picture loss indication.");
            }
            else if (packet instanceof RTCPSliPacket)
            {
                //log it
                Log.debug("Received RTCP slice loss indication.");
            }
            else if (packet instanceof RTCPRpsiPacket)
            {
                //log it
                Log.debug("Received RTCP reference picture selection indication.");
            }
            else if (packet instanceof RTCPGenericNackPacket)
            {
                //log it
                Log.debug("Received RTCP generic NACK.");
            }
        }

        // Every packet, including the goodbye, reaches the callback after the local handling.
        this.getOnRTCPPackets().invoke(packets, localCandidate, remoteAddress, this);
    }

    /**
     * Handles one received RTP packet. It extends its sequence number, looks up its format and
     * drops it if the payload type is unknown. Under the receive lock it updates index bounds,
     * counts and jitter, then passes the packet to the onRTPPacket callback and sends an RTCP
     * report if more than a second has passed.
     */
    public void processRTPPacket(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress)
    {
        long packetIndex = this.getReceivedPacketIndex(packet.getSequenceNumber());

        // A packet with an unknown payload type is dropped after its sequence number has already
        // moved the rollover tracking, but before any counter or callback.
        ICEMediaFormat mediaFormat = this.getMediaFormatFromPayloadType(packet.getPayloadType());
        if (mediaFormat == null)
            return;

        synchronized (_receiveRTPLock)
        {
            long packetTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
            // The first accepted packet fixes the peer's SSRC and the timing anchors; the clock
            // rate of that packet's format sets cycles per tick for every later packet, for
            // example 90000 Hz gives 0.009 cycles per tick.
            if (_remoteSynchronizationSource == -1)
            {
                _remoteSynchronizationSource = packet.getSynchronizationSource();
                _minReceivedRTPTimestamp = packet.getTimestamp();
                _minReceivedTicks = packetTicks;
                _minReceivedPacketIndex = packetIndex;
                _maxReceivedPacketIndex = packetIndex;
                _receiveRTPCyclesPerTick = (double)mediaFormat.getClockRate() / (double)10000000;
            }
            _minReceivedRTPTimestamp = MathAssistant.min(packet.getTimestamp(), _minReceivedRTPTimestamp);
            _minReceivedTicks = MathAssistant.min(packetTicks, _minReceivedTicks);
            _minReceivedPacketIndex = MathAssistant.min(packetIndex, _minReceivedPacketIndex);
            _maxReceivedPacketIndex = MathAssistant.max(packetIndex, _maxReceivedPacketIndex);

            //received packet count
            _receivedPacketCount++;

            //calculate jitter
            long packetTransit = ((long)((packetTicks - _minReceivedTicks) * _receiveRTPCyclesPerTick) + _minReceivedRTPTimestamp) - packet.getTimestamp();
            long packetTransitDiff = packetTransit - _lastReceiveTransit;
            _lastReceiveTransit = packetTransit;
            if (packetTransitDiff < 0)
                packetTransitDiff = -packetTransitDiff;
            // Jitter moves one sixteenth of the way toward the latest absolute transit difference:
            // from jitter 0, a difference of 32 gives 2, and a second difference of 32 gives
            // 3.875.
            _receiveJitter += (((double)packetTransitDiff - _receiveJitter) / 16);         
        }

        //initiate on rtp packet
        this.getOnRTPPacket().invoke(packet, localCandidate, remoteAddress, mediaFormat, this);

        //send report if needed
        sendReportIfNeeded();
    }

    final void processSCTPFinished()
    {
        this.getOnSCTPFinished().invoke();
    }

    final void processSCTPMessage(SCTPMessage message, int bufferedAmount)
    {
        this.getOnSCTPMessage().invoke(message, bufferedAmount, this);
    }

    /**
     * Answers an ICE connectivity check addressed to this stream. The USERNAME must equal "local
     * username:peer username" and the message integrity must check out under a short-term key made
     * from the local password; anything else is ignored with a debug log. A valid request gets a
     * binding success response naming the sender's address, and then the onSTUNRequest callback
     * runs.
     */
    final void processSTUNRequest(STUNMessage message, ICECandidate candidate, TransportAddress trackerAddress) throws Exception
    {
        //check username to see if we want this response
        STUNUsernameAttribute usernameAttribute = message.getUsername();

        //if no username, ignore
        if (usernameAttribute == null)
        {
            if (Log.getIsDebugEnabled())
                Log.debugFormat("Ignoring request from {0}. Username required.", new String[] { trackerAddress.toString(), this.getPeerUsername() });
        }

        //validate username
        else if (StringExtensions.format("{0}:{1}", this.getUsername(), this.getPeerUsername()).equals(usernameAttribute.getValue()))
        {
            //validate message integrity
            if (!message.getMessageIntegrity().isValid(STUN.createShortTermKey(this.getPassword())))
            {
                // A request with the right username but a bad integrity check is not answered, so
                // the peer's check times out.
                if (Log.getIsDebugEnabled())
                    Log.debugFormat("Ignoring request from {0}. Message integrity check failed.", new String[] { trackerAddress.toString() });
            }
            else
            {
                //send success response message
                STUNBindingResponse response = new STUNBindingResponse(message.getTransactionId(), true);
                // The response reflects the request's source address and port in an XOR-mapped
                // attribute, and is signed and fingerprinted with the same short-term key.
                response.setXorMappedAddress(new STUNXorMappedAddressAttribute(trackerAddress.getIPAddress(), trackerAddress.getPort(), message.getTransactionId()));
                response.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createShortTermKey(this.getPassword())));
                response.setFingerprint(new STUNFingerprintAttribute());

                //set turn relay (address is null if not send from relayed candidate)
                ICEUdpRelayedCandidate relayedCandidate = ((candidate instanceof ICEUdpRelayedCandidate) ? (ICEUdpRelayedCandidate)candidate : null);
                TransportAddress turnRelay = null;
                if (relayedCandidate != null)
                    turnRelay = relayedCandidate.getServerAddress();

                ICESendResponseArgs sendResponseArgs = new ICESendResponseArgs(response, trackerAddress);
                sendResponseArgs.setTurnRelay(turnRelay);

                //send response
                ((ICEUdpCandidate)candidate).getMessageBroker().sendResponse(sendResponseArgs);

                //raise callback
                this.getOnSTUNRequest().invoke(message, candidate, trackerAddress);
            }
        }
        else
        {
            if (Log.getIsDebugEnabled())
                Log.debugFormat("Ignoring request from {0}. Username validation failed.", new String[] { trackerAddress.toString(), this.getPeerUsername() });
        }
    }

    private void raiseLocalCandidate(ICECandidate localCandidate)
    {
        this.getOnLocalCandidate().invoke(localCandidate);
    }

    private void raisePeerClose(String reason)
    {
        this.getOnPeerClose().invoke(reason);
    }

    /**
     * Copies the request's server, host candidate, credentials and dynamic properties onto a fresh
     * completion argument with this stream attached, and runs the callback only when one is set;
     * the failure and success variants below follow the same pattern.
     */
    private void raiseServerAllocateComplete(ICEServerAllocateArgs allocateArgs)
    {
        if (allocateArgs.getOnComplete() != null)
        {
            //capture the callback
            ICEServerAllocateCompleteArgs onCompleteArgs = new ICEServerAllocateCompleteArgs();
            onCompleteArgs.setServerAddress(allocateArgs.getServerAddress());
            onCompleteArgs.setHostCandidate(allocateArgs.getHostCandidate());
            onCompleteArgs.setUsername(allocateArgs.getUsername());
            onCompleteArgs.setRealm(allocateArgs.getRealm());
            onCompleteArgs.setPassword(allocateArgs.getPassword());
            onCompleteArgs.setDynamicProperties(allocateArgs.getDynamicProperties());
            onCompleteArgs.setMediaStream(this);

            //raise the callback
            allocateArgs.getOnComplete().invoke(onCompleteArgs);
        }
    }

    private void raiseServerAllocateFailure(ICEServerAllocateArgs allocateArgs, Exception exception)
    {
        if (allocateArgs.getOnFailure() != null)
        {
            ICEServerAllocateFailureArgs onFailureArgs = new ICEServerAllocateFailureArgs();
            onFailureArgs.setServerAddress(allocateArgs.getServerAddress());
            onFailureArgs.setHostCandidate(allocateArgs.getHostCandidate());
            onFailureArgs.setUsername(allocateArgs.getUsername());
            onFailureArgs.setRealm(allocateArgs.getRealm());
            onFailureArgs.setPassword(allocateArgs.getPassword());
            onFailureArgs.setDynamicProperties(allocateArgs.getDynamicProperties());
            onFailureArgs.setMediaStream(this);
            onFailureArgs.setException(exception);

            //raise the callback
            allocateArgs.getOnFailure().invoke(onFailureArgs);
        }
    }

    private void raiseServerAllocateSuccess(ICEServerAllocateArgs allocateArgs, ICEUdpServerReflexiveCandidate serverReflexiveCandidate, ICEUdpRelayedCandidate relayedCandidate)
    {
        if (allocateArgs.getOnSuccess() != null)
        {
            //capture the callback
            ICEServerAllocateSuccessArgs onSuccessArgs = new ICEServerAllocateSuccessArgs();
            onSuccessArgs.setServerAddress(allocateArgs.getServerAddress());
            onSuccessArgs.setHostCandidate(allocateArgs.getHostCandidate());
            onSuccessArgs.setUsername(allocateArgs.getUsername());
            onSuccessArgs.setRealm(allocateArgs.getRealm());
            onSuccessArgs.setPassword(allocateArgs.getPassword());
            onSuccessArgs.setDynamicProperties(allocateArgs.getDynamicProperties());
            onSuccessArgs.setMediaStream(this);
            onSuccessArgs.setServerReflexiveCandidate(serverReflexiveCandidate);
            onSuccessArgs.setRelayedCandidate(relayedCandidate);

            //raise the callback
            allocateArgs.getOnSuccess().invoke(onSuccessArgs);
        }
    }

    private void raiseServerBindComplete(ICEServerBindArgs bindArgs)
    {
        if (bindArgs.getOnComplete() != null)
        {
            //capture the callback
            ICEServerBindCompleteArgs onCompleteArgs = new ICEServerBindCompleteArgs();
            onCompleteArgs.setServerAddress(bindArgs.getServerAddress());
            onCompleteArgs.setHostCandidate(bindArgs.getHostCandidate());
            onCompleteArgs.setDynamicProperties(bindArgs.getDynamicProperties());
            onCompleteArgs.setMediaStream(this);

            //raise the callback
            bindArgs.getOnComplete().invoke(onCompleteArgs);
        }
    }

    private void raiseServerBindFailure(ICEServerBindArgs bindArgs, Exception exception)
    {
        if (bindArgs.getOnFailure() != null)
        {
            //capture the callback
            ICEServerBindFailureArgs onFailureArgs = new ICEServerBindFailureArgs();
            onFailureArgs.setServerAddress(bindArgs.getServerAddress());
            onFailureArgs.setHostCandidate(bindArgs.getHostCandidate());
            onFailureArgs.setDynamicProperties(bindArgs.getDynamicProperties());
            onFailureArgs.setMediaStream(this);
            onFailureArgs.setException(exception);

            //raise the callback
            bindArgs.getOnFailure().invoke(onFailureArgs);
        }
    }

    private void raiseServerBindSuccess(ICEServerBindArgs bindArgs, ICEUdpServerReflexiveCandidate serverReflexiveCandidate)
    {
        if (bindArgs.getOnSuccess() != null)
        {
            //capture the callback
            ICEServerBindSuccessArgs onSuccessArgs = new ICEServerBindSuccessArgs();
            onSuccessArgs.setServerAddress(bindArgs.getServerAddress());
            onSuccessArgs.setHostCandidate(bindArgs.getHostCandidate());
            onSuccessArgs.setDynamicProperties(bindArgs.getDynamicProperties());
            onSuccessArgs.setMediaStream(this);
            onSuccessArgs.setServerReflexiveCandidate(serverReflexiveCandidate);

            //raise the callback
            bindArgs.getOnSuccess().invoke(onSuccessArgs);
        }
    }

    /**
     * Removes the mode and every crypto attribute whose suite maps to it. The loop walks the array
     * copy returned by getCryptoAttributes, so removing from the backing list while looping is
     * allowed.
     */
    void removeEncryptionMode(EncryptionMode encryptionMode)
    {
        __encryptionModes.remove(encryptionMode);

        for (SDPCryptoAttribute cryptoAttribute : this.getCryptoAttributes())
        {
            if (encryptionMode == SDPCryptoSuite.getEncryptionMode(cryptoAttribute.getCryptoSuite()))
                __cryptoAttributes.remove(cryptoAttribute);
        }
    }

    public boolean removeMediaFormat(ICEMediaFormat mediaFormat)
    {
        return __mediaFormats.remove(mediaFormat);
    }

    /**
     * Sends a report followed by a goodbye naming the local SSRC; sendRTCP adds the source
     * description between them. Any error is only logged, so closing goes ahead even when the
     * socket is already gone.
     */
    private void sendBye(String reason)
    {
        try
        {
            RTCPPacket[] packets = new RTCPPacket[2];
            packets[0] = this.getReport();
            RTCPByePacket bye = new RTCPByePacket(new long[] { this.getSynchronizationSource() });
            bye.setReasonForLeaving(reason);
            packets[1] = bye;
            this.sendRTCP(packets);
        }
        catch (Exception ex)
        {
            Log.debug("Could not send RTCP goodbye.", ex);
        }
    }

    /**
     * Does nothing when automatic reports are turned off; send errors are logged and not passed on
     * to the RTP path that triggered the report.
     */
    private void sendReport()
    {
        try 
        {
            if (!this.getDisableAutomaticReports())
            {
                RTCPReportPacket report = this.getReport();
                this.sendRTCP(new RTCPPacket[] { report });
            }
        }
        catch (Exception ex)
        {
            Log.debug("Could not send RTCP report.", ex);
        }
    }

    /**
     * Called after each RTP send or receive. The first call only records the time. Later calls
     * send a report once more than one second (10,000,000 ticks) has passed; the time is checked
     * again under the lock so that when several threads cross the limit together only one of them
     * sends.
     */
    private void sendReportIfNeeded()
    {
        boolean sendReport = false;

        //first packet?
        if (_lastReportSent == -1)
            _lastReportSent = DateExtensions.getTicks(DateExtensions.getUtcNow());
        else
        {
            long now = DateExtensions.getTicks(DateExtensions.getUtcNow());
            long timeSinceLastReport = (now - _lastReportSent);
            if (timeSinceLastReport > _reportIntervalInTicks)
            {
                //lock now
                synchronized (_lastReportLock)
                {
                    //check again
                    timeSinceLastReport = (now - _lastReportSent);
                    if (timeSinceLastReport > _reportIntervalInTicks)
                    {
                        //notify that we should send a report
                        sendReport = true;

                        //update last report sent time
                        _lastReportSent = now;
                    }
                }

                //send if needed
                if (sendReport)
                    this.sendReport();
            }
        }
    }

    /**
     * Sends a compound RTCP packet. A report is put first unless the first packet already is a
     * sender or receiver report, and a source description second unless one is already there; for
     * example [PLI] becomes [SR, SDES, PLI]. The validate methods then fill in SSRCs and
     * statistics. It returns -1 for an empty array or when the component has no encryptor yet.
     */
    public int sendRTCP(RTCPPacket[] packets) throws Exception
    {
        if (ArrayExtensions.getLength(packets) > 0)
        {
            //generate a report packet if the first packet isn't a report packet
            if (ArrayExtensions.getLength(packets) < 1 || (!(packets[0] instanceof RTCPSrPacket) && !(packets[0] instanceof RTCPRrPacket)))
            {
                RTCPReportPacket reportPacket = this.getReport();
                if (reportPacket != null)
                {
                    ArrayList<RTCPPacket> packetsList = new ArrayList<RTCPPacket>();
                    for (RTCPPacket i : packets)
                        packetsList.add(i);
                    ArrayListExtensions.insert(packetsList, 0, reportPacket);
                    packets = packetsList.toArray(new RTCPPacket[0]);
                }
            }

            //generate an sdes packet if the second packet isn't an sdes packet
            if (ArrayExtensions.getLength(packets) < 2 || !(packets[1] instanceof RTCPSdesPacket))
            {
                // Inserting at index 1 keeps the report in front, as compound RTCP requires.
                RTCPSdesPacket sdesPacket = this.getSdes();
                if (sdesPacket != null)
                {
                    ArrayList<RTCPPacket> packetsList = new ArrayList<RTCPPacket>();
                    for (RTCPPacket i : packets)
                        packetsList.add(i);
                    ArrayListExtensions.insert(packetsList, 1, sdesPacket);
                    packets = packetsList.toArray(new RTCPPacket[0]);
                }
            }

            //complete packets
            for (RTCPPacket packet : packets)
            {
                // Each packet kind gets the local SSRC, and where it applies the peer's SSRC,
                // CNAME or statistics, before it is encrypted.
                if (packet instanceof RTCPSrPacket)
                    this.validateSrPacket((RTCPSrPacket)packet);
                else if (packet instanceof RTCPRrPacket)
                    this.validateRrPacket((RTCPRrPacket)packet);
                else if (packet instanceof RTCPSdesPacket)
                    this.validateSdesPacket((RTCPSdesPacket)packet);
                else if (packet instanceof RTCPFeedbackPacket)
                    this.validateFeedbackPacket((RTCPFeedbackPacket)packet);
                else if (packet instanceof RTCPByePacket)
                    this.validateByePacket((RTCPByePacket)packet);
                else if (packet instanceof RTCPAppPacket)
                    this.validateAppPacket((RTCPAppPacket)packet);
            }

            //encrypt packet if required
            if (this.getRtcpComponent().getEncryptor() != null)
            {
                // The whole compound packet is encrypted and sent as one datagram on the RTCP
                // component.
                byte[] encryptedData = this.getRtcpComponent().getEncryptor().encryptRTCP(packets);
                int bytesSent = this.getRtcpComponent().sendRaw(encryptedData);

                //raise exception if we're closed
                if (bytesSent == -1)
                    throw new Exception("Socket closed.");

                //discount overhead
                if (bytesSent > 0)
                {
                    // The returned count leaves out 8 bytes per packet, and 14 more per packet
                    // when encryption is on; for three packets encrypted in a 200-byte datagram
                    // that is 200 - 3 × 22 = 134.
                    for (int i = 0; i < ArrayExtensions.getLength(packets); i++)
                    {
                        bytesSent -= 8;
                        if (this.getRtcpComponent().getEncryptor().getEncryptionMode() != EncryptionMode.Null)
                        {
                            bytesSent -= 4;
                            bytesSent -= 10;
                        }
                    }
                }

                return bytesSent;
            }
        }

        return -1;
    }

    /**
     * Sends one RTP packet and returns the bytes sent minus header and authentication overhead, or
     * -1 when the component has no encryptor yet. Along the way it fills in a missing sequence
     * number and SSRC, records the first-send timing used by sender reports, and updates the sent
     * counters.
     */
    public int sendRTP(RTPPacket packet) throws Exception
    {
        int bytesSent = -1;

        if (this.getRtpComponent().getEncryptor() == null)
            return bytesSent;

        //assign sequence number if not set
        if (packet.getSequenceNumber() < 0)
        {
            // Only a negative sequence number is replaced, so callers may keep their own numbering
            // by setting one.
            packet.setSequenceNumber(_sendSequenceNumber);
            _sendSequenceNumber++;
            if (_sendSequenceNumber == 65536)
                _sendSequenceNumber = 0;
        }

        //assign sync source
        if (packet.getSynchronizationSource() == 0)
            packet.setSynchronizationSource(this.getSynchronizationSource());

        //set first send info
        if (_firstSendRTPTimestamp == -1)
        {
            // The format of the first packet sent fixes the clock rate for every later sender
            // report timestamp.
            ICEMediaFormat mediaFormat = this.getMediaFormatFromPayloadType(packet.getPayloadType());
            _firstSendRTPTimestamp = packet.getTimestamp();
            _firstSendTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
            _sendRTPCyclesPerTick = (double)mediaFormat.getClockRate() / (double)10000000;
        }

        //sample length
        int payloadLength = ArrayExtensions.getLength(packet.getPayload());

        //encrypt packet if required
        byte[] encryptedData = this.getRtpComponent().getEncryptor().encryptRTP(packet);
        // Sending is done on the RTP component, which is also the RTCP component when rtcp-mux is
        // on.
        bytesSent = this.getRtpComponent().sendRaw(encryptedData);

        //raise exception if we're closed
        if (bytesSent == -1)
            throw new Exception("Socket closed.");

        //discount overhead
        if (bytesSent > 0)
        {
            // The 12-byte RTP header is left out, and then the authentication tag: 10 bytes for
            // the 80-bit-tag modes and 4 for the 32-bit-tag modes; a 172-byte datagram in Default
            // mode reports 150.
            bytesSent -= 12;
            EncryptionMode encryptionMode = this.getRtpComponent().getEncryptor().getEncryptionMode();
            if (encryptionMode == EncryptionMode.Default || encryptionMode == EncryptionMode.NullStrong)
                bytesSent -= 10;
            else if (encryptionMode == EncryptionMode.Aes128Weak || encryptionMode == EncryptionMode.NullWeak)
                bytesSent -= 4;
        }

        //increment packet and octet counts
        synchronized (_sentCountsLock)
        {
            _sentPacketCount++;
            // The octet count adds the payload length before encryption, not the bytes sent on the
            // socket.
            if (_sentPacketCount >= 4294967296L)
                _sentPacketCount -= 4294967296L;

            _sentOctetCount += payloadLength;
            if (_sentOctetCount >= 4294967296L)
                _sentOctetCount -= 4294967296L;
        }

        //send report if needed
        sendReportIfNeeded();

        return bytesSent;
    }

    public void sendSCTP(SendSCTPArgs sendArgs) throws Exception
    {
        this.getSctpComponent().sendSCTP(sendArgs);
    }

    /**
     * Sends one TURN allocate request for the current server. Without username and password the
     * server is skipped. The realm and nonce are attached when known, and a message integrity
     * attribute is added only when both are present, so the first attempt goes out unsigned and
     * the server's unauthorized reply supplies the nonce for the signed retry.
     */
    private void serverAllocate(ICEServerAllocateArgs allocateArgs, int attempt, String nonce, String realm) throws Exception
    {
        // Only both credentials being empty skips the server; a username without a password is
        // still tried.
        if (StringExtensions.isNullOrEmpty(allocateArgs.getUsername()) && StringExtensions.isNullOrEmpty(allocateArgs.getPassword()))
        {
            //no credentials, move on to the next server
            this.serverAllocateNext(allocateArgs);
        }
        else
        {

            boolean hasRealm = false;
            boolean hasNonce = false;

            //create request message
            STUNAllocateRequest request = new STUNAllocateRequest();
            request.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
            request.setEvenPort(new STUNEvenPortAttribute(false));
            request.setUsername(new STUNUsernameAttribute(allocateArgs.getUsername()));
            if (!StringExtensions.isNullOrEmpty(realm))
            {
                request.setRealm(new STUNRealmAttribute(realm));
                hasRealm = true;
            }
            if (!StringExtensions.isNullOrEmpty(nonce))
            {
                request.setNonce(new STUNNonceAttribute(nonce));
                hasNonce = true;
            }
            if (hasRealm && hasNonce)
                request.setMessageIntegrity(new STUNMessageIntegrityAttribute(STUN.createLongTermKey(allocateArgs.getUsername(), realm, allocateArgs.getPassword())));

            //send request
            ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, allocateArgs.getServerAddress());
            sendRequestArgs.setAttempt(attempt);
            // The broker is told the attempt number and a limit of 7; the failure handler compares
            // the two to decide between retrying and moving on.
            sendRequestArgs.setMaxAttempts(7);
            // The handlers swallow exceptions, so an error while processing a response ends that
            // allocation chain without any callback.
            sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() { @Override public void invoke(ICESendRequestSuccessArgs obj) { try { ICEMediaStream.this.serverAllocateSuccess(obj); } catch (Exception ex) { } } });
            sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() { @Override public void invoke(ICESendRequestFailureArgs obj) { try { ICEMediaStream.this.serverAllocateFailure(obj); } catch (Exception ex) { } } });
            sendRequestArgs.setDynamicValue(_serverAllocateArgsKey, allocateArgs);
            allocateArgs.getHostCandidate().getMessageBroker().sendRequest(sendRequestArgs);
        }
    }

    /**
     * Starts a fresh chain for the server at the current index, at attempt 0 with no nonce, unless
     * the stream has already completed.
     */
    private void serverAllocate(ICEServerAllocateArgs allocateArgs) throws Exception
    {
        if (!this.getCompleted())
            this.serverAllocate(allocateArgs, 0, null, allocateArgs.getRealm());
    }

    /**
     * Decides what to do after a TURN allocate request fails. Out of attempts or on an unknown
     * error it moves to the next server, raising failure and completion only when no server is
     * left. An allocation mismatch on a single-component stream brings in a new host candidate.
     * Stale nonce, try-alternate, server error and unauthorized retry the same server after 20 ms.
     */
    final void serverAllocateFailure(ICESendRequestFailureArgs failureArgs) throws Exception
    {
        //get turn session
        ICEServerAllocateArgs allocateArgs = (ICEServerAllocateArgs)failureArgs.getDynamicValue(_serverAllocateArgsKey);
        // Once the stream has completed, late failures are dropped without callbacks.
        failureArgs.unsetDynamicValue(_serverAllocateArgsKey);

        //if already completed, stop
        if (this.getCompleted())
            return;

        if (failureArgs.getAttempt() >= failureArgs.getMaxAttempts())
        {
            String message = StringExtensions.format("TURN allocate request to {0} from {1} for {2} stream failed after several attempts. {3}", allocateArgs.getServerAddress().toString(), allocateArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), failureArgs.getException().getMessage());
            Log.debug(message);
            if (!this.serverAllocateNext(allocateArgs))
            {
                this.raiseServerAllocateFailure(allocateArgs, new Exception(message, failureArgs.getException()));
                this.raiseServerAllocateComplete(allocateArgs);
            }
        }
        else
        {
            // The retry starts from the nonce and realm of the failed request, so a server error
            // keeps any credentials already in use.
            STUNNonceAttribute oldRequestNonce = failureArgs.getRequest().getNonce();
            String nonce = (oldRequestNonce != null ? oldRequestNonce.getValue() : null);
            STUNRealmAttribute oldRequestRealm = failureArgs.getRequest().getRealm();
            String realm = (oldRequestRealm != null ? oldRequestRealm.getValue() : null);

            //if stale nonce error, start over with a new nonce
            boolean staleNonce = (failureArgs.getException() instanceof STUNStaleNonceException);

            //if try alternate error, try again with new server... addres/port/protocol
            boolean tryAlternate = (failureArgs.getException() instanceof STUNTryAlternateException);

            //if server error, try again...
            boolean serverError = (failureArgs.getException() instanceof STUNServerErrorException);

            //if unauthorized, start again with a new realm/nonce
            boolean unauthorized = (failureArgs.getException() instanceof STUNUnauthorizedException);

            //if allocation mismatch then start over...
            StreamProtocol streamProtocol = getProtocol();
            // The mismatch is handled only for a stream with a single component. A new port is
            // gathered on the same adapter; if exactly one candidate comes back, it keeps the old
            // candidate's preference and is started, which runs its own bind and allocate. This
            // request then moves on to the next server.
            if (failureArgs.getException() instanceof STUNAllocationMismatchException && (this.getMultiplexRtpRtcp() || streamProtocol == StreamProtocol.Sctp))
            {
                //create a new host candidate for this allocation
                ICEUdpHostCandidate hostCandidate = allocateArgs.getHostCandidate();
                ICEUdpHostCandidate[] newHostCandidates = this.gatherHostCandidates(new ICELocalAddress(hostCandidate.getIPAddress(), hostCandidate.getMask(), hostCandidate.getAdapterSpeed()));

                String log = StringExtensions.format("TURN allocate request to {0} from {1} for {2} stream failed: allocation mismatch detected.", allocateArgs.getServerAddress().toString(), allocateArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType());
                if (ArrayExtensions.getLength(newHostCandidates) != 1)
                    Log.debug(log);
                else
                {
                    Log.debugFormat("{0} Trying again with a new host candidate...", new String[] { log });

                    //replace local preference
                    newHostCandidates[0].setLocalPreference(hostCandidate.getLocalPreference());

                    //start using all new host candidates again
                    this.startHostCandidates(newHostCandidates);
                }

                //try the next server...
                if (!this.serverAllocateNext(allocateArgs))
                {
                    this.raiseServerAllocateFailure(allocateArgs, new Exception(log));
                    this.raiseServerAllocateComplete(allocateArgs);
                }
            }

            //recoverable errors, try again
            else if (staleNonce || tryAlternate || serverError || unauthorized)
            {
                //get the attempt count
                int newAttempt = failureArgs.getAttempt();

                //update realm and nonce
                if (staleNonce)
                {
                    STUNStaleNonceException staleNonceException = (STUNStaleNonceException)failureArgs.getException();
                    if (staleNonceException.getNonce() != null)
                        nonce = staleNonceException.getNonce().getValue();
                    if (staleNonceException.getRealm() != null)
                        realm = staleNonceException.getRealm().getValue();
                }
                else if (tryAlternate)
                {
                    STUNTryAlternateException tryAlternateException = (STUNTryAlternateException)failureArgs.getException();
                    // The alternate server replaces the entry at the current index of the
                    // argument's server array, so the retry and any later use of that array target
                    // the new address.
                    allocateArgs.getServerAddresses()[allocateArgs.getIndex()] = new TransportAddress(tryAlternateException.getAlternateServer().getIPAddress(), tryAlternateException.getAlternateServer().getPort());
                }
                else if (unauthorized)
                {
                    STUNUnauthorizedException unauthorizedException = (STUNUnauthorizedException)failureArgs.getException();
                    if (unauthorizedException.getNonce() != null)
                        nonce = unauthorizedException.getNonce().getValue();
                    if (unauthorizedException.getRealm() != null)
                        realm = unauthorizedException.getRealm().getValue();
                }

                //wait and try again
                newAttempt++;
                // Every recoverable error counts as an attempt, so at most seven attempts go to
                // one server before it moves on.
                ManagedThread.sleep(20);
                this.serverAllocate(allocateArgs, newAttempt, nonce, realm);
            }

            //for other exceptions, give up hope
            else
            {
                String message = StringExtensions.format("TURN allocate request to {0} from {1} for {2} stream failed. {3}", allocateArgs.getServerAddress().toString(), allocateArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), failureArgs.getException().getMessage());
                Log.debug(message);
                if (!this.serverAllocateNext(allocateArgs))
                {
                    this.raiseServerAllocateFailure(allocateArgs, new Exception(message, failureArgs.getException()));
                    this.raiseServerAllocateComplete(allocateArgs);
                }
            }
        }
    }

    /**
     * Moves to the next server in the list and starts a fresh request there at attempt 0; it
     * returns false when the list is used up, which tells the caller to raise failure and
     * completion.
     */
    private boolean serverAllocateNext(ICEServerAllocateArgs allocateArgs) throws Exception
    {
        int index = allocateArgs.getIndex();
        index++;

        if (index >= ArrayExtensions.getLength(allocateArgs.getServerAddresses()))
            return false;
        else
        {
            //try the next server address...
            allocateArgs.setIndex(index);
            this.serverAllocate(allocateArgs);
            return true;
        }
    }

    /**
     * Handles a TURN allocate success. A response from an address other than the one targeted
     * counts as a failure and moves to the next server. Otherwise it builds a server-reflexive
     * candidate from the XOR-mapped address and a relayed candidate that keeps the lifetime,
     * credentials, realm and nonce needed to refresh it, then raises success and completion.
     */
    final void serverAllocateSuccess(ICESendRequestSuccessArgs successArgs) throws Exception
    {
        //get turn args
        ICEServerAllocateArgs allocateArgs = (ICEServerAllocateArgs)successArgs.getDynamicValue(_serverAllocateArgsKey);
        successArgs.unsetDynamicValue(_serverAllocateArgsKey);

        //log discarded packets
        if (successArgs.getDiscardedPacketCount() > 0)
            Log.debugFormat("{0} packets discarded while allocating for {1} stream.", new String[] { IntegerExtensions.toString(successArgs.getDiscardedPacketCount()), this.getSdpMediaType() });

        //verify server address
        if (!successArgs.getRemoteAddress().equals(allocateArgs.getServerAddress()))
        {
            String message = StringExtensions.format("TURN allocate response source {0} does not match targeted endpoint {1} for {2} stream.", successArgs.getRemoteAddress().toString(), allocateArgs.getServerAddress().toString(), this.getSdpMediaType());
            Log.debug(message);
            if (!this.serverAllocateNext(allocateArgs))
            {
                this.raiseServerAllocateFailure(allocateArgs, new Exception(message));
                this.raiseServerAllocateComplete(allocateArgs);
            }
        }

        //create relayed/reflexive candidates
        else
        {
            //get request values
            STUNNonceAttribute requestNonceAttribute = successArgs.getRequest().getNonce();
            STUNRealmAttribute requestRealmAttribute = successArgs.getRequest().getRealm();

            //get response values
            STUNLifetimeAttribute responseLifetimeAttribute = successArgs.getResponse().getLifetime();

            //get local address
            ICEUdpHostCandidate hostCandidate = allocateArgs.getHostCandidate();

            //get server reflexive candidate
            STUNXorMappedAddressAttribute serverReflexiveAddress = successArgs.getResponse().getXorMappedAddress();

            //get relayed candidate
            STUNXorRelayedAddressAttribute relayedAddress = successArgs.getResponse().getXorRelayedAddress();
            // An unspecified relayed address is replaced by the TURN server's own IP.
            if (TransportAddress.isAny(relayedAddress.getIPAddress()))
                relayedAddress.setIPAddress(allocateArgs.getServerAddress().getIPAddress());

            //raise success event
            ICEUdpServerReflexiveCandidate serverReflexiveCandidate = new ICEUdpServerReflexiveCandidate(serverReflexiveAddress.getIPAddress(), serverReflexiveAddress.getPort(), hostCandidate.getComponentId(), hostCandidate.getSdpMediaType(), hostCandidate.getMediaStreamIndex(), hostCandidate, allocateArgs.getServerAddress());
            // The realm and nonce come from the request that succeeded, falling back to the
            // argument's realm and an empty nonce when the request had none.
            ICEUdpRelayedCandidate relayedCandidate = new ICEUdpRelayedCandidate(relayedAddress.getIPAddress(), relayedAddress.getPort(), hostCandidate.getComponentId(), hostCandidate.getSdpMediaType(), hostCandidate.getMediaStreamIndex(), hostCandidate, new TransportAddress(serverReflexiveAddress.getIPAddress(), serverReflexiveAddress.getPort()), allocateArgs.getServerAddress(), responseLifetimeAttribute.getLifetime(), allocateArgs.getUsername(), (requestRealmAttribute != null ? requestRealmAttribute.getValue() : allocateArgs.getRealm()), allocateArgs.getPassword(), (requestNonceAttribute != null ? requestNonceAttribute.getValue() : StringExtensions.empty));
            this.raiseServerAllocateSuccess(allocateArgs, serverReflexiveCandidate, relayedCandidate);
            this.raiseServerAllocateComplete(allocateArgs);
        }
    }

    /**
     * Sends a plain STUN binding request, carrying a nonce only when one is given, with the same
     * limit of 7 attempts and the same callback routing as the allocate requests.
     */
    private void serverBind(ICEServerBindArgs bindArgs, int attempt, String nonce) throws Exception
    {
        //recreate the stun binding request
        STUNBindingRequest request = new STUNBindingRequest();
        if (!StringExtensions.isNullOrEmpty(nonce))
            request.setNonce(new STUNNonceAttribute(nonce));

        //send request
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, bindArgs.getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() { @Override public void invoke(ICESendRequestSuccessArgs obj) { try { ICEMediaStream.this.serverBindSuccess(obj); } catch (Exception ex) { } } });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() { @Override public void invoke(ICESendRequestFailureArgs obj) { try { ICEMediaStream.this.serverBindFailure(obj); } catch (Exception ex) { } } });
        sendRequestArgs.setDynamicValue(_serverBindArgsKey, bindArgs);
        bindArgs.getHostCandidate().getMessageBroker().sendRequest(sendRequestArgs);
    }

    private void serverBind(ICEServerBindArgs bindArgs) throws Exception
    {
        if (!this.getCompleted())
            this.serverBind(bindArgs, 0, null);
    }

    /**
     * Decides what to do after a STUN bind request fails. It follows the allocate handler, but
     * only stale nonce, try-alternate and server error are retried. Here only a server error
     * raises the attempt count, so retries for stale nonce or try-alternate keep the current
     * count.
     */
    final void serverBindFailure(ICESendRequestFailureArgs args) throws Exception
    {
        //get bind args
        ICEServerBindArgs bindArgs = (ICEServerBindArgs)args.getDynamicValue(_serverBindArgsKey);
        args.unsetDynamicValue(_serverBindArgsKey);

        //if already completed, stop
        if (this.getCompleted())
            return;

        if (args.getAttempt() >= args.getMaxAttempts())
        {
            String message = StringExtensions.format("STUN bind request to {0} from {1} for {2} stream failed after several attempts. {3}", bindArgs.getServerAddress().toString(), bindArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), args.getException().getMessage());
            Log.debug(message);
            if (!this.serverBindNext(bindArgs))
            {
                this.raiseServerBindFailure(bindArgs, new Exception(message, args.getException()));
                this.raiseServerBindComplete(bindArgs);
            }
        }
        else
        {
            STUNNonceAttribute oldRequestNonce = args.getRequest().getNonce();
            String nonce = (oldRequestNonce != null ? oldRequestNonce.getValue() : null);

            //if stale nonce error, try again with new nonce
            boolean staleNonce = (args.getException() instanceof STUNStaleNonceException);

            //if try alternate error, try again with new server... addres/port/protocol
            boolean tryAlternate = (args.getException() instanceof STUNTryAlternateException);

            //if server error, try again...
            boolean serverError = (args.getException() instanceof STUNServerErrorException);

            if (staleNonce || tryAlternate || serverError)
            {
                //get the attempt count
                int newAttempt = args.getAttempt();

                //update nonce
                if (staleNonce)
                {
                    // The retry uses the nonce carried by the stale-nonce error.
                    STUNStaleNonceException staleNonceException = (STUNStaleNonceException)args.getException();
                    nonce = staleNonceException.getNonce().getValue();
                }
                else if (tryAlternate)
                {
                    STUNTryAlternateException tryAlternateException = (STUNTryAlternateException)args.getException();
                    bindArgs.getServerAddresses()[bindArgs.getIndex()] = new TransportAddress(tryAlternateException.getAlternateServer().getIPAddress(), tryAlternateException.getAlternateServer().getPort());
                }
                else //serverError
                    newAttempt++;

                //wait and try again
                ManagedThread.sleep(20);
                serverBind(bindArgs, newAttempt, nonce);
            }
            else
            {
                String message = StringExtensions.format("STUN bind request to {0} from {1} for {2} stream failed: {3}", bindArgs.getServerAddress().toString(), bindArgs.getHostCandidate().getIPAddress(), this.getSdpMediaType(), args.getException().getMessage());
                Log.debug(message);
                if (!this.serverBindNext(bindArgs))
                {
                    this.raiseServerBindFailure(bindArgs, new Exception(message, args.getException()));
                    this.raiseServerBindComplete(bindArgs);
                }
            }
        }
    }

    /**
     * Same role as serverAllocateNext: move to the next server and restart at attempt 0, or return
     * false when none is left.
     */
    private boolean serverBindNext(ICEServerBindArgs bindArgs) throws Exception
    {
        int index = bindArgs.getIndex();
        index++;

        //check if out of servers
        if (index >= ArrayExtensions.getLength(bindArgs.getServerAddresses()))
            return false;
        else
        {
            //try the next server address...
            bindArgs.setIndex(index);
            this.serverBind(bindArgs);
            return true;
        }
    }

    /**
     * Handles a STUN bind success. A response from an unexpected address moves to the next server.
     * Otherwise the reflexive address comes from XOR-MAPPED-ADDRESS, or from MAPPED-ADDRESS when
     * that is absent; with neither, the candidate has a null IP and port 0. It then raises success
     * and completion.
     */
    final void serverBindSuccess(ICESendRequestSuccessArgs args) throws Exception
    {
        //get bind args
        ICEServerBindArgs bindArgs = (ICEServerBindArgs)args.getDynamicValue(_serverBindArgsKey);
        args.unsetDynamicValue(_serverBindArgsKey);

        //log discarded packets
        if (args.getDiscardedPacketCount() > 0)
            Log.debugFormat("{0} packets discarded while binding for {1} stream.", new String[] { IntegerExtensions.toString(args.getDiscardedPacketCount()), this.getSdpMediaType() });

        //verify server address
        if (!args.getRemoteAddress().equals(bindArgs.getServerAddress()))
        {
            String message = StringExtensions.format("STUN bind response source {0} does not match targeted endpoint {1} for {2} stream.", args.getRemoteAddress().toString(), bindArgs.getServerAddress().toString(), this.getSdpMediaType());
            Log.debug(message);
            if (!this.serverBindNext(bindArgs))
            {
                this.raiseServerBindFailure(bindArgs, new Exception(message));
                this.raiseServerBindComplete(bindArgs);
            }
        }

        //create reflexive candidate
        else
        {
            //get local address
            ICEUdpHostCandidate hostCandidate = bindArgs.getHostCandidate();

            //get server reflexive candidate
            String ip = null;
            int port = 0;
            STUNXorMappedAddressAttribute xorMappedAddress = args.getResponse().getXorMappedAddress();
            if (xorMappedAddress != null)
            {
                ip = xorMappedAddress.getIPAddress();
                port = xorMappedAddress.getPort();
            }
            else
            {
                STUNMappedAddressAttribute mappedAddress = args.getResponse().getMappedAddress();
                if (mappedAddress != null)
                {
                    ip = mappedAddress.getIPAddress();
                    port = mappedAddress.getPort();
                }
            }

            //raise success event
            ICEUdpServerReflexiveCandidate serverReflexiveCandidate = new ICEUdpServerReflexiveCandidate(ip, port, hostCandidate.getComponentId(), hostCandidate.getSdpMediaType(), hostCandidate.getMediaStreamIndex(), hostCandidate, bindArgs.getServerAddress());
            // Success is followed by completion, just as on the last failure, so a completion
            // callback runs once per bind chain.
            this.raiseServerBindSuccess(bindArgs, serverReflexiveCandidate);
            this.raiseServerBindComplete(bindArgs);
        }
    }

    void setCname(String cname)
    {
        __cname = cname;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setCompleted(boolean completed)
    {
        _completed = completed;
    }

    /**
     * Marks every component complete before the stream, so the bind and allocate handlers stop
     * scheduling retries from then on.
     */
    public void setCompleted()
    {
        for (ICEComponent component : this.getComponents())
            component.setCompleted();

        this.setCompleted(true);
    }

    public void setComponentCallbacks()
    {
        this.setComponentCallbacks(this.getComponents());
    }

    public void setComponentCallbacks(ICEComponent[] components)
    {
        if (components != null)
        {
            for (ICEComponent component : components)
                this.setComponentCallbacks(component);
        }
    }

    /**
     * Routes each component event to the matching process method, which adds the stream as context
     * and invokes the stream-level callback, then asks the component to wire its candidates.
     * Calling it again replaces the earlier handlers.
     */
    private void setComponentCallbacks(ICEComponent component)
    {
        component.setOnRelayFailure(new EmptyAction() { @Override public void invoke() { ICEMediaStream.this.processRelayFailure(); } });
        component.setOnDeadComponent(new EmptyAction() { @Override public void invoke() { ICEMediaStream.this.processDeadComponent(); } });
        // Exceptions from handling a STUN request are swallowed here, so a failed response send
        // does not reach the component.
        component.setOnSTUNRequest(new Action3<STUNMessage, ICECandidate, TransportAddress>() { @Override public void invoke(STUNMessage message, ICECandidate candidate, TransportAddress trackerAddress) { try { ICEMediaStream.this.processSTUNRequest(message, candidate, trackerAddress); } catch (Exception ex) { } } });
        component.setOnRTCPPackets(new Action3<RTCPPacket[], ICECandidate, TransportAddress>() { @Override public void invoke(RTCPPacket[] packets, ICECandidate localCandidate, TransportAddress remoteAddress) { ICEMediaStream.this.processRTCPPackets(packets, localCandidate, remoteAddress); } });
        component.setOnRTPPacket(new Action3<RTPPacket, ICECandidate, TransportAddress>() { @Override public void invoke(RTPPacket packet, ICECandidate localCandidate, TransportAddress remoteAddress) { ICEMediaStream.this.processRTPPacket(packet, localCandidate, remoteAddress); } });
        component.setOnSCTPMessage(new Action2<SCTPMessage, Integer>() { @Override public void invoke(SCTPMessage message, Integer bufferedAmount) { ICEMediaStream.this.processSCTPMessage(message, bufferedAmount); } });
        component.setOnDTLSEncryptionMode(new SingleAction<EncryptionMode>() { @Override public void invoke(EncryptionMode encryptionMode) { ICEMediaStream.this.processDTLSEncryptionMode(encryptionMode); } });
        component.setOnDTLSFinished(new EmptyAction() { @Override public void invoke() { ICEMediaStream.this.processDTLSFinished(); } });
        component.setOnSCTPFinished(new EmptyAction() { @Override public void invoke() { ICEMediaStream.this.processSCTPFinished(); } });
        component.setCandidateCallbacks();
    }

    private void setComponents(ICEComponent[] components)
    {
        _components = components;
    }

    private void setCryptoAttributes(ArrayList<SDPCryptoAttribute> attributes)
    {
        __cryptoAttributes = attributes;
    }

    private void setDirection(Direction direction)
    {
        _direction = direction;
    }

    void setDisableAutomaticReports(boolean value)
    {
        _disableAutomaticReports = value;
    }

    public void setDisabled(boolean disabled)
    {
        _disabled = disabled;
    }

    void setDisableKeepAliveThread(boolean value)
    {
        __disableKeepAliveThread = value;

        //update component stream properties
        this.updateComponentProps();
    }

    void setDtlsCertificate(Certificate certificate)
    {
        _dtlsCertificate = certificate;
    }

    private void setDtlsLocalFingerprint(String value)
    {
        __dtlsLocalFingerprint = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setDtlsLocalFingerprintAlgorithm(String value)
    {
        __dtlsLocalFingerprintAlgorithm = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setDtlsRemoteFingerprint(String value)
    {
        __dtlsRemoteFingerprint = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setDtlsRemoteFingerprintAlgorithm(String value)
    {
        __dtlsRemoteFingerprintAlgorithm = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setEncryptionRole(EncryptionRole encryptionRole)
    {
        _encryptionRole = encryptionRole;
    }

    /**
     * Used for streams built from SDP: no fingerprint turns DTLS off; otherwise the peer's hash
     * and algorithm go into the local fingerprint fields, and each setter pushes them to the
     * components.
     */
    private void setFingerprintAttribute(SDPFingerprintAttribute fingerprintAttribute)
    {
        if (fingerprintAttribute == null)
            this.setOfferDtls(false);
        else
        {
            this.setDtlsLocalFingerprint(fingerprintAttribute.getFingerprint());
            this.setDtlsLocalFingerprintAlgorithm(fingerprintAttribute.getHashFunction());
        }
    }

    private void setIndex(int index)
    {
        __index = index;

        //update component stream properties
        this.updateComponentProps();
    }

    void setKeepAliveInterval(int keepAliveInterval)
    {
        __keepAliveInterval = keepAliveInterval;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setMultiplexRtpRtcp(boolean multiplex)
    {
        _multiplexRtpRtcp = multiplex;
    }

    private void setOfferDtls(boolean value)
    {
        _offerDtls = value;
    }

    void setOnDeadStream(SingleAction<ICEMediaStream> value)
    {
        _onDeadStream = value;
    }

    void setOnDTLSFinished(EmptyAction value)
    {
        _onDTLSFinished = value;
    }

    void setOnLocalCandidate(SingleAction<ICECandidate> value)
    {
        _onLocalCandidate = value;
    }

    void setOnPeerClose(SingleAction<String> value)
    {
        _onPeerClose = value;
    }

    void setOnRelayFailure(SingleAction<ICEMediaStream> value)
    {
        _onRelayFailure = value;
    }

    void setOnRTCPPackets(Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> value)
    {
        _onRTCPPackets = value;
    }

    void setOnRTPPacket(Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> value)
    {
        _onRTPPacket = value;
    }

    void setOnSCTPFinished(EmptyAction value)
    {
        _onSCTPFinished = value;
    }

    void setOnSCTPMessage(Action3<SCTPMessage, Integer, ICEMediaStream> value)
    {
        _onSCTPMessage = value;
    }

    void setOnSTUNRequest(Action3<STUNMessage, ICECandidate, TransportAddress> value)
    {
        _onSTUNRequest = value;
    }

    void setPassword(String password)
    {
        __password = password;

        //update component stream properties
        this.updateComponentProps();
    }

    void setPeerCname(String peerCname)
    {
        __peerCname = peerCname;

        //update component stream properties
        this.updateComponentProps();
    }

    void setPeerPassword(String peerPassword)
    {
        __peerPassword = peerPassword;

        //update component stream properties
        this.updateComponentProps();
    }

    void setPeerUsername(String peerUsername)
    {
        __peerUsername = peerUsername;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setProtocol(StreamProtocol protocol)
    {
        __protocol = protocol;

        //update component stream properties
        this.updateComponentProps();
    }

    /**
     * Stores the peer's fingerprint so components can check the DTLS certificate; a null attribute
     * turns DTLS off for this stream instead.
     */
    public void setRemoteFingerprintAttribute(SDPFingerprintAttribute fingerprintAttribute)
    {
        if (fingerprintAttribute == null)
            this.setUseDtls(false);
        else
        {
            this.setDtlsRemoteFingerprint(fingerprintAttribute.getFingerprint());
            this.setDtlsRemoteFingerprintAlgorithm(fingerprintAttribute.getHashFunction());
        }
    }

    void setRole(ICEAgentRole role)
    {
        __role = role;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setRtpMode(RtpMode value)
    {
        _rtpMode = value;
    }

    private void setSctpChannelCount(int value)
    {
        __sctpChannelCount = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setSctpMaxMessageSize(long value)
    {
        __sctpMaxMessageSize = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setSctpPort(int value)
    {
        __sctpPort = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setSctpProtocol(String value)
    {
        __sctpProtocol = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setSdpMediaType(String sdpMediaType)
    {
        __sdpMediaType = sdpMediaType;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setServerAddresses(TransportAddress[] serverAddresses)
    {
        _serverAddresses = serverAddresses;
    }

    void setSuppressPrivateCandidates(boolean value)
    {
        __suppressPrivateCandidates = value;

        //update component stream properties
        this.updateComponentProps();
    }

    void setSuppressPublicCandidates(boolean value)
    {
        __suppressPublicCandidates = value;

        //update component stream properties
        this.updateComponentProps();
    }

    void setSuppressRelayCandidates(boolean value)
    {
        __suppressRelayCandidates = value;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }

    void setTieBreaker(long tieBreaker)
    {
        __tieBreaker = tieBreaker;

        //update component stream properties
        this.updateComponentProps();
    }

    private void setUseDtls(boolean value)
    {
        __useDtls = value;

        //update component stream properties
        this.updateComponentProps();
    }

    void setUsername(String username)
    {
        __username = username;

        //update component stream properties
        this.updateComponentProps();
    }

    void setVirtualAdapters(VirtualAdapter[] value)
    {
        _virtualAdapters = value;
    }

    /**
     * Adds every candidate to its component first, then announces them all, then starts listening
     * and, when server addresses exist, starts a STUN bind and a TURN allocate for each candidate.
     * Both begin at the first server and fall through the list on failure; only their success
     * callbacks are set, which add the new candidates.
     */
    private void startHostCandidates(ICEUdpHostCandidate[] hostCandidates) throws Exception
    {
        //add host candidates
        for (ICEUdpHostCandidate candidate : hostCandidates)
            this.fetchComponentById(candidate.getComponentId()).addCandidate(candidate, this.getRole());

        //raise local candidates
        for (ICEUdpHostCandidate candidate : hostCandidates)
            this.raiseLocalCandidate(candidate);

        //start listening
        for (ICEUdpHostCandidate hostCandidate : hostCandidates)
        {
            //start listening for traffic
            hostCandidate.getMessageBroker().startListening();

            //gather server reflexive and relayed candidates
            if (ArrayExtensions.getLength(this.getServerAddresses()) > 0)
            {
                //initiate binding
                ICEServerBindArgs bindArgs = new ICEServerBindArgs(hostCandidate, this.getServerAddresses());
                // A successful bind adds its reflexive candidate; the allocate below can add the
                // same address, which isRedundant then filters out.
                bindArgs.setOnSuccess(new SingleAction<ICEServerBindSuccessArgs>() { @Override public void invoke(ICEServerBindSuccessArgs obj) { ICEMediaStream.this.discoverCandidatesServerBindSuccess(obj); } });
                this.serverBind(bindArgs);

                //initiate allocation
                ICEServerAllocateArgs allocateArgs = new ICEServerAllocateArgs(hostCandidate, this.getServerAddresses(), _turnUsernames, _turnRealms, _turnPasswords);
                allocateArgs.setOnSuccess(new SingleAction<ICEServerAllocateSuccessArgs>() { @Override public void invoke(ICEServerAllocateSuccessArgs obj) { ICEMediaStream.this.discoverCandidatesServerAllocateSuccess(obj); } });
                this.serverAllocate(allocateArgs);
            }
        }
    }

    public SDPMediaDescription toSDPMediaDescription() throws Exception
    {
        return ICEMediaStream.toSDPMediaDescription(this);
    }

    /**
     * Writes the stream as an SDP media description: media line, rtcp line for RTP, connection
     * data, ICE credentials, direction and rtcp-mux for RTP, fingerprint and setup or else crypto,
     * sctpmap for SCTP, and rtpmap plus ssrc cname for RTP. An SCTP stream without a fingerprint
     * throws.
     */
    public static SDPMediaDescription toSDPMediaDescription(ICEMediaStream mediaStream) throws Exception
    {
        //add media
        SDPMedia sdpMedia;
        if (mediaStream.getProtocol() == StreamProtocol.Sctp)
        {
            String transportProtocol = SDPSctpMedia.getDtlsSctpTransportProtocol();
            // Port 0 marks the stream disabled, matching fromSDPMediaDescription; otherwise SCTP
            // writes 9 and RTP writes 1.
            sdpMedia = new SDPSctpMedia(mediaStream.getSdpMediaType(), (mediaStream.getDisabled() ? 0 : 9), transportProtocol, IntegerExtensions.toString(mediaStream.getSctpPort()));
        }
        else
        {
            int[] payloadTypes = new int[ArrayExtensions.getLength(mediaStream.getMediaFormats())];
            for (int i = 0; i < ArrayExtensions.getLength(mediaStream.getMediaFormats()); i++)
                payloadTypes[i] = mediaStream.getMediaFormats()[i].getRtpPayloadType();

            // The secure transport profile is chosen when a fingerprint or any crypto attribute
            // exists.
            boolean useSecureProtocol = (mediaStream.getFingerprintAttribute() != null || ArrayExtensions.getLength(mediaStream.getCryptoAttributes()) > 0);
            String transportProtocol = SDPRtpAvpMedia.fromRtpMode(mediaStream.getRtpMode(), useSecureProtocol);
            sdpMedia = new SDPRtpAvpMedia(mediaStream.getSdpMediaType(), (mediaStream.getDisabled() ? 0 : 1), transportProtocol, payloadTypes);
        }
        SDPMediaDescription mediaDescription = new SDPMediaDescription(sdpMedia);

        //add rtcp attribute if rtp
        if (mediaStream.getProtocol() == StreamProtocol.Rtp)
            mediaDescription.addMediaAttribute(new SDPRtcpAttribute(1, "0.0.0.0"));

        //add a default connection address.
        mediaDescription.setConnectionData(new SDPConnectionData("0.0.0.0"));

        //add credentials
        mediaDescription.addMediaAttribute(new SDPIceUfragAttribute(mediaStream.getUsername()));
        mediaDescription.addMediaAttribute(new SDPIcePasswordAttribute(mediaStream.getPassword()));

        //add media attributes if rtp
        if (mediaStream.getProtocol() == StreamProtocol.Rtp)
        {
            //set media type
            if (mediaStream.getDirection() == Direction.SendReceive)
                mediaDescription.addMediaAttribute(new SDPSendReceiveAttribute());
            else if (mediaStream.getDirection() == Direction.SendOnly)
                mediaDescription.addMediaAttribute(new SDPSendOnlyAttribute());
            else if (mediaStream.getDirection() == Direction.ReceiveOnly)
                mediaDescription.addMediaAttribute(new SDPReceiveOnlyAttribute());
            else if (mediaStream.getDirection() == Direction.Inactive)
                mediaDescription.addMediaAttribute(new SDPInactiveAttribute());

            //add rtcp mux attribute
            if (mediaStream.getMultiplexRtpRtcp())
                mediaDescription.addMediaAttribute(new SDPRtcpMuxAttribute());
        }

        //add fingerprint and crypto
        SDPFingerprintAttribute fingerprintAttribute = mediaStream.getFingerprintAttribute();
        // With a fingerprint, setup follows the role: Default writes actpass, Active writes
        // active, Passive writes passive.
        if (fingerprintAttribute != null)
        {
            mediaDescription.addMediaAttribute(fingerprintAttribute);
            if (mediaStream.getEncryptionRole() == EncryptionRole.Default)
                mediaDescription.addMediaAttribute(new SDPSetupAttribute(SDPSetup.getActPass()));
            else if (mediaStream.getEncryptionRole() == EncryptionRole.Active)
                mediaDescription.addMediaAttribute(new SDPSetupAttribute(SDPSetup.getActive()));
            else if (mediaStream.getEncryptionRole() == EncryptionRole.Passive)
                mediaDescription.addMediaAttribute(new SDPSetupAttribute(SDPSetup.getPassive()));
        }
        else if (mediaStream.getProtocol() == StreamProtocol.Sctp)
            throw new Exception("SCTP streams must have a fingerprint attribute.");
        // Crypto attributes are written only when there is no fingerprint, so DTLS and SDES keys
        // never appear together in the output.
        if (fingerprintAttribute == null)
        {
            for (SDPCryptoAttribute cryptoAttribute : mediaStream.getCryptoAttributes())
                mediaDescription.addMediaAttribute(cryptoAttribute);
        }

        //add sctp attributes if sctp
        if (mediaStream.getProtocol() == StreamProtocol.Sctp)
        {
            // The SCTP map always advertises 1024 streams, whatever channel count this stream
            // accepts.
            mediaDescription.addMediaAttribute(new SDPSctpMapAttribute(mediaStream.getSctpPort(), mediaStream.getSctpProtocol(), 1024));
        }

        //add rtp attributes if rtp
        if (mediaStream.getProtocol() != StreamProtocol.Sctp)
        {
            if (ArrayExtensions.getLength(mediaStream.getMediaFormats()) == 0)
                Log.error(StringExtensions.format("No media formats/codecs were defined for {0} stream!", mediaStream.getSdpMediaType()));
            for (ICEMediaFormat mediaFormat : mediaStream.getMediaFormats())
                mediaDescription.addMediaAttribute(new SDPRtpMapAttribute(mediaFormat.getRtpPayloadType(), mediaFormat.getEncodingName(), mediaFormat.getClockRate(), mediaFormat.getEncodingParameters()));
            // The ssrc line names the local SSRC with the stream's cname, which the peer reads
            // back into its own stream.
            mediaDescription.addMediaAttribute(new SDPSsrcAttribute(mediaStream.getSynchronizationSource(), "cname", mediaStream.getCname()));
        }

        return mediaDescription;
    }

    public static SDPMediaDescription[] toSDPMediaDescriptions(ICEMediaStream[] mediaStreams) throws Exception
    {
        ArrayList<SDPMediaDescription> mediaDescriptions = new ArrayList<SDPMediaDescription>();
        for (ICEMediaStream mediaStream : mediaStreams)
            mediaDescriptions.add(ICEMediaStream.toSDPMediaDescription(mediaStream));
        return mediaDescriptions.toArray(new SDPMediaDescription[0]);
    }

    @Override
    public String toString()
    {
        return this.getSdpMediaType();
    }

    /**
     * Copies every stream-level setting onto one component and then has it refresh its candidates;
     * each stream setter for these values calls this, so components always hold the latest values.
     */
    private void updateComponentProps(ICEComponent component)
    {
        //update component from stream properties
        component.setRole(this.getRole());
        component.setUseDtls(this.getUseDtls());
        component.setMediaStreamIndex(this.getIndex());
        component.setCname(this.getCname());
        component.setUsername(this.getUsername());
        component.setPassword(this.getPassword());
        component.setTieBreaker(this.getTieBreaker());
        component.setDisableKeepAliveThread(this.getDisableKeepAliveThread());
        component.setSdpMediaType(this.getSdpMediaType());
        component.setDtlsLocalFingerprintAlgorithm(this.getDtlsLocalFingerprintAlgorithm());
        component.setDtlsLocalFingerprint(this.getDtlsLocalFingerprint());
        component.setDtlsRemoteFingerprintAlgorithm(this.getDtlsRemoteFingerprintAlgorithm());
        component.setDtlsRemoteFingerprint(this.getDtlsRemoteFingerprint());
        component.setProtocol(this.getProtocol());
        component.setSctpProtocol(this.getSctpProtocol());
        component.setSctpChannelCount(this.getSctpChannelCount());
        component.setSctpPort(this.getSctpPort());
        component.setSctpMaxMessageSize(this.getSctpMaxMessageSize());

        //suppression
        component.setSuppressPrivateCandidates(this.getSuppressPrivateCandidates());
        component.setSuppressPublicCandidates(this.getSuppressPublicCandidates());
        component.setSuppressRelayCandidates(this.getSuppressRelayCandidates());

        //keep alive
        component.setKeepAliveInterval(this.getKeepAliveInterval());

        //update all candidates
        component.updateCandidateProps();
    }

    public void updateComponentProps()
    {
        this.updateComponentProps(this.getComponents());
    }

    public void updateComponentProps(ICEComponent[] components)
    {
        // Components are null while the constructor is still setting fields, so setters called
        // early do nothing until the components exist.
        if (components != null)
        {
            for (ICEComponent component : components)
                this.updateComponentProps(component);
        }
    }

    /**
     * Only for DTLS streams: after a reconnect the role is flipped from the one just used, active
     * becoming passive and the reverse, and each component updates its DTLS session with the new
     * role.
     */
    public void updateEncryption(boolean reconnectedAsActiveDtlsRole)
    {
        if (this.getUseDtls())
        {
            if (reconnectedAsActiveDtlsRole)
                this.setEncryptionRole(EncryptionRole.Passive);
            else
                this.setEncryptionRole(EncryptionRole.Active);

            for (ICEComponent component : this.getComponents())
                component.updateDtls(this.getEncryptionRole());
        }
    }

    private void validateAppPacket(RTCPAppPacket packet)
    {
        packet.setSynchronizationSource(this.getSynchronizationSource());
    }

    private void validateByePacket(RTCPByePacket packet)
    {
        packet.setSynchronizationAndContributingSources(new long[] { this.getSynchronizationSource() });
    }

    /**
     * Feedback names this stream as sender and the peer as media source; before any RTP is
     * received that source is still -1.
     */
    private void validateFeedbackPacket(RTCPFeedbackPacket packet)
    {
        packet.setPacketSenderSynchronizationSource(this.getSynchronizationSource());
        packet.setMediaSourceSynchronizationSource(_remoteSynchronizationSource);
    }

    /**
     * Fills each report block with receive statistics for the peer: loss since the start and since
     * the last report, extended highest sequence, jitter, and the last-SR and delay fields. It
     * takes snapshots under the two receive locks, and running it advances the interval baselines,
     * so each call covers the span since the previous report.
     */
    private void validateReportPacket(RTCPReportPacket packet)
    {
        if (packet.getReportBlocks() != null)
        {
            for (RTCPReportBlock reportBlock : packet.getReportBlocks())
            {
                reportBlock.setSynchronizationSource(_remoteSynchronizationSource);

                //if we've received anything, update receive report
                if (_maxReceivedPacketIndex > -1)
                {
                    long lastSenderReportNTPTimestamp;
                    long lastSenderReportTicks;
                    long maxReceivedPacketIndex;
                    long packetsExpected;
                    long receivedPacketCount;
                    long packetsExpectedInterval;
                    long receivedPacketCountInterval;
                    long arrivalJitter;
                    synchronized (_receiveRTCPLock)
                    {
                        lastSenderReportNTPTimestamp = _lastSenderReportNTPTimestamp;
                        lastSenderReportTicks = _lastSenderReportTicks;
                    }
                    synchronized (_receiveRTPLock)
                    {
                        maxReceivedPacketIndex = _maxReceivedPacketIndex;
                        // For min 100 and max 199, 100 packets are expected; if 95 arrived, 5 are
                        // counted as lost. Duplicates raise the received count and can drive the
                        // loss figure negative.
                        packetsExpected = (maxReceivedPacketIndex - _minReceivedPacketIndex) + 1;
                        receivedPacketCount = _receivedPacketCount;
                        packetsExpectedInterval = packetsExpected - _lastExpectedPacketCount;
                        _lastExpectedPacketCount = packetsExpected;
                        receivedPacketCountInterval = receivedPacketCount - _lastReceivedPacketCount;
                        _lastReceivedPacketCount = receivedPacketCount;
                        arrivalJitter = (long)_receiveJitter;
                    }
                    int cumulativeNumberOfPacketsLost = (int)(packetsExpected - receivedPacketCount);
                    int cumulativeNumberOfPacketsLostInterval = (int)(packetsExpectedInterval - receivedPacketCountInterval);
                    short fractionLost = 0;
                    // Fraction lost is lost over expected as an 8-bit fixed-point value: 5 lost of
                    // 100 expected in the interval gives (5 << 8) / 100 = 12. A negative interval
                    // loss leaves it at 0.
                    if (packetsExpectedInterval != 0 && cumulativeNumberOfPacketsLostInterval > 0)
                        fractionLost = (short)((cumulativeNumberOfPacketsLostInterval << 8) / packetsExpectedInterval);
                    // The last-SR field is the middle 32 bits of the 64-bit NTP timestamp, read
                    // from bytes 2 to 5 of its network-order form; it is 0 when no sender report
                    // has arrived.
                    int lastSenderReportTimestamp = BitAssistant.toIntegerNetwork(BitAssistant.getLongBytesNetwork(lastSenderReportNTPTimestamp), 2);
                    long delaySinceLastSenderReport = 0;
                    // Ticks are 100 ns, so multiplying by 65536/10^7 gives units of 1/65536 s; 1.5
                    // s (15,000,000 ticks) becomes 98304.
                    if (lastSenderReportTicks > 0)
                    {
                        //ticks converted to units of 1/65536 seconds
                        delaySinceLastSenderReport = (long)((DateExtensions.getTicks(DateExtensions.getUtcNow()) - lastSenderReportTicks) * 0.0065536);
                    }

                    //set the report if not set
                    if (reportBlock.getFractionLost() == -1)
                        reportBlock.setFractionLost(fractionLost);
                    // Like the fraction-lost check above, each field is filled only when still -1,
                    // so values set by the caller before sendRTCP are kept.
                    if (reportBlock.getCumulativeNumberOfPacketsLost() == -1)
                        reportBlock.setCumulativeNumberOfPacketsLost(cumulativeNumberOfPacketsLost);
                    if (reportBlock.getExtendedHighestSequenceNumberReceived() == -1)
                        reportBlock.setExtendedHighestSequenceNumberReceived(maxReceivedPacketIndex);
                    if (reportBlock.getInterarrivalJitter() == -1)
                        reportBlock.setInterarrivalJitter(arrivalJitter);
                    if (reportBlock.getLastSenderReportTimestamp() == -1)
                        reportBlock.setLastSenderReportTimestamp(lastSenderReportTimestamp);
                    if (reportBlock.getDelaySinceLastSenderReport() == -1)
                        reportBlock.setDelaySinceLastSenderReport(delaySinceLastSenderReport);
                }
            }
        }
    }

    /**
     * Stamps the local SSRC as the reporter, then fills the report blocks.
     */
    private void validateRrPacket(RTCPRrPacket packet)
    {
        packet.setSynchronizationSource(this.getSynchronizationSource());
        validateReportPacket(packet);
    }

    /**
     * Every chunk is rewritten to the local SSRC and every CNAME item to the stream's cname, even
     * in a caller-built source description.
     */
    private void validateSdesPacket(RTCPSdesPacket packet)
    {
        if (packet.getSourceDescriptionChunks() != null)
        {
            for (RTCPSourceDescriptionChunk sdesChunk : packet.getSourceDescriptionChunks())
            {
                sdesChunk.setSynchronizationSource(this.getSynchronizationSource());
                if (sdesChunk.getSourceDescriptionItems() != null)
                {
                    for (RTCPSourceDescriptionItem sdesChunkItem : sdesChunk.getSourceDescriptionItems())
                    {
                        if (sdesChunkItem.getType() == _sdesCnameType)
                            sdesChunkItem.setText(this.getCname());
                    }
                }
            }
        }
    }

    /**
     * Completes a sender report: the local SSRC always, and NTP time, RTP timestamp, packet count
     * and octet count only where they are still 0, with the counts read under _sentCountsLock. The
     * report blocks are then filled the same way as a receiver report's.
     */
    private void validateSrPacket(RTCPSrPacket packet)
    {
        Date now = DateExtensions.getUtcNow();
        long sentPacketCount;
        long sentOctetCount;
        synchronized (_sentCountsLock)
        {
            sentPacketCount = _sentPacketCount;
            sentOctetCount = _sentOctetCount;
        }

        packet.setSynchronizationSource(this.getSynchronizationSource());
        if (packet.getNTPTimestamp() == 0)
            packet.setNTPTimestamp(NetworkTimeProtocol.dateTimeToNTP(now));
        // The RTP timestamp is extrapolated from the first send: with a first timestamp of 1000 at
        // 8000 Hz (0.0008 cycles per tick), a report 2 s later (20,000,000 ticks) gives 1000 +
        // 16000 = 17000. With nothing sent it stays 0.
        if (packet.getRTPTimestamp() == 0)
            packet.setRTPTimestamp((sentPacketCount == 0 ? 0 : ((long)((DateExtensions.getTicks(now) - _firstSendTicks) * _sendRTPCyclesPerTick) + _firstSendRTPTimestamp)));
        if (packet.getPacketCount() == 0)
            packet.setPacketCount(sentPacketCount);
        if (packet.getOctetCount() == 0)
            packet.setOctetCount(sentOctetCount);

        validateReportPacket(packet);
    }
}
