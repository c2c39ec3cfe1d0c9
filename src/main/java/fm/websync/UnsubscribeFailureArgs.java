package fm.websync;

import fm.Serializer;
import fm.StringExtensions;

/** 
 A BaseFailureArgs (body of the Failure handler) for Unsubscribe.
*/
public class UnsubscribeFailureArgs extends BaseFailureArgs {


	/** 
	 The Channels that were to be unsubscribed.
	*/
    String[] __channels;


	/** 
	 Returns the single Channel that was to be unsubscribed.
	
	 This is the first Channel if there is more than one.
	*/
	public String getChannel() {
        // Returns only the first Channel. getChannels returns them all.
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels that were to be unsubscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // A missing "fm.tag" extension yields the empty string, never null.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }
}
