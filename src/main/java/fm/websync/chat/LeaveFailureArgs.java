package fm.websync.chat;

import fm.websync.BaseFailureArgs;
import fm.websync.Extensible;

/**
 Arguments for the failure of a leave.
 */
public class LeaveFailureArgs extends BaseFailureArgs
{
    /**
     * Only code in this package fills it; both getters go through Extensible.
     */
    String[] __channels;

    /**
     Gets the channel that was to be left (the first, if there are several).
     */
    public String getChannel()
    {
        return Extensible.sharedGetChannel(this.__channels);
    }

    /**
     Gets the channels that were to be left.
     */
    public String[] getChannels()
    {
        return Extensible.sharedGetChannels(this.__channels);
    }
}
