/*
 * Manages one peer link's lifecycle on top of the shared conference settings held by
 * BaseConference. A caller first runs initialize, then one createOffer or createAnswer and one
 * accept of the remote offer or answer; each of these hands off to an abstract *Internal method
 * and finishes when the subclass calls the matching on* callback. Remote candidates are held in a
 * buffer until both create and accept have succeeded, then replayed. Lifecycle flags are guarded
 * by _stateLock, and the one-shot init, up and down events are guarded by _raisedLock. The init,
 * up and down events go to every configured stream before the link handler. Sending RTP, RTCP or
 * SCTP is refused unless the link is opened and not closing or closed.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.AsyncException;
import fm.Delegate;
import fm.EmptyAction;
import fm.Global;
import fm.Guid;
import fm.IntegerExtensions;
import fm.Log;
import fm.LongExtensions;
import fm.SingleAction;

import java.util.ArrayList;

/**
 * Every raise and callback method casts this to Link, so a concrete subclass must also be a Link
 * or those casts throw ClassCastException. Subclasses supply initializeInternal, createInternal,
 * acceptInternal, closeInternal, addRemoteCandidateInternal and the three send methods, and must
 * report results through the callbacks they are given.
 */
public abstract class BaseLink extends BaseConference {

    /**
     * Package-private setter; the value is copied into every event args object this class builds,
     * so it should be set before any event can fire.
     */
    private Conference _conference;
    void setConference(Conference value) {
        _conference = value;
    }
    public Conference getConference() {
        return _conference;
    }

    private String _peerId;
    public String getPeerId() {
        return _peerId;
    }
    public void setPeerId(String value) {
        _peerId = value;
    }

    private Object _peerState;
    public Object getPeerState() {
        return _peerState;
    }
    public void setPeerState(Object value) {
        _peerState = value;
    }

    /**
     * Set by create: true for createOffer and false for createAnswer. onCreateSuccess later copies
     * it into the local offer/answer as its isOffer flag.
     */
    private boolean __controlling;
    public boolean getControlling() {
        return __controlling;
    }

    /**
     * Overwritten by raiseOfferAnswer each time a local offer/answer is raised.
     */
    private OfferAnswer __localOfferAnswer;
    public OfferAnswer getLocalOfferAnswer() {
        return __localOfferAnswer;
    }

    /**
     * Stored by accept before acceptInternal runs, so it stays set even if accepting then fails.
     */
    private OfferAnswer __remoteOfferAnswer;
    public OfferAnswer getRemoteOfferAnswer() {
        return __remoteOfferAnswer;
    }

    /**
     * Latches to true once a public or relay local candidate is seen, or once a local SDP contains
     * a srflx or relay candidate line. No method shown here sets it back to false.
     */
    private boolean __reachedServer;
    public boolean getReachedServer() {
        return __reachedServer;
    }

    /**
     * Set to true as soon as accept gets past its once-only check, before the remote description
     * has been applied.
     */
    private boolean __reachedPeer;
    public boolean getReachedPeer() {
        return __reachedPeer;
    }

    /**
     * Set by raiseUp and not cleared by raiseDown, so it tells whether the link was ever up.
     */
    private boolean __wasUp;
    public boolean getWasUp() {
        return __wasUp;
    }

    /**
     * A random GUID string per instance, stamped onto each locally created offer/answer by
     * onCreateSuccess.
     */
    private String __tieBreaker = Guid.newGuid().toString();
    public String getTieBreaker() {
        return __tieBreaker;
    }

    /**
     * True only while createInternal is pending. It is cleared on both success and failure.
     */
    private boolean __isCreating;
    public boolean getIsCreating() {
        return __isCreating;
    }

    /**
     * True only after a successful create. A failed create leaves it false, so create can be
     * attempted again.
     */
    private boolean __hasCreated;
    public boolean getHasCreated() {
        return __hasCreated;
    }

    /**
     * True only while acceptInternal is pending, and mirrors __isCreating.
     */
    private boolean __isAccepting;
    public boolean getIsAccepting() {
        return __isAccepting;
    }

    /**
     * True only after a successful accept. Together with __hasCreated it decides whether remote
     * candidates are applied directly or buffered.
     */
    private boolean __hasAccepted;
    public boolean getHasAccepted() {
        return __hasAccepted;
    }

    /**
     * Any set value blocks further close calls. If closeInternal throws synchronously, this stays
     * true because close does not reset it.
     */
    private boolean __isClosing;
    public boolean getIsClosing() {
        return __isClosing;
    }

    private boolean __hasClosed;
    public boolean getHasClosed() {
        return __hasClosed;
    }

    /**
     * Set by raiseInit and cleared by raiseUp or raiseDown.
     */
    private boolean __isOpening;
    public boolean getIsOpening() {
        return __isOpening;
    }

    /**
     * True between raiseUp and raiseDown. The send methods check it before sending anything.
     */
    private boolean __isOpened;
    public boolean getIsOpened() {
        return __isOpened;
    }

    /**
     * Set by raiseUp and not cleared by raiseDown.
     */
    private boolean __hasOpened;
    public boolean getHasOpened() {
        return __hasOpened;
    }

    /**
     * Package-private so package code can assign it. While it is null, sendRTP returns -1 and
     * LinkUpArgs carries null.
     */
    Stream[] __negotiatedStreams = null;

    public Stream[]  getNegotiatedStreams() {
        return __negotiatedStreams;
    }

    /**
     * Holds every local candidate that was actually delivered to an OnCandidate handler, in
     * delivery order. The separate lock lets readers take snapshots while candidates keep
     * arriving.
     */
    private ArrayList<Candidate> __allLocalCandidates = new ArrayList<Candidate>();
    private Object __allLocalCandidatesLock = new Object();
    private void cacheLocalCandidate(Candidate value) {
        synchronized (__allLocalCandidatesLock) {
            __allLocalCandidates.add(value);
        }
    }
    /**
     * Returns a copy made under the lock, so callers can iterate over it while new candidates are
     * being cached.
     */
    public Candidate[] getAllLocalCandidates() {
        synchronized (__allLocalCandidatesLock) {
            return __allLocalCandidates.toArray(new Candidate[0]);
        }
    }
    /**
     * Types come out in the same order as the cached candidates, with duplicates kept. For
     * example, two private candidates and one relay candidate give three entries.
     */
    public CandidateType[] getAllLocalCandidateTypes() {
        ArrayList<CandidateType> types = new ArrayList<CandidateType>();
        for (Candidate candidate : getAllLocalCandidates()) {
            types.add(candidate.getType());
        }
        return types.toArray(new CandidateType[0]);
    }

