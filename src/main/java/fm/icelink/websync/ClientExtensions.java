/*
 * Bridges a WebSync chat client and an IceLink conference, so that IceLink peers exchange offers,
 * answers and candidates as WebSync messages. joinConference builds a State and stores it on the
 * client under both the conference channel and the per-instance channel, and on the conference
 * under a fixed key. It then joins both channels with handlers that call back into the static
 * methods here, and each handler finds the same State again by channel name or by conference key.
 * Remote joins start links, tagged messages on the instance channel feed the conference, and the
 * conference's own offer/answer and candidate events are published through the State. The raise
 * helpers turn WebSync event args into conference-level args and call the user's callbacks, the
 * success or failure callback first and then the complete callback.
 */
package fm.icelink.websync;

import fm.AsyncException;
import fm.Global;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.OfferAnswer;
import fm.websync.BaseSuccessArgs;
import fm.websync.Record;
import fm.websync.chat.JoinArgs;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveArgs;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

import java.util.HashMap;

/**
 * Holds only static members, and it is abstract, so it is never instantiated. All per-conference
 * data lives in State objects attached to the client and conference rather than in fields here.
 */
public abstract class ClientExtensions {

    /**
     * Created once and shared, so the same object that onJoinSuccess adds to a conference can
     * later be removed by reference in onJoinSuccess and onLeaveSuccess. Exceptions from the
     * handler are discarded, so a failed publish never reaches the conference code that raised the
     * event.
     */
    private static SingleAction<LinkOfferAnswerArgs> _onLinkOfferAnswerEvent = new SingleAction<LinkOfferAnswerArgs>() {
        public void invoke(LinkOfferAnswerArgs args) {
            try { ClientExtensions.onLinkOfferAnswer(args); }
            catch (Exception ex) {}
        }
    };

    /**
     * Shared candidate handler, kept as a single instance for the same add/remove pairing as the
     * offer/answer handler above. Its exceptions are dropped in the same way.
     */
    private static SingleAction<LinkCandidateArgs> _onLinkCandidateEvent = new SingleAction<LinkCandidateArgs>() {
        public void invoke(LinkCandidateArgs args) {
            try { ClientExtensions.onLinkCandidate(args); }
            catch (Exception ex) {}
        }
    };

