package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments for the success of a conference leave.
 */
public class LeaveConferenceSuccessArgs extends BaseSuccessArgs {
    /**
     * Set within this package; outside code can only read it.
     */
    String __conferenceChannel;

    public LeaveConferenceSuccessArgs() {
    }

    public String getConferenceChannel() {
        return __conferenceChannel;
    }
}
