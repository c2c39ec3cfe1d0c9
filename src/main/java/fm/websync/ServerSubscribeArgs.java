package fm.websync;

import fm.Serializer;
import fm.StringExtensions;

/** 
 A BaseSuccessArgs (body of the Success handler) for Server.Subscribe.
*/
public class ServerSubscribeArgs extends BaseSuccessArgs {


	/** 
	 The Channels being subscribed.
	*/
    String[] __channels;


	/** 
	 Returns the Channel being subscribed.
	 
	 Equivalent to the first element of the Channels array property.
	*/
	public String getChannel() {
        // Delegates to the shared helper, so every args type reads the first Channel from the one
        // stored array in the same way.
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels being subscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // A missing "fm.tag" extension deserializes to null and is reported as the empty string,
        // so callers never get null here.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }
}
