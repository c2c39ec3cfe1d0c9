package fm.websync.chat;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseInputArgs;
import fm.websync.Extensible;

/**
 Provides arguments for a channel leave request.
 */
public class LeaveArgs extends BaseInputArgs
{
    /**
     * Package-private and always written through the Extensible shared setters. Both getters read
     * this one field.
     */
    String[] channels;


    public String getChannel()
    {
        return Extensible.sharedGetChannel(this.channels);
    }

    public String[] getChannels()
    {
        return Extensible.sharedGetChannels(this.channels);
    }

    /**
     * The completion, failure and success callbacks are null until set. Nothing in this class
     * invokes them.
     */
    private SingleAction<LeaveCompleteArgs> onComplete;
    public SingleAction<LeaveCompleteArgs> getOnComplete()
    {
        return this.onComplete;
    }
    private SingleAction<LeaveFailureArgs> onFailure;
    public SingleAction<LeaveFailureArgs> getOnFailure()
    {
        return this.onFailure;
    }
    private SingleAction<LeaveSuccessArgs> onSuccess;
    public SingleAction<LeaveSuccessArgs> getOnSuccess()
    {
        return this.onSuccess;
    }
    /**
     Gets the tag, or an empty string if none is set.
     */
    public String getTag()
            throws Exception
    {
        // Uses the same "fm.tag" key as JoinArgs. A missing tag returns an empty string, never
        // null.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
    }


    /**
     Initializes a new instance.
     
     @param channel [String\] The channel this request pertains to.
     @param tag [String\] A tag for the request.
     */
    public LeaveArgs(String channel, String tag)
            throws Exception
    {
        // Constructors forward exceptions from the channel and tag setters.
        super();
        this.setChannel(channel);
        this.setTag(tag);
    }

    /**
     Initializes a new instance.
     
     @param channels [String[]\] An array of channels this request pertains to.
     @param tag [String\] A tag for the request.
     */
    public LeaveArgs(String[] channels, String tag)
            throws Exception
    {
        super();
        this.setChannels(channels);
        this.setTag(tag);
    }

    /**
     Initializes a new instance.
     
     @param channel [String\] The channel this request pertains to.
     */
    public LeaveArgs(String channel)
            throws Exception
    {
        super();
        this.setChannel(channel);
    }

    /**
     Initializes a new instance.
     
     @param channels [String[]\] An array of channels this request pertains to.
     */
    public LeaveArgs(String[] channels)
            throws Exception
    {
        super();
        this.setChannels(channels);
    }

    /**
     * Replaces any channels set earlier, including through setChannels.
     */
    public void setChannel(String value)
            throws Exception
    {
        this.channels = Extensible.sharedSetChannel(value);
    }

    public void setChannels(String[] value)
            throws Exception
    {
        this.channels = Extensible.sharedSetChannels(value);
    }

    public void setOnComplete(SingleAction<LeaveCompleteArgs> value)
    {
        this.onComplete = value;
    }

    public void setOnFailure(SingleAction<LeaveFailureArgs> value)
    {
        this.onFailure = value;
    }

    public void setOnSuccess(SingleAction<LeaveSuccessArgs> value)
    {
        this.onSuccess = value;
    }

    public void setTag(String value)
            throws Exception
    {
        // A null tag is stored as an empty string, matching JoinArgs.
        super.setExtensionValueJson("fm.tag", Serializer.serializeString((value == null) ? StringExtensions.empty : value), false);
    }

}
