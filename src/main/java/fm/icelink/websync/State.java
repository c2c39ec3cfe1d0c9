/*
 * Keeps one conference join's settings and sends signalling to single peers. Each State draws a
 * random instance ID when created and never changes it. The publish methods turn an offer/answer
 * or a candidate into JSON and hand it to the client for the peer's instance channel, tagged
 * through the fm.tag extension so that BaseReceiveArgs.getTag reads the kind back. setClient and
 * setConferenceChannel must come before any publish, since both the client and the target channel
 * are read at publish time.
 */
package fm.icelink.websync;

import fm.Guid;
import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.OfferAnswer;
import fm.websync.Client;
import fm.websync.PublishArgs;

/**
 * What one conference join keeps: the client, the conference, the conference channel, this
 * instance's ID and channel, the join and leave callbacks and the link options. Each instance
 * listens on its own channel, the conference channel followed by its ID, where peers publish the
 * offers, answers and candidates meant for it, each marked by its tag.
 */
class State {
    /**
     * Static and private with no setters, so these strings are the same for every State.
     */
    private static String _conferenceKey = "fm.icelink.websync.state";
    /**
     * Carried as a JSON string in fm.tag; comparing a received getTag() with getOfferAnswerTag()
     * or getCandidateTag() tells the two kinds apart on one channel.
     */
    private static String _offerAnswerTag = "fm.icelink.websync.offeranswer";
    private static String _candidateTag = "fm.icelink.websync.candidate";

    /**
     * Set once per State from Guid.newGuid and never reassigned; peers' IDs reach this class only
     * as publish arguments.
     */
    private String _instanceId = Guid.newGuid().toString();
    private Client _client;
    private Conference _conference;
    private String _conferenceChannel;
    private SingleAction<JoinConferenceSuccessArgs> _onJoinSuccess;
    private SingleAction<JoinConferenceFailureArgs> _onJoinFailure;
    private SingleAction<JoinConferenceCompleteArgs> _onJoinComplete;
    private SingleAction<JoinConferenceReceiveArgs> _onJoinReceive;
    /**
     * Unlike in JoinConferenceArgs and LeaveConferenceArgs, these flags have no initializer, so
     * they start false until set.
     */
    private boolean _unlinkExistingOnUserJoin;
    private boolean _unlinkOnUserLeave;
    private ShouldLinkCallback _joinShouldLink;
    private boolean _unlinkAllOnLeaveSuccess;
    private SingleAction<LeaveConferenceSuccessArgs> _onLeaveSuccess;
    private SingleAction<LeaveConferenceFailureArgs> _onLeaveFailure;
    private SingleAction<LeaveConferenceCompleteArgs> _onLeaveComplete;

    /** The key of the state among a conference's dynamic values. */
    public static String getConferenceKey() {
        return _conferenceKey;
    }

    public static String getOfferAnswerTag() {
        return _offerAnswerTag;
    }

    public static String getCandidateTag() {
        return _candidateTag;
    }

    public String getInstanceId() {
        return _instanceId;
    }

    /**
     * Derived on each call, so it follows later setConferenceChannel calls: channel "/room" and ID
     * "abc" give "/room/abc".
     */
    public String getInstanceChannel() {
        return getInstanceChannel(_instanceId);
    }

    /**
     * The same rule names a peer's channel, so two instances only reach each other when they use
     * the same conference channel.
     */
    private String getInstanceChannel(String instanceId) {
        return StringExtensions.concat(_conferenceChannel, "/", instanceId);
    }

    public void publishOfferAnswer(String peerInstanceId, OfferAnswer offerAnswer) throws Exception {
        publish(peerInstanceId, offerAnswer.toJson(), _offerAnswerTag);
    }

    public void publishCandidate(String peerInstanceId, Candidate candidate) throws Exception {
        publish(peerInstanceId, candidate.toJson(), _candidateTag);
    }

