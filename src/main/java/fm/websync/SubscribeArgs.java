package fm.websync;

import fm.NullableBoolean;
import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;

/** 
 Arguments for client-side Subscribe.
*/
public class SubscribeArgs extends BaseInputArgs {


	/** 
	 Whether to automatically resubscribe.
	*/
    private NullableBoolean _autoResubscribe = new NullableBoolean();

	/** 
	 The Channels being subscribed.
	*/
    String[] __channels;


	/** 
	 Whether this is a re-subscription.
	*/
    private boolean _isResubscribe;


	/** 
	 The method to invoke when the subscribe completes.
	*/
    private SingleAction<SubscribeCompleteArgs> _onComplete;


	/** 
	 The method to invoke if a failure occurs.
	*/
    private SingleAction<SubscribeFailureArgs> _onFailure;


	/** 
	 The method to invoke when data for the Subscription arrives.
	*/
    private SingleAction<SubscribeReceiveArgs> _onReceive;


	/** 
	 The method to invoke after a successful completion.
	*/
    private SingleAction<SubscribeSuccessArgs> _onSuccess;


	/** 
	 Constructs an input argument for the channel.
	*/
	public SubscribeArgs(String channel) throws Exception {
        // setChannel replaces the whole channel array, so a later setChannels call overrides it.
        setChannel(channel);
    }


	/** 
	 Constructs an input argument for the channel with a tag.
	
	 A null tag is stored as the empty string.
	*/
	public SubscribeArgs(String channel, String tag) throws Exception {
        // The channel is set before the tag. The tag lives in the "fm.tag" extension, apart from
        // the channel array.
        setChannel(channel);
        setTag(tag);
    }


	/** 
	 Constructs an input argument for multiple channels.
	*/
	public SubscribeArgs(String[] channels) throws Exception {
        setChannels(channels);
    }


	/** 
	 Constructs an input argument for multiple channels, all with the same tag.
	*/
	public SubscribeArgs(String[] channels, String tag) throws Exception {
        // One tag covers every channel in the array. There is no per-channel tag.
        setChannels(channels);
        setTag(tag);
    }


	/** 
	 Gets whether to automatically resubscribe.
	*/
	public NullableBoolean getAutoResubscribe() {
        // Starts as a fresh NullableBoolean rather than null, but setAutoResubscribe stores
        // whatever it is given, null included.
        return _autoResubscribe;
    }


	/** 
	 Returns the Channel being subscribed.
	 
	 Equivalent to the first element of the Channels array property.
	*/
	public String getChannel() {
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels being subscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/** 
	 Returns whether this is a re-subscription.
	*/
	boolean getIsResubscribe() {
        // Package-private, so only code in this package marks the args as a re-subscription.
        return _isResubscribe;
    }


	/** 
	 Gets the method to invoke when the subscribe completes.
	*/
	public SingleAction<SubscribeCompleteArgs> getOnComplete() {
        return _onComplete;
    }


	/** 
	 Gets the method to invoke if a failure occurs.
	*/
	public SingleAction<SubscribeFailureArgs> getOnFailure() {
        return _onFailure;
    }


	/** 
	 Gets the method to invoke when data for the Subscription arrives.
	*/
	public SingleAction<SubscribeReceiveArgs> getOnReceive() {
        return _onReceive;
    }


	/** 
	 Gets the method to invoke after a successful completion.
	*/
	public SingleAction<SubscribeSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // Since setTag stores null as empty, this returns the empty string both when no tag was
        // set and when a null tag was set.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }


	/** 
	 Sets whether to automatically resubscribe.
	*/
	public void setAutoResubscribe(NullableBoolean value) {
        _autoResubscribe = value;
    }


	/** 
	 Sets the single Channel to subscribe to.
	*/
	public void setChannel(String channel) throws Exception {
        // Setting a single channel discards any channels set earlier.
        __channels = Extensible.sharedSetChannel(channel);
    }


	/** 
	 Sets the Channels to subscribe to.
	*/
	public void setChannels(String[] channels) throws Exception {
        __channels = Extensible.sharedSetChannels(channels);
    }


	/** 
	 Sets whether this is a re-subscription.
	*/
	void setIsResubscribe(boolean value) {
        _isResubscribe = value;
    }


	/** 
	 Sets the method to invoke when the subscribe completes.
	*/
	public void setOnComplete(SingleAction<SubscribeCompleteArgs> value) {
        _onComplete = value;
    }


	/** 
	 Sets the method to invoke if a failure occurs.
	*/
	public void setOnFailure(SingleAction<SubscribeFailureArgs> value) {
        _onFailure = value;
    }


	/** 
	 Sets the method to invoke when data for the Subscription arrives.
	*/
	public void setOnReceive(SingleAction<SubscribeReceiveArgs> value) {
        _onReceive = value;
    }


	/** 
	 Sets the method to invoke after a successful completion.
	*/
	public void setOnSuccess(SingleAction<SubscribeSuccessArgs> value) {
        _onSuccess = value;
    }


	/** 
	 Sets the Subscription's Tag in the "fm.tag" extension.
	 A null tag is stored as the empty string.
	*/
	public void setTag(String value) throws Exception {
        // The tag is serialized to a JSON string before it is stored. A null tag becomes empty, so
        // readers never see a JSON null.
        super.setExtensionValueJson("fm.tag", Serializer.serializeString(value == null ? StringExtensions.empty: value), false);
    }
}
