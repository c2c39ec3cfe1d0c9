package fm.icelink.websync;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for the failure of a conference leave.
 */
public class LeaveConferenceFailureArgs extends BaseFailureArgs {
    /**
     * Set within this package; outside code can only read it.
     */
    String __conferenceChannel;

    public LeaveConferenceFailureArgs() {
    }

    public String getConferenceChannel() {
        return __conferenceChannel;
    }
}
