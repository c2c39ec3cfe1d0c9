/*
 * Keeps a set of peer links keyed by peer id, builds each Link with the relay server data and
 * streams held by BaseConference, runs the offer/answer exchange, and passes each link's events on
 * to handlers registered on this object. A link is started either by link() or by a remote offer
 * reaching receiveOfferAnswer. cacheLink builds and initializes the Link, onLinkInitialize stores
 * it in _links, replays any early candidates and runs the stored callback, and createAndSend then
 * starts a timeout timer and creates the local offer or answer. onCreateSuccess hands that result
 * to the signal provider. The link is confirmed in processOnLinkUp or dropped through dropLink by
 * a failure, a timeout or a call to unlink. The three shared maps (_links, _earlyCandidates,
 * _timeoutTimers) each have their own lock object.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.AsyncException;
import fm.Delegate;
import fm.DoubleAction;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.IntegerExtensions;
import fm.IntegerMap;
import fm.LockedRandomizer;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.TimeoutTimer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Server addresses, relay usernames, passwords and realms, streams and dynamic properties all come
 * from BaseConference and are read when a link is built or an event is raised.
 */
public class Conference extends BaseConference
{
    /**
     * Keys for values stored on a new Link between cacheLink and onLinkInitialize, because
     * Link.initialize finishes through a callback that receives only the link.
     */
    private static String _peerIdKey = "fm.icelink.conference.peerId";
    private static String _peerStateKey = "fm.icelink.conference.peerState";
    private static String _callbackKey = "fm.icelink.conference.callback";
    private static String _stateKey = "fm.icelink.conference.state";

    /**
     * Adapters built once in the private constructor and reused for every link. Because the same
     * instances are reused, attachEvents and detachEvents can remove them by reference. Each
     * adapter drops any exception thrown by its process method.
     */
    private SingleAction<LinkCandidateArgs> _onLinkCandidateEvent;
    private SingleAction<LinkLocalAddressesArgs> _onLinkLocalAddressesEvent;
    private SingleAction<LinkInitArgs> _onLinkInitEvent;
    private SingleAction<LinkUpArgs> _onLinkUpEvent;
    private SingleAction<LinkDownArgs> _onLinkDownEvent;
    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;
    private SingleAction<LinkReceiveSCTPArgs> _onLinkReceiveSCTPEvent;
    private SingleAction<ReceiveOfferAnswerArgs> _receivedOfferAnswerEvent;
    private SingleAction<ReceiveCandidateArgs> _receivedCandidateEvent;
    
    public Conference(String serverAddress, int serverPort, Stream[] streams) throws Exception
    {
        this(new String[] { StringExtensions.format("{0}:{1}", serverAddress, IntegerExtensions.toString(serverPort)) }, streams);
    }

    /**
     * An empty array, not null, so cacheLink builds zero-length credential arrays, and
     * timerTimeoutCallback reports that no STUN/TURN server was provided.
     */
    public Conference(Stream[] streams) throws Exception
    {
        this(new String[0], streams);
    }

    public Conference(String serverAddress, Stream[] streams) throws Exception
    {
        this(new String[] { serverAddress }, streams);
    }

    /**
     * Every public constructor ends up here. The private constructor runs first, so the default
     * timeout and the event adapters exist before the servers and streams are set.
     */
    public Conference(String[] serverAddresses, Stream[] streams) throws Exception
    {
        this();

        super.setServerAddresses(serverAddresses);
        super.setStreams(streams);
    }

    public Conference(String serverAddress, Stream stream) throws Exception
    {
        this(new String[] { serverAddress }, new Stream[] { stream });
    }

    public Conference(Stream stream) throws Exception
    {
        this(new String[0], new Stream[] { stream });
    }

    public Conference(String serverAddress, int serverPort, Stream stream) throws Exception
    {
        this(new String[] { StringExtensions.format("{0}:{1}", serverAddress, IntegerExtensions.toString(serverPort)) }, new Stream[] { stream });
    }

    public Conference(String[] serverAddresses, Stream stream) throws Exception
    {
        this(serverAddresses, new Stream[] { stream });
    }

