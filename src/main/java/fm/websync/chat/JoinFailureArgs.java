package fm.websync.chat;

import fm.websync.BaseFailureArgs;
import fm.websync.Extensible;

/**
 Arguments for the failure of a join.
 */
public class JoinFailureArgs extends BaseFailureArgs
{
    /**
     * Package-private with no setter here, so only code in this package fills it; both getters
     * read it through Extensible.
     */
    String[] __channels;
    boolean __isRejoin;

    /**
     Gets the channel that was to be joined (the first, if there are several).
     */
    public String getChannel()
    {
        return Extensible.sharedGetChannel(this.__channels);
    }

    /**
     Gets the channels that were to be joined.
     */
    public String[] getChannels()
    {
        return Extensible.sharedGetChannels(this.__channels);
    }

    /**
     Gets whether the client was joining again after it reconnected.
     */
    public boolean getIsRejoin()
    {
        return this.__isRejoin;
    }
}
