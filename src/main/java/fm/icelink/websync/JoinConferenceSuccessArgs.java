package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;
import fm.websync.chat.ChatUser;

/**
 * Arguments for the success of a conference join: the channel and the users already in it.
 */
public class JoinConferenceSuccessArgs extends BaseSuccessArgs {
    /**
     * These fields are set within this package. getUsers returns the stored array itself, not a
     * copy.
     */
    String __conferenceChannel;
    ChatUser[] __users;
    boolean __isRejoin;

    public JoinConferenceSuccessArgs() {
    }

    public String getConferenceChannel() {
        return __conferenceChannel;
    }

    public ChatUser[] getUsers() {
        return __users;
    }

    public boolean getIsRejoin() {
        return __isRejoin;
    }
}
