/*
 * Gathers what a conference leave needs as plain fields behind getters and setters, with no
 * checks. The constructor sets the channel through its setter, and the three callbacks stay null
 * until set. As a BaseInputArgs it also carries a request URL, a synchronous flag and extensions.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

/**
 * Arguments for leaving a conference channel: the callbacks, and whether every link of the
 * conference is dropped once the leave succeeds (by default).
 */
public class LeaveConferenceArgs extends BaseInputArgs {
    private String _conferenceChannel;
    private SingleAction<LeaveConferenceSuccessArgs> _onSuccess;
    private SingleAction<LeaveConferenceFailureArgs> _onFailure;
    private SingleAction<LeaveConferenceCompleteArgs> _onComplete;
    /**
     * Initialized at its declaration, so it is true on each new instance until
     * setUnlinkAllOnSuccess(false) is called.
     */
    private boolean _unlinkAllOnSuccess = true;

    /**
     * The channel is not checked, so null or empty is kept as given.
     */
    public LeaveConferenceArgs(String conferenceChannel) {
        setConferenceChannel(conferenceChannel);
    }

    public String getConferenceChannel() {
        return _conferenceChannel;
    }

    public void setConferenceChannel(String value) {
        _conferenceChannel = value;
    }

    /**
     * Null until set; a later set replaces the earlier action.
     */
    public SingleAction<LeaveConferenceSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    public void setOnSuccess(SingleAction<LeaveConferenceSuccessArgs> value) {
        _onSuccess = value;
    }

    public SingleAction<LeaveConferenceFailureArgs> getOnFailure() {
        return _onFailure;
    }

    public void setOnFailure(SingleAction<LeaveConferenceFailureArgs> value) {
        _onFailure = value;
    }

    public SingleAction<LeaveConferenceCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public void setOnComplete(SingleAction<LeaveConferenceCompleteArgs> value) {
        _onComplete = value;
    }

    public boolean getUnlinkAllOnSuccess() {
        return _unlinkAllOnSuccess;
    }

    public void setUnlinkAllOnSuccess(boolean value) {
        _unlinkAllOnSuccess = value;
    }
}
