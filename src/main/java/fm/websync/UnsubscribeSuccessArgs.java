package fm.websync;

import fm.Serializer;
import fm.StringExtensions;

/** 
 A BaseSuccessArgs (body of the Success handler) for Unsubscribe.
*/
public class UnsubscribeSuccessArgs extends BaseSuccessArgs {


	/** 
	 The Channels from which this client has been unsubscribed.
	*/
    String[] __channels;


    /**
     * Package-private, so only code in this package sets it. It is false unless assigned.
     */
    boolean forced;


	/** 
	 Returns the single Channel from which this client has been unsubscribed.
	
	 This is the first Channel if there is more than one.
	*/
	public String getChannel() {
        return Extensible.sharedGetChannel(__channels);
    }


	/** 
	 Returns the Channels from which this client has been unsubscribed.
	*/
	public String[] getChannels() {
        return Extensible.sharedGetChannels(__channels);
    }


	/**
	 * Returns the flag as stored, which is false when nothing in the package has set it.
	 */
	public boolean getForced() {
        return forced;
    }


	/** 
	 Returns the Subscription's Tag from the "fm.tag" extension,
	 or an empty string if none is set.
	*/
	public String getTag() throws Exception {
        // An absent tag extension is returned as the empty string.
        return (Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null) ? (Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))): StringExtensions.empty;
    }
}
