package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

/**
 Arguments for a client of a user that leaves a channel.
 */
public class UserClientLeaveArgs extends BaseSuccessArgs
{
    /**
     * Package-private with no setter, so only code in this package fills both fields.
     */
    String __channel;
    ChatUser __leftUser;

    /**
     Gets the channel the client left.
     */
    public String getChannel()
    {
        return this.__channel;
    }

    /**
     Gets the user, whose client ID and bound records are those of the client that left.
     */
    public ChatUser getLeftUser()
    {
        return this.__leftUser;
    }
}
