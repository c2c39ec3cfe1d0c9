package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 Arguments for the success of a leave.
 */
public class LeaveSuccessArgs extends BaseSuccessArgs
{
    /**
     * Only code in this package fills it; the constructor leaves it null.
     */
    String[] __channels;

    public LeaveSuccessArgs()
    {
    }

    /**
     Gets the channel left (the first, if there are several).
     */
    public String getChannel()
    {
        return Extensible.sharedGetChannel(this.__channels);
    }

    /**
     Gets the channels left.
     */
    public String[] getChannels()
    {
        return Extensible.sharedGetChannels(this.__channels);
    }
}
