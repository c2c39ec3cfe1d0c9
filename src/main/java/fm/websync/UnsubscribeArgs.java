package fm.websync;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;

/**
 * Arguments for client-side Unsubscribe.
 */
public class UnsubscribeArgs extends BaseInputArgs {
	/** The Channels to unsubscribe from. */
	String[] __channels;

	private SingleAction<UnsubscribeCompleteArgs> onComplete;
	private SingleAction<UnsubscribeFailureArgs> onFailure;
	private SingleAction<UnsubscribeSuccessArgs> onSuccess;

	public UnsubscribeArgs(String channel) throws Exception {
		setChannel(channel);
	}

	public UnsubscribeArgs(String[] channels) throws Exception {
		setChannels(channels);
	}

	/** Returns the first of the Channels. */
	public String getChannel() {
		// Gives only the first channel. Use getChannels when several were set.
		return Extensible.sharedGetChannel(__channels);
	}

	public String[] getChannels() {
		return Extensible.sharedGetChannels(__channels);
	}

	public SingleAction<UnsubscribeCompleteArgs> getOnComplete() {
		return onComplete;
	}

	public SingleAction<UnsubscribeFailureArgs> getOnFailure() {
		return onFailure;
	}

	public SingleAction<UnsubscribeSuccessArgs> getOnSuccess() {
		return onSuccess;
	}

	/** Returns the tag of the subscription from the "fm.tag" extension, or an empty string. */
	public String getTag() {
		// A null deserialized tag becomes empty, so getTag never returns null.
		String tag = Serializer.deserializeString(super.getExtensionValueJson("fm.tag"));
		return (tag != null) ? tag : StringExtensions.empty;
	}

	/** Sets the single Channel, discarding any set earlier. */
	public void setChannel(String channel) throws Exception {
		__channels = Extensible.sharedSetChannel(channel);
	}

	public void setChannels(String[] channels) throws Exception {
		// Replaces the whole array. Channels set earlier are not merged.
		__channels = Extensible.sharedSetChannels(channels);
	}

	public void setOnComplete(SingleAction<UnsubscribeCompleteArgs> value) {
		onComplete = value;
	}

	public void setOnFailure(SingleAction<UnsubscribeFailureArgs> value) {
		onFailure = value;
	}

	public void setOnSuccess(SingleAction<UnsubscribeSuccessArgs> value) {
		onSuccess = value;
	}

	/** Sets the tag of the subscription to end in the "fm.tag" extension; null is stored as empty. */
	public void setTag(String value) throws Exception {
		// The tag is stored as a JSON string. Null and empty are stored alike, so getTag reads the
		// same for both.
		super.setExtensionValueJson("fm.tag", Serializer.serializeString(value == null ? StringExtensions.empty : value), false);
	}
}