    /**
     * Publishes to the peer's instance channel, not the conference channel, and a null _client
     * throws NullPointerException. The tag is serialized as a JSON string first, since the
     * extension takes JSON. Client.publish only queues the message: a failed send is logged there,
     * not thrown here, and nothing is sent until the client has an ID.
     */
    private void publish(String peerInstanceId, String dataJson, String tag) throws Exception {
        PublishArgs publishArgs = new PublishArgs(getInstanceChannel(peerInstanceId), dataJson);
        publishArgs.setExtensionValueJson("fm.tag", Serializer.serializeString(tag));
        _client.publish(publishArgs);
    }

    public Client getClient() {
        return _client;
    }

    public void setClient(Client value) {
        _client = value;
    }

    public Conference getConference() {
        return _conference;
    }

    public void setConference(Conference value) {
        _conference = value;
    }

    public String getConferenceChannel() {
        return _conferenceChannel;
    }

    /**
     * Changing it moves both this instance's channel and the channels that later publishes target.
     */
    public void setConferenceChannel(String value) {
        _conferenceChannel = value;
    }

    public SingleAction<JoinConferenceSuccessArgs> getOnJoinSuccess() {
        return _onJoinSuccess;
    }

    public void setOnJoinSuccess(SingleAction<JoinConferenceSuccessArgs> value) {
        _onJoinSuccess = value;
    }

    public SingleAction<JoinConferenceFailureArgs> getOnJoinFailure() {
        return _onJoinFailure;
    }

    public void setOnJoinFailure(SingleAction<JoinConferenceFailureArgs> value) {
        _onJoinFailure = value;
    }

    public SingleAction<JoinConferenceCompleteArgs> getOnJoinComplete() {
        return _onJoinComplete;
    }

    public void setOnJoinComplete(SingleAction<JoinConferenceCompleteArgs> value) {
        _onJoinComplete = value;
    }

    public SingleAction<JoinConferenceReceiveArgs> getOnJoinReceive() {
        return _onJoinReceive;
    }

    public void setOnJoinReceive(SingleAction<JoinConferenceReceiveArgs> value) {
        _onJoinReceive = value;
    }

    public boolean getUnlinkExistingOnUserJoin() {
        return _unlinkExistingOnUserJoin;
    }

    public void setUnlinkExistingOnUserJoin(boolean value) {
        _unlinkExistingOnUserJoin = value;
    }

    public boolean getUnlinkOnUserLeave() {
        return _unlinkOnUserLeave;
    }

    public void setUnlinkOnUserLeave(boolean value) {
        _unlinkOnUserLeave = value;
    }

    public ShouldLinkCallback getJoinShouldLink() {
        return _joinShouldLink;
    }

    public void setJoinShouldLink(ShouldLinkCallback value) {
        _joinShouldLink = value;
    }

    public boolean getUnlinkAllOnLeaveSuccess() {
        return _unlinkAllOnLeaveSuccess;
    }

    public void setUnlinkAllOnLeaveSuccess(boolean value) {
        _unlinkAllOnLeaveSuccess = value;
    }

    public SingleAction<LeaveConferenceSuccessArgs> getOnLeaveSuccess() {
        return _onLeaveSuccess;
    }

    public void setOnLeaveSuccess(SingleAction<LeaveConferenceSuccessArgs> value) {
        _onLeaveSuccess = value;
    }

    public SingleAction<LeaveConferenceFailureArgs> getOnLeaveFailure() {
        return _onLeaveFailure;
    }

    public void setOnLeaveFailure(SingleAction<LeaveConferenceFailureArgs> value) {
        _onLeaveFailure = value;
    }

    public SingleAction<LeaveConferenceCompleteArgs> getOnLeaveComplete() {
        return _onLeaveComplete;
    }

    public void setOnLeaveComplete(SingleAction<LeaveConferenceCompleteArgs> value) {
        _onLeaveComplete = value;
    }
}
