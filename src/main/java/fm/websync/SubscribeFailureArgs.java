package fm.websync;

import fm.Serializer;
import fm.StringExtensions;

/** 
 The BaseFailureArgs for a Subscribe.
*/
public class SubscribeFailureArgs extends BaseFailureArgs {


	/** 
	 The Channels that were to be subscribed.
	*/
    String[] __channels;


    private boolean isResubscribe;


	/** 
	 Returns the single Channel that was to be subscribed.
	
	 This is the first Channel if there is more than one.
	*/
	public String getChannel() {
        // With several Channels only the first is returned. Use getChannels for the full list.
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels that were to be subscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/** 
	 Returns whether this is a re-subscription.
	*/
	public boolean getIsResubscribe() {
        // Changed only through setIsResubscribe, which is package-private. It stays false
        // otherwise.
        return isResubscribe;
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // A missing "fm.tag" extension gives the empty string rather than null.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }


	/** 
	 Sets whether this is a re-subscription.
	*/
	void setIsResubscribe(boolean value) {
        isResubscribe = value;
    }
}