    /**
     * Records every non-null candidate passed to addRemoteCandidate, including those still waiting
     * in _earlyCandidates.
     */
    private ArrayList<Candidate> __allRemoteCandidates = new ArrayList<Candidate>();
    private Object __allRemoteCandidatesLock = new Object();
    private void cacheRemoteCandidate(Candidate value) {
        synchronized (__allRemoteCandidatesLock) {
            __allRemoteCandidates.add(value);
        }
    }
    public Candidate[] getAllRemoteCandidates() {
        synchronized (__allRemoteCandidatesLock) {
            return __allRemoteCandidates.toArray(new Candidate[0]);
        }
    }
    public CandidateType[] getAllRemoteCandidateTypes() {
        ArrayList<CandidateType> types = new ArrayList<CandidateType>();
        for (Candidate candidate : getAllRemoteCandidates()) {
            types.add(candidate.getType());
        }
        return types.toArray(new CandidateType[0]);
    }

    /**
     * Set only by initializeComplete. create and accept throw until it is true.
     */
    private boolean _initialized = false;

    /**
     * Each is saved when its operation starts so the asynchronous on* callbacks can find the
     * caller's success, failure and complete handlers.
     */
    private CreateArgs _createArgs = null;
    private AcceptArgs _acceptArgs = null;
    private CloseArgs _closeArgs = null;
    /**
     * Remote candidates that arrive before both create and accept have succeeded. Whichever of
     * onCreateSuccess and onAcceptSuccess finishes second replays them, because each checks the
     * other's flag under _stateLock.
     */
    private ArrayList<Candidate> _earlyCandidates = new ArrayList<Candidate>();

    /**
     * Guards the lifecycle flags and _earlyCandidates. Subclass *Internal calls are made outside
     * it, except for the replay of early candidates.
     */
    private Object _stateLock = new Object();

