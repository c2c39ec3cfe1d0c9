package fm.websync.chat;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseInputArgs;
import fm.websync.Extensible;

/**
 * Arguments for a join request: channels, a tag stored as the "fm.tag" extension, and callbacks
 * for the request and for user and client membership events.
 */
public class JoinArgs extends BaseInputArgs
{
    /**
     * Package-private and always written through the Extensible shared setters. The getters return
     * it through the matching shared getters.
     */
    String[] channels;


    /**
     Gets the channel this request pertains to.
     */
    public String getChannel()
    {
        // The single-channel and array views both read the same stored field, whichever setter
        // filled it.
        return Extensible.sharedGetChannel(this.channels);
    }

    /**
     Gets the array of channels this request pertains to.
     */
    public String[] getChannels()
    {
        return Extensible.sharedGetChannels(this.channels);
    }

    /**
     * Every callback is null until set. Nothing here invokes them.
     */
    private SingleAction<JoinCompleteArgs> onComplete;
    public SingleAction<JoinCompleteArgs> getOnComplete()
    {
        return this.onComplete;
    }
    private SingleAction<JoinFailureArgs> onFailure;
    public SingleAction<JoinFailureArgs> getOnFailure()
    {
        return this.onFailure;
    }
    private SingleAction<JoinReceiveArgs> onReceive;
    public SingleAction<JoinReceiveArgs> getOnReceive()
    {
        return this.onReceive;
    }
    private SingleAction<JoinSuccessArgs> onSuccess;
    public SingleAction<JoinSuccessArgs> getOnSuccess()
    {
        return this.onSuccess;
    }
    private SingleAction<UserClientJoinArgs> onUserClientJoin;
    public SingleAction<UserClientJoinArgs> getOnUserClientJoin()
    {
        return this.onUserClientJoin;
    }
    private SingleAction<UserClientLeaveArgs> onUserClientLeave;
    public SingleAction<UserClientLeaveArgs> getOnUserClientLeave()
    {
        return this.onUserClientLeave;
    }
    private SingleAction<UserJoinArgs> onUserJoin;
    public SingleAction<UserJoinArgs> getOnUserJoin()
    {
        return this.onUserJoin;
    }
    private SingleAction<UserLeaveArgs> onUserLeave;
    public SingleAction<UserLeaveArgs> getOnUserLeave()
    {
        return this.onUserLeave;
    }
    /**
     * Package-private and false by default. Only code in this package can change it through
     * setReady.
     */
    private boolean ready;
    // Indicates whether the request is ready.
    boolean isReady()
    {
        return this.ready;
    }
    /**
     Gets the tag, or an empty string if none is set.
     */
    public String getTag()
            throws Exception
    {
        // Reads the "fm.tag" extension twice. A missing or null tag comes back as an empty string,
        // never null.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
    }
    private String userId;
    /**
     A user ID.
     */
    public String getUserId()
    {
        return this.userId;
    }
    private String userNickname;
    /**
     A user nickname.
     */
    public String getUserNickname()
    {
        return this.userNickname;
    }


    /**
     Initializes a new instance.
     
     @param channels [String[]\] An array of channels this request pertains to.
     */
    public JoinArgs(String[] channels)
            throws Exception
    {
        // Each constructor forwards the exceptions the channel and tag setters can throw.
        super();
        this.setChannels(channels);
    }

    /**
     Initializes a new instance.
     
     @param channel [String\] The channel this request pertains to.
     */
    public JoinArgs(String channel)
            throws Exception
    {
        super();
        this.setChannel(channel);
    }

    /**
     Initializes a new instance.
     
     @param channel [String\] The channel this request pertains to.
     @param tag [String\] A tag for the request.
     */
    public JoinArgs(String channel, String tag)
            throws Exception
    {
        // Channels are set before the tag. Both setters write separate state, so either order
        // gives the same result.
        super();
        this.setChannel(channel);
        this.setTag(tag);
    }

    /**
     Initializes a new instance.
     
     @param channels [String[]\] An array of channels this request pertains to.
     @param tag [String\] A tag for the request.
     */
    public JoinArgs(String[] channels, String tag)
            throws Exception
    {
        super();
        this.setChannels(channels);
        this.setTag(tag);
    }

    public void setChannel(String value)
            throws Exception
    {
        // The new value replaces any earlier channel or channels in the single stored array.
        this.channels = Extensible.sharedSetChannel(value);
    }

    public void setChannels(String[] value)
            throws Exception
    {
        this.channels = Extensible.sharedSetChannels(value);
    }

    public void setOnComplete(SingleAction<JoinCompleteArgs> value)
    {
        this.onComplete = value;
    }

    public void setOnFailure(SingleAction<JoinFailureArgs> value)
    {
        this.onFailure = value;
    }

    public void setOnReceive(SingleAction<JoinReceiveArgs> value)
    {
        this.onReceive = value;
    }

    public void setOnSuccess(SingleAction<JoinSuccessArgs> value)
    {
        this.onSuccess = value;
    }

    public void setOnUserClientJoin(SingleAction<UserClientJoinArgs> value)
    {
        this.onUserClientJoin = value;
    }

    public void setOnUserClientLeave(SingleAction<UserClientLeaveArgs> value)
    {
        this.onUserClientLeave = value;
    }

    public void setOnUserJoin(SingleAction<UserJoinArgs> value)
    {
        this.onUserJoin = value;
    }

    public void setOnUserLeave(SingleAction<UserLeaveArgs> value)
    {
        this.onUserLeave = value;
    }

    // Indicates whether the request is ready.
    void setReady(boolean value)
    {
        this.ready = value;
    }

    public void setTag(String value)
            throws Exception
    {
        // A null tag is stored as an empty string, so getTag cannot tell an unset tag from an
        // empty one.
        super.setExtensionValueJson("fm.tag", Serializer.serializeString((value == null) ? StringExtensions.empty : value), false);
    }

    public void setUserId(String value)
    {
        this.userId = value;
    }

    public void setUserNickname(String value)
    {
        this.userNickname = value;
    }

}
