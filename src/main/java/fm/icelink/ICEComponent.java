/*
 * Manages one ICE component: it keeps local and remote candidates in lists by concrete type and
 * pairs each new candidate with the opposite side's candidates of the same address type into the
 * check list. Candidate events come back through callbacks set on each candidate: valid pairs go
 * to the valid list, and a nominated pair can start a DTLS handshake on a background thread. For
 * RTP that handshake derives an SRTP encryptor; for SCTP it carries an SCTP association. Once the
 * highest-priority nominated pair is locked as active, sendRaw sends through it, and receive times
 * are checked on each send to detect a dead stream. initializeDtls must run before the handshake,
 * and role, credential and closing setters push their values into the stored candidates.
 */
package fm.icelink;

import fm.Action3;
import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteInputStream;
import fm.CallbackState;
import fm.DateExtensions;
import fm.DoubleAction;
import fm.DoubleFunction;
import fm.EmptyAction;
import fm.IntegerExtensions;
import fm.IntegerHolder;
import fm.Log;
import fm.LongExtensions;
import fm.ManagedThread;
import fm.NetworkBuffer;
import fm.SingleAction;
import fm.SingleFunction;
import fm.StringExtensions;

import java.util.ArrayList;

/**
 * Built from an id alone; the check list and valid list are created in the constructor, and their
 * setters are private and called nowhere else, so both stay the same objects for the component's
 * life.
 */
