package fm.icelink.websync;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for the end of a conference leave, after its success or failure.
 */
public class LeaveConferenceCompleteArgs extends BaseOutputArgs {
    /**
     * Adds no fields to BaseOutputArgs.
     */
    public LeaveConferenceCompleteArgs() {
    }
}
