/*
 * Gathers what a conference join needs as plain fields behind getters and setters, with no checks.
 * The constructor fills the channel and conference through the setters, and the four callbacks and
 * the shouldLink callback stay null until set. As a BaseInputArgs it also carries a request URL, a
 * synchronous flag and extensions.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.websync.BaseInputArgs;

/**
 * Arguments for joining a conference channel: the conference to link, the callbacks, and whether
 * links are replaced when a peer joins again and dropped when a peer leaves (both by default).
 */
public class JoinConferenceArgs extends BaseInputArgs {
    private Conference _conference;
    private String _conferenceChannel;
    private SingleAction<JoinConferenceSuccessArgs> _onSuccess;
    private SingleAction<JoinConferenceFailureArgs> _onFailure;
    private SingleAction<JoinConferenceCompleteArgs> _onComplete;
    private SingleAction<JoinConferenceReceiveArgs> _onReceive;
    /**
     * Field initializers run before the constructor body, so both unlink flags are true on every
     * new instance until a setter clears them.
     */
    private boolean _unlinkExistingOnUserJoin = true;
    private boolean _unlinkOnUserLeave = true;
    /**
     * Null unless setShouldLink is called; the callback turns ShouldLinkArgs into a Boolean.
     */
    private ShouldLinkCallback _shouldLink;

    /**
     * Neither argument is checked, so a null channel or conference is kept as given.
     */
    public JoinConferenceArgs(String conferenceChannel, Conference conference) {
        setConferenceChannel(conferenceChannel);
        setConference(conference);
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

    public void setConferenceChannel(String value) {
        _conferenceChannel = value;
    }

    /**
     * Each callback getter returns null until its setter runs, and a later set replaces the
     * earlier action rather than combining with it.
     */
    public SingleAction<JoinConferenceSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    public void setOnSuccess(SingleAction<JoinConferenceSuccessArgs> value) {
        _onSuccess = value;
    }

    public SingleAction<JoinConferenceFailureArgs> getOnFailure() {
        return _onFailure;
    }

    public void setOnFailure(SingleAction<JoinConferenceFailureArgs> value) {
        _onFailure = value;
    }

    public SingleAction<JoinConferenceCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public void setOnComplete(SingleAction<JoinConferenceCompleteArgs> value) {
        _onComplete = value;
    }

    public SingleAction<JoinConferenceReceiveArgs> getOnReceive() {
        return _onReceive;
    }

    public void setOnReceive(SingleAction<JoinConferenceReceiveArgs> value) {
        _onReceive = value;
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

    /**
     * Returns null when no callback was set.
     */
    public ShouldLinkCallback getShouldLink() {
        return _shouldLink;
    }

    public void setShouldLink(ShouldLinkCallback value) {
        _shouldLink = value;
    }
}
