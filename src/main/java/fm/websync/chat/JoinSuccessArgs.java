package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 Arguments for the success of a join: the channels joined and the users already on them.
 */
public class JoinSuccessArgs extends BaseSuccessArgs
{
    String[] __channels;
    /**
     * Package-private with no setter, so only code in this package fills the channels, users and
     * rejoin flag.
     */
    ChatUser[] __users;
    boolean __isRejoin;

    /**
     Gets the channel joined (the first, if there are several).
     */
    public String getChannel()
    {
        return Extensible.sharedGetChannel(this.__channels);
    }

    /**
     Gets the channels joined.
     */
    public String[] getChannels()
    {
        return Extensible.sharedGetChannels(this.__channels);
    }

    /**
     Gets whether the client joined again after it reconnected.
     */
    public boolean getIsRejoin()
    {
        return this.__isRejoin;
    }

    /**
     Gets the other users on the channel.
     */
    public ChatUser[] getUsers()
    {
        // Returns the array itself rather than a copy, so a caller who changes it changes these
        // args.
        return this.__users;
    }
}
