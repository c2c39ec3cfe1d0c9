/*
 * Reports a failed join's channel and rejoin flag; the fields have no setters, so only code in
 * this package can fill them.
 */
package fm.icelink.websync;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for the failure of a conference join.
 */
public class JoinConferenceFailureArgs extends BaseFailureArgs {
    String __conferenceChannel;
    boolean __isRejoin;

    public JoinConferenceFailureArgs() {
    }

    public String getConferenceChannel() {
        return __conferenceChannel;
    }

    public boolean getIsRejoin() {
        return __isRejoin;
    }
}
