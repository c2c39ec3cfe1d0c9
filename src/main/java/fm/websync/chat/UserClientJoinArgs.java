package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

/**
 Arguments for a client of a user that joins a channel.
 */
public class UserClientJoinArgs extends BaseSuccessArgs
{
    /**
     * Package-private with no setter, so only code in this package fills both fields.
     */
    String __channel;
    ChatUser __joinedUser;

    /**
     Gets the channel the client joined.
     */
    public String getChannel()
    {
        return this.__channel;
    }

    /**
     Gets the user, whose client ID and bound records are those of the client that joined.
     */
    public ChatUser getJoinedUser()
    {
        return this.__joinedUser;
    }
}
