package fm.websync;

import fm.Serializer;
import fm.StringExtensions;

/** 
 A BaseSuccessArgs (body of the Success handler) 
 for a Server.Unsubscribe.
*/
public class ServerUnsubscribeArgs extends BaseSuccessArgs {


	/** 
	 The Channels being unsubscribed.
	*/
    String[] __channels;


	/** 
	 Returns the Channel being unsubscribed.
	 
	 Equivalent to the first element of the Channels array property.
	*/
	public String getChannel() {
        // Reads the first entry of the stored array through the same shared helper the other args
        // types use.
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels being unsubscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // When there is no tag, deserializing gives null, which becomes the empty string.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }
}
