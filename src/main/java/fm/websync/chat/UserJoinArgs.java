package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.SubscribedClient;

/**
 Arguments for a user who joins a channel (with the first of the user's clients).
 */
public class UserJoinArgs extends BaseSuccessArgs
{
    String __channel;
    ChatUser __joinedUser;
    /**
     * Package-private and unset by any constructor: all three stay null until code in this package
     * assigns them.
     */
    SubscribedClient __subscribedClient;

    /**
     Gets the channel the user joined.
     */
    public String getChannel()
    {
        return this.__channel;
    }

    /**
     Gets the user who joined.
     */
    public ChatUser getJoinedUser()
    {
        return this.__joinedUser;
    }

    /**
     Gets the client the user joined with, and its bound records.
     */
    public SubscribedClient getSubscribedClient()
    {
        return this.__subscribedClient;
    }
}