    /**
     * Sets the default timeout of 30000, the value that createAndSend later passes to
     * TimeoutTimer.start, and builds one adapter for each link or signal event this class listens
     * to.
     */
    private Conference()
    {
        setTimeout(30000);
        // Any exception from processOnLinkCandidate stops here and never reaches the Link that
        // raised the event. The adapters below follow the same pattern.
        _onLinkCandidateEvent = new SingleAction<LinkCandidateArgs>() {
            public void invoke(LinkCandidateArgs e)
            {
                try
                {
                    processOnLinkCandidate(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkLocalAddressesEvent = new SingleAction<LinkLocalAddressesArgs>() {
            public void invoke(LinkLocalAddressesArgs e)
            {
                try
                {
                    processOnLinkLocalAddresses(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkInitEvent = new SingleAction<LinkInitArgs>() {
            public void invoke(LinkInitArgs e)
            {
                try
                {
                    processOnLinkInit(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkUpEvent = new SingleAction<LinkUpArgs>() {
            public void invoke(LinkUpArgs e)
            {
                try
                {
                    processOnLinkUp(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkDownEvent = new SingleAction<LinkDownArgs>() {
            public void invoke(LinkDownArgs e)
            {
                try
                {
                    processOnLinkDown(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() {
            public void invoke(LinkReceiveRTPArgs e)
            {
                try
                {
                    processOnLinkReceiveRTP(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() {
            public void invoke(LinkReceiveRTCPArgs e)
            {
                try
                {
                    processOnLinkReceiveRTCP(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _onLinkReceiveSCTPEvent = new SingleAction<LinkReceiveSCTPArgs>() {
            public void invoke(LinkReceiveSCTPArgs e)
            {
                try
                {
                    processOnLinkReceiveSCTP(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        // The two signal adapters are attached to the signal provider in attachSignalEvents, not
        // to links.
        _receivedOfferAnswerEvent = new SingleAction<ReceiveOfferAnswerArgs>() {
            public void invoke(ReceiveOfferAnswerArgs e)
            {
                try
                {
                    processReceivedOfferAnswer(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
        _receivedCandidateEvent = new SingleAction<ReceiveCandidateArgs>() {
            public void invoke(ReceiveCandidateArgs e)
            {
                try
                {
                    processReceivedCandidate(e);
                }
                catch (Exception ex)
                {
                }
            }
        };
    }

    /**
     * Any accept failure drops the link through onAcceptFailure. onSuccess is null when an answer
     * is accepted, and it is the create-answer step when a remote offer is accepted.
     */
    private void accept(Link link, OfferAnswer offerAnswer, SingleAction<AcceptSuccessArgs> onSuccess) throws Exception
    {
        AcceptArgs acceptArgs = new AcceptArgs(offerAnswer);
        acceptArgs.setOnSuccess(onSuccess);
        acceptArgs.setOnFailure(new SingleAction<AcceptFailureArgs>() {
            public void invoke(AcceptFailureArgs e)
            {
                try
                {
                    onAcceptFailure(e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        
        link.accept(acceptArgs);
    }

    /**
     * Adds the handler to the multicast chain and returns that same instance, so the caller can
     * keep it and later pass it to removeOnLinkCandidate. The other add methods work the same way.
     */
    public SingleAction<LinkCandidateArgs> addOnLinkCandidate(SingleAction<LinkCandidateArgs> value)
    {
        _onLinkCandidate = Delegate.combine(_onLinkCandidate, value);
        return value;
    }

    public SingleAction<LinkDownArgs> addOnLinkDown(SingleAction<LinkDownArgs> value)
    {
        _onLinkDown = Delegate.combine(_onLinkDown, value);
        return value;
    }

    public SingleAction<LinkInitArgs> addOnLinkInit(SingleAction<LinkInitArgs> value)
    {
        _onLinkInit = Delegate.combine(_onLinkInit, value);
        return value;
    }

    public SingleAction<LinkLocalAddressesArgs> addOnLinkLocalAddresses(SingleAction<LinkLocalAddressesArgs> value)
    {
        _onLinkLocalAddresses = Delegate.combine(_onLinkLocalAddresses, value);
        return value;
    }

    public SingleAction<LinkOfferAnswerArgs> addOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
    {
        _onLinkOfferAnswer = Delegate.combine(_onLinkOfferAnswer, value);
        return value;
    }

    public SingleAction<LinkReceiveRTCPArgs> addOnLinkReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
    {
        _onLinkReceiveRTCP = Delegate.combine(_onLinkReceiveRTCP, value);
        return value;
    }

    public SingleAction<LinkReceiveRTPArgs> addOnLinkReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
    {
        _onLinkReceiveRTP = Delegate.combine(_onLinkReceiveRTP, value);
        return value;
    }

    public SingleAction<LinkReceiveSCTPArgs> addOnLinkReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value)
    {
        _onLinkReceiveSCTP = Delegate.combine(_onLinkReceiveSCTP, value);
        return value;
    }

    public SingleAction<LinkUpArgs> addOnLinkUp(SingleAction<LinkUpArgs> value)
    {
        _onLinkUp = Delegate.combine(_onLinkUp, value);
        return value;
    }

    /**
     * A handler added here can mark UnhandledExceptionArgs as handled. This stops the raise
     * methods from rethrowing the exception asynchronously.
     */
    public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.combine(_onUnhandledException, value);
        return value;
    }

    /**
     * Keeps at most one timer for each peer id. The timer is created with the link as its state,
     * which is what timerTimeoutCallback casts back. The timer is not started here; createAndSend
     * starts it.
     */
    private TimeoutTimer addTimeoutTimer(Link link)
    {
        TimeoutTimer timeoutTimer = new TimeoutTimer(new SingleAction<Object>() {
            public void invoke(Object e)
            {
                try
                {
                    timerTimeoutCallback(e);
                }
                catch (Exception ex)
                {
                }
            }
        }, link);

        synchronized (_timeoutTimersLock)
        {
            // A timer left over from an earlier negotiation with the same peer is stopped before
            // it is replaced, so it cannot fire and drop the new link.
            if (_timeoutTimers.containsKey(link.getPeerId()))
            {
                HashMapExtensions.getItem(_timeoutTimers).get(link.getPeerId()).stop();
                HashMapExtensions.remove(_timeoutTimers, link.getPeerId());
            }

            HashMapExtensions.getItem(_timeoutTimers).put(link.getPeerId(), timeoutTimer);

            return timeoutTimer;
        }
    }

    /**
     * Each adapter is removed before it is added, so an adapter already on the link is not added a
     * second time.
     */
    private void attachEvents(Link link)
    {
        link.removeOnCandidate(_onLinkCandidateEvent);
        link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
        link.removeOnInit(_onLinkInitEvent);
        link.removeOnUp(_onLinkUpEvent);
        link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
        link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        link.removeOnDown(_onLinkDownEvent);
        link.addOnCandidate(_onLinkCandidateEvent);
        link.addOnLocalAddresses(_onLinkLocalAddressesEvent);
        link.addOnInit(_onLinkInitEvent);
        link.addOnUp(_onLinkUpEvent);
        link.addOnReceiveRTP(_onLinkReceiveRTPEvent);
        link.addOnReceiveSCTP(_onLinkReceiveSCTPEvent);
        link.addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        link.addOnDown(_onLinkDownEvent);
    }

    private void attachSignalEvents()
    {
        // Reads the field once, so the null check and the calls below all use the same provider.
        SignalProvider _signalProvider = __signalProvider;
        if (_signalProvider != null)
        {
            _signalProvider.removeReceivedOfferAnswer(_receivedOfferAnswerEvent);
            _signalProvider.removeReceivedCandidate(_receivedCandidateEvent);
            _signalProvider.addReceivedOfferAnswer(_receivedOfferAnswerEvent);
            _signalProvider.addReceivedCandidate(_receivedCandidateEvent);
        }
    }

    /**
     * Creates a link only while under the limit. A limit of 0 or less means no limit; for example,
     * with a limit of 2 and 2 stored links, no link is built. In that case the callback runs at
     * once with a null link and the given state. Otherwise the callback is stored on the link and
     * runs later in onLinkInitialize.
     */
    private void cacheLink(String newLinkPeerId, Object newLinkPeerState, DoubleAction<Link, Object> callback, Object state) throws Exception
    {
        Link newLink = null;
        if (getMaxLinks() <= 0 || HashMapExtensions.getCount(_links) < getMaxLinks())
        {
            newLink = new Link();

            // The peer id, peer state and state are stored only when they are non-null. The
            // callback is always stored, because onLinkInitialize casts it and invokes it.
            if (newLinkPeerId != null)
            {
                newLink.setDynamicValue(_peerIdKey, newLinkPeerId);
            }

            if (newLinkPeerState != null)
            {
                newLink.setDynamicValue(_peerStateKey, newLinkPeerState);
            }

            newLink.setDynamicValue(_callbackKey, callback);

            if (state != null)
            {
                newLink.setDynamicValue(_stateKey, state);
            }

            // Builds four parallel arrays from the server list. Missing relay credentials are
            // filled with "". For example, 3 servers with 1 username give userNames = [u0, "",
            // ""]. When the conference has no server addresses, all four stay null and are passed
            // on as null.
            String[] serverAddresses = null, userNames = null, passwords = null, realms = null;
            if (super.getServerAddresses() != null)
            {
                serverAddresses = new String[ArrayExtensions.getLength(super.getServerAddresses())];
                userNames = new String[ArrayExtensions.getLength(super.getServerAddresses())];
                passwords = new String[ArrayExtensions.getLength(super.getServerAddresses())];
                realms = new String[ArrayExtensions.getLength(super.getServerAddresses())];

                for (int x = 0 ; x < ArrayExtensions.getLength(serverAddresses) ; x++)
                {
                    serverAddresses[x] = super.getServerAddresses()[x];
                    userNames[x] = super.getRelayUsernames() != null && x < ArrayExtensions.getLength(super.getRelayUsernames()) ? super.getRelayUsernames()[x] : "";
                    passwords[x] = super.getRelayPasswords() != null && x < ArrayExtensions.getLength(super.getRelayPasswords()) ? super.getRelayPasswords()[x] : "";
                    realms[x] = super.getRelayRealms() != null && x < ArrayExtensions.getLength(super.getRelayRealms()) ? super.getRelayRealms()[x] : "";
                }

                // A Fisher–Yates shuffle. For each n from the last index down to 1, it draws k
                // with LockedRandomizer.next(n + 1) and swaps slot n with slot k. The same swap is
                // applied to all four arrays, so each server keeps its own username, password and
                // realm.
                if (getRandomizeServers() && ArrayExtensions.getLength(serverAddresses) > 1)
                {
                    for (int n = ArrayExtensions.getLength(serverAddresses) - 1; n > 0; n--)
                    {
                        int k = LockedRandomizer.next(n + 1);

                        String value = serverAddresses[n];
                        serverAddresses[n] = serverAddresses[k];
                        serverAddresses[k] = value;

                        value = userNames[n];
                        userNames[n] = userNames[k];
                        userNames[k] = value;

                        value = passwords[n];
                        passwords[n] = passwords[k];
                        passwords[k] = value;

                        value = realms[n];
                        realms[n] = realms[k];
                        realms[k] = value;
                    }
                }
            }

            // Initialization finishes through onLinkInitialize, which registers the link and runs
            // the stored callback.
            newLink.initialize(serverAddresses, userNames, passwords, realms, super.getStreams(), new SingleAction<Link>() {
                public void invoke(Link link)
                {
                    try
                    {
                        onLinkInitialize(link);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });
        }

        // newLink is null only when the link limit blocked creation, so the caller's callback is
        // always called exactly once, either here or from onLinkInitialize.
        if (newLink == null)
        {
            callback.invoke(newLink, state);
        }
    }

    /**
     * Replaces the peer's timer and starts it before the offer or answer is created, so the whole
     * negotiation, up to processOnLinkUp, counts against the timeout.
     */
    private void createAndSend(Link link, boolean isCreateOffer) throws Exception
    {
        TimeoutTimer timeoutTimer = addTimeoutTimer(link);
        // A negative timeout is only logged here. It is still passed to start, and the log message
        // states that the link will then not time out.
        if (getTimeout() < 0)
        {
            Log.info("Conference timeout disabled. Link will not time out.");
        }
        timeoutTimer.start(getTimeout());

        CreateArgs createArgs = new CreateArgs();
        // A create failure drops the link. A create success sends the new offer or answer through
        // onCreateSuccess.
        createArgs.setOnFailure(new SingleAction<CreateFailureArgs>() {
            public void invoke(CreateFailureArgs e)
            {
                try
                {
                    onCreateFailure(e);
                }
                catch (Exception ex)
                {
                }
            }
        });
        createArgs.setOnSuccess(new SingleAction<CreateSuccessArgs>() {
            public void invoke(CreateSuccessArgs e)
            {
                try
                {
                    onCreateSuccess(e);
                }
                catch (Exception ex)
                {
                }
            }
        });

        if (isCreateOffer)
        {
            link.createOffer(createArgs);
        }
        else
        {
            link.createAnswer(createArgs);
        }
    }

    /**
     * Used after a remote offer has been accepted, from receiveOfferAnswerCacheLinkAcceptCallback.
     */
    private void createAndSendAnswer(Link link) throws Exception
    {
        createAndSend(link, false);
    }

    /**
     * Used for links started locally, from linkCacheLinkCallback.
     */
    private void createAndSendOffer(Link link) throws Exception
    {
        createAndSend(link, true);
    }

    /**
     * Removes the same adapters that attachEvents added. performDropLink calls it so a dropped
     * link no longer reports to this conference.
     */
    private void detachEvents(Link link)
    {
        link.removeOnCandidate(_onLinkCandidateEvent);
        link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
        link.removeOnInit(_onLinkInitEvent);
        link.removeOnUp(_onLinkUpEvent);
        link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
        link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        link.removeOnDown(_onLinkDownEvent);
    }

    private void detachSignalEvents()
    {
        SignalProvider _signalProvider = __signalProvider;
        if (_signalProvider != null)
        {
            _signalProvider.removeReceivedOfferAnswer(_receivedOfferAnswerEvent);
            _signalProvider.removeReceivedCandidate(_receivedCandidateEvent);
        }
    }

    /**
     * The timer is removed from the map before anything else, so a later drop or link-up for the
     * same peer finds no timer. timedOut is true only when the call comes from the timer's own
     * callback, and then no stop is tried. The returned value tells whether this call did the
     * drop, or left it to the running timeout callback.
     */
    private boolean dropLink(String linkPeerId, Exception exception, String message, boolean timedOut, boolean isClosed, boolean isSwitchingRoles, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived) throws Exception
    {
        TimeoutTimer timeoutTimer = getTimeoutTimer(linkPeerId);
        boolean dropped = true;
        if (timeoutTimer != null)
        {
            removeTimeoutTimer(linkPeerId);

            if (!timedOut && !timeoutTimer.stop())
            {
                //unable to stop timer - the timeout callback drops the link.
                dropped = true;
            }
            else
            {
                // Reached when this call comes from the timeout callback, or when the timer was
                // stopped in time, so this call is the one that performs the drop.
                dropped = performDropLink(linkPeerId, exception, message, timedOut, isClosed, isSwitchingRoles, deadStreamDetected, relayFailureDetected, newOfferReceived);
            }
        }
        else
        {
            dropped = performDropLink(linkPeerId, exception, message, timedOut, isClosed, isSwitchingRoles, deadStreamDetected, relayFailureDetected, newOfferReceived);
        }

        return dropped;
    }

    /**
     * Remote candidates received before a link for their peer id exists, in the order they
     * arrived. onLinkInitialize replays them and then removes the entry.
     */
    private HashMap<String, ArrayList<Candidate>> _earlyCandidates = new HashMap<String, ArrayList<Candidate>>();
    private Object _earlyCandidatesLock = new Object();
    /**
     * Returns null when no link is stored for the peer id, including links that are still
     * initializing and not yet stored.
     */
    public Link getLink(String linkPeerId)
    {
        synchronized (_linksLock)
        {
            Holder<Link> link = new Holder<Link>(null);
            boolean existingItem = HashMapExtensions.tryGetValue(_links, linkPeerId, link);
            return existingItem ? link.getValue() : null;
        }
    }

    /**
     * The values are copied under the lock. Callers get an array they can iterate while links are
     * added or dropped on other threads.
     */
    public Link[] getLinks()
    {
        List<Link> linkCollection = new ArrayList<Link>();

        Collection<Link> values;
        synchronized (_linksLock)
        {
            values = HashMapExtensions.getValues(_links);
            for(Link link : values)
                linkCollection.add(link);
        }

        return linkCollection.toArray(new Link[0]);
    }
    /**
     * Peer id to link. An entry is added in onLinkInitialize and removed in performDropLink.
     */
    private HashMap<String, Link> _links = new HashMap<String, Link>();
    private Object _linksLock = new Object();

    /**
     * cacheLink treats a value of 0 or less as no limit.
     */
    public int getMaxLinks()
    {
        return _maxLinks;
    }

    /**
     * Built from the getLinks snapshot, so the order follows HashMap iteration and is not fixed.
     */
    public String[] getPeerIds()
    {
        List<String> peerIds = new ArrayList<String>();

        Link[] links = getLinks();
        for (Link link : links)
        {
            peerIds.add(link.getPeerId());
        }

        return peerIds.toArray(new String[0]);
    }

    public Object getPeerState(String peerId)
    {
        Link link = getLink(peerId);
        return link == null ? null : link.getPeerState();
    }

    /**
     * A new map on each call. A peer with no state maps to null.
     */
    public HashMap<String, Object> getPeerStates()
    {
        HashMap<String, Object> peerStates = new HashMap<String, Object>();

        for (Link link : getLinks())
        {
            HashMapExtensions.getItem(peerStates).put(link.getPeerId(), link.getPeerState());
        }

        return peerStates;
    }

    public boolean getRandomizeServers()
    {
        return _randomizeServers;
    }

    public SignalProvider getSignalProvider()
    {
        return __signalProvider;
    }

    public int getTimeout()
    {
        return _timeout;
    }

    /**
     * True from the moment onLinkInitialize stores the link, before the link is up.
     */
    public boolean isLinked(String peerId)
    {
        return getLink(peerId) != null;
    }

    /**
     * A plain prefix test against _privatePrefixes. onlyPrivateCandidates lowercases the address
     * first, so the IPv6 prefixes match hex written in either case.
     */
    private boolean isPrivate(String address)
    {
        boolean isPrivate = false;

        for (String privatePrefix : _privatePrefixes)
        {
            if (address.startsWith(privatePrefix))
            {
                isPrivate = true;
                break;
            }
        }

        return isPrivate;
    }

    /**
     * Handler chains changed through the add and remove methods. Each raise method copies its
     * chain to a local variable before the null check and the invoke.
     */
    private SingleAction<LinkCandidateArgs> _onLinkCandidate;

    private SingleAction<LinkDownArgs> _onLinkDown;

    private SingleAction<LinkInitArgs> _onLinkInit;

    private SingleAction<LinkLocalAddressesArgs> _onLinkLocalAddresses;

    private SingleAction<LinkOfferAnswerArgs> _onLinkOfferAnswer;

    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCP;

    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTP;

    private SingleAction<LinkReceiveSCTPArgs> _onLinkReceiveSCTP;

    private SingleAction<LinkUpArgs> _onLinkUp;

    private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

    /**
     * Passes the accept exception on. All flags are false, so performDropLink closes the link.
     */
    final void onAcceptFailure(AcceptFailureArgs e) throws Exception
    {
        dropLink(e.getLink().getPeerId(), e.getException(), null, false, false, false, false, false, false);
    }

    /**
     * Handled the same way as an accept failure: the link is dropped with the create exception and
     * then closed.
     */
    final void onCreateFailure(CreateFailureArgs e) throws Exception
    {
        dropLink(e.getLink().getPeerId(), e.getException(), null, false, false, false, false, false, false);
    }

    /**
     * Sends the new offer or answer to the signal provider and the handlers. Anything that escapes
     * is only logged, so the link stays up until its timeout or another drop.
     */
    final void onCreateSuccess(CreateSuccessArgs e)
    {
        try 
        {
            raiseLinkOfferAnswer(e.getLink(), e.getOfferAnswer());
        }
        catch(Exception ex)
        {
            Log.error("Could not raise created offer/answer.", ex);
        }
    }

    /**
     * Runs once Link.initialize finishes. It reads the stored values and clears the callback,
     * copies the peer data and the conference settings onto the link, and attaches the adapters.
     * It then stores the link in _links, replays early candidates and finally runs the callback,
     * which starts the offer or answer creation.
     */
    final void onLinkInitialize(Link link) throws Exception
    {
        String newLinkPeerId = Global.<String>tryCast(link.getDynamicValue(_peerIdKey), String.class);
        Object newLinkPeerState = link.getDynamicValue(_peerStateKey);
        DoubleAction<Link, Object> callback = (DoubleAction<Link, Object>)link.getDynamicValue(_callbackKey);
        link.unsetDynamicValue(_callbackKey);
        Object state = link.getDynamicValue(_stateKey);

        link.setPeerId(newLinkPeerId);
        link.setPeerState(newLinkPeerState);
        link.setConference(this);
        link.copyFrom(this);

        attachEvents(link);

        // The link must be in _links before the replay. Otherwise receiveCandidate would find no
        // link and put the replayed candidates back into the early queue.
        synchronized (_linksLock)
        {
            HashMapExtensions.getItem(_links).put(link.getPeerId(), link);
        }

        ArrayList<Candidate> earlyCandidates = null;
        synchronized (_earlyCandidatesLock)
        {
            Holder<ArrayList<Candidate>> earlyCandidatesHolder = new Holder<ArrayList<Candidate>>(null);
            boolean foundEarlyCandidates = HashMapExtensions.tryGetValue(_earlyCandidates, link.getPeerId(), earlyCandidatesHolder);
            earlyCandidates = foundEarlyCandidates ? earlyCandidatesHolder.getValue() : null;
        }

        // Because the link is already stored, replayed candidates go straight to
        // addRemoteCandidate. A candidate arriving during the replay also goes to the link and not
        // into the list being removed.
        if (earlyCandidates != null)
        {
            for (Candidate earlyCandidate : earlyCandidates)
            {
                receiveCandidate(earlyCandidate, link.getPeerId());
            }

            synchronized (_earlyCandidatesLock)
            {
                HashMapExtensions.remove(_earlyCandidates, link.getPeerId());
            }
        }
        
        callback.invoke(link, state);
    }
    /**
     * Set through setSignalProvider. While it is null, offers, answers and candidates are not sent
     * anywhere; only the local handlers are raised.
     */
    private SignalProvider __signalProvider;

    private boolean onlyPrivateCandidates(Candidate[] candidates)
    {
        boolean trace = true;

        for (Candidate candidate : candidates)
        {
            CandidateType candidateType = candidate.getType();
            if (candidateType == null || !candidateType.equals(CandidateType.Private))
            {
                trace = false;
                break;
            }

            // the fifth field after "candidate:" is the connection address
            String address = StringExtensions.toLower(StringExtensions.split(candidate.getSdpCandidateAttribute().substring(StringExtensions.indexOf(candidate.getSdpCandidateAttribute(), "candidate:") + StringExtensions.getLength("candidate:")), new char[] { ' ' })[4]);

            if (!isPrivate(address))
            {
                trace = false;
                break;
            }
        }

        return trace;
    }

    /**
     * True only if every type is non-null and equals Private. An empty array gives true.
     */
    private boolean onlyPrivateCandidateTypes(CandidateType[] candidateTypes)
    {
        boolean trace = true;

        for (CandidateType candidateType : candidateTypes)
        {
            if (candidateType == null || !candidateType.equals(CandidateType.Private))
            {
                trace = false;
                break;
            }
        }

        return trace;
    }

    /**
     * Returns false when no link is stored for the peer. The link is removed from _links before
     * raiseDown, so any drop for the same peer that runs again finds no link and returns false.
     * isClosed is true when the link reported its own down event, and then close is not called
     * again.
     */
    private boolean performDropLink(String linkPeerId, Exception exception, String message, boolean timedOut, boolean isClosed, boolean isSwitchingRoles, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived) throws Exception
    {        
        Link link = getLink(linkPeerId);
        if (link == null)
        {
            return false;
        }

        synchronized (_linksLock)
        {
            HashMapExtensions.remove(_links, linkPeerId);
        }

        link.raiseDown(exception, message, timedOut, isSwitchingRoles, deadStreamDetected, relayFailureDetected, newOfferReceived);

        detachEvents(link);

        if (!isClosed)
        {
            link.close(new CloseArgs(message));
        }

        return true;
    }

    /**
     * Called for each local candidate the link gathers. raiseLinkCandidate sends the candidate to
     * the remote peer and tells the handlers.
     */
    final void processOnLinkCandidate(LinkCandidateArgs e)
    {
        try
        {
            raiseLinkCandidate(e);
        }
        catch(Exception ex)
        {
            Log.error("Could not raise link candidate.", ex);
        }
    }

    /**
     * The link reported itself down, so isClosed is true and the link is not closed a second time.
     * The link's reasons and flags are copied into the drop. Conference handlers are raised after
     * the drop, once the link has left _links.
     */
    final void processOnLinkDown(LinkDownArgs e) throws Exception
    {
        dropLink(e.getLink().getPeerId(), e.getException(), e.getReason(), false, true, e.getIsSwitchingRoles(), e.getDeadStreamDetected(), e.getRelayFailureDetected(), e.getNewOfferReceived());
        raiseLinkDown(e);
    }

    /**
     * No catch here, unlike the sibling methods. raiseLinkInit already catches handler exceptions,
     * and the adapter drops anything else.
     */
    final void processOnLinkInit(LinkInitArgs e)
    {
        raiseLinkInit(e);
    }

    final void processOnLinkLocalAddresses(LinkLocalAddressesArgs e)
    {
        try
        {
            raiseLinkLocalAddresses(e);
        }
        catch(Exception ex)
        {
            Log.error("Could not raise link local addresses.", ex);
        }
    }

    final void processOnLinkReceiveRTCP(LinkReceiveRTCPArgs e)
    {
        try
        {
            raiseLinkReceiveRTCP(e);
        }
        catch (Exception ex)
        {
            Log.error("Could not raise link-received RTCP packets.", ex);
        }
    }

    final void processOnLinkReceiveRTP(LinkReceiveRTPArgs e)
    {
        try
        {
            raiseLinkReceiveRTP(e);
        }
        catch (Exception ex)
        {
            Log.error("Could not raise link-received RTP packets.", ex);
        }
    }

    final void processOnLinkReceiveSCTP(LinkReceiveSCTPArgs e)
    {
        try
        {
            raiseLinkReceiveSCTP(e);
        }
        catch (Exception ex)
        {
            Log.error("Could not raise link-received SCTP packets.", ex);
        }
    }

    /**
     * Raises link-up only when this call removed the peer's timer and stopped it in time. If stop
     * fails, the timeout callback is already dropping the link, so the link is closed instead. If
     * no timer exists, the link was already dropped or timed out, and nothing is raised.
     */
    final void processOnLinkUp(LinkUpArgs e) throws Exception
    {
        TimeoutTimer timeoutTimer = getTimeoutTimer(e.getLink().getPeerId());
        if (timeoutTimer != null)
        {
            removeTimeoutTimer(e.getLink().getPeerId());
            if (timeoutTimer.stop())
            {
                raiseLinkUp(e);
            }
            else
            {
                e.getLink().close();
            }
        }
    }

    /**
     * Routes candidates delivered by the signal provider into the public receiveCandidate.
     */
    final void processReceivedCandidate(ReceiveCandidateArgs e) throws Exception
    {
        receiveCandidate(e.getCandidate(), e.getPeerId());
    }

    /**
     * Routes an offer or answer delivered by the signal provider, with the peer state it carries,
     * into receiveOfferAnswer.
     */
    final void processReceivedOfferAnswer(ReceiveOfferAnswerArgs e) throws Exception
    {
        receiveOfferAnswer(e.getOfferAnswer(), e.getPeerId(), e.getPeerState());
    }

    /**
     * First sends the candidate, with the link's peer id and state, through the signal provider,
     * then invokes the local handlers. A send failure goes to the unhandled-exception handlers,
     * and if none marks it handled it is rethrown asynchronously. The local handlers run even when
     * the send fails.
     */
    private void raiseLinkCandidate(LinkCandidateArgs e)
    {
        if (getSignalProvider() != null)
        {
            try
            {
                SendCandidateArgs sendCandidateArgs = new SendCandidateArgs();
                sendCandidateArgs.setCandidate(e.getCandidate());
                sendCandidateArgs.setPeerId(e.getLink().getPeerId());
                sendCandidateArgs.setPeerState(e.getLink().getPeerState());
                getSignalProvider().sendCandidate(sendCandidateArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "SignalProvider -> SendOfferAnswer");
                }
            }
        }

        // Every raise method puts the conference and its dynamic properties on the args before
        // invoking handlers.
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkCandidateArgs> onLinkCandidate = _onLinkCandidate;
        if (onLinkCandidate != null)
        {
            try
            {
                onLinkCandidate.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkCandidate");
                }
            }
        }
    }

    /**
     * Called from processOnLinkDown after the link has been dropped and removed from _links.
     */
    private void raiseLinkDown(LinkDownArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        // The local copy keeps the check and the invoke on the same chain, even if a handler is
        // removed between them on another thread.
        SingleAction<LinkDownArgs> onLinkDown = _onLinkDown;
        if (onLinkDown != null)
        {
            try
            {
                onLinkDown.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkDown");
                }
            }
        }
    }

    private void raiseLinkInit(LinkInitArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkInitArgs> onLinkInit = _onLinkInit;
        if (onLinkInit != null)
        {
            try
            {
                onLinkInit.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkInit");
                }
            }
        }
    }

    private void raiseLinkLocalAddresses(LinkLocalAddressesArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkLocalAddressesArgs> onLinkLocalAddresses = _onLinkLocalAddresses;
        if (onLinkLocalAddresses != null)
        {
            try
            {
                onLinkLocalAddresses.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkLocalAddresses");
                }
            }
        }
    }

    /**
     * Unlike the other raise methods, this one builds a fresh LinkOfferAnswerArgs, because it
     * receives the link and the offer or answer instead of ready-made args. Sending comes first
     * and the handlers second. A failure in either step is reported on its own.
     */
    private void raiseLinkOfferAnswer(Link link, OfferAnswer offerAnswer)
    {
        if (getSignalProvider() != null)
        {
            try
            {
                SendOfferAnswerArgs sendOfferAnswerArgs = new SendOfferAnswerArgs();
                sendOfferAnswerArgs.setOfferAnswer(offerAnswer);
                sendOfferAnswerArgs.setPeerId(link.getPeerId());
                sendOfferAnswerArgs.setPeerState(link.getPeerState());
                getSignalProvider().sendOfferAnswer(sendOfferAnswerArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "SignalProvider -> SendOfferAnswer");
                }
            }
        }

        SingleAction<LinkOfferAnswerArgs> onLinkOfferAnswer = _onLinkOfferAnswer;
        if (onLinkOfferAnswer != null)
        {
            try
            {
                LinkOfferAnswerArgs linkOfferAnswerArgs = new LinkOfferAnswerArgs();
                linkOfferAnswerArgs.setConference(this);
                linkOfferAnswerArgs.setLink(link);
                linkOfferAnswerArgs.setOfferAnswer(offerAnswer);
                linkOfferAnswerArgs.setDynamicProperties(super.getDynamicProperties());
                onLinkOfferAnswer.invoke(linkOfferAnswerArgs);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkOfferAnswer");
                }
            }
        }
    }

    private void raiseLinkReceiveRTCP(LinkReceiveRTCPArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveRTCPArgs> onLinkReceiveRTCP = _onLinkReceiveRTCP;
        if (onLinkReceiveRTCP != null)
        {
            try
            {
                onLinkReceiveRTCP.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkReceiveRTCP");
                }
            }
        }
    }

    private void raiseLinkReceiveRTP(LinkReceiveRTPArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveRTPArgs> onLinkReceiveRTP = _onLinkReceiveRTP;
        if (onLinkReceiveRTP != null)
        {
            try
            {
                onLinkReceiveRTP.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkReceiveRTP");
                }
            }
        }
    }

    private void raiseLinkReceiveSCTP(LinkReceiveSCTPArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkReceiveSCTPArgs> onLinkReceiveSCTP = _onLinkReceiveSCTP;
        if (onLinkReceiveSCTP != null)
        {
            try
            {
                onLinkReceiveSCTP.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkReceiveSCTP");
                }
            }
        }
    }

    private void raiseLinkUp(LinkUpArgs e)
    {
        e.setConference(this);
        e.setDynamicProperties(super.getDynamicProperties());

        SingleAction<LinkUpArgs> onLinkUp = _onLinkUp;
        if (onLinkUp != null)
        {
            try
            {
                onLinkUp.invoke(e);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    AsyncException.asyncThrow(ex, "Conference -> OnLinkUp");
                }
            }
        }
    }

    /**
     * Returns false when no handler is registered. When a handler throws, that exception is
     * rethrown asynchronously, and the Handled flag is still read from the args. The caller
     * rethrows the original exception only when this returns false.
     */
    private boolean raiseUnhandledException(Exception exception)
    {
        boolean handled = false;

        SingleAction<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;
        if (onUnhandledException != null)
        {
            UnhandledExceptionArgs unhandledExceptionArgs = new UnhandledExceptionArgs();
            unhandledExceptionArgs.setException(exception);

            try
            {
                onUnhandledException.invoke(unhandledExceptionArgs);
            }
            catch (Exception ex)
            {
                AsyncException.asyncThrow(ex, "Conference -> OnUnhandledException");
            }

            handled = unhandledExceptionArgs.getHandled();
        }

        return handled;
    }

    /**
     * With no stored link, the candidate is queued under its peer id, and the list is created for
     * the first one. For example, two candidates for "p1" arriving before its link get replayed in
     * order by onLinkInitialize.
     */
    public void receiveCandidate(Candidate candidate, String peerId) throws Exception
    {
        Link link = getLink(peerId);

        if (link == null)
        {
            ArrayList<Candidate> existingCandidates;

            synchronized (_earlyCandidatesLock)
            {
                Holder<ArrayList<Candidate>> existingCandidatesHolder = new Holder<ArrayList<Candidate>>(null);
                boolean existingCandidatesFound = HashMapExtensions.tryGetValue(_earlyCandidates, peerId, existingCandidatesHolder);
                existingCandidates = existingCandidatesHolder.getValue();
                if (!existingCandidatesFound)
                {
                    existingCandidates = new ArrayList<Candidate>();
                    HashMapExtensions.getItem(_earlyCandidates).put(peerId, existingCandidates);
                }
                existingCandidates.add(candidate);
            }

            Log.debug("Candidate cached for future link that does not yet exist.");

            return;
        }

        link.addRemoteCandidate(candidate);
    }

    /**
     * Same as the three-argument form with no peer state, and the boolean result is discarded.
     */
    public void receiveOfferAnswer(OfferAnswer offerAnswer, String peerId) throws Exception
    {
        receiveOfferAnswer(offerAnswer, peerId, null);
    }

    /**
     * The whole decision runs under _linksLock, so a local link() for the same peer cannot
     * interleave. The nested locks taken by getLink and dropLink are the same reentrant monitor.
     * Returns false when an offer is ignored in favour of the local offer, or when an answer
     * arrives with no link, and true otherwise.
     */
    public boolean receiveOfferAnswer(OfferAnswer offerAnswer, String peerId, Object peerState) throws Exception
    {
        synchronized (_linksLock)
        {
            Link link = getLink(peerId);

            if (offerAnswer.getIsOffer())
            {
                if (link != null) //existing link detected
                {
                    // An opened link is dropped with newOfferReceived set, and a fresh link is
                    // built for the new offer.
                    if (link.getIsOpened()) //link opened, refresh it
                    {
                        dropLink(peerId, new Exception("Peer is offering new link."), null, false, false, false, false, false, true);
                    }
                    else //link not opened, try competing offer logic
                    {
                        // Both sides offered at once. The side whose tie-breaker compares greater
                        // keeps its offer and ignores the incoming one. If the remote tie-breaker
                        // is null, or the local one does not compare greater, the local link is
                        // dropped with isSwitchingRoles set and this side answers.
                        if (offerAnswer.getTieBreaker() != null && link.getTieBreaker().compareTo(offerAnswer.getTieBreaker()) > 0)
                        {
                            Log.debug("Competing offer detected/ignored. Other side will switch to answering role.");
                            return false;
                        }

                        dropLink(peerId, new Exception("Competing offer detected. Switching to answering role."), "Competing offer detected. Switching to answering role.", false, false, true, false, false, false);
                    }
                }

                // The offer travels as the cacheLink state and comes back as the callback's second
                // argument. If the link limit blocks creation, the callback gets a null link and
                // the offer is dropped, but true is still returned.
                cacheLink(peerId, peerState, new DoubleAction<Link, Object>() {
                    public void invoke(Link link, Object offerAnswer)
                    {
                        try
                        {
                            receiveOfferAnswerCacheLinkCallback(link, offerAnswer);
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                }, offerAnswer);
            }
            else
            {
                if (link == null)
                {
                    Log.warn("Answer received, but no link exists!");
                    return false;
                }

                // An answer completes a link this side offered. It is passed with no success
                // callback, so nothing more is created after it is accepted.
                accept(link, offerAnswer, null);
            }

            return true;
        }
    }

    /**
     * Runs once the remote offer is accepted, and creates and sends the answer, which also starts
     * the timeout timer.
     */
    final void receiveOfferAnswerCacheLinkAcceptCallback(AcceptSuccessArgs e) throws Exception
    {
        createAndSendAnswer(e.getLink());
    }

    /**
     * A null link means the link limit stopped cacheLink, so the offer is dropped.
     */
    final void receiveOfferAnswerCacheLinkCallback(Link link, Object offerAnswer) throws Exception
    {
        if (link != null)
        {
            accept(link, (OfferAnswer)offerAnswer, new SingleAction<AcceptSuccessArgs>() {
                public void invoke(AcceptSuccessArgs e)
                {
                    try
                    {
                        receiveOfferAnswerCacheLinkAcceptCallback(e);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            });
        }
    }

    /**
     * Removes one handler from the chain. The other remove methods work the same way.
     */
    public void removeOnLinkCandidate(SingleAction<LinkCandidateArgs> value)
    {
        _onLinkCandidate = Delegate.remove(_onLinkCandidate, value);
    }

    public void removeOnLinkDown(SingleAction<LinkDownArgs> value)
    {
        _onLinkDown = Delegate.remove(_onLinkDown, value);
    }

    public void removeOnLinkInit(SingleAction<LinkInitArgs> value)
    {
        _onLinkInit = Delegate.remove(_onLinkInit, value);
    }

    public void removeOnLinkLocalAddresses(SingleAction<LinkLocalAddressesArgs> value)
    {
        _onLinkLocalAddresses = Delegate.remove(_onLinkLocalAddresses, value);
    }

    public void removeOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
    {
        _onLinkOfferAnswer = Delegate.remove(_onLinkOfferAnswer, value);
    }

    public void removeOnLinkReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
    {
        _onLinkReceiveRTCP = Delegate.remove(_onLinkReceiveRTCP, value);
    }

    public void removeOnLinkReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
    {
        _onLinkReceiveRTP = Delegate.remove(_onLinkReceiveRTP, value);
    }

    public void removeOnLinkReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value)
    {
        _onLinkReceiveSCTP = Delegate.remove(_onLinkReceiveSCTP, value);
    }

    public void removeOnLinkUp(SingleAction<LinkUpArgs> value)
    {
        _onLinkUp = Delegate.remove(_onLinkUp, value);
    }

    public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = Delegate.remove(_onUnhandledException, value);
    }

    /**
     * The result tells whether a timer was stored. Callers in this class ignore it.
     */
    private boolean removeTimeoutTimer(String linkPeerId)
    {
        synchronized (_timeoutTimersLock)
        {
            return HashMapExtensions.remove(_timeoutTimers, linkPeerId);
        }
    }

    /**
     * Sends to every current link and returns each link's result keyed by its peer id.
     */
    public IntegerMap sendRTCP(Stream stream, RTCPPacket packet) throws Exception 
    {
        return sendRTCP(stream, new RTCPPacket[] { packet });
    }

    public int sendRTCP(Stream stream, RTCPPacket packet, String peerId) throws Exception
    {
        return sendRTCP(stream, new RTCPPacket[] { packet }, peerId);
    }

    /**
     * Returns -1 when no link exists for the peer, and otherwise the link's own result.
     */
    public int sendRTCP(Stream stream, RTCPPacket[] packets, String peerId) throws Exception
    {
        Link link = getLink(peerId);
        if (link != null)
        {
            return link.sendRTCP(stream, packets);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Works on a getLinks snapshot. An exception from one link's send propagates and skips the
     * links after it.
     */
    public IntegerMap sendRTCP(Stream stream, RTCPPacket[] packets) throws Exception 
    {
        Link[] links = getLinks();
        IntegerMap result = new IntegerMap();

        for(Link link : links)
        {
            HashMapExtensions.getItem(result).put(link.getPeerId(), link.sendRTCP(stream, packets));
        }

        return result;
    }

    /**
     * Returns -1 when no link exists for the peer, and otherwise the link's result.
     */
    public int sendRTP(Stream stream, StreamFormat format, RTPPacket packet, String peerId) throws Exception
    {
        Link link = getLink(peerId);
        if (link != null)
        {
            return link.sendRTP(stream, format, packet);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Works on a getLinks snapshot, like the RTCP broadcast, and returns each link's result keyed
     * by its peer id.
     */
    public IntegerMap sendRTP(Stream stream, StreamFormat format, RTPPacket packet) throws Exception 
    {
        Link[] links = getLinks();
        IntegerMap result = new IntegerMap();

        for(Link link : links)
        {
            HashMapExtensions.getItem(result).put(link.getPeerId(), link.sendRTP(stream, format, packet));
        }

        return result;
    }

    /**
     * Returns false only when no link exists for the peer. The send itself reports no result here.
     */
    public boolean sendSCTP(SendSCTPArgs e, String peerId)
    {
        Link link = getLink(peerId);
        if (link != null)
        {
            link.sendSCTP(e);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The same args object goes to every link in the snapshot.
     */
    public void sendSCTP(SendSCTPArgs e) 
    {
        Link[] links = getLinks();

        for(Link link : links)
        {
            link.sendSCTP(e);
        }
    }

    /**
     * Checked only when cacheLink creates a link. Links already stored stay when the limit is
     * lowered.
     */
    public void setMaxLinks(int value)
    {
        _maxLinks = value;
    }
    private int _maxLinks;

    /**
     * Read in cacheLink, so it affects only links built after the change.
     */
    public void setRandomizeServers(boolean value)
    {
        _randomizeServers = value;
    }
    private boolean _randomizeServers;

    /**
     * The old provider is detached before the swap, so it stops feeding offers and candidates into
     * this conference. Null is allowed and simply leaves nothing attached.
     */
    public void setSignalProvider(SignalProvider value)
    {
        detachSignalEvents();
        __signalProvider = value;
        attachSignalEvents();
    }

    /**
     * Read each time createAndSend starts a timer. A negative value is logged as disabled.
     */
    public void setTimeout(int value)
    {
        _timeout = value;
    }
    private int _timeout;

    /**
     * Builds a diagnostic message from what the link did not reach and logs further checks that
     * are not added to the message. It then drops the link with timedOut set, so dropLink does not
     * try to stop the timer that is running this callback. For example, a peer that was never
     * reached, with servers given but none answering, produces the base message followed by both
     * reasons.
     */
    final void timerTimeoutCallback(Object state) throws Exception
    {
        Link link = (Link)state;
        String message = "Link timed out before a connection could be made.";

        // Servers count as provided only when the array is non-null and non-empty. Otherwise the
        // server hint below tells the user that no STUN/TURN server was given.
        boolean serversProvided = super.getServerAddresses() != null && ArrayExtensions.getLength(super.getServerAddresses()) > 0;

        if (!link.getReachedPeer()) 
        {
            Log.warn("No SDP messages were received from the signalling server (the peer could not be reached).");
            message = StringExtensions.format("{0} {1}", message, "No SDP messages were received from the signalling server (the peer could not be reached).");
        }

        if (!link.getReachedServer())
        {
            if (serversProvided)
            {
                Log.warn("No responses were received from the STUN/TURN server (the server could not be reached).");
                message = StringExtensions.format("{0} {1}", message, "No responses were received from the STUN/TURN server (the server could not be reached).");
            }
            else
            {
                Log.warn("A STUN/TURN server was not provided - make sure this device has a publicly-accessible IP address.");
                message = StringExtensions.format("{0} {1}", message, "A STUN/TURN server was not provided - make sure this device has a publicly-accessible IP address.");
            }
        }

        if (link.getLocalOfferAnswer() == null)
        {
            Log.error("A local offer/answer was not created!");
        }

        if (link.getRemoteOfferAnswer() == null)
        {
            Log.error("A remote offer/answer was not received!");
        }

        // A non-empty set whose types are all Private is an error when every address also has a
        // private prefix, and only a warning otherwise.
        if (ArrayExtensions.getLength(link.getAllLocalCandidates()) == 0)
        {
            Log.error("No local candidates were created!");
        }
        else if (onlyPrivateCandidateTypes(link.getAllLocalCandidateTypes()))
        {
            if (onlyPrivateCandidates(link.getAllLocalCandidates()))
            {
                Log.error("All local candidates were in the private IP range.");
            }
            else
            {
                Log.warn("All local candidates were private.");
            }
        }

        if (ArrayExtensions.getLength(link.getAllRemoteCandidates()) == 0)
        {
            Log.error("No remote candidates were received!");
        }
        else if (onlyPrivateCandidateTypes(link.getAllRemoteCandidateTypes()))
        {
            if (onlyPrivateCandidates(link.getAllRemoteCandidates()))
            {
                Log.error("All remote candidates were in the private IP range.");
            }
            else
            {
                Log.warn("All remote candidates were private.");
            }
        }

        dropLink(link.getPeerId(), new Exception(message), null, true, false, false, false, false, false);
    }

    /**
     * Returns null when no timer is stored for the peer, for example after dropLink or
     * processOnLinkUp has removed it.
     */
    private TimeoutTimer getTimeoutTimer(String linkPeerId)
    {
        synchronized (_timeoutTimersLock)
        {
            Holder<TimeoutTimer> timeoutTimer = new Holder<TimeoutTimer>(null);
            boolean existingItem = HashMapExtensions.tryGetValue(_timeoutTimers, linkPeerId, timeoutTimer);
            return existingItem ? timeoutTimer.getValue() : null;
        }
    }
    /**
     * At most one timer for each peer id, added by addTimeoutTimer and removed on link-up or drop.
     */
    private HashMap<String, TimeoutTimer> _timeoutTimers = new HashMap<String, TimeoutTimer>();
    private Object _timeoutTimersLock = new Object();

    /**
     * Matched with startsWith in isPrivate against addresses taken from candidate lines.
     */
    private String[] _privatePrefixes = new String[] {
        "127.",  // 127.0.0.1 - 127.255.255.254
        "10.",   // 10.0.0.0 - 10.255.255.254
        "172.16",// 172.16.0.0 - 172.16.255.254
        "172.17",// 172.17.0.0 - 172.17.255.254
        "172.18",// 172.18.0.0 - 172.18.255.254
        "172.19",// 172.19.0.0 - 172.19.255.254
        "172.20",// 172.20.0.0 - 172.20.255.254
        "172.21",// 172.21.0.0 - 172.21.255.254
        "172.22",// 172.22.0.0 - 172.22.255.254
        "172.23",// 172.23.0.0 - 172.23.255.254
        "172.24",// 172.24.0.0 - 172.24.255.254
        "172.25",// 172.25.0.0 - 172.25.255.254
        "172.26",// 172.26.0.0 - 172.26.255.254
        "172.27",// 172.27.0.0 - 172.27.255.254
        "172.28",// 172.28.0.0 - 172.28.255.254
        "172.29",// 172.29.0.0 - 172.29.255.254
        "172.30",// 172.30.0.0 - 172.30.255.254
        "172.31",// 172.31.0.0 - 172.31.255.254
        "192.168.",// 192.168.0.0 - 192.168.255.254
        "::1",   // ::1
        "fc",    // fc00::/8
        "fd"     // fd00::/8
    };

    /**
     * Replaces any existing link for the peer by default.
     */
    public boolean link(String newLinkPeerId, Object newLinkPeerState) throws Exception
    {
        return link(newLinkPeerId, newLinkPeerState, true);
    }

    public boolean link(String newLinkPeerId) throws Exception
    {
        return link(newLinkPeerId, null);
    }

    /**
     * Runs under _linksLock. If a link for the peer is stored, it either returns false or unlinks
     * it first. A link still initializing is not yet in _links, so it is not seen here. Returns
     * true once a link has been requested, even when the link limit means cacheLink builds none.
     */
    public boolean link(String newLinkPeerId, Object newLinkPeerState, boolean replace) throws Exception
    {
        synchronized (_linksLock)
        {
            if (_links.containsKey(newLinkPeerId))
            {
                if (!replace)
                {
                    return false;
                }
                unlink(newLinkPeerId, "New link requested.");
            }

            cacheLink(newLinkPeerId, newLinkPeerState, new DoubleAction<Link, Object>() {
                public void invoke(Link link, Object state)
                {
                    try
                    {
                        linkCacheLinkCallback(link, state);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }, null);

            return true;
        }
    }

    /**
     * Starts the offer for a link created by link(). A null link means the link limit was reached,
     * and nothing is sent.
     */
    final void linkCacheLinkCallback(Link link, Object state) throws Exception
    {
        if (link != null)
        {
            createAndSendOffer(link);
        }
    }

    /**
     * The exception text gets the reason in brackets, for example "New link requested." gives
     * "Unlink invoked. (New link requested.)", while the drop message gets the bare reason.
     * Returns whether this call did the drop.
     */
    public boolean unlink(String linkPeerId, String linkReason) throws Exception
    {
        String reason = "Unlink invoked.";
        if (!StringExtensions.isNullOrEmpty(linkReason)) reason = StringExtensions.concat(reason, " (", linkReason, ")");

        return dropLink(linkPeerId, new Exception(reason), linkReason, false, false, false, false, false, false);
    }

    public boolean unlink(String linkPeerId) throws Exception
    {
        return unlink(linkPeerId, null);
    }

    /**
     * Peer ids are copied under the lock and unlinked outside the loop over the map, so the
     * removals done by dropLink do not change the collection being iterated.
     */
    public void unlinkAll(String linkReason) throws Exception
    {
        List<String> peerIds = new ArrayList<String>();

        Collection<String> keys;
        synchronized (_linksLock)
        {
            keys = HashMapExtensions.getKeys(_links);
            for (String key : keys)
                peerIds.add(key);
        }

        for (String peerId : peerIds)
        {
            unlink(peerId, linkReason);
        }
    }

    public void unlinkAll() throws Exception
    {
        unlinkAll(null);
    }
}
