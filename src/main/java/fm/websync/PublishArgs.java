package fm.websync;

import fm.Serializer;

/**
 * Arguments to publish data to a channel.
 */
public class PublishArgs extends BaseInputArgs {
	private String channel;
	private String dataJson;

	/** The data must be valid JSON: a text goes as a JSON string, such as "\"hello\"". */
	public PublishArgs(String channel, String dataJson) throws Exception {
		// The channel is set first, so a null channel throws before the data is checked.
		setChannel(channel);
		setDataJson(dataJson);
	}

	public String getChannel() {
		return channel;
	}

	public String getDataJson() {
		return dataJson;
	}

	/** Sets the channel to publish to; it must not be null. */
	public void setChannel(String value) throws Exception {
		if (value == null) {
			throw new Exception("channel cannot be null.");
		}
		channel = value;
	}

	/** Sets the data; text that is not valid JSON throws and changes nothing. */
	public void setDataJson(String value) throws Exception {
		// Null data is not checked. Only non-null text must be valid JSON.
		if (value != null && !Serializer.isValidJson(value)) {
			throw new Exception("The value is not valid JSON.");
		}
		dataJson = value;
	}
}
