package fm.websync;

import fm.Serializer;
import fm.StringExtensions;

/** 
 The BaseSuccessArgs for a Subscribe.
*/
public class SubscribeSuccessArgs extends BaseSuccessArgs {


	/** 
	 The Channels to which this client has been subscribed.
	*/
    String[] __channels;


    private boolean isResubscribe;


	/** 
	 Returns the single Channel to which this client has been subscribed.
	
	 This is the first Channel if there is more than one.
	*/
	public String getChannel() {
        // Returns the first of the stored Channels, read through the shared helper.
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels to which this client has been subscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/** 
	 Returns whether this is a re-subscription.
	*/
	public boolean getIsResubscribe() {
        // Set only within this package via setIsResubscribe. It stays false otherwise.
        return isResubscribe;
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // An absent "fm.tag" extension is returned as the empty string, never null.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }


	/** 
	 Sets whether this is a re-subscription.
	*/
	void setIsResubscribe(boolean value) {
        isResubscribe = value;
    }
}