    /**
     * Validates the arguments, records every callback and option on a new State, attaches that
     * State, and joins the conference and instance channels in one chat join. It throws before
     * touching the client when the channel is null or empty (checked first) or when the conference
     * is null. The join result comes from the chat join call, and the user's callbacks fire later
     * from the handlers wired below.
     */
    public static fm.websync.Client joinConference(fm.websync.Client client, JoinConferenceArgs args) throws Exception {
        Conference conference = args.getConference();
        String conferenceChannel = args.getConferenceChannel();
        if (StringExtensions.isNullOrEmpty(conferenceChannel)) {
            throw new Exception("Conference channel cannot be null.");
        }
        if (conference == null) {
            throw new Exception("Conference cannot be null.");
        }

        // create state
        State state = new State();
        state.setClient(client);
        state.setConference(conference);
        state.setConferenceChannel(conferenceChannel);
        state.setOnJoinSuccess(args.getOnSuccess());
        state.setOnJoinFailure(args.getOnFailure());
        state.setOnJoinComplete(args.getOnComplete());
        state.setOnJoinReceive(args.getOnReceive());
        state.setUnlinkExistingOnUserJoin(args.getUnlinkExistingOnUserJoin());
        state.setUnlinkOnUserLeave(args.getUnlinkOnUserLeave());
        state.setJoinShouldLink(args.getShouldLink());
                
        // attach state to WebSync client and IceLink conference objects
        client.setDynamicValue(state.getConferenceChannel(), state);
        // Storing the same State under both channel names lets every WebSync handler resolve it
        // from args.getChannel(), whichever of the two channels raised the event. The conference
        // key lets the IceLink-side handlers find it from the conference alone.
        client.setDynamicValue(state.getInstanceChannel(), state);
        conference.setDynamicValue(fm.icelink.websync.State.getConferenceKey(), state);
        
        // wire up WebSync event handlers
        JoinArgs joinArgs = new JoinArgs(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
        // The instance id becomes this client's user id, so remote peers see it as remoteUserId
        // when they link and when they send signalling to this client.
        joinArgs.setUserId(state.getInstanceId());
        // This fixed nickname marks the client as an IceLink peer. onUserJoin, onUserLeave and
        // onJoinReceive compare remote nicknames with the same literal to tell IceLink peers from
        // plain WebSync clients.
        joinArgs.setUserNickname("fm.icelink.websync");
        joinArgs.setRequestUrl(args.getRequestUrl());
        joinArgs.setSynchronous(args.getSynchronous());
        // Each wrapper delegates to a static handler and discards any exception it throws.
        // raiseJoinReceive has no catch of its own, so exceptions from the user's onReceive
        // callback end in the wrapper around onJoinReceive.
        joinArgs.setOnSuccess(new SingleAction<JoinSuccessArgs>() {
            public void invoke(JoinSuccessArgs args) {
                try { ClientExtensions.onJoinSuccess(args); }
                catch (Exception ex) {}
            }
        });
        joinArgs.setOnFailure(new SingleAction<JoinFailureArgs>() {
            public void invoke(JoinFailureArgs args) {
                try { ClientExtensions.onJoinFailure(args); }
                catch (Exception ex) {}
            }
        });
        joinArgs.setOnReceive(new SingleAction<JoinReceiveArgs>() {
            public void invoke(JoinReceiveArgs args) {
                try { ClientExtensions.onJoinReceive(args); }
                catch (Exception ex) {}
            }
        });
        joinArgs.setOnUserJoin(new SingleAction<UserJoinArgs>() {
            public void invoke(UserJoinArgs args) {
                try { ClientExtensions.onUserJoin(args); }
                catch (Exception ex) {}
            }
        });
        joinArgs.setOnUserLeave(new SingleAction<UserLeaveArgs>() {
            public void invoke(UserLeaveArgs args) {
                try { ClientExtensions.onUserLeave(args); }
                catch (Exception ex) {}
            }
        });

        // copy dynamic properties and inherited extensions
        joinArgs.setDynamicProperties(args.getDynamicProperties());
        joinArgs.copyExtensions(args);
        
        // join conference channels
        return fm.websync.chat.ClientExtensions.join(client, joinArgs);
    }

    /**
     * Two paths. When no State is stored for the channel, no leave request is sent; success is
     * reported at once through a temporary State that holds only the channel and the callbacks.
     * Otherwise the callbacks are stored on the existing State and both channels are left. The
     * result is the value from the chat leave call on the second path, and the client that was
     * passed in on the first.
     */
    public static fm.websync.Client leaveConference(fm.websync.Client client, LeaveConferenceArgs args) throws Exception {
        String conferenceChannel = args.getConferenceChannel();
        if (StringExtensions.isNullOrEmpty(conferenceChannel)) {
            throw new Exception("Conference channel cannot be null.");
        }
        
        // get state
        State state = Global.tryCast(client.getDynamicValue(conferenceChannel), State.class);
        if (state == null) {
            // no state for this channel, so raise the success callback directly
            LeaveSuccessArgs leaveSuccessArgs = new LeaveSuccessArgs();
            leaveSuccessArgs.setClient(client);

            // copy dynamic properties and inherited extensions
            leaveSuccessArgs.setDynamicProperties(args.getDynamicProperties());
            leaveSuccessArgs.copyExtensions(args);

            // create state
            State newState = new State();
            // The temporary State has no conference, which raiseLeaveSuccess never needs, so it is
            // enough for firing the success and complete callbacks.
            newState.setClient(client);
            newState.setConferenceChannel(conferenceChannel);
            newState.setOnLeaveSuccess(args.getOnSuccess());
            newState.setOnLeaveFailure(args.getOnFailure());
            newState.setOnLeaveComplete(args.getOnComplete());
            
            // raise leave success (implicitly raises leave complete)
            raiseLeaveSuccess(newState, leaveSuccessArgs);
        }
        else {
            // assign callbacks to state
            state.setUnlinkAllOnLeaveSuccess(args.getUnlinkAllOnSuccess());
            // Callbacks go on the shared State rather than into closures, because onLeaveSuccess
            // and onLeaveFailure reach them only by looking the State up again. A second leave
            // call made before the first completes replaces them.
            state.setOnLeaveSuccess(args.getOnSuccess());
            state.setOnLeaveFailure(args.getOnFailure());
            state.setOnLeaveComplete(args.getOnComplete());
            
            // wire up WebSync event handlers
            LeaveArgs leaveArgs = new LeaveArgs(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
            leaveArgs.setRequestUrl(args.getRequestUrl());
            leaveArgs.setSynchronous(args.getSynchronous());
            leaveArgs.setOnSuccess(new SingleAction<LeaveSuccessArgs>() {
                public void invoke(LeaveSuccessArgs args) {
                    try { ClientExtensions.onLeaveSuccess(args); }
                    catch (Exception ex) {}
                }
            });
            leaveArgs.setOnFailure(new SingleAction<LeaveFailureArgs>() {
                public void invoke(LeaveFailureArgs args) {
                    try { ClientExtensions.onLeaveFailure(args); }
                    catch (Exception ex) {}
                }
            });

            // copy dynamic properties and inherited extensions
            leaveArgs.setDynamicProperties(args.getDynamicProperties());
            leaveArgs.copyExtensions(args);

            // leave conference channels
            client = fm.websync.chat.ClientExtensions.leave(client, leaveArgs);
        }
        return client;
    }

    /**
     * Removes all three stored entries before calling the user's callback, so a later
     * leaveConference on this channel takes the no-State path. The conference reference is cleared
     * only after raiseJoinFailure returns, and raiseJoinFailure itself uses only the channel and
     * callbacks.
     */
    static void onJoinFailure(JoinFailureArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null) {
            // remove state from WebSync client and IceLink conference objects
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());
            state.getConference().unsetDynamicValue(fm.icelink.websync.State.getConferenceKey());

            // invoke callback
            raiseJoinFailure(state, args);

            // clear the conference reference after the callback has run
            state.setConference(null);
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not join the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    /**
     * Routes each incoming message. It is treated as signalling only when it arrives on a channel
     * other than the conference channel, comes from a sender with the IceLink nickname, and
     * carries the offer/answer tag or the candidate tag. For example, a candidate-tagged message
     * from an IceLink peer on the instance channel goes to receiveCandidate. The same message on
     * the conference channel goes to the user's onReceive.
     */
    static void onJoinReceive(JoinReceiveArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null) {
            String channel = args.getChannel();
            // Null-safe comparison: when channel is null it compares references, otherwise it uses
            // equals. The branch runs for any channel other than the conference channel.
            if (channel == null ? channel != state.getConferenceChannel() : !channel.equals(state.getConferenceChannel())) {
                String remoteUserId = args.getPublishingUser().getUserId();
                String remoteNickname = args.getPublishingUser().getUserNickname();
                if ("fm.icelink.websync".equals(remoteNickname)) {
                    String tag = args.getTag();
                    // Same null-safe pattern, applied to the tag against the offer/answer tag, and
                    // below against the candidate tag.
                    if (tag == null ? tag == State.getOfferAnswerTag() : tag.equals(State.getOfferAnswerTag())) {
                        // get boundRecords and offerAnswer
                        HashMap<String, Record> boundRecords = args.getPublishingUser().getBoundRecords();
                        OfferAnswer offerAnswer = OfferAnswer.fromJson(args.getDataJson());
                        // An incoming offer first goes through the shouldLink callback with
                        // initiator false, because the remote side started the exchange. An answer
                        // is passed to the conference without asking.
                        if (offerAnswer.getIsOffer()) {
                            // only create an answer if shouldLink callback says yes
                            boolean shouldLink = raiseShouldLink(
                                state, args,
                                remoteUserId,
                                boundRecords,
                                false
                            );
                            if (shouldLink) {
                                state.getConference().receiveOfferAnswer(offerAnswer, remoteUserId, boundRecords);
                            }
                            else {
                                Log.debug("A remote WebSync client sent an offer, but an answer will not be created (denied by user code).");
                            }
                        }
                        else {
                            state.getConference().receiveOfferAnswer(offerAnswer, remoteUserId, boundRecords);
                        }
                    }
                    else if (tag == null ? tag == State.getCandidateTag() : tag.equals(State.getCandidateTag())) {
                        // get candidate
                        Candidate candidate = Candidate.fromJson(args.getDataJson());
                        // Candidates are not gated by shouldLink; they go straight to the
                        // conference keyed by the sender's user id.
                        state.getConference().receiveCandidate(candidate, remoteUserId);
                    }
                    else {
                        // if tag is not offer answer, candidate then trigger onReceive from here
                        raiseJoinReceive(state, args);
                    }
                }
                else {
                    // other nickname means message is from a plain WebSync client, trigger onReceive from here
                    raiseJoinReceive(state, args);
                }
            }
            else {
                // conference channel, trigger onReceive from here
                raiseJoinReceive(state, args);
            }
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync received a message, but without an extension state, the message must be discarded.");
        }
    }

    /**
     * Registers the IceLink handlers only once the join has succeeded. Removing each handler
     * before adding it means that if this runs more than once for the same conference, each
     * handler stays registered a single time. The user's success and complete callbacks follow.
     */
    static void onJoinSuccess(JoinSuccessArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null) {
            // wire up IceLink event handlers
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().addOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().addOnLinkCandidate(_onLinkCandidateEvent);
            
            // invoke callback
            raiseJoinSuccess(state, args);
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync joined the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    static void onLeaveFailure(LeaveFailureArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null) {
            // invoke callback
            raiseLeaveFailure(state, args);
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not leave the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    /**
     * Order matters here. The IceLink handlers are removed first so that no further signalling is
     * published, then the stored State entries are removed, links are optionally dropped, and the
     * user's callbacks run. The conference reference is cleared last, after raiseLeaveSuccess has
     * finished with it.
     */
    static void onLeaveSuccess(LeaveSuccessArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null) {
            // remove event handlers
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);

            // remove state from client objects
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());
            state.getConference().unsetDynamicValue(fm.icelink.websync.State.getConferenceKey());
            
            // destroy all remote peers
            if (state.getUnlinkAllOnLeaveSuccess()) {
                // Runs only when unlinkAllOnSuccess was set in leaveConference; otherwise existing
                // links stay up after the channels are left.
                state.getConference().unlinkAll("Local WebSync client left the conference.");
            }
            
            // invoke callback
            raiseLeaveSuccess(state, args);
            
            // clear the conference reference
            state.setConference(null);
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync left the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    /**
     * Raised by the conference for a local candidate meant for a particular peer. The State is
     * found through the conference key, not a channel, and the candidate is published addressed by
     * that peer's instance id.
     */
    static void onLinkCandidate(LinkCandidateArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getConference().getDynamicValue(fm.icelink.websync.State.getConferenceKey()), State.class);
        if (state != null) {
            state.publishCandidate(BaseLinkArgsExtensions.getPeerClient(args).getInstanceId(), args.getCandidate());
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated a candidate, but without an extension state, the candidate must be discarded.");
        }
    }

    /**
     * Counterpart of onLinkCandidate for offers and answers produced by the conference, addressed
     * the same way by the peer's instance id.
     */
    static void onLinkOfferAnswer(LinkOfferAnswerArgs args) throws Exception {
        // get state
        State state = Global.tryCast(args.getConference().getDynamicValue(fm.icelink.websync.State.getConferenceKey()), State.class);
        if (state != null) {
            state.publishOfferAnswer(BaseLinkArgsExtensions.getPeerClient(args).getInstanceId(), args.getOfferAnswer());
        }
        else {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated an offer/answer, but without an extension state, the offer/answer must be discarded.");
        }
    }

    /**
     * Starts a link when another IceLink peer joins a joined channel. Users with any other
     * nickname are ignored without looking up State. The shouldLink callback is asked with
     * initiator true, and a true result calls link with the remote user id, the subscribed
     * client's bound records and the unlink-existing option.
     */
    static void onUserJoin(UserJoinArgs args) throws Exception {
        // if it's a remote IceLink client, create a link
        String remoteUserId = args.getJoinedUser().getUserId();
        String remoteNickname = args.getJoinedUser().getUserNickname();
        if ("fm.icelink.websync".equals(remoteNickname)) {
            // get state
            State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
            if (state != null) {
                // only create an offer if shouldLink callback says yes
                HashMap<String, Record> boundRecords = args.getSubscribedClient().getBoundRecords();
                boolean shouldLink = raiseShouldLink(
                    state, args,
                    remoteUserId,
                    boundRecords,
                    true
                );                
                if (shouldLink) {
                    state.getConference().link(remoteUserId, boundRecords, state.getUnlinkExistingOnUserJoin());
                }
                else {
                    Log.debug("A remote WebSync client joined the conference, but an offer will not be created (denied by user code).");
                }
            }
            else {
                Log.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client joined the conference, but without an extension state, a link cannot be created.");
            }
        }
    }

    /**
     * Drops the link to a departing IceLink peer, but only when unlinkOnUserLeave was set at join.
     * Departing plain WebSync users are ignored without a State lookup.
     */
    static void onUserLeave(UserLeaveArgs args) throws Exception {
        // if it's a remote IceLink client, drop the link
        String remoteNickname = args.getLeftUser().getUserNickname();
        if ("fm.icelink.websync".equals(remoteNickname)) {
            State state = Global.tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
            if (state != null) {
                if (state.getUnlinkOnUserLeave()) {
                    state.getConference().unlink(args.getLeftUser().getUserId(), "Remote WebSync client left the conference.");
                }
            }
            else {
                Log.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client left the conference, but without an extension state, the link cannot be dropped.");
            }
        }
    }

    /**
     * Builds conference-level failure args and calls onFailure, then onComplete; either callback
     * may be absent. An exception from a callback goes to the client's unhandled-exception hook,
     * and when that returns false it is rethrown asynchronously with a context label.
     */
    private static void raiseJoinFailure(State state, JoinFailureArgs args) throws Exception {
        SingleAction<JoinConferenceFailureArgs> onJoinFailure = state.getOnJoinFailure();
        if (onJoinFailure != null) {
            JoinConferenceFailureArgs joinFailureArgs = new JoinConferenceFailureArgs();
            joinFailureArgs.__conferenceChannel = state.getConferenceChannel();
            joinFailureArgs.__isRejoin = args.getIsRejoin();
            joinFailureArgs.setRetry(args.getRetry());
            joinFailureArgs.setClient(args.getClient());
            joinFailureArgs.setException(args.getException());
            joinFailureArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            joinFailureArgs.setDynamicProperties(args.getDynamicProperties());
            joinFailureArgs.copyExtensions(args);

            try { 
                onJoinFailure.invoke(joinFailureArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Join -> OnFailure");
                }
            }
            // Copying retry back lets the user's failure callback change whether WebSync retries
            // the join. It is copied even when the callback threw.
            args.setRetry(joinFailureArgs.getRetry());
        }
        // The complete callback runs whether or not a failure callback exists.
        SingleAction<JoinConferenceCompleteArgs> onJoinComplete = state.getOnJoinComplete();
        if (onJoinComplete != null) {
            JoinConferenceCompleteArgs joinCompleteArgs = new JoinConferenceCompleteArgs();
            joinCompleteArgs.__isRejoin = args.getIsRejoin();
            joinCompleteArgs.setClient(args.getClient());
            joinCompleteArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            joinCompleteArgs.setDynamicProperties(args.getDynamicProperties());
            joinCompleteArgs.copyExtensions(args);

            try { 
                onJoinComplete.invoke(joinCompleteArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Join -> OnComplete");
                }
            }
        }
    }

    /**
     * Forwards a non-signalling message to the user's onReceive. Unlike the other raise helpers it
     * does not catch callback exceptions, so they propagate to the caller.
     */
    private static void raiseJoinReceive(State state, JoinReceiveArgs args) throws Exception {
        SingleAction<JoinConferenceReceiveArgs> onJoinReceive = state.getOnJoinReceive();
        if (onJoinReceive != null) {
            JoinConferenceReceiveArgs joinReceiveArgs = new JoinConferenceReceiveArgs(args.getChannel(), args.getDataJson(), args.getDataBytes(), args.getConnectionType(), args.getReconnectAfter());
            // The publishing peer pairs the sender's user id with the bound records of the
            // publishing client.
            joinReceiveArgs.__publishingPeer = new PeerClient(args.getPublishingUser().getUserId(), args.getPublishingClient().getBoundRecords());
            joinReceiveArgs.setClient(args.getClient());
            joinReceiveArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            joinReceiveArgs.setDynamicProperties(args.getDynamicProperties());
            joinReceiveArgs.copyExtensions(args);

            onJoinReceive.invoke(joinReceiveArgs);
        }
    }

    /**
     * Passes the joined users and the rejoin flag through to the user's success args, then raises
     * the complete callback, using the same exception routing as raiseJoinFailure.
     */
    private static void raiseJoinSuccess(State state, JoinSuccessArgs args) throws Exception {
        SingleAction<JoinConferenceSuccessArgs> onJoinSuccess = state.getOnJoinSuccess();
        if (onJoinSuccess != null) {
            JoinConferenceSuccessArgs joinSuccessArgs = new JoinConferenceSuccessArgs();
            joinSuccessArgs.__conferenceChannel = state.getConferenceChannel();
            joinSuccessArgs.__users = args.getUsers();
            joinSuccessArgs.__isRejoin = args.getIsRejoin();
            joinSuccessArgs.setClient(args.getClient());
            joinSuccessArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            joinSuccessArgs.setDynamicProperties(args.getDynamicProperties());
            joinSuccessArgs.copyExtensions(args);

            try { 
                onJoinSuccess.invoke(joinSuccessArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Join -> OnSuccess");
                }
            }
        }
        SingleAction<JoinConferenceCompleteArgs> onJoinComplete = state.getOnJoinComplete();
        if (onJoinComplete != null) {
            JoinConferenceCompleteArgs joinCompleteArgs = new JoinConferenceCompleteArgs();
            joinCompleteArgs.__isRejoin = args.getIsRejoin();
            joinCompleteArgs.setClient(args.getClient());
            joinCompleteArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            joinCompleteArgs.setDynamicProperties(args.getDynamicProperties());
            joinCompleteArgs.copyExtensions(args);

            try { 
                onJoinComplete.invoke(joinCompleteArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Join -> OnComplete");
                }
            }
        }
    }

    /**
     * Mirrors raiseJoinFailure for leaving: onFailure, then onComplete, each optional, with
     * exceptions routed to the client's unhandled-exception hook or rethrown asynchronously.
     */
    private static void raiseLeaveFailure(State state, LeaveFailureArgs args) throws Exception {
        SingleAction<LeaveConferenceFailureArgs> onLeaveFailure = state.getOnLeaveFailure();
        if (onLeaveFailure != null) {
            LeaveConferenceFailureArgs leaveFailureArgs = new LeaveConferenceFailureArgs();
            leaveFailureArgs.__conferenceChannel = state.getConferenceChannel();
            leaveFailureArgs.setRetry(args.getRetry());
            leaveFailureArgs.setClient(args.getClient());
            leaveFailureArgs.setException(args.getException());
            leaveFailureArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            leaveFailureArgs.setDynamicProperties(args.getDynamicProperties());
            leaveFailureArgs.copyExtensions(args);

            try { 
                onLeaveFailure.invoke(leaveFailureArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Leave -> OnFailure");
                }
            }
            // Lets the user's failure callback decide whether the leave is retried; it runs even
            // if the callback threw.
            args.setRetry(leaveFailureArgs.getRetry());
        }
        SingleAction<LeaveConferenceCompleteArgs> onLeaveComplete = state.getOnLeaveComplete();
        if (onLeaveComplete != null) {
            LeaveConferenceCompleteArgs leaveCompleteArgs = new LeaveConferenceCompleteArgs();
            leaveCompleteArgs.setClient(args.getClient());
            leaveCompleteArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            leaveCompleteArgs.setDynamicProperties(args.getDynamicProperties());
            leaveCompleteArgs.copyExtensions(args);

            try { 
                onLeaveComplete.invoke(leaveCompleteArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Leave -> OnComplete");
                }
            }
        }
    }

    /**
     * Called from onLeaveSuccess and from the no-State path of leaveConference, so it reads only
     * the channel and callbacks from the State. It raises onSuccess and then onComplete.
     */
    private static void raiseLeaveSuccess(State state, LeaveSuccessArgs args) throws Exception {
        SingleAction<LeaveConferenceSuccessArgs> onLeaveSuccess = state.getOnLeaveSuccess();
        if (onLeaveSuccess != null) {
            LeaveConferenceSuccessArgs leaveSuccessArgs = new LeaveConferenceSuccessArgs();
            leaveSuccessArgs.__conferenceChannel = state.getConferenceChannel();
            leaveSuccessArgs.setClient(args.getClient());
            leaveSuccessArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            leaveSuccessArgs.setDynamicProperties(args.getDynamicProperties());
            leaveSuccessArgs.copyExtensions(args);

            try { 
                onLeaveSuccess.invoke(leaveSuccessArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Leave -> OnSuccess");
                }
            }
        }
        SingleAction<LeaveConferenceCompleteArgs> onLeaveComplete = state.getOnLeaveComplete();
        if (onLeaveComplete != null) {
            LeaveConferenceCompleteArgs leaveCompleteArgs = new LeaveConferenceCompleteArgs();
            leaveCompleteArgs.setClient(args.getClient());
            leaveCompleteArgs.setTimestamp(args.getTimestamp());

            // copy dynamic properties and inherited extensions
            leaveCompleteArgs.setDynamicProperties(args.getDynamicProperties());
            leaveCompleteArgs.copyExtensions(args);

            try { 
                onLeaveComplete.invoke(leaveCompleteArgs);
            }
            catch (Exception ex) {
                if (!args.getClient().raiseUnhandledException(ex)) {
                    AsyncException.asyncThrow(ex, "Client -> Leave -> OnComplete");
                }
            }
        }
    }
    
    /**
     * Returns true when no shouldLink callback was given, so peers link by default; otherwise the
     * callback's answer decides. initiator is true when this side would send the offer
     * (onUserJoin) and false when answering a received offer (onJoinReceive). For example, with no
     * callback set, a joining IceLink peer is linked at once.
     */
    private static boolean raiseShouldLink(State state, BaseSuccessArgs args, String userId, HashMap<String, Record> boundRecords, boolean initiator) throws Exception {
        boolean result = true;
        ShouldLinkCallback joinShouldLink = state.getJoinShouldLink();
        if (joinShouldLink != null) {
            ShouldLinkArgs shouldLinkArgs = new ShouldLinkArgs();
            shouldLinkArgs.__joinedPeer = new PeerClient(userId, boundRecords);
            shouldLinkArgs.__initiator = initiator;
            shouldLinkArgs.setClient(args.getClient());
            shouldLinkArgs.setTimestamp(args.getTimestamp());
            
            // copy dynamic properties and inherited extensions
            shouldLinkArgs.setDynamicProperties(args.getDynamicProperties());
            shouldLinkArgs.copyExtensions(args);

            // Exceptions from the callback are not caught here and propagate to the calling
            // handler.
            result = joinShouldLink.invoke(shouldLinkArgs);
        }
        return result;
    }
}