class ICEComponent
{
    /**
     * Every candidate gets the component's current settings and callbacks before it is stored,
     * suppressed ones included. stunRole sets the priority of each new pair. Pairing runs after
     * _candidatesLock is released, so a remote candidate added at the same moment can be missed or
     * paired twice. A local candidate is paired only with remote candidates whose LocalNetwork
     * address type equals its own, with both null counting as equal. Each pair starts Waiting and
     * takes the keep-alive interval in force now.
     */
    public boolean addCandidate(final ICECandidate candidate, final ICEAgentRole stunRole)
    {
        // Sorts the candidate into a list by its concrete type. A suppressed type is still stored
        // and still returns true, but it goes to a separate list that getCandidates never reads,
        // and it is not paired. Peer-reflexive candidates are never suppressed, and an unknown
        // type returns false with no pairing.
        boolean result = false; synchronized (_candidatesLock) { updateCandidateProps(candidate); setCandidateCallbacks(candidate); if (candidate instanceof ICEUdpHostCandidate) { if (getSuppressPrivateCandidates()) { __suppressedHostCandidates.add((ICEUdpHostCandidate)candidate); return true; } else { __hostCandidates.add((ICEUdpHostCandidate)candidate); } result = true; } else if (candidate instanceof ICEUdpServerReflexiveCandidate) { if (getSuppressPublicCandidates()) { __suppressedServerReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate); return true; } else { __serverReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate); } result = true; } else if (candidate instanceof ICEUdpPeerReflexiveCandidate) { __peerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate); result = true; } else if (candidate instanceof ICEUdpRelayedCandidate) { if (getSuppressRelayCandidates()) { __suppressedRelayedCandidates.add((ICEUdpRelayedCandidate)candidate); return true; } else { __relayedCandidates.add((ICEUdpRelayedCandidate)candidate); } result = true; } else { return false; } }
        // Create new candidate pairs.
        if (!(candidate instanceof ICEUdpPeerReflexiveCandidate)) { for (ICECandidate remoteCandidate : getRemoteCandidates()) { AddressType addressType = LocalNetwork.getAddressType(candidate.getIPAddress()); AddressType remoteAddressType = LocalNetwork.getAddressType(remoteCandidate.getIPAddress()); if (addressType == null ? remoteAddressType == null : addressType.equals(remoteAddressType)) { ICECandidatePair candidatePair = new ICECandidatePair(candidate, remoteCandidate); candidatePair.setKeepAliveInterval(getKeepAliveInterval()); candidatePair.assignPriority(stunRole); candidatePair.setState(ICECandidatePairState.Waiting); getCheckList().addCandidatePair(candidatePair); } } } return result;
    }

    /**
     * Mirrors addCandidate for the far side, but with no suppression: every known type is stored.
     * Priority comes from getRole() rather than from a passed role. A remote peer-reflexive
     * candidate is stored but not paired here. Only local candidates returned by getCandidates are
     * paired, so suppressed local candidates never meet remote ones.
     */
    public boolean addRemoteCandidate(final ICECandidate candidate)
    {
        // An unknown concrete type returns false before any pairing. Storage holds
        // _remoteCandidatesLock only, and pairing reads the local lists under _candidatesLock
        // afterwards, so the two locks are never held together.
        boolean result = false; synchronized (_remoteCandidatesLock) { if (candidate instanceof ICEUdpHostCandidate) { __remoteHostCandidates.add((ICEUdpHostCandidate)candidate); result = true; } else if (candidate instanceof ICEUdpServerReflexiveCandidate) { __remoteServerReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate); result = true; } else if (candidate instanceof ICEUdpPeerReflexiveCandidate) { __remotePeerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate); result = true; } else if (candidate instanceof ICEUdpRelayedCandidate) { __remoteRelayedCandidates.add((ICEUdpRelayedCandidate)candidate); result = true; } else { return false; } }
        // Create new candidate pairs.
        if (!(candidate instanceof ICEUdpPeerReflexiveCandidate)) { for (ICECandidate localCandidate : getCandidates()) { AddressType addressType = LocalNetwork.getAddressType(localCandidate.getIPAddress()); AddressType remoteAddressType = LocalNetwork.getAddressType(candidate.getIPAddress()); if (addressType == null ? remoteAddressType == null : addressType.equals(remoteAddressType)) { ICECandidatePair candidatePair = new ICECandidatePair(localCandidate, candidate); candidatePair.setKeepAliveInterval(getKeepAliveInterval()); candidatePair.assignPriority(getRole()); candidatePair.setState(ICECandidatePairState.Waiting); getCheckList().addCandidatePair(candidatePair); } } } return result;
    }

    /**
     * Runs only from sendingSomething, so a dead stream is detected on sends, never on receives.
     * The check applies only after lockActiveCandidatePair has set _activeCandidateLocked. Ticks
     * are compared to _maxTickDifference, and the log divides by 10,000 to get milliseconds. Once
     * _deadStream is set, later calls skip the check, and nothing in this class clears it, so the
     * dead-component callback fires at most once.
     */
    private void checkForLiveness()
    {
        // The finally block clears _checkingForLiveness on every path, including when the check
        // was skipped or the callback threw.
        try { if (!_checkingForLiveness && !_deadStream) { _checkingForLiveness = true; if (_activeCandidateLocked) { long currentTicks = DateExtensions.getTicks(DateExtensions.getUtcNow()); long ticks = currentTicks - _lastReceivedTicks; if (ticks > _maxTickDifference) { _deadStream = true; if (Log.getIsDebugEnabled()) { Log.debug(StringExtensions.format("Dead stream detected. {0}ms elapsed since last received packet.", LongExtensions.toString(ticks / 10000))); } getOnDeadComponent().invoke(); } } } } finally { _checkingForLiveness = false; }
    }

    /**
     * setClosing runs first, so sendRaw stops sending and candidates learn the component is
     * closing before anything is torn down. DTLS client, DTLS server and SCTP manager are each
     * closed with failures only logged, then nulled. Each nominated pair then stops its
     * keep-alive, and closeStopKeepAliveComplete closes the host candidates and runs callbackState
     * after the last stop reports back. With no nominated pairs, the host candidates close at
     * once.
     */
    public void close(final String reason, final CallbackState callbackState)
    {
        // Example: two nominated pairs set _closeRemaining to 2. The first completion lowers it to
        // 1 and returns; the second lowers it to 0 and closes the hosts. The caller's
        // callbackState travels as the state of each wrapper CallbackState, and exceptions in the
        // completion are swallowed.
        setClosing(true); if (__dtlsClient != null) { try { __dtlsClient.close(); } catch (Exception ex) { Log.warn("Could not close DTLS client.", ex); } __dtlsClient = null; } if (__dtlsServer != null) { try { __dtlsServer.close(); } catch (Exception ex) { Log.warn("Could not close DTLS server.", ex); } __dtlsServer = null; } if (__sctpManager != null) { try { __sctpManager.close(); } catch (Exception ex) { Log.warn("Could not close SCTP association.", ex); } __sctpManager = null; } ICECandidatePair[] nominatedCandidatePairs = getNominatedCandidatePairs(); _closeRemaining = ArrayExtensions.getLength(nominatedCandidatePairs); if (_closeRemaining > 0) { for (ICECandidatePair nominatedCandidatePair : nominatedCandidatePairs) { nominatedCandidatePair.stopKeepAlive(new CallbackState(new SingleAction<Object>() { public void invoke(Object state) { try { closeStopKeepAliveComplete(state); } catch (Exception ex) { } } }, callbackState)); } } else { closeHostCandidates(callbackState); }
    }

    /**
     * Only host candidates in the active list are closed; suppressed ones and other types are not.
     * Each close failure is ignored so the remaining hosts still close. A null callbackState is
     * allowed and simply skipped.
     */
    private void closeHostCandidates(final CallbackState callbackState)
    {
        ICEUdpHostCandidate[] hostCandidates = getHostCandidates(); for (ICEUdpHostCandidate hostCandidate : hostCandidates) { try { hostCandidate.close(); } catch (Exception ex) { } } if (callbackState != null) { callbackState.execute(); }
    }

    /**
     * The decrement and test happen under _closeLock so that concurrent keep-alive completions
     * count correctly. The hosts are closed outside the lock.
     */
    final void closeStopKeepAliveComplete(final Object callbackState)
    {
        synchronized (_closeLock) { _closeRemaining--; if (_closeRemaining > 0) { return; } } closeHostCandidates((CallbackState)callbackState);
    }

    /**
     * Thread created by startDtls that runs doDtls in the background.
     */
    private ManagedThread __dtlsThread = null;
    /**
     * Set by initializeDtls or updateDtls: a Passive role makes this side the DTLS server and an
     * Active role makes it the client. It is read once at the start of doDtls.
     */
    private boolean __dtlsIsServer = false;
    /**
     * doDtls creates only one of the client or the server, chosen by __dtlsIsServer; close nulls
     * whichever exists.
     */
    private DTLSClient __dtlsClient = null;
    private DTLSServer __dtlsServer = null;

    /**
     * Last ChangeCipherSpec record the DTLS server sent, captured by sendDTLS.
     */
    private byte[] _lastDtlsChangeCipherSpec;
    /**
     * Set by sendDTLS after it sees an outgoing ChangeCipherSpec, so the next record is checked
     * for a handshake message to keep.
     */
    private boolean _nextMessageDtlsFinished;
    /**
     * ChangeCipherSpec followed by the next handshake record, concatenated. processDTLSData
     * resends it whenever the server receives a ChangeCipherSpec.
     */
    private byte[] _lastDtlsFinishedFlight;

    /**
     * Body of the DTLS thread between loopBegin and loopEnd. On success, an RTP component gets an
     * Encryptor and the DTLS state becomes Finished. On any exception, the error is logged unless
     * the component is completed, and both the DTLS and SCTP states become Failed. onDTLSFinished
     * is invoked on both paths.
     */
    final void doDtls(final ManagedThread thread)
    {
        // Each configured encryption mode maps to an SRTP profile id, and unknown modes give 0.
        // For SCTP, the manager starts only on the Inactive to Running change, so it is created
        // once. Its success and failure callbacks set the SCTP state and its messages go to
        // processSCTPMessage. Records the DTLS side wants to send pass through sendDTLS.
        thread.loopBegin(); try { int selectedSrtpProtectionProfile = 0; byte[] keyingMaterial = null; int[] profiles = new int[ArrayExtensions.getLength(__encryptionModes)]; for (int i = 0; i < ArrayExtensions.getLength(__encryptionModes); i++) { profiles[i] = getSrtpProtectionProfile(__encryptionModes[i]); } if (__dtlsIsServer) { __dtlsServer = new DTLSServer(__localCertificate, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint(), getProtocol()); if (StreamProtocol.Rtp.equals(getProtocol())) { __dtlsServer.setSupportedSrtpProtectionProfiles(profiles); } } else { __dtlsClient = new DTLSClient(__localCertificate, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint(), getProtocol()); if (StreamProtocol.Rtp.equals(getProtocol())) { __dtlsClient.setSupportedSrtpProtectionProfiles(profiles); } } if (StreamProtocol.Sctp.equals(getProtocol())) { synchronized (__sctpStateLock) { if (!ICESctpInitializationState.Inactive.equals(__sctpState)) { return; } __sctpState = ICESctpInitializationState.Running; } __sctpIsServer = __dtlsIsServer; __sctpManager = new ICESctpManager(this, getSctpChannelCount(), getSctpChannelCount(), 131072L, new EmptyAction() { public void invoke() { try { sctpInitializationSuccess(); } catch (Exception ex) { } } }, new EmptyAction() { public void invoke() { try { sctpInitializationFailure(); } catch (Exception ex) { } } }); __sctpManager._sctpIsServer = __sctpIsServer; __sctpManager.setOnSCTPMessage(new DoubleAction<SCTPMessage, Integer>() { public void invoke(final SCTPMessage sctpMessage, final Integer senderAddress) { try { processSCTPMessage(sctpMessage, senderAddress); } catch (Exception ex) { } } }); __sctpManager.open(); } Log.debug("Starting DTLS key exchange."); byte[] serverWriteKey = null;
            byte[] serverWriteSalt = null;
            byte[] clientWriteKey = null;
            byte[] clientWriteSalt = null;
            // open returning false turns into an exception, so the catch marks the handshake
            // Failed. For RTP, the keying material is read as 16, 16, 14 and 14 bytes, 60 in all.
            // The server keeps them in that order; the client swaps each key and salt pair, so the
            // two peers pass mirrored halves into the Encryptor's client and server slots.
            // Example: the server's clientWriteKey is bytes 16 to 31, the client's is bytes 0 to
            // 15. An SCTP client initiates the association only after DTLS finishes.
            if (__dtlsIsServer) { Log.debug("Accepting DTLS client connection."); if (StreamProtocol.Sctp.equals(getProtocol())) { __dtlsServer.setSctpReceiveCallback(new DoubleAction<byte[], IntegerHolder>() { public void invoke(final byte[] buffer, final IntegerHolder sctpPort) { try { processSCTPPacket(buffer, sctpPort); } catch (Exception ex) { } } }); } if (!__dtlsServer.open(new SingleAction<byte[]>() { public void invoke(final byte[] packet) { try { sendDTLS(packet); } catch (Exception ex) { } } })) { throw new Exception("Could not accept DTLS client connection."); } Log.debug("Accepted DTLS client connection."); if (StreamProtocol.Rtp.equals(getProtocol())) { selectedSrtpProtectionProfile = __dtlsServer.getSelectedSrtpProtectionProfile(); keyingMaterial = __dtlsServer.getKeyingMaterial(); } } else { Log.debug("Connecting to DTLS server."); if (StreamProtocol.Sctp.equals(getProtocol())) { __dtlsClient.setSctpReceiveCallback(new DoubleAction<byte[], IntegerHolder>() { public void invoke(final byte[] buffer, final IntegerHolder sctpPort) { try { processSCTPPacket(buffer, sctpPort); } catch (Exception ex) { } } }); } if (!__dtlsClient.open(new SingleAction<byte[]>() { public void invoke(final byte[] packet) { try { sendDTLS(packet); } catch (Exception ex) { } } })) { throw new Exception("Could not connect to DTLS server."); } Log.debug("Connected to DTLS server."); if (StreamProtocol.Rtp.equals(getProtocol())) { selectedSrtpProtectionProfile = __dtlsClient.getSelectedSrtpProtectionProfile(); keyingMaterial = __dtlsClient.getKeyingMaterial(); } } if (Log.getIsDebugEnabled()) { Log.debug("Completed DTLS key exchange."); } if (StreamProtocol.Rtp.equals(getProtocol())) { EncryptionMode encryptionMode = getEncryptionMode(selectedSrtpProtectionProfile); int keyLen = 16; int saltLen = 14; ByteInputStream keyingMaterialStream = new ByteInputStream(keyingMaterial); byte[] tempServerWriteKey = NetworkBuffer.readStream(keyLen, keyingMaterialStream); byte[] tempClientWriteKey = NetworkBuffer.readStream(keyLen, keyingMaterialStream); byte[] tempServerWriteSalt = NetworkBuffer.readStream(saltLen, keyingMaterialStream); byte[] tempClientWriteSalt = NetworkBuffer.readStream(saltLen, keyingMaterialStream); if (__dtlsIsServer) { clientWriteKey = tempClientWriteKey; clientWriteSalt = tempClientWriteSalt; serverWriteKey = tempServerWriteKey; serverWriteSalt = tempServerWriteSalt; } else { clientWriteKey = tempServerWriteKey; clientWriteSalt = tempServerWriteSalt; serverWriteKey = tempClientWriteKey; serverWriteSalt = tempClientWriteSalt; } getOnDTLSEncryptionMode().invoke(encryptionMode); setEncryptor(new Encryptor(getProtocol(), encryptionMode, clientWriteKey, clientWriteSalt, serverWriteKey, serverWriteSalt)); } synchronized (__dtlsStateLock) { __dtlsState = ICEDtlsHandshakeState.Finished; } if (StreamProtocol.Sctp.equals(getProtocol()) && !__sctpIsServer) { __sctpManager.initiate(); } } catch (Exception ex) { if (getCompleted() == false) { Log.error("DTLS key exchange failed.", ex); } synchronized (__dtlsStateLock) { __dtlsState = ICEDtlsHandshakeState.Failed; __sctpState = ICESctpInitializationState.Failed; } } getOnDTLSFinished().invoke(); thread.loopEnd();
    }

    /**
     * Guards all local candidate lists, active and suppressed.
     */
    private Object _candidatesLock = new Object();

    /**
     * Active local lists. getCandidates returns them in host, server-reflexive, relayed,
     * peer-reflexive order.
     */
    private ArrayList<ICEUdpHostCandidate> __hostCandidates = new ArrayList<ICEUdpHostCandidate>();
    private ArrayList<ICEUdpServerReflexiveCandidate> __serverReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();
    private ArrayList<ICEUdpPeerReflexiveCandidate> __peerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();
    private ArrayList<ICEUdpRelayedCandidate> __relayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

    /**
     * The three suppress flags are read only when addCandidate stores a candidate, so changing one
     * later does not move candidates already stored.
     */
    private boolean _suppressPrivateCandidates;
    private boolean _suppressPublicCandidates;
    private boolean _suppressRelayCandidates;

    /**
     * Suppressed candidates still get settings and callbacks once, at add time. They are left out
     * of getCandidates, pairing, later updateCandidateProps calls and closeHostCandidates.
     */
    private ArrayList<ICEUdpHostCandidate> __suppressedHostCandidates = new ArrayList<ICEUdpHostCandidate>();
    private ArrayList<ICEUdpServerReflexiveCandidate> __suppressedServerReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();
    private ArrayList<ICEUdpRelayedCandidate> __suppressedRelayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

    /**
     * A null packet throws. When both DTLS entities exist, the server is used. When neither
     * exists, the data is dropped with an error log rather than an exception.
     */
    void encryptAndSendWithDTLS(final byte[] data) throws Exception
    {
        if (data == null) { throw new Exception("Cannot encrypt a null packet."); } if (__dtlsServer != null) { __dtlsServer.send(data); } else if (__dtlsClient != null) { __dtlsClient.send(data); } else { Log.error("No DTLS entity is available to send SCTP messages"); }
    }

    /**
     * Guards the four remote lists.
     */
    private Object _remoteCandidatesLock = new Object();

    private ArrayList<ICEUdpHostCandidate> __remoteHostCandidates = new ArrayList<ICEUdpHostCandidate>();
    private ArrayList<ICEUdpServerReflexiveCandidate> __remoteServerReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();
    private ArrayList<ICEUdpPeerReflexiveCandidate> __remotePeerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();
    private ArrayList<ICEUdpRelayedCandidate> __remoteRelayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

    /**
     * Once true, getActiveCandidatePair returns the cached pair and checkForLiveness starts
     * checking. Nothing in this class sets it back to false.
     */
    private boolean _activeCandidateLocked = false;
    private Object _activeCandidateLock = new Object();
    /**
     * Chosen once in lockActiveCandidatePair; null if no pair was nominated at that moment.
     */
    private ICECandidatePair __activeCandidatePair = null;

    /**
     * Set by receivedSomething on each inbound STUN message, data packet or SCTP packet, and reset
     * when the active pair is locked.
     */
    private long _lastReceivedTicks;
    /**
     * 150,000,000 ticks; at the 10,000 ticks per millisecond the liveness log uses, that is 15,000
     * ms, or 15 seconds without receiving anything.
     */
    private long _maxTickDifference = 150000000L;

    /**
     * Skips a liveness check that overlaps one already in progress.
     */
    private volatile boolean _checkingForLiveness = false;
    /**
     * Set once a dead stream is seen; stops later checks.
     */
    private volatile boolean _deadStream = false;

    /**
     * Count of nominated pairs whose keep-alive stop has not yet reported during close.
     */
    private int _closeRemaining = 0;
    private Object _closeLock = new Object();

    /**
     * Moves from Inactive to Running in startDtls and then to Finished or Failed in doDtls. The
     * Inactive test in startDtls allows a single handshake.
     */
    private ICEDtlsHandshakeState __dtlsState = ICEDtlsHandshakeState.Inactive;
    /**
     * Moves from Inactive to Running in doDtls, then to Finished or Failed through the SCTP
     * callbacks, or to Failed when DTLS fails.
     */
    private ICESctpInitializationState __sctpState = ICESctpInitializationState.Inactive;
    private Object __dtlsStateLock = new Object();
    private Object __sctpStateLock = new Object();
    /**
     * Created in doDtls for SCTP components and nulled by close; sendSCTP uses it with no null
     * check.
     */
    ICESctpManager __sctpManager;
    /**
     * __sctpIsServer copies the DTLS role. The certificate and modes come from initializeDtls, and
     * doDtls reads both.
     */
    private boolean __sctpIsServer = false; private Certificate __localCertificate; private EncryptionMode[] __encryptionModes;

    /**
     * Inverse of getSrtpProtectionProfile for the four listed profiles; any other negotiated value
     * yields EncryptionMode.Null.
     */
    private static EncryptionMode getEncryptionMode(final int selectedSrtpProtectionProfile)
    {
        return (selectedSrtpProtectionProfile == SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80()) ? EncryptionMode.Default : (selectedSrtpProtectionProfile == SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32()) ? EncryptionMode.Aes128Weak : (selectedSrtpProtectionProfile == SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_80()) ? EncryptionMode.NullStrong : (selectedSrtpProtectionProfile == SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_32()) ? EncryptionMode.NullWeak : EncryptionMode.Null;
    }

    /**
     * Modes other than the four listed, Null among them, map to 0.
     */
    private static int getSrtpProtectionProfile(final EncryptionMode encryptionMode)
    {
        return (EncryptionMode.Default.equals(encryptionMode)) ? SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80() : (EncryptionMode.Aes128Weak.equals(encryptionMode)) ? SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32() : (EncryptionMode.NullStrong.equals(encryptionMode)) ? SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_80() : (EncryptionMode.NullWeak.equals(encryptionMode)) ? SRTPProtectionProfile.getSRTP_NULL_HMAC_SHA1_32() : 0;
    }

    /**
     * Valid only after doDtls has created the SCTP manager and before close nulls it; otherwise
     * __sctpManager is null and the call throws.
     */
    void sendSCTP(final SendSCTPArgs args) throws Exception
    {
        __sctpManager.sendData(args);
    }

    /**
     * Copies component-wide settings onto one candidate. Each setter for these values calls the
     * no-argument overload, so active candidates follow later changes.
     */
    private void updateCandidateProps(final ICECandidate candidate)
    {
        candidate.setRole(getRole()); candidate.setCname(getCname()); candidate.setUsername(getUsername()); candidate.setPassword(getPassword()); candidate.setTieBreaker(getTieBreaker()); candidate.setDisableKeepAliveThread(getDisableKeepAliveThread()); candidate.setClosing(getClosing());
    }

    /**
     * Reaches only candidates from getCandidates, so suppressed candidates keep the values they
     * had when added.
     */
    public void updateCandidateProps()
    {
        updateCandidateProps(getCandidates());
    }

    /**
     * A null array is ignored.
     */
    private void updateCandidateProps(final ICECandidate[] candidates)
    {
        if (candidates != null) { for (ICECandidate candidate : candidates) { updateCandidateProps(candidate); } }
    }

    /**
     * Active makes this side the DTLS client and Passive makes it the server; any other role
     * leaves __dtlsIsServer unchanged, and it starts as false. Must run before startDtls, because
     * doDtls reads the modes and certificate set here.
     */
    public void initializeDtls(EncryptionRole dtlsRole, final ICEAgentRole stunRole, final EncryptionMode[] encryptionModes, final Certificate certificate)
    {
        if (EncryptionRole.Active.equals(dtlsRole)) { __dtlsIsServer = false; } else if (EncryptionRole.Passive.equals(dtlsRole)) { __dtlsIsServer = true; } __encryptionModes = encryptionModes; __localCertificate = certificate;
    }

    /**
     * Changes only the DTLS role. It takes effect only if called before doDtls reads
     * __dtlsIsServer.
     */
    public void updateDtls(EncryptionRole dtlsRole)
    {
        if (EncryptionRole.Active.equals(dtlsRole)) { __dtlsIsServer = false; } else if (EncryptionRole.Passive.equals(dtlsRole)) { __dtlsIsServer = true; }
    }

    /**
     * Freezes the current best nominated pair as the send path. Resetting _lastReceivedTicks here
     * starts the 15-second liveness window from the moment of locking. The log dereferences the
     * pair, so at least one pair must already be nominated.
     */
    public void lockActiveCandidatePair()
    {
        synchronized (_activeCandidateLock) { __activeCandidatePair = selectActiveCandidatePair(); _lastReceivedTicks = DateExtensions.getTicks(DateExtensions.getUtcNow()); _activeCandidateLocked = true; } Log.debugFormat("Locked active candidate pair {0} for {1} stream.", new String[] { __activeCandidatePair.toString(), getSdpMediaType() });
    }

    /**
     * Routes every candidate event back into this component. Each wrapper swallows exceptions so a
     * handler failure never reaches the candidate, and the two lookup wrappers return null on
     * failure. The send-data wrapper passes its second argument, serverAddress, into
     * processSendData's localAddress parameter.
     */
    private void setCandidateCallbacks(final ICECandidate candidate)
    {
        candidate.setFindMatchingLocalCandidate(new DoubleFunction<String, Integer, ICECandidate>() { public ICECandidate invoke(final String foundation, final Integer componentId) { ICECandidate result = null; try { result = findMatchingLocalCandidate(foundation, componentId); } catch (Exception ex) { } return result; } }); candidate.setFindMatchingCandidatePair(new SingleFunction<ICECandidatePair, ICECandidatePair>() { public ICECandidatePair invoke(final ICECandidatePair pair) { ICECandidatePair result = null; try { result = findMatchingCandidatePair(pair); } catch (Exception ex) { } return result; } }); candidate.setOnValidPairFound(new SingleAction<ICECandidatePair>() { public void invoke(final ICECandidatePair validPair) { try { processValidPairFound(validPair); } catch (Exception ex) { } } }); candidate.setOnNominatedPairFound(new EmptyAction() { public void invoke() { try { processNominatedPairFound(); } catch (Exception ex) { } } }); candidate.setOnRelayFailure(new SingleAction<ICECandidatePair>() { public void invoke(final ICECandidatePair relayPair) { try { processRelayFailure(relayPair); } catch (Exception ex) { } } }); candidate.setOnSendRequest(new SingleAction<ICESendRequestArgs>() { public void invoke(final ICESendRequestArgs args) { try { processSendRequest(args); } catch (Exception ex) { } } }); candidate.setOnSendResponse(new SingleAction<ICESendResponseArgs>() { public void invoke(final ICESendResponseArgs args) { try { processSendResponse(args); } catch (Exception ex) { } } }); candidate.setOnSendData(new Action3<byte[], TransportAddress, TransportAddress>() { public void invoke(final byte[] buffer, TransportAddress serverAddress, final TransportAddress receiverAddress) { try { processSendData(buffer, serverAddress, receiverAddress); } catch (Exception ex) { } } }); candidate.setOnSTUNRequest(new Action3<STUNMessage, ICECandidate, TransportAddress>() { public void invoke(final STUNMessage message, final ICECandidate candidate, final TransportAddress source) { try { processSTUNRequest(message, candidate, source); } catch (Exception ex) { } } }); candidate.setOnSTUNResponse(new Action3<STUNMessage, ICECandidate, TransportAddress>() { public void invoke(final STUNMessage message, final ICECandidate candidate, final TransportAddress source) { try { processSTUNResponse(message, candidate, source); } catch (Exception ex) { } } }); candidate.setOnData(new Action3<byte[], ICECandidate, TransportAddress>() { public void invoke(final byte[] buffer, final ICECandidate candidate, final TransportAddress source) { try { processData(buffer, candidate, source); } catch (Exception ex) { } } }); candidate.setOnLearnedCandidate(new SingleAction<ICECandidate>() { public void invoke(final ICECandidate candidate) { try { processLearnedCandidate(candidate); } catch (Exception ex) { } } });
    }

    /**
     * A null array is ignored.
     */
    private void setCandidateCallbacks(final ICECandidate[] candidates)
    {
        if (candidates != null) { for (ICECandidate candidate : candidates) { setCandidateCallbacks(candidate); } }
    }

    /**
     * Rewires only candidates from getCandidates; suppressed ones keep the callbacks from add
     * time.
     */
    public void setCandidateCallbacks()
    {
        setCandidateCallbacks(getCandidates());
    }

    final ICECandidate findMatchingLocalCandidate(final String foundation, final int componentId)
    {
        return getCheckList().findMatchingLocalCandidate(foundation, componentId);
    }

    /**
     * Linear scan using equals. It returns the instance held in the check list, not the argument,
     * or null if there is no match.
     */
    final ICECandidatePair findMatchingCandidatePair(final ICECandidatePair candidatePair)
    {
        for (ICECandidatePair otherCandidatePair : getCheckList().getCandidatePairs()) { if (candidatePair.equals(otherCandidatePair)) { return otherCandidatePair; } } return null;
    }

    /**
     * Double-checked: before locking, every call recomputes the best nominated pair under
     * _activeCandidateLock; after locking, the cached pair is returned without the lock.
     */
    public ICECandidatePair getActiveCandidatePair()
    {
        if (!_activeCandidateLocked) { synchronized (_activeCandidateLock) { if (!_activeCandidateLocked) { return selectActiveCandidatePair(); } } } return __activeCandidatePair;
    }

    /**
     * Snapshot taken under the lock, so callers can iterate while candidates are added. Order:
     * host, server-reflexive, relayed, peer-reflexive. Suppressed candidates are excluded.
     */
    public ICECandidate[] getCandidates()
    {
        ArrayList<ICECandidate> candidates = new ArrayList<ICECandidate>(); synchronized (_candidatesLock) { for (ICEUdpHostCandidate candidate : __hostCandidates) { candidates.add(candidate); } for (ICEUdpServerReflexiveCandidate candidate : __serverReflexiveCandidates) { candidates.add(candidate); } for (ICEUdpRelayedCandidate candidate : __relayedCandidates) { candidates.add(candidate); } for (ICEUdpPeerReflexiveCandidate candidate : __peerReflexiveCandidates) { candidates.add(candidate); } } return candidates.toArray(new ICECandidate[0]);
    }

    /// A list of potential candidate pairs within this component.
    private ICECheckList _checkList;

    public ICECheckList getCheckList()
    {
        return _checkList;
    }

    private void setCheckList(final ICECheckList value)
    {
        _checkList = value;
    }

    /**
     * Volatile because sendRaw reads it on sending threads while close sets it.
     */
    private volatile boolean __closing;

    public boolean getClosing()
    {
        return __closing;
    }

    /**
     * Also pushes the flag into every active candidate.
     */
    public void setClosing(boolean value)
    {
        __closing = value; updateCandidateProps();
    }

    private String __cname;

    String getCname()
    {
        return __cname;
    }

    void setCname(String value)
    {
        __cname = value; updateCandidateProps();
    }

    /**
     * Its only effect in this class is to silence the error log when DTLS fails.
     */
    private boolean __completed;

    public boolean getCompleted()
    {
        return __completed;
    }

    /**
     * One-way: no method in this class clears it.
     */
    public void setCompleted()
    {
        __completed = true;
    }

    private boolean __disableKeepAliveThread;

    boolean getDisableKeepAliveThread()
    {
        return __disableKeepAliveThread;
    }

    void setDisableKeepAliveThread(boolean value)
    {
        __disableKeepAliveThread = value; updateCandidateProps();
    }

    private String _dtlsLocalFingerprint;

    String getDtlsLocalFingerprint()
    {
        return _dtlsLocalFingerprint;
    }

    void setDtlsLocalFingerprint(String value)
    {
        _dtlsLocalFingerprint = value;
    }

    private String _dtlsLocalFingerprintAlgorithm;

    String getDtlsLocalFingerprintAlgorithm()
    {
        return _dtlsLocalFingerprintAlgorithm;
    }

    void setDtlsLocalFingerprintAlgorithm(String value)
    {
        _dtlsLocalFingerprintAlgorithm = value;
    }

    /**
     * Passed with its algorithm to the DTLS client or server constructor in doDtls, so both must
     * be set before the handshake starts.
     */
    private String _dtlsRemoteFingerprint;

    String getDtlsRemoteFingerprint()
    {
        return _dtlsRemoteFingerprint;
    }

    void setDtlsRemoteFingerprint(String value)
    {
        _dtlsRemoteFingerprint = value;
    }

    private String _dtlsRemoteFingerprintAlgorithm;

    String getDtlsRemoteFingerprintAlgorithm()
    {
        return _dtlsRemoteFingerprintAlgorithm;
    }

    void setDtlsRemoteFingerprintAlgorithm(String value)
    {
        _dtlsRemoteFingerprintAlgorithm = value;
    }

    /**
     * Read without __dtlsStateLock.
     */
    public ICEDtlsHandshakeState getDtlsState()
    {
        return __dtlsState;
    }

    /**
     * Set by doDtls once RTP keys are derived. While it is null, processRTPData drops all non-DTLS
     * data without a log.
     */
    private Encryptor _encryptor;

    public Encryptor getEncryptor()
    {
        return _encryptor;
    }

    public void setEncryptor(final Encryptor value)
    {
        _encryptor = value;
    }

    /**
     * Stops at the first nominated pair in the valid list.
     */
    public boolean getHasNominated()
    {
        boolean result = false; for (ICECandidatePair validCandidatePair : getValidList().getCandidatePairs()) { if (validCandidatePair.getNominated()) { result = true; break; } } return result;
    }

    /**
     * True when the valid list holds at least one pair, nominated or not.
     */
    public boolean getHasValid()
    {
        return (ArrayExtensions.getLength(getValidList().getCandidatePairs()) > 0);
    }

    /**
     * Array copy made under the lock; later changes to the list do not show in it.
     */
    public ICEUdpHostCandidate[] getHostCandidates()
    {
        synchronized (_candidatesLock) { return __hostCandidates.toArray(new ICEUdpHostCandidate[0]); }
    }

    public ICEUdpHostCandidate[] getHostRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock) { return __remoteHostCandidates.toArray(new ICEUdpHostCandidate[0]); }
    }

    /// A number that identifies this component within its stream.
    private int _id;

    public int getId()
    {
        return _id;
    }

    private void setId(final int value)
    {
        _id = value;
    }

    /**
     * Copied into each new pair when it is created, so a later change does not reach existing
     * pairs.
     */
    private int _keepAliveInterval;

    int getKeepAliveInterval()
    {
        return _keepAliveInterval;
    }

    void setKeepAliveInterval(final int value)
    {
        _keepAliveInterval = value;
    }

    /// The index of this component's parent media stream.
    private int _mediaStreamIndex;

    int getMediaStreamIndex()
    {
        return _mediaStreamIndex;
    }

    void setMediaStreamIndex(final int value)
    {
        _mediaStreamIndex = value;
    }

    /**
     * Filtered in valid-list order; selectActiveCandidatePair picks the highest priority among
     * these.
     */
    public ICECandidatePair[] getNominatedCandidatePairs()
    {
        ArrayList<ICECandidatePair> nominatedCandidatePairs = new ArrayList<ICECandidatePair>(); for (ICECandidatePair validCandidatePair : getValidList().getCandidatePairs()) { if (validCandidatePair.getNominated()) { nominatedCandidatePairs.add(validCandidatePair); } } return nominatedCandidatePairs.toArray(new ICECandidatePair[0]);
    }


    /**
     * Invoked with no null check by checkForLiveness, so it must be set before an active pair is
     * locked. The other event callbacks below are likewise invoked with no null check.
     */
    private EmptyAction _onDeadComponent;

    EmptyAction getOnDeadComponent()
    {
        return _onDeadComponent;
    }

    void setOnDeadComponent(final EmptyAction value)
    {
        _onDeadComponent = value;
    }

    /**
     * Called with the negotiated mode just before the Encryptor is installed.
     */
    private SingleAction<EncryptionMode> _onDTLSEncryptionMode;

    SingleAction<EncryptionMode> getOnDTLSEncryptionMode()
    {
        return _onDTLSEncryptionMode;
    }

    void setOnDTLSEncryptionMode(final SingleAction<EncryptionMode> value)
    {
        _onDTLSEncryptionMode = value;
    }

    private EmptyAction _onDTLSFinished;

    EmptyAction getOnDTLSFinished()
    {
        return _onDTLSFinished;
    }

    void setOnDTLSFinished(final EmptyAction value)
    {
        _onDTLSFinished = value;
    }

    private EmptyAction _onRelayFailure;

    EmptyAction getOnRelayFailure()
    {
        return _onRelayFailure;
    }

    void setOnRelayFailure(final EmptyAction value)
    {
        _onRelayFailure = value;
    }

    /**
     * Invoked only with a non-empty RTCP array; an empty result is logged instead.
     */
    private Action3<RTCPPacket[], ICECandidate, TransportAddress> _onRTCPPackets;

    Action3<RTCPPacket[], ICECandidate, TransportAddress> getOnRTCPPackets()
    {
        return _onRTCPPackets;
    }

    void setOnRTCPPackets(final Action3<RTCPPacket[], ICECandidate, TransportAddress> value)
    {
        _onRTCPPackets = value;
    }

    private Action3<RTPPacket, ICECandidate, TransportAddress> _onRTPPacket;

    Action3<RTPPacket, ICECandidate, TransportAddress> getOnRTPPacket()
    {
        return _onRTPPacket;
    }

    void setOnRTPPacket(final Action3<RTPPacket, ICECandidate, TransportAddress> value)
    {
        _onRTPPacket = value;
    }

    private EmptyAction _onSCTPFinished;

    EmptyAction getOnSCTPFinished()
    {
        return _onSCTPFinished;
    }

    void setOnSCTPFinished(final EmptyAction value)
    {
        _onSCTPFinished = value;
    }

    private DoubleAction<SCTPMessage, Integer> _onSCTPMessage;

    DoubleAction<SCTPMessage, Integer> getOnSCTPMessage()
    {
        return _onSCTPMessage;
    }

    void setOnSCTPMessage(final DoubleAction<SCTPMessage, Integer> value)
    {
        _onSCTPMessage = value;
    }

    private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNRequest;

    Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNRequest()
    {
        return _onSTUNRequest;
    }

    void setOnSTUNRequest(final Action3<STUNMessage, ICECandidate, TransportAddress> value)
    {
        _onSTUNRequest = value;
    }

    private String __password;

    String getPassword()
    {
        return __password;
    }

    void setPassword(String value)
    {
        __password = value; updateCandidateProps();
    }

    public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveCandidates()
    {
        synchronized (_candidatesLock) { return __peerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]); }
    }

    public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock) { return __remotePeerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]); }
    }

    /**
     * Chooses the branches in doDtls and processData: Rtp derives SRTP keys, Sctp runs an SCTP
     * association over DTLS.
     */
    private StreamProtocol _protocol;

    StreamProtocol getProtocol()
    {
        return _protocol;
    }

    void setProtocol(final StreamProtocol value)
    {
        _protocol = value;
    }

    public ICEUdpRelayedCandidate[] getRelayedCandidates()
    {
        synchronized (_candidatesLock) { return __relayedCandidates.toArray(new ICEUdpRelayedCandidate[0]); }
    }

    public ICEUdpRelayedCandidate[] getRelayedRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock) { return __remoteRelayedCandidates.toArray(new ICEUdpRelayedCandidate[0]); }
    }

    /**
     * Snapshot in host, server-reflexive, relayed, peer-reflexive order.
     */
    public ICECandidate[] getRemoteCandidates()
    {
        ArrayList<ICECandidate> candidates = new ArrayList<ICECandidate>(); synchronized (_remoteCandidatesLock) { for (ICEUdpHostCandidate candidate : __remoteHostCandidates) { candidates.add(candidate); } for (ICEUdpServerReflexiveCandidate candidate : __remoteServerReflexiveCandidates) { candidates.add(candidate); } for (ICEUdpRelayedCandidate candidate : __remoteRelayedCandidates) { candidates.add(candidate); } for (ICEUdpPeerReflexiveCandidate candidate : __remotePeerReflexiveCandidates) { candidates.add(candidate); } } return candidates.toArray(new ICECandidate[0]);
    }

    /**
     * Sets priorities for pairs made in addRemoteCandidate and for learned candidates, and is
     * pushed into each active candidate on change.
     */
    private ICEAgentRole __role;

    ICEAgentRole getRole()
    {
        return __role;
    }

    void setRole(ICEAgentRole value)
    {
        __role = value; updateCandidateProps();
    }

    /**
     * Used for both stream counts when the SCTP manager is created.
     */
    private int _sctpChannelCount;

    int getSctpChannelCount()
    {
        return _sctpChannelCount;
    }

    void setSctpChannelCount(final int value)
    {
        _sctpChannelCount = value;
    }

    private long _sctpMaxMessageSize;

    long getSctpMaxMessageSize()
    {
        return _sctpMaxMessageSize;
    }

    void setSctpMaxMessageSize(final long value)
    {
        _sctpMaxMessageSize = value;
    }

    private int _sctpPort;

    int getSctpPort()
    {
        return _sctpPort;
    }

    void setSctpPort(final int value)
    {
        _sctpPort = value;
    }

    private String _sctpProtocol;

    String getSctpProtocol()
    {
        return _sctpProtocol;
    }

    void setSctpProtocol(final String value)
    {
        _sctpProtocol = value;
    }

    public ICESctpInitializationState getSctpState()
    {
        return __sctpState;
    }

    private String _sdpMediaType;

    String getSdpMediaType()
    {
        return _sdpMediaType;
    }

    void setSdpMediaType(final String value)
    {
        _sdpMediaType = value;
    }

    public ICEUdpServerReflexiveCandidate[] getServerReflexiveCandidates()
    {
        synchronized (_candidatesLock) { return __serverReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]); }
    }

    public ICEUdpServerReflexiveCandidate[] getServerReflexiveRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock) { return __remoteServerReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]); }
    }

    boolean getSuppressPrivateCandidates()
    {
        return _suppressPrivateCandidates;
    }

    void setSuppressPrivateCandidates(final boolean value)
    {
        _suppressPrivateCandidates = value;
    }

    boolean getSuppressPublicCandidates()
    {
        return _suppressPublicCandidates;
    }

    void setSuppressPublicCandidates(final boolean value)
    {
        _suppressPublicCandidates = value;
    }

    boolean getSuppressRelayCandidates()
    {
        return _suppressRelayCandidates;
    }

    void setSuppressRelayCandidates(final boolean value)
    {
        _suppressRelayCandidates = value;
    }

    private long __tieBreaker;

    long getTieBreaker()
    {
        return __tieBreaker;
    }

    void setTieBreaker(long value)
    {
        __tieBreaker = value; updateCandidateProps();
    }

    /**
     * Checked in processNominatedPairFound; when false, nomination never starts DTLS.
     */
    private boolean _useDtls;

    boolean getUseDtls()
    {
        return _useDtls;
    }

    void setUseDtls(final boolean value)
    {
        _useDtls = value;
    }

    private String __username;

    String getUsername()
    {
        return __username;
    }

    void setUsername(String value)
    {
        __username = value; updateCandidateProps();
    }

    private ICEValidList _validList;

    public ICEValidList getValidList()
    {
        return _validList;
    }

    private void setValidList(final ICEValidList value)
    {
        _validList = value;
    }

    /**
     * Creates empty check and valid lists; protocol, roles, credentials and callbacks must be set
     * through the setters before use.
     */
    public ICEComponent(final int id)
    {
        setId(id); setCheckList(new ICECheckList()); setValidList(new ICEValidList());
    }

    /**
     * Every arrival counts for liveness first. SCTP components send all data to DTLS. Otherwise, a
     * first byte from 20 to 63 means DTLS, so a packet starting 22 goes to DTLS. Java bytes are
     * signed, so a first byte of 0x80 reads as -128 and goes to the RTP path, as does an empty
     * buffer.
     */
    final void processData(final byte[] buffer, final ICECandidate localCandidate, final TransportAddress sourceAddress)
    {
        receivedSomething(); if (StreamProtocol.Sctp.equals(getProtocol()) || (ArrayExtensions.getLength(buffer) > 0 && buffer[0] >= 20 && buffer[0] <= 63)) { processDTLSData(buffer, localCandidate, sourceAddress); } else { processRTPData(buffer, localCandidate, sourceAddress); }
    }

    /**
     * The client takes the buffer whole. The server splits it into records, and for each
     * ChangeCipherSpec it resends the saved ChangeCipherSpec and handshake flight before passing
     * the record on. Failures are logged with the source address and do not reach the candidate.
     */
    private void processDTLSData(final byte[] buffer, final ICECandidate localCandidate, final TransportAddress sourceAddress)
    {
        try { if (__dtlsClient != null) { __dtlsClient.receive(buffer); } else if (__dtlsServer != null) { DTLSMessage[] messages = DTLSMessage.parseMultiple(buffer); for (DTLSMessage message : messages) { byte[] lastDtlsFlight = _lastDtlsFinishedFlight; if (message.getContentType() == DTLSContentType.getChangeCipherSpec() && (lastDtlsFlight != null)) { sendRaw(lastDtlsFlight); } __dtlsServer.receive(message.getRaw()); } } } catch (Exception ex) { Log.warn(StringExtensions.format("Could not process DTLS packet from {0}.", sourceAddress.toString()), ex); }
    }

    /**
     * Goes through addCandidate with the current role, so a learned candidate gets settings,
     * callbacks, suppression and pairing like any local one.
     */
    final void processLearnedCandidate(final ICECandidate candidate)
    {
        addCandidate(candidate, getRole());
    }

    /**
     * Repeated nominations are harmless because startDtls runs only from the Inactive state.
     */
    final void processNominatedPairFound()
    {
        if (getUseDtls()) { startDtls(); }
    }

    /**
     * Reported only when the failed relay pair equals the current active pair; when both are null
     * it is reported too.
     */
    final void processRelayFailure(final ICECandidatePair relayedPair)
    {
        if (relayedPair == null ? getActiveCandidatePair() == null : relayedPair.equals(getActiveCandidatePair())) { getOnRelayFailure().invoke(); }
    }

    private void processRTPData(final byte[] buffer, final ICECandidate localCandidate, final TransportAddress sourceAddress)
    {
        // RTP decryption is tried first, and RTCP only when it returns null; a null RTCP result is
        // dropped silently. Decryption exceptions are logged and do not propagate.
        if (getEncryptor() != null) { try { RTPPacket rtpPacket = getEncryptor().decryptRTP(buffer); if (rtpPacket == null) { RTCPPacket[] rtcpPackets = getEncryptor().decryptRTCP(buffer); if (rtcpPackets != null) { if (ArrayExtensions.getLength(rtcpPackets) == 0) { Log.warnFormat("Could not parse RTCP packets from {0}.", new String[] { sourceAddress.toString() }); } else { getOnRTCPPackets().invoke(rtcpPackets, localCandidate, sourceAddress); } } } else { getOnRTPPacket().invoke(rtpPacket, localCandidate, sourceAddress); } } catch (Exception ex) { Log.warn(StringExtensions.format("Could not decrypt data from {0}.", sourceAddress.toString()), ex); } }
    }

    final void processSCTPMessage(final SCTPMessage sctpMessage, final int senderAddress)
    {
        getOnSCTPMessage().invoke(sctpMessage, senderAddress);
    }

    final void processSCTPPacket(final byte[] buffer, final IntegerHolder sctpPort)
    {
        // Counts as received traffic. The packet is ignored once close has nulled the manager, and
        // processing errors are only logged.
        receivedSomething(); if (__sctpManager != null) { try { __sctpManager.processIncomingSCTPPacket(buffer, sctpPort.getValue()); } catch (Exception ex) { Log.error("Could not process SCTP packet.", ex); } }
    }

    final void processSendData(final byte[] buffer, final TransportAddress localAddress, final TransportAddress remoteAddress)
    {
        // Every outgoing send, request or response triggers the liveness check through
        // sendingSomething.
        sendingSomething();
    }

    final void processSendRequest(final ICESendRequestArgs args)
    {
        sendingSomething();
    }

    final void processSendResponse(final ICESendResponseArgs args)
    {
        sendingSomething();
    }

    final void processSTUNRequest(final STUNMessage message, final ICECandidate localCandidate, final TransportAddress remoteAddress)
    {
        // The timestamp is updated before the request is forwarded, so a slow handler cannot delay
        // liveness.
        receivedSomething(); getOnSTUNRequest().invoke(message, localCandidate, remoteAddress);
    }

    final void processSTUNResponse(final STUNMessage message, final ICECandidate localCandidate, final TransportAddress remoteAddress)
    {
        // Responses only refresh liveness here.
        receivedSomething();
    }

    final void processValidPairFound(final ICECandidatePair validPair)
    {
        getValidList().addCandidatePair(validPair);
    }

    /**
     * Stores the current time as ticks, the unit checkForLiveness compares.
     */
    private void receivedSomething()
    {
        _lastReceivedTicks = DateExtensions.getTicks(DateExtensions.getUtcNow());
    }

    /**
     * Removes the first equal element from the matching active list. Suppressed lists and pairs
     * already in the check list are not touched, and an unknown type does nothing.
     */
    public void removeCandidate(final ICECandidate candidate)
    {
        synchronized (_candidatesLock) { if (candidate instanceof ICEUdpHostCandidate) { __hostCandidates.remove((ICEUdpHostCandidate)candidate); } else if (candidate instanceof ICEUdpServerReflexiveCandidate) { __serverReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate); } else if (candidate instanceof ICEUdpPeerReflexiveCandidate) { __peerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate); } else if (candidate instanceof ICEUdpRelayedCandidate) { __relayedCandidates.remove((ICEUdpRelayedCandidate)candidate); } }
    }

    /**
     * Same rules as removeCandidate for the remote lists; check-list pairs remain.
     */
    public void removeRemoteCandidate(final ICECandidate candidate)
    {
        synchronized (_remoteCandidatesLock) { if (candidate instanceof ICEUdpHostCandidate) { __remoteHostCandidates.remove((ICEUdpHostCandidate)candidate); } else if (candidate instanceof ICEUdpServerReflexiveCandidate) { __remoteServerReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate); } else if (candidate instanceof ICEUdpPeerReflexiveCandidate) { __remotePeerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate); } else if (candidate instanceof ICEUdpRelayedCandidate) { __remoteRelayedCandidates.remove((ICEUdpRelayedCandidate)candidate); } }
    }

    final void sctpInitializationFailure()
    {
        synchronized (__sctpStateLock) { __sctpState = ICESctpInitializationState.Failed; } getOnSCTPFinished().invoke();
    }

    final void sctpInitializationSuccess()
    {
        synchronized (__sctpStateLock) { __sctpState = ICESctpInitializationState.Finished; } getOnSCTPFinished().invoke();
    }

    /**
     * Returns null when nothing is nominated; otherwise the highest priority wins, and ties keep
     * the earlier pair. Example: priorities 5, 9, 9 select the pair at index 1.
     */
    private ICECandidatePair selectActiveCandidatePair()
    {
        ICECandidatePair result = null; ICECandidatePair[] nominated = getNominatedCandidatePairs(); if (ArrayExtensions.getLength(nominated) == 0) { result = null; } else { result = nominated[0]; if (ArrayExtensions.getLength(nominated) > 1) { for (int i = 1; i < ArrayExtensions.getLength(nominated); i++) { ICECandidatePair candidatePair = nominated[i]; if (candidatePair.getPriority() > result.getPriority()) { result = candidatePair; } } } } return result;
    }

    final void sendDTLS(final byte[] packet) throws Exception
    {
        // Server only: an outgoing ChangeCipherSpec is saved and the flag set. When the next
        // record is a handshake, the saved ChangeCipherSpec bytes followed by that record's bytes
        // become _lastDtlsFinishedFlight, and any other record only clears the flag. More than two
        // records in a packet with a ChangeCipherSpec are logged. The whole packet is always sent
        // unchanged.
        if (__dtlsServer != null) { DTLSMessage[] outgoingMessages = DTLSMessage.parseMultiple(packet);for (DTLSMessage outgoingMessage : outgoingMessages) { if (_nextMessageDtlsFinished) { byte[] finished = null;if (outgoingMessage.getContentType() == DTLSContentType.getHandshake()) { finished = outgoingMessage.getRaw(); }if (finished != null) { byte[] flight = new byte[ArrayExtensions.getLength(_lastDtlsChangeCipherSpec) + ArrayExtensions.getLength(finished)];BitAssistant.copy(_lastDtlsChangeCipherSpec, 0, flight, 0, ArrayExtensions.getLength(_lastDtlsChangeCipherSpec));BitAssistant.copy(finished, 0, flight, ArrayExtensions.getLength(_lastDtlsChangeCipherSpec), ArrayExtensions.getLength(finished));_lastDtlsFinishedFlight = flight; }_nextMessageDtlsFinished = false; }byte[] changeCipherSpec = null;if (outgoingMessage.getContentType() == DTLSContentType.getChangeCipherSpec()) { changeCipherSpec = outgoingMessage.getRaw(); } if (changeCipherSpec != null) { _nextMessageDtlsFinished = true;if (ArrayExtensions.getLength(outgoingMessages) > 2) { Log.warn("Outgoing DTLS flight with a Change Cipher Spec message contains more than two messages."); }_lastDtlsChangeCipherSpec = changeCipherSpec;}  else { _nextMessageDtlsFinished = false; } } } sendRaw(packet);
    }

    private void sendingSomething()
    {
        checkForLiveness();
    }

    /**
     * Returns -1 without sending when closing or when no pair is active. A relayed local candidate
     * sends through its server address. A -1 from the message broker becomes a "Socket closed."
     * exception. The local candidate must be an ICEUdpCandidate for the cast to succeed.
     */
    public int sendRaw(final byte[] buffer) throws Exception
    {
        int result = -1; if (!getClosing()) { ICECandidatePair activeCandidatePair = getActiveCandidatePair();if (activeCandidatePair != null) { TransportAddress serverAddress = null;if (activeCandidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate) { serverAddress = ((ICEUdpRelayedCandidate)activeCandidatePair.getLocalCandidate()).getServerAddress(); }activeCandidatePair.notifyDataSent();result = ((ICEUdpCandidate)activeCandidatePair.getLocalCandidate()).getMessageBroker().sendData(buffer, activeCandidatePair.getRemoteCandidate(), serverAddress);if (result == -1) { throw new Exception("Socket closed."); } } } return result;
    }

    public void startDtls()
    {
        // The state test under the lock lets only the first call start a handshake thread; it is a
        // background thread so it does not keep the process alive.
        synchronized (__dtlsStateLock){if (!ICEDtlsHandshakeState.Inactive.equals(__dtlsState)){return;}__dtlsState=ICEDtlsHandshakeState.Running;}__dtlsThread=new ManagedThread(new SingleAction<ManagedThread>(){public void invoke(final ManagedThread thread){try { doDtls(thread); } catch (Exception ex) { }}});__dtlsThread.setIsBackground(true);__dtlsThread.start();
    }

    /**
     * Renders the component as its numeric id.
     */
    @Override
    public String toString()
    {
        return IntegerExtensions.toString(getId());
    }

}
