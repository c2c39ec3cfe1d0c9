package fm.websync.chat;

import fm.websync.BaseSuccessArgs;

/**
 Arguments for a user who leaves a channel (with the last of the user's clients).
 */
public class UserLeaveArgs extends BaseSuccessArgs
{
    /**
     * Only code in this package fills both fields; no constructor sets them.
     */
    String __channel;
    ChatUser __leftUser;

    /**
     Gets the channel the user left.
     */
    public String getChannel()
    {
        return this.__channel;
    }

    /**
     Gets the user who left.
     */
    public ChatUser getLeftUser()
    {
        return this.__leftUser;
    }
}
