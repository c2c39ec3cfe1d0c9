package fm.icelink.websync;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for the end of a conference join, after its success or failure.
 */
public class JoinConferenceCompleteArgs extends BaseOutputArgs {
    /**
     * Set within this package; outside code can only read it.
     */
    boolean __isRejoin;

    public JoinConferenceCompleteArgs() {
    }

    public boolean getIsRejoin() {
        return __isRejoin;
    }
}