    //////////////////////////////////////////////////////////////////////////////////////
    //  EVENTS
    //////////////////////////////////////////////////////////////////////////////////////

    
    private SingleAction<LinkCandidateArgs> _onCandidate;
    /**
     * Each event uses this pattern: combine adds the handler to a multicast delegate, and the
     * returned handler is what must be passed to the matching remove method. The raise methods
     * copy the field to a local before the null check, so the value they test is the value they
     * invoke.
     */
    public SingleAction<LinkCandidateArgs> addOnCandidate(SingleAction<LinkCandidateArgs> handler) {
        _onCandidate = Delegate.combine(_onCandidate, handler);
        return handler;
    }
    public void removeOnCandidate(SingleAction<LinkCandidateArgs> handler) {
        _onCandidate = Delegate.remove(_onCandidate, handler);
    }


    
    private SingleAction<LinkDownArgs> _onDown;
    public SingleAction<LinkDownArgs> addOnDown(SingleAction<LinkDownArgs> handler) {
        _onDown = Delegate.combine(_onDown, handler);
        return handler;
    }
    public void removeOnDown(SingleAction<LinkDownArgs> handler) {
        _onDown = Delegate.remove(_onDown, handler);
    }


    
    private SingleAction<LinkInitArgs> _onInit;
    public SingleAction<LinkInitArgs> addOnInit(SingleAction<LinkInitArgs> handler) {
        _onInit = Delegate.combine(_onInit, handler);
        return handler;
    }
    public void removeOnInit(SingleAction<LinkInitArgs> handler) {
        _onInit = Delegate.remove(_onInit, handler);
    }


    
    private SingleAction<LinkLocalAddressesArgs> _onLocalAddresses;
    public SingleAction<LinkLocalAddressesArgs> addOnLocalAddresses(SingleAction<LinkLocalAddressesArgs> handler) {
        _onLocalAddresses = Delegate.combine(_onLocalAddresses, handler);
        return handler;
    }
    public void removeOnLocalAddresses(SingleAction<LinkLocalAddressesArgs> handler) {
        _onLocalAddresses = Delegate.remove(_onLocalAddresses, handler);
    }


    
    private SingleAction<LinkOfferAnswerArgs> _onOfferAnswer;
    public SingleAction<LinkOfferAnswerArgs> addOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> handler) {
        _onOfferAnswer = Delegate.combine(_onOfferAnswer, handler);
        return handler;
    }
    public void removeOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> handler) {
        _onOfferAnswer = Delegate.remove(_onOfferAnswer, handler);
    }


    
    private SingleAction<LinkReceiveRTCPArgs> _onReceiveRTCP;
    public SingleAction<LinkReceiveRTCPArgs> addOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> handler) {
        _onReceiveRTCP = Delegate.combine(_onReceiveRTCP, handler);
        return handler;
    }
    public void removeOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> handler) {
        _onReceiveRTCP = Delegate.remove(_onReceiveRTCP, handler);
    }


    
    private SingleAction<LinkReceiveRTPArgs> _onReceiveRTP;
    public SingleAction<LinkReceiveRTPArgs> addOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> handler) {
        _onReceiveRTP = Delegate.combine(_onReceiveRTP, handler);
        return handler;
    }
    public void removeOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> handler) {
        _onReceiveRTP = Delegate.remove(_onReceiveRTP, handler);
    }


    
    private SingleAction<LinkReceiveSCTPArgs> _onReceiveSCTP;
    public SingleAction<LinkReceiveSCTPArgs> addOnReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> handler) {
        _onReceiveSCTP = Delegate.combine(_onReceiveSCTP, handler);
        return handler;
    }
    public void removeOnReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> handler) {
        _onReceiveSCTP = Delegate.remove(_onReceiveSCTP, handler);
    }


    
    /**
     * Every raise method consults this handler when an event handler throws. If it marks the args
     * handled, the exception stops there; otherwise the exception is rethrown asynchronously.
     */
    private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
    public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> handler) {
        _onUnhandledException = Delegate.combine(_onUnhandledException, handler);
        return handler;
    }
    public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> handler) {
        _onUnhandledException = Delegate.remove(_onUnhandledException, handler);
    }


    
    private SingleAction<LinkUpArgs> _onUp;
    public SingleAction<LinkUpArgs> addOnUp(SingleAction<LinkUpArgs> handler) {
        _onUp = Delegate.combine(_onUp, handler);
        return handler;
    }
    public void removeOnUp(SingleAction<LinkUpArgs> handler) {
        _onUp = Delegate.remove(_onUp, handler);
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //  METHODS
    //////////////////////////////////////////////////////////////////////////////////////

    

    private Object _raisedLock = new Object();

    /**
     * Holds the caller's callback until the subclass reports that initialization finished.
     */
    private SingleAction<Link> _initializeCallback = null;
    /**
     * Stores the server, relay and stream settings, then lets the subclass set up. The caller's
     * callback runs only when the subclass calls back, and after that create and accept are
     * allowed.
     */
    public void initialize(String[] serverAddresses, String[] relayUsernames, String[] relayPasswords, String[] relayRealms, Stream[] streams, SingleAction<Link> callback) throws Exception {

        // strip any query part from the server addresses
        if (serverAddresses != null) {
            for (int i = 0; i < ArrayExtensions.getLength(serverAddresses); i++) {
                String serverAddress = serverAddresses[i];
                // The caller's array is changed in place. For example, an entry "x?y=1" becomes
                // "x", and entries without a question mark are left as they are.
                int indexOfQuestionMark = fm.StringExtensions.indexOf(serverAddress, "?");
                if (indexOfQuestionMark > -1) {
                    serverAddresses[i] = fm.StringExtensions.substring(serverAddress, 0, indexOfQuestionMark);
                }
            }
        }

        // These are stored before initializeInternal starts, so the subclass can read them from
        // the base class.
        super.setServerAddresses(serverAddresses);
        super.setRelayUsernames(relayUsernames);
        super.setRelayPasswords(relayPasswords);
        super.setRelayRealms(relayRealms);
        super.setStreams(streams);

        _initializeCallback = callback;
        // Exceptions thrown on the completion path, including any from the caller's callback, end
        // in this catch and go no further.
        initializeInternal(new SingleAction<Link>() { public void invoke(Link link) {
            try {
                initializeComplete(link);
            }
                    catch (Exception ex) {
                    }
        }
     });
    }
    /**
     * The subclass must invoke the callback when setup is done, or the link stays uninitialized
     * and create and accept keep throwing.
     */
    abstract void initializeInternal(SingleAction<Link> callback);
    final void initializeComplete(Link link) {
        SingleAction<Link> localCallback = _initializeCallback;
        // The flag is set before the caller's callback runs, so that callback can call createOffer
        // or accept right away.
        _initialized = true;
        if (localCallback != null) {
            localCallback.invoke(link);
        }
    }

    protected BaseLink() {
    }

    /**
     * Each of these three flags lets its event be raised at most once per link. raiseInit and
     * raiseDown also check each other's flag, so whichever of the two comes first decides whether
     * the init event fires at all.
     */
    private boolean _raisedInit = false;

    private boolean _raisedUp = false;

    private boolean _raisedDown = false;

    /**
     * Reports one local candidate. Server reachability is updated for every candidate, even a
     * suppressed one, but only unsuppressed candidates are passed to the OnCandidate handler. For
     * example, a Public candidate with SuppressPublicCandidates on sets __reachedServer but is
     * neither raised nor cached.
     */
    void raiseCandidate(Candidate args) {

        boolean privateCandidate = (args.getType() == CandidateType.Private);
        boolean publicCandidate = (args.getType() == CandidateType.Public);
        boolean relayCandidate = (args.getType() == CandidateType.Relay);

        // A public or relay candidate shows that a server answered. Private candidates leave the
        // flag as it was.
        __reachedServer = __reachedServer || publicCandidate || relayCandidate;

        if ((privateCandidate && !super.getSuppressPrivateCandidates()) ||
            (publicCandidate && !super.getSuppressPublicCandidates()) ||
            (relayCandidate && !super.getSuppressRelayCandidates())) {

            LinkCandidateArgs candidateArgs = new LinkCandidateArgs();
            candidateArgs.setLink((Link) this);
            candidateArgs.setConference(getConference());
            candidateArgs.setCandidate(args);
            candidateArgs.setDynamicProperties(super.getDynamicProperties());

            SingleAction<LinkCandidateArgs> handler = _onCandidate;
            if (handler != null) {

                // Caching happens only when a handler exists, so getAllLocalCandidates lists only
                // candidates that were actually delivered.
                this.cacheLocalCandidate(args);

                if (Log.getIsDebugEnabled()) {
                    logCandidate(args, true);
                }

                try {
                    handler.invoke(candidateArgs);
                } catch (Exception ex) {
                    // If the unhandled-exception handler does not take the exception, it is thrown
                    // asynchronously so this call still returns normally.
                    if (!this.raiseUnhandledException(ex)) {
                        AsyncException.asyncThrow(ex, "Link -> OnCandidate");
                    }
                }
            }

        }

    }

    /**
     * An offer makes this side controlling.
     */
    public void createOffer(CreateArgs createArgs) throws Exception {
        create(createArgs, true);
    }

    /**
     * An answer makes this side non-controlling.
     */
    public void createAnswer(CreateArgs createArgs) throws Exception {
        create(createArgs, false);
    }

    /**
     * Argument and port-range problems are thrown to the caller before any state changes. A repeat
     * call only logs a warning, with no callbacks. A synchronous throw from createInternal is
     * reported through the createArgs failure and complete handlers instead of being thrown.
     */
    private void create(CreateArgs createArgs, boolean controlling) throws Exception {
        if (createArgs == null) {
            throw new Exception("createArgs cannot be null.");
        }

        // For example, RtpPortMin 6000 with RtpPortMax 5000 throws here. Equal values pass.
        if (super.getRtpPortMin() > super.getRtpPortMax()) {
            throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
        }

        if (super.getSctpPortMin() > super.getSctpPortMax()) {
            throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
        }

        if (!_initialized) {
            throw new Exception("Link must be initialized before an offer/answer can be created.");
        }

        try {
            synchronized (_stateLock) {
                // Once-only guard. A call made while a create is pending, or after one has
                // succeeded, returns without invoking any createArgs handlers.
                if (getIsCreating() || getHasCreated()) {
                    Log.warn("Create can only be invoked once.");
                    return;
                }
                __controlling = controlling;
                _createArgs = createArgs;
                __isCreating = true;
                __hasCreated = false;
            }

            // Each of the two callbacks ends by raising OnComplete, so the subclass should invoke
            // only one of them. Exceptions thrown by these wrappers go no further than their empty
            // catch blocks.
            createInternal(createArgs, controlling, new SingleAction<OfferAnswer>() {
                public void invoke(OfferAnswer offerAnswer) {
                    try {
                        onCreateSuccess(offerAnswer);
                    } catch (Exception ex) {
                    }
                }
            }, new SingleAction<Exception>() {
                public void invoke(Exception ex) {
                    try {
                        onCreateFailure(ex);
                    } catch (Exception ex2) {
                    }
                }
            });
        } catch (Exception ex) {
            // Clearing __isCreating while __hasCreated stays false lets a later create call pass
            // the once-only guard.
            synchronized (_stateLock) {
                __isCreating = false;
            }
            Log.error("Could not create offer/answer.", ex);
            raiseCreateFailure(createArgs, ex);
            raiseCreateComplete(createArgs);
        }
    }
    abstract void createInternal(CreateArgs raiseCreateFailureArgs, boolean controlling, SingleAction<OfferAnswer> success, SingleAction<Exception> failure) throws Exception;
    /**
     * Runs when the subclass finishes creating. Under the lock it marks create as done and, if
     * accept already succeeded, replays the buffered remote candidates; a failure on one candidate
     * is logged and the rest still run. It then stamps the role and tie-breaker onto the result,
     * raises the link-wide OnOfferAnswer event, and finally calls the per-call success and
     * complete handlers.
     */
    final void onCreateSuccess(OfferAnswer offerAnswer) throws Exception {
        CreateArgs createArgs = _createArgs;
        synchronized (_stateLock) {
            __isCreating = false;
            __hasCreated = true;
            // The replay runs inside the lock, so addRemoteCandidate cannot pass its check while
            // the list is being replayed. A concurrent candidate either lands in the list before
            // the replay or sees both flags set and is applied directly.
            if (getHasAccepted()) {
                for (Candidate earlyCandidate : _earlyCandidates) {
                    try {
                        addRemoteCandidateInternal(earlyCandidate);
                    } catch (Exception e) {
                        Log.error("Could not add early remote candidate.", e);
                    }
                }
            }
        }
        offerAnswer.setIsOffer(getControlling());
        offerAnswer.setTieBreaker(getTieBreaker());
        raiseOfferAnswer(offerAnswer);
        if (createArgs != null) {
            raiseCreateSuccess(createArgs, offerAnswer);
            raiseCreateComplete(createArgs);
        }
    }
    /**
     * Clears both flags so the caller may try create again. The createArgs handlers receive the
     * subclass's exception.
     */
    final void onCreateFailure(Exception ex) {
        CreateArgs createArgs = _createArgs;
        synchronized (_stateLock) {
            __isCreating = false;
            __hasCreated = false;
        }
        if (createArgs != null) {
            raiseCreateFailure(createArgs, ex);
            raiseCreateComplete(createArgs);
        }
    }
    /**
     * The per-call handlers get the dynamic properties of the CreateArgs, not those of the link.
     */
    private void raiseCreateSuccess(CreateArgs createArgs, OfferAnswer offerAnswer) {
        if (createArgs.getOnSuccess() != null) {
            CreateSuccessArgs t = new CreateSuccessArgs();
            t.setLink((Link) this);
            t.setDynamicProperties(createArgs.getDynamicProperties());
            t.setOfferAnswer(offerAnswer);
            createArgs.getOnSuccess().invoke(t);
        }
    }
    private void raiseCreateFailure(CreateArgs createArgs, Exception ex) {
        if (createArgs.getOnFailure() != null) {
            CreateFailureArgs t = new CreateFailureArgs();
            t.setLink((Link) this);
            t.setDynamicProperties(createArgs.getDynamicProperties());
            t.setException(ex);
            createArgs.getOnFailure().invoke(t);
        }
    }
    private void raiseCreateComplete(CreateArgs createArgs) {
        if (createArgs.getOnComplete() != null) {
            CreateCompleteArgs t = new CreateCompleteArgs();
            t.setLink((Link) this);
            t.setDynamicProperties(createArgs.getDynamicProperties());
            createArgs.getOnComplete().invoke(t);
        }
    }

    /**
     * Trailing newlines are stripped one at a time, so "a\n\n" logs as "a". Only "\n" is removed,
     * so a "\r" before it stays. The output reads "Local SDP offer:" followed by a newline and the
     * SDP.
     */
    private void logOfferAnswer(OfferAnswer offerAnswer, boolean outgoing) {
        String offerAnswerSDP = offerAnswer.getSdpMessage();
        while (offerAnswerSDP.endsWith("\n")) {
            offerAnswerSDP = fm.StringExtensions.substring(offerAnswerSDP, 0, fm.StringExtensions.getLength(offerAnswerSDP) - 1);
        }
        Log.debugFormat("{0} SDP {1}:{2}{3}",
                new String[] {
                    outgoing ? "Local" : "Remote",
                    offerAnswer.getIsOffer() ? "offer" : "answer",
                    "\n",
                    offerAnswerSDP
                }
        );
    }

    /**
     * Records the local offer/answer and checks whether it proves that a server was reached,
     * before notifying handlers.
     */
    void raiseOfferAnswer(OfferAnswer args) {
        __localOfferAnswer = args;

        boolean reachedServer = false;
        // In SDP candidate lines, "typ srflx" marks a server-reflexive candidate and "typ relay" a
        // relayed one. Finding either means a server responded.
        reachedServer = fm.StringExtensions.indexOf(args.getSdpMessage(), "typ srflx") > -1 || fm.StringExtensions.indexOf(args.getSdpMessage(), "typ relay") > -1;
        __reachedServer = __reachedServer || reachedServer;

        LinkOfferAnswerArgs offerAnswerArgs = new LinkOfferAnswerArgs();
        offerAnswerArgs.setLink((Link) this);
        offerAnswerArgs.setConference(getConference());
        offerAnswerArgs.setOfferAnswer(args);
        offerAnswerArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkOfferAnswerArgs> handler = _onOfferAnswer;
        if (handler != null) {
            try {
                handler.invoke(offerAnswerArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnOfferAnswer");
                }
            }
        }

        // Logging runs after the handler, so it still logs even if the handler threw and the
        // exception was passed on asynchronously.
        if (Log.getIsDebugEnabled()) {
            logOfferAnswer(args, true);
        }

    }

    /**
     * Mirrors create for the remote description. Validation errors are thrown to the caller, a
     * repeat call only warns, and a synchronous throw from acceptInternal is reported through the
     * acceptArgs handlers.
     */
    public void accept(AcceptArgs acceptArgs) throws Exception {
        if (acceptArgs == null) {
            throw new Exception("acceptArgs cannot be null.");
        }

        if (super.getRtpPortMin() > super.getRtpPortMax()) {
            throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
        }

        if (super.getSctpPortMin() > super.getSctpPortMax()) {
            throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
        }

        if (!_initialized) {
            throw new Exception("Link must be initialized before an offer/answer can be accepted.");
        }

        try {
            synchronized (_stateLock) {
                if (getIsAccepting() || getHasAccepted()) {
                    Log.warn("Accept can only be invoked once.");
                    return;
                }
                _acceptArgs = acceptArgs;
                __isAccepting = true;
                __hasAccepted = false;

                // Getting a remote offer/answer is taken as proof that the peer was reached, even
                // before it has been applied.
                __reachedPeer = true;

            }

            // Set outside the lock and before acceptInternal, so it stays recorded even when
            // accepting fails.
            __remoteOfferAnswer = acceptArgs.getOfferAnswer();

            if (Log.getIsDebugEnabled()) {
                logOfferAnswer(acceptArgs.getOfferAnswer(), false);
            }

            acceptInternal(acceptArgs, new EmptyAction() {
                public void invoke() {
                    try {
                        onAcceptSuccess();
                    } catch (Exception ex) {

                    }
                }
            }, new SingleAction<Exception>() {
                public void invoke(Exception ex) {
                    try {
                        onAcceptFailure(ex);
                    } catch (Exception ex2) {

                    }
                }
            });
        } catch (Exception ex) {
            // Only __isAccepting is cleared; __hasAccepted is still false, so accept may be
            // retried.
            synchronized (_stateLock) {
                __isAccepting = false;
            }
            Log.error("Could not accept offer/answer.", ex);
            raiseAcceptFailure(acceptArgs, ex);
            raiseAcceptComplete(acceptArgs);
        }
    }
    abstract void acceptInternal(AcceptArgs acceptArgs, EmptyAction success, SingleAction<Exception> failure) throws Exception;
    /**
     * Marks accept as done and, if create already succeeded, replays buffered remote candidates
     * under the lock. This matches onCreateSuccess so that exactly one of the two performs the
     * replay.
     */
    final void onAcceptSuccess() {
        AcceptArgs acceptArgs = _acceptArgs;
        synchronized (_stateLock) {
            __isAccepting = false;
            __hasAccepted = true;
            if (getHasCreated()) {
                for (Candidate earlyCandidate : _earlyCandidates) {
                    try {
                        addRemoteCandidateInternal(earlyCandidate);
                    } catch (Exception e) {
                        Log.error("Could not add early remote candidate.", e);
                    }
                }
            }
        }
        if (acceptArgs != null) {
            raiseAcceptSuccess(acceptArgs);
            raiseAcceptComplete(acceptArgs);
        }
    }
    /**
     * Clears both flags so accept can be retried, then reports the subclass's exception to the
     * acceptArgs handlers.
     */
    final void onAcceptFailure(Exception ex) {
        AcceptArgs acceptArgs = _acceptArgs;
        synchronized (_stateLock) {
            __isAccepting = false;
            __hasAccepted = false;
        }
        if (acceptArgs != null) {
            raiseAcceptFailure(acceptArgs, ex);
            raiseAcceptComplete(acceptArgs);
        }
    }
    /**
     * All three accept callbacks carry the remote offer/answer from the AcceptArgs, so the
     * handlers can tell which description they refer to.
     */
    private void raiseAcceptSuccess(AcceptArgs acceptArgs) {
        if (acceptArgs.getOnSuccess() != null) {
            AcceptSuccessArgs t = new AcceptSuccessArgs();
            t.setLink((Link) this);
            t.setOfferAnswer(acceptArgs.getOfferAnswer());
            t.setDynamicProperties(acceptArgs.getDynamicProperties());
            acceptArgs.getOnSuccess().invoke(t);
        }
    }
    private void raiseAcceptFailure(AcceptArgs acceptArgs, Exception ex) {
        if (acceptArgs.getOnFailure() != null) {
            AcceptFailureArgs t = new AcceptFailureArgs();
            t.setLink((Link) this);
            t.setOfferAnswer(acceptArgs.getOfferAnswer());
            t.setDynamicProperties(acceptArgs.getDynamicProperties());
            t.setException(ex);
            acceptArgs.getOnFailure().invoke(t);
        }
    }
    private void raiseAcceptComplete(AcceptArgs acceptArgs) {
        if (acceptArgs.getOnComplete() != null) {
            AcceptCompleteArgs t = new AcceptCompleteArgs();
            t.setLink((Link) this);
            t.setOfferAnswer(acceptArgs.getOfferAnswer());
            t.setDynamicProperties(acceptArgs.getDynamicProperties());
            acceptArgs.getOnComplete().invoke(t);
        }
    }

    public void close() throws Exception {
        // Uses default CloseArgs, which means no completion handler unless the default provides
        // one.
        close(new CloseArgs());
    }

    /**
     * Only a null argument is thrown to the caller. A second close throws inside the try, and the
     * catch turns that into an OnComplete callback carrying the exception on the new closeArgs. A
     * throw from closeInternal is reported the same way.
     */
    public void close(CloseArgs closeArgs) throws Exception {
        if (closeArgs == null) {
            throw new Exception("closeArgs cannot be null.");
        }
        try {
            synchronized (_stateLock) {
                if (getIsClosing() || getHasClosed()) {
                    throw new Exception("Close can only be invoked once.");
                }
                _closeArgs = closeArgs;
                __isClosing = true;
            }
            // Whatever exception the subclass passes back, if any, is forwarded to the completion
            // handler unchanged.
            closeInternal(closeArgs, new SingleAction<Exception>() {
                public void invoke(Exception ex) {
                    try {
                        onCloseComplete(ex);
                    } catch (Exception ex2) {
                    }
                }
            });
        } catch (Exception ex) {
            raiseCloseComplete(closeArgs, ex);
        }
    }
    abstract void closeInternal(CloseArgs closeArgs, SingleAction<Exception> callback);
    /**
     * __hasClosed becomes true whether or not the subclass reported an exception.
     */
    final void onCloseComplete(Exception ex) {
        CloseArgs closeArgs = _closeArgs;
        synchronized (_stateLock) {
            __isClosing = false;
            __hasClosed = true;
        }
        if (closeArgs != null) {
            raiseCloseComplete(closeArgs, ex);
        }
    }
    /**
     * The reason is copied from the CloseArgs alongside the exception.
     */
    private void raiseCloseComplete(CloseArgs closeArgs, Exception ex) {
        if (closeArgs.getOnComplete() != null) {
            CloseCompleteArgs t = new CloseCompleteArgs();
            t.setLink((Link) this);
            t.setDynamicProperties(closeArgs.getDynamicProperties());
            t.setReason(closeArgs.getReason());
            t.setException(ex);
            closeArgs.getOnComplete().invoke(t);
        }
    }
    
    /**
     * The candidate is cached and logged first, even when it is only buffered. It is applied right
     * away only if both create and accept have succeeded; otherwise it waits for the replay in
     * onCreateSuccess or onAcceptSuccess.
     */
    public void addRemoteCandidate(Candidate candidate) throws Exception {
        if (candidate == null) {
            throw new Exception("candidate cannot be null.");
        }
        cacheRemoteCandidate(candidate);
        if (Log.getIsDebugEnabled()) {
            logCandidate(candidate, false);
        }
        synchronized (_stateLock) {
            if (!getHasCreated() || !getHasAccepted()) {
                _earlyCandidates.add(candidate);
                return;
            }
        }
        // This call runs outside the lock, so a slow subclass does not block state changes.
        addRemoteCandidateInternal(candidate);
    }

    abstract void addRemoteCandidateInternal(Candidate candidate) throws Exception;

    /**
     * Any type other than Private or Relay is labelled public. A media index of 1 gives "for
     * stream 1:", and no index gives "for stream:".
     */
    private void logCandidate(Candidate candidate, boolean outgoing) {
        String str;
        if (candidate.getType() == CandidateType.Private) {
            str = " (private)";
        } else if (candidate.getType() == CandidateType.Relay) {
            str = " (relay)";
        } else {
            str = " (public)";
        }
        String media = "";
        if (candidate.getSdpMediaIndex().getHasValue()) {
            media = fm.StringExtensions.concat(" ", IntegerExtensions.toString(candidate.getSdpMediaIndex().getValue()));
        }
        String candidateSDP = candidate.getSdpCandidateAttribute();
        while (candidateSDP.endsWith("\n")) {
            candidateSDP = fm.StringExtensions.substring(candidateSDP, 0, fm.StringExtensions.getLength(candidateSDP) - 1);
        }
        Log.debugFormat("{0} SDP candidate{1} for stream{2}: {3}",
                new String[] {
                    outgoing ? "Local" : "Remote",
                    str,
                    media,
                    candidateSDP
                }
        );
    }

    /**
     * Lets handlers inspect the local address list through the args object. The method returns the
     * addresses the args hold after the handlers have run, so a handler can change the list the
     * caller then uses.
     */
    String[] raiseLocalAddresses(String[] args) {
        LinkLocalAddressesArgs localAddressesArgs = new LinkLocalAddressesArgs(args);
        localAddressesArgs.setLink((Link) this);
        localAddressesArgs.setConference(getConference());
        localAddressesArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkLocalAddressesArgs> handler = _onLocalAddresses;
        if (handler != null) {
            try {
                handler.invoke(localAddressesArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnLocalAddresses");
                }
            }
        }

        return localAddressesArgs.getLocalAddresses();
    }

    /**
     * Returns true only for the call that actually raised the event. It marks down as raised
     * before checking init, so a down that comes before init returns false and also stops any
     * later raiseInit.
     */
    boolean raiseDown(Exception ex, String reason, boolean timedOut, boolean isSwitchingRoles, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived) {
        synchronized (_raisedLock) {
            if (_raisedDown) {
                return false;
            } else {
                _raisedDown = true;
            }

            if (!_raisedInit) {
                return false;
            }
        }

        // Clears both open-state flags, so the send methods start refusing right away.
        synchronized (_stateLock) {
            __isOpening = false;
            __isOpened = false;
        }

        LinkDownArgs downArgs = new LinkDownArgs();
        downArgs.setLink((Link) this);
        downArgs.setConference(getConference());
        downArgs.setException(ex);
        downArgs.setReason(reason);
        downArgs.setTimedOut(timedOut);
        downArgs.setIsSwitchingRoles(isSwitchingRoles);
        downArgs.setDeadStreamDetected(deadStreamDetected);
        downArgs.setRelayFailureDetected(relayFailureDetected);
        downArgs.setNewOfferReceived(newOfferReceived);
        downArgs.setDynamicProperties(super.getDynamicProperties());

        // each stream gets its index among streams of the same type and its overall index
        int audioIndex = 0;
        // Each stream gets an index among streams of its own type and an overall index. For
        // example, streams [Audio, Video, Audio] give type indices 0, 0, 1 and stream indices 0,
        // 1, 2. A type not listed gets type index 0 and leaves every counter unchanged.
        int videoIndex = 0;
        int textIndex = 0;
        int applicationIndex = 0;
        int messageIndex = 0;
        int streamIndex = 0;
        int typeIndex = 0;
        for (Stream s : super.getStreams()) {
            if (s.getType() == StreamType.Audio) {
                typeIndex = audioIndex++;
            } else if (s.getType() == StreamType.Video) {
                typeIndex = videoIndex++;
            } else if (s.getType() == StreamType.Text) {
                typeIndex = textIndex++;
            } else if (s.getType() == StreamType.Application) {
                typeIndex = applicationIndex++;
            } else if (s.getType() == StreamType.Message) {
                typeIndex = messageIndex++;
            } else {
                typeIndex = 0;
            }
            // Streams are notified before the link's OnDown handler, and all of them share one
            // LinkDownArgs.
            s.raiseDown(downArgs, typeIndex, streamIndex++);
        }

        SingleAction<LinkDownArgs> handler = _onDown;
        if (handler != null) {
            try {
                handler.invoke(downArgs);
            } catch (Exception ex2) {
                if (!this.raiseUnhandledException(ex2)) {
                    AsyncException.asyncThrow(ex2, "Link -> OnDown");
                }
            }
        }

        return true;

    }

    /**
     * The type index is passed on as the media index, and the args carry both the configured
     * stream and the negotiated one.
     */
    void raiseReceiveRTCP(RTCPPacket[] rtcpPackets, Stream stream, int streamIndex, int typeIndex, Stream negotiatedStream) {
        LinkReceiveRTCPArgs receiveRtcpArgs = new LinkReceiveRTCPArgs();
        receiveRtcpArgs.setLink((Link) this);
        receiveRtcpArgs.setConference(getConference());
        receiveRtcpArgs.setPackets(rtcpPackets);
        receiveRtcpArgs.setStream(stream);
        receiveRtcpArgs.setStreamIndex(streamIndex);
        receiveRtcpArgs.setMediaIndex(typeIndex);
        receiveRtcpArgs.setNegotiatedStream(negotiatedStream);
        receiveRtcpArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveRTCPArgs> handler = _onReceiveRTCP;
        if (handler != null) {
            try {
                handler.invoke(receiveRtcpArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnReceiveRTCP");
                }
            }
        }
    }

    /**
     * Same shape as raiseReceiveRTCP, plus the stream format of the packet.
     */
    void raiseReceiveRTP(RTPPacket rtpPacket, Stream stream, int streamIndex, int typeIndex, Stream negotiatedStream, StreamFormat streamFormat) {
        LinkReceiveRTPArgs receiveRtpArgs = new LinkReceiveRTPArgs();
        receiveRtpArgs.setLink((Link) this);
        receiveRtpArgs.setConference(getConference());
        receiveRtpArgs.setPacket(rtpPacket);
        receiveRtpArgs.setStream(stream);
        receiveRtpArgs.setStreamIndex(streamIndex);
        receiveRtpArgs.setMediaIndex(typeIndex);
        receiveRtpArgs.setNegotiatedStream(negotiatedStream);
        receiveRtpArgs.setStreamFormat(streamFormat);
        receiveRtpArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveRTPArgs> handler = _onReceiveRTP;
        if (handler != null) {
            try {
                handler.invoke(receiveRtpArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnReceiveRTP");
                }
            }
        }
    }

    /**
     * Same shape as raiseReceiveRTCP, plus the SCTP channel index.
     */
    void raiseReceiveSCTP(SCTPMessage sctpMessage, int channelIndex, Stream stream, int streamIndex, int typeIndex, Stream negotiatedStream) {
        LinkReceiveSCTPArgs receiveSctpArgs = new LinkReceiveSCTPArgs();
        receiveSctpArgs.setLink((Link) this);
        receiveSctpArgs.setConference(getConference());
        receiveSctpArgs.setMessage(sctpMessage);
        receiveSctpArgs.setChannelIndex(channelIndex);
        receiveSctpArgs.setStream(stream);
        receiveSctpArgs.setStreamIndex(streamIndex);
        receiveSctpArgs.setMediaIndex(typeIndex);
        receiveSctpArgs.setNegotiatedStream(negotiatedStream);
        receiveSctpArgs.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveSCTPArgs> handler = _onReceiveSCTP;
        if (handler != null) {
            try {
                handler.invoke(receiveSctpArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnReceiveSCTP");
                }
            }
        }
    }

    /**
     * Returns false on a repeat call, or when down was already raised. In that second case
     * _raisedInit is still set, so the link never reports opening.
     */
    boolean raiseInit(boolean isInitiator) {
        synchronized (_raisedLock) {
            if (_raisedInit) {
                return false;
            } else {
                _raisedInit = true;
            }

            if (_raisedDown) {
                return false;
            }
        }

        // Marks the link as opening until raiseUp or raiseDown clears it.
        synchronized (_stateLock) {
            __isOpening = true;
        }

        LinkInitArgs initArgs = new LinkInitArgs();
        initArgs.setLink((Link) this);
        initArgs.setConference(getConference());
        initArgs.setInitiator(isInitiator);
        initArgs.setDynamicProperties(super.getDynamicProperties());

        // each stream gets its index among streams of the same type and its overall index
        int audioIndex = 0;
        int videoIndex = 0;
        int textIndex = 0;
        int applicationIndex = 0;
        int messageIndex = 0;
        int streamIndex = 0;
        int typeIndex = 0;
        // Uses the same per-type counting as raiseDown, so a stream keeps the same indices across
        // init, up and down.
        for (Stream s : super.getStreams()) {
            if (s.getType() == StreamType.Audio) {
                typeIndex = audioIndex++;
            } else if (s.getType() == StreamType.Video) {
                typeIndex = videoIndex++;
            } else if (s.getType() == StreamType.Text) {
                typeIndex = textIndex++;
            } else if (s.getType() == StreamType.Application) {
                typeIndex = applicationIndex++;
            } else if (s.getType() == StreamType.Message) {
                typeIndex = messageIndex++;
            } else {
                typeIndex = 0;
            }
            s.raiseInit(initArgs, typeIndex, streamIndex++);
        }

        SingleAction<LinkInitArgs> handler = _onInit;
        if (handler != null) {
            try {
                handler.invoke(initArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnInit");
                }
            }
        }

        return true;

    }

    /**
     * Guarded only by its own flag; unlike init and down, it does not check the other one-shot
     * flags.
     */
    boolean raiseUp() {
        synchronized (_raisedLock) {
            if (_raisedUp) {
                return false;
            } else {
                _raisedUp = true;
            }
        }

        // From here on the send methods will pass their open-state check.
        synchronized (_stateLock) {
            __isOpening = false;
            __isOpened = true;
            __hasOpened = true;
        }

        LinkUpArgs upArgs = new LinkUpArgs();
        upArgs.setLink((Link) this);
        upArgs.setConference(getConference());
        // Takes whatever negotiated streams are set at this moment, which may be null.
        upArgs.setNegotiatedStreams(getNegotiatedStreams());
        upArgs.setDynamicProperties(super.getDynamicProperties());

        __wasUp = true;

        // each stream gets its index among streams of the same type and its overall index
        int audioIndex = 0;
        int videoIndex = 0;
        int textIndex = 0;
        int applicationIndex = 0;
        int messageIndex = 0;
        int streamIndex = 0;
        int typeIndex = 0;
        for (Stream s : super.getStreams()) {
            if (s.getType() == StreamType.Audio) {
                typeIndex = audioIndex++;
            } else if (s.getType() == StreamType.Video) {
                typeIndex = videoIndex++;
            } else if (s.getType() == StreamType.Text) {
                typeIndex = textIndex++;
            } else if (s.getType() == StreamType.Application) {
                typeIndex = applicationIndex++;
            } else if (s.getType() == StreamType.Message) {
                typeIndex = messageIndex++;
            } else {
                typeIndex = 0;
            }
            // Streams get the up event before the link's OnUp handler.
            s.raiseUp(upArgs, typeIndex, streamIndex++);
        }

        SingleAction<LinkUpArgs> handler = _onUp;
        if (handler != null) {
            try {
                handler.invoke(upArgs);
            } catch (Exception ex) {
                if (!this.raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Link -> OnUp");
                }
            }
        }

        return true;

    }

    /**
     * Returns false when no handler is set. If the handler itself throws, that exception is
     * rethrown asynchronously and the handled flag is still read from the args.
     */
    boolean raiseUnhandledException(Exception ex) {
        boolean handled = false;
        SingleAction<UnhandledExceptionArgs> handler = _onUnhandledException;
        if (handler != null) {
            UnhandledExceptionArgs args = new UnhandledExceptionArgs();
            args.setException(ex);
            try {
                handler.invoke(args);
            } catch (Exception ex2) {
                AsyncException.asyncThrow(ex2, "Link -> OnUnhandledException");
            }
            handled = args.getHandled();
        }
        return handled;
    }

    /**
     * The stream index passed to these is the position of the stream in the configured streams.
     */
    abstract void sendSCTPInternal(SendSCTPArgs args, int streamIndex) throws Exception;

    abstract int sendRTCPInternal(RTCPPacket[] packets, int streamIndex) throws Exception;

    abstract int sendRTPInternal(RTPPacket packet, int payloadType, int streamIndex) throws Exception;


    public int sendRTCP(Stream stream, RTCPPacket packet) throws Exception {
        // Wraps a single packet in an array of one.
        return sendRTCP(stream, new RTCPPacket[] { packet });
    }

    /**
     * Returns -1 when the link is not open or the stream is null; otherwise returns the subclass's
     * result. A null packet array is thrown as an error only after the open-state check.
     */
    public int sendRTCP(Stream stream, RTCPPacket[] packets) throws Exception {
        if (!getIsOpened() || getIsClosing() || getHasClosed()) { return -1; }
        if (packets == null) { throw new Exception("Packets cannot be null."); }
        if (stream != null) {

            int streamIndex = 0;
            for (Stream s : super.getStreams()) {
                // The comparison handles null entries; s.equals needs a non-null s. If no stream
                // matches, streamIndex ends one past the last configured stream.
                if (s == null ? s == stream : s.equals(stream)) { break; }
                streamIndex++;
            }

            return sendRTCPInternal(packets, streamIndex);
        }
        return -1;
    }

    /**
     * Needs an open link, a stream that has a negotiated counterpart at the same index, and a
     * format that matches a negotiated format; if any is missing, the result is -1. The payload
     * type sent is the negotiated one, not the one on the caller's format.
     */
    public int sendRTP(Stream stream, StreamFormat streamFormat, RTPPacket packet) throws Exception {
        if (!getIsOpened() || getIsClosing() || getHasClosed()) { return -1; }
        if (packet == null) { throw new Exception("Packet cannot be null."); }
        if (stream != null) {

            int streamIndex = 0;
            for (Stream s : super.getStreams()) {
                if (s == null ? s == stream : s.equals(stream)) { break; }
                streamIndex++;
            }

            Stream[] negotiatedStreams = getNegotiatedStreams();
            // Also catches a stream that was not found, whose index is past the end of the
            // configured streams.
            if ((negotiatedStreams == null) || (streamIndex >= ArrayExtensions.getLength(negotiatedStreams))) {
                return -1;
            }

            Stream negotiatedStream = negotiatedStreams[streamIndex];
            if ((negotiatedStream == null) || (streamFormat == null)) { return -1; }

            StreamFormat matchedStreamFormat = streamFormat.getMatchingNegotiatedFormat(negotiatedStream.getFormats());
            if (matchedStreamFormat == null) {
                return -1;
            }

            int payloadType = matchedStreamFormat.getPayloadType();

            // The RTP payload type field is 7 bits wide, so only 0 through 127 fit. The message
            // explains the 72-76 exclusion. For example, a negotiated type of 111 passes, and 74
            // throws.
            if (payloadType > 127) { throw new Exception("Payload types greater than 127 are not allowed."); }
            if (payloadType < 0) { throw new Exception("Payload types less than 0 are not allowed."); }
            if (payloadType >= 72 && payloadType <= 76) { throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance."); }

            return sendRTPInternal(packet, payloadType, streamIndex);
        }
        return -1;
    }

    /**
     * Once args is non-null, errors are reported through the args' failure callback rather than
     * thrown. Completion later goes through internal args whose callbacks forward to the caller's
     * args.
     */
    public void sendSCTP(SendSCTPArgs args) {
        try {
            if (!getIsOpened() || getIsClosing() || getHasClosed()) { throw new Exception("Link is not open."); }
            if (args.getMessage() == null) { throw new Exception("Message cannot be null."); }
            if (args.getStream() == null) { throw new Exception("Stream cannot be null."); }

            int streamIndex = 0;
            for (Stream s : super.getStreams()) {
                if (s == null ? s == args.getStream() : s.equals(args.getStream())) { break; }
                streamIndex++;
            }

            // 4294967295 is the largest unsigned 32-bit value, so the payload type must fit in 32
            // bits unsigned.
            if (args.getMessage().getPayloadType() > 4294967295L) { throw new Exception(fm.StringExtensions.format("Payload types greater than {0} are not allowed.", LongExtensions.toString(4294967295L))); }
            if (args.getMessage().getPayloadType() < 0L) { throw new Exception("Payload types less than 0 are not allowed."); }

            // The internal args carry no stream; the subclass gets the stream only as the index
            // argument.
            SendSCTPArgs internalArgs = new SendSCTPArgs(null, args.getChannelIndex(), args.getMessage());
            internalArgs.setOnSuccess(new SingleAction<SendSCTPSuccessArgs>() {
                public void invoke(SendSCTPSuccessArgs successArgs) {
                    try {
                        onSendSCTPSuccess(successArgs);
                    } catch (Exception ex) {
                    }
                }
            });
            internalArgs.setOnFailure(new SingleAction<SendSCTPFailureArgs>() {
                public void invoke(SendSCTPFailureArgs failureArgs) {
                    try {
                        onSendSCTPFailure(failureArgs);
                    } catch (Exception ex) {
                    }
                }
            });
            // This key must match the one read in onSendSCTPSuccess and onSendSCTPFailure, which
            // use it to recover the caller's args.
            internalArgs.setDynamicValue("fm.icelink.baselink.sendSCTPArgs", args);
            sendSCTPInternal(internalArgs, streamIndex);
        } catch (Exception ex) {
            args.raiseFailure(getConference(), (Link) this, ex);
        }
    }

    final void onSendSCTPSuccess(SendSCTPSuccessArgs t) {
        // Recovers the caller's args stored under the dynamic-value key and raises its success
        // with this link and conference.
        SendSCTPArgs sendArgs = Global.tryCast(t.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
        sendArgs.raiseSuccess(getConference(), (Link) this);
    }

    final void onSendSCTPFailure(SendSCTPFailureArgs t) {
        // Passes the subclass's exception on to the caller's failure handler.
        SendSCTPArgs sendArgs = Global.tryCast(t.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
        sendArgs.raiseFailure(getConference(), (Link) this, t.getException());
    }

}
